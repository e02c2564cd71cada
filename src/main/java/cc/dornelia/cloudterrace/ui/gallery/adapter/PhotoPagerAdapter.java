/*
 * Supplies ViewPager pages, each showing the image at one file path in a zoomable PhotoView loaded
 * with Glide. Each page is inflated on demand in instantiateItem and removed in destroyItem. The
 * page view itself serves as the key object, which isViewFromObject checks by equality. No page
 * state is kept, so saveState returns null and restoreState ignores its input.
 */
package cc.dornelia.cloudterrace.ui.gallery.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cc.dornelia.cloudterrace.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The page count and each page's image come from this list. The constructor and setPaths
     * replace the reference without copying the list.
     */
    public List<String> paths = new ArrayList<String>();

    public PhotoPagerAdapter(List<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Glide.get returns the app-wide instance, so this clears cached images for every Glide user,
     * not only this adapter's.
     */
    public void release() {
        Glide.get(context).clearMemory();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * A ViewPager picks up a changed count only after notifyDataSetChanged, which this method does
     * not call.
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.photo_view_viewpager, view, false);

        PhotoView imgView = (PhotoView) imageLayout.findViewById(R.id.image);

        imgView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {

            }

        });

        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

        Glide.with(context).load(paths.get(position)).into(imgView);

        // The spinner is hidden right after the load is requested, not when the image arrives.
        spinner.setVisibility(View.INVISIBLE);

        view.addView(imageLayout, 0);
        // The inflated layout is both added to the container and returned as the page's key
        // object, which destroyItem later removes.
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
