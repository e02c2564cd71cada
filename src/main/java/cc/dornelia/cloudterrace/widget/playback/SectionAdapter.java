package cc.dornelia.cloudterrace.widget.playback;

import android.view.View;
import android.view.ViewGroup;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

/**
 * A grid adapter in sections: items with the same item time form one section, headed by its
 * section view. The sticky-headers grid shows them through the two methods handed on below.
 */
public interface SectionAdapter extends StickyGridHeadersSimpleAdapter {
    View getSectionView(int position, View convertView, ViewGroup parent);

    long getItemTime(int position);

    @Override
    default long getHeaderId(int position) {
        return getItemTime(position);
    }

    @Override
    default View getHeaderView(int position, View convertView, ViewGroup parent) {
        return getSectionView(position, convertView, parent);
    }
}
