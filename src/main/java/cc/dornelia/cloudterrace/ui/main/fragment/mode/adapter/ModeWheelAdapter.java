/*
 * Supplies wheel items that each show one mode icon with blank text, swapping in the highlighted
 * icon for the item at index. The item count comes from icons, so selectedIcons must keep the same
 * length and order.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.mode.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.widget.wheel.adapters.AbstractWheelTextAdapter;

public class ModeWheelAdapter extends AbstractWheelTextAdapter {
    /**
     * Item order is panorama, photo, video, timelapse, motion timelapse; a position indexes both
     * arrays.
     */
    public int[] icons = new int[]{R.mipmap.panorama, R.mipmap.camera, R.mipmap.video, R.mipmap.delay,R.mipmap.movedelay};
    public int[] selectedIcons = new int[]{R.mipmap.panorama_h, R.mipmap.camera_h, R.mipmap.video_h, R.mipmap.delay_h,R.mipmap.movedelay_h};

    public int index;

    public ModeWheelAdapter(Context context) {
        super(context, R.layout.item_layout, 0);
        setItemTextResource(R.id.country_name);
    }

    @Override
    protected CharSequence getItemText(int i) {
        return "";
    }

    /**
     * Only stores the value; already-built items keep their icon until getItem runs for them
     * again.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public View getItem(int position, View cachedView, ViewGroup parent) {
        View view = super.getItem(position, cachedView, parent);
        ImageView imageView = (ImageView) view.findViewById(R.id.flag);
        int icon = icons[position];
        // For example, with index 2, position 2 gets the highlighted video icon and every other
        // position gets its plain icon.
        imageView.setImageResource(index == position ? selectedIcons[position] : icon);
        return view;
    }

    @Override
    protected void notifyDataChangedEvent() {
        super.notifyDataChangedEvent();
    }

    @Override
    public int getItemsCount() {
        return icons.length;
    }
}
