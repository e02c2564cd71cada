/*
 * Shows a horizontal strip of text labels in a RecyclerView with one highlighted position. Each
 * cell is sized so that visibleCount cells share a 130 dp width. The owner calls
 * setSelectedPosition once scrolling settles. That call records the index and asks the list to
 * rebind the cells around it. bindAgeHolder then styles each cell by comparing its position with
 * that index.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterracelibary.util.DensityUtil;

public class AgeAdapter extends RecyclerView.Adapter {

    /**
     * Number of cells meant to fit across the strip. It divides the strip width into cells and
     * sets how many neighbours are refreshed when the selection changes.
     */
    public int visibleCount = 5;
    /**
     * -1 matches no position, so no cell is highlighted until setSelectedPosition runs.
     */
    private int selectedPosition = -1;
    private int itemCount = 0;

    private Context mContext;
    private String[] ages;

    public AgeAdapter(Context mContext, String[] ages, int visibleCount) {
        this.mContext = mContext;
        this.ages = ages;
        this.itemCount = ages.length;
        this.visibleCount = visibleCount;
    }

    private boolean isSelected(int position) {
        return selectedPosition == position;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;

        // Refreshes the selected cell and len cells on each side, which clears the old highlight
        // when the selection moves by at most len. With visibleCount 3, len is 1, so selecting 4
        // refreshes 3, 4 and 5.
        int len = visibleCount / 2;

        for (int i = position - len; i <= position + len; i++) {
            notifyItemChanged(i);
        }
    }


    public void bindAgeHolder(AgeViewHolder hold, int position) {
        hold.mTextView.setText(ages[position]);

        // Holders are reused, so both branches must set the size and the colour, or a recycled
        // cell would keep the highlight style.
        if (isSelected(position)) {
            hold.mTextView.setTextSize(15);
            hold.mTextView.setTextColor(Color.parseColor("#5FD2FF"));
        } else {
            hold.mTextView.setTextSize(13);
            hold.mTextView.setTextColor(Color.WHITE);
        }
    }

    public float getItemWidth() {
        // Divides the 130 dp strip evenly, so visibleCount 5 gives each cell a fifth of it.
        float width =  DensityUtil.dpToPx(mContext, 130.0F) / visibleCount;
        return width;
    }

    //初始化holder
    public AgeViewHolder createAgeHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_age_item, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Every cell gets the same fixed width, so a scroll offset divided by getItemWidth gives
        // an item index.
        layoutParams.width = (int) getItemWidth();
        AgeViewHolder viewHolder = new AgeViewHolder(view);

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAgeHolder((AgeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAgeHolder(parent, viewType);
    }

    public class AgeViewHolder extends RecyclerView.ViewHolder {

        private TextView mTextView;

        public AgeViewHolder(View itemView) {
            super(itemView);

            this.mTextView = (TextView) itemView.findViewById(R.id.tv_item_age);
            // Tags the text view with its holder so code that only has the view can reach the
            // holder.
            this.mTextView.setTag(this);
        }

        public TextView getTextView() {
            return mTextView;
        }
    }
}
