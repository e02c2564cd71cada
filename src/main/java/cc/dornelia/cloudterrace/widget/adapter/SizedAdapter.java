package cc.dornelia.cloudterrace.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cc.dornelia.cloudterrace.data.CaptureState;

/**
 * 基于大小的Adapter
 */

public abstract class SizedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int size;
    private int[] sizes;

    /**
     * Horizontal items get width = screen width / count plus the parent's height. Vertical items
     * get the parent's width plus height = screen height / count, e.g. 1200 / 4 = 300. Parent sizes
     * apply only once measured; a count of zero throws.
     */
    public void layoutItem(int count, View wrapperView, ViewGroup parentView, boolean horizontal) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) wrapperView.getLayoutParams();
        if (horizontal) {
            params.width = CaptureState.getInstance().getScreenWidth() / count;
            if (parentView.getMeasuredHeight() > 0) {
                params.height = parentView.getMeasuredHeight();
            }
        } else {
            if (parentView.getMeasuredWidth() > 0) {
                params.width = parentView.getMeasuredWidth();
            }
            params.height = CaptureState.getInstance().getScreenHeight() / count;
        }
        params.setMarginStart(0);
        wrapperView.setLayoutParams(params);
    }

    public void setSizes(int[] sizes) {
        this.sizes = sizes;
    }

    public int[] getSizes() {
        return sizes;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

}
