/*
 * Lays out a motion timelapse editor from the single SettingMultiItem at index 0 of the items.
 * Preview images sit at even positions and time buttons at odd positions. An add cell follows
 * while there are not exactly five snapshots, and a total-time cell is always last. getItemCount
 * and getItemViewType derive this layout from the snapshot and segment counts, and
 * onBindViewHolder maps each position back to a snapshot or segment index. Taps on add, delete and
 * time cells go to a TimelapseClickListener with the action type and, for delete and edit, the
 * index.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.MotionTimelapseData;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.holder.TimeButtonHolder;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.holder.TimeLapseAddHolder;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.holder.TimeLapsePreviewHolder;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.holder.TotalTimeHolder;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.model.SettingMultiItem;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.MenuItemType;
import cc.dornelia.cloudterracelibary.util.MediaUtil;

public class TimelapseAdapter extends BaseSettingAdapter<RecyclerView.ViewHolder> {

    public static final int TYPE_PREVIEW_IMG = 0;
    public static final int TYPE_TIME_EDIT = 1;
    public static final int TYPE_TOTAL_TIME = 2;
    public static final int TYPE_ADD = 3;


    @Override
    public int getItemCount() {
        // Only the first item is read, so an empty list throws here.
        SettingMultiItem multiItem = (SettingMultiItem) getItems().get(0);
        int count = 0;
        // Five snapshots add one cell, for the total time; any other count adds two, for the add
        // cell and the total time. Example: 5 snapshots and 4 segments give 10 cells, and 3
        // snapshots and 2 segments give 7.
        if (multiItem.getSnapshots().size() == 5) {
            count = multiItem.getSnapshots().size()
                    + multiItem.getSegments().size() + 1;
        } else {
            count = multiItem.getSnapshots().size()
                    + multiItem.getSegments().size() + 2;
        }


        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first so the last cell is always the total time, whatever its parity.
        if (position == getItemCount() - 1) {
            return TYPE_TOTAL_TIME;
        } else {
            SettingMultiItem multiItem = (SettingMultiItem) getItems().get(0);
            if (multiItem.getSnapshots().size() == 5) {
                return position % 2 == 0 ? TYPE_PREVIEW_IMG : TYPE_TIME_EDIT;
            } else {
                // Example: 3 snapshots and 2 segments give a count of 7. Positions 0, 2 and 4 are
                // previews, 1 and 3 are times, 5 is add and 6 is the total.
                return position == getItemCount() - 2
                        ? TYPE_ADD : (position % 2 == 0 ? TYPE_PREVIEW_IMG : TYPE_TIME_EDIT);
            }


        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SettingMultiItem multiItem = (SettingMultiItem) getItems().get(0);
        // The add cell gets only a click listener; its position maps to no snapshot or segment.
        if (holder instanceof TimeLapseAddHolder) {

            ((TimeLapseAddHolder) holder).addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        ((TimelapseClickListener) listener)
                                .onTimelapseAction(getGrandType(), MenuItemType.GRAND_ADD_MOTION_POINT, null);
                    }
                }
            });

        }
        if (holder instanceof TimeLapsePreviewHolder) {
            TimeLapsePreviewHolder previewHolder = (TimeLapsePreviewHolder) holder;
            previewHolder.deleteImage.setVisibility(View.VISIBLE);
            // Halving the position gives the snapshot index, so position 4 shows snapshot 2.
            previewHolder.previewImage.setImageBitmap(multiItem.getSnapshots().get(position / 2).getBitmap());
            // The index sent on delete is fixed when the row is bound, so the list has to be
            // rebound after snapshots change.
            previewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        ((TimelapseClickListener) listener)
                                .onTimelapseAction(getGrandType(), MenuItemType.GRAND_DELETE_MOTION_POINT, position / 2);
                    }
                }
            });
        } else if (holder instanceof TimeButtonHolder) {
            TimeButtonHolder timeHolder = (TimeButtonHolder) holder;
            // Time cells sit at odd positions, so (position - 1) / 2 is the segment index;
            // position 3 gives segment 1.
            MotionTimelapseData.Segment segment = multiItem.getSegments().get((position - 1) / 2);
            String content = segment.getRatio() + "/" + MediaUtil.formatTimelapseInterval(segment.getInterval());
            timeHolder.timeButton.setText(content);
            timeHolder.timeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        ((TimelapseClickListener) listener)
                                .onTimelapseAction(getGrandType(), MenuItemType.GRAND_EDIT_MOTION_TIME, (position - 1) / 2);
                    }
                }
            });

        } else if (holder instanceof TotalTimeHolder) {
            TotalTimeHolder totalHolder = (TotalTimeHolder) holder;
            int[] range = new int[2];
            CameraManager.getInstance().getPreviewFpsRange(range);
            // A total interval of zero or less shows a zero duration instead of using the formula.
            if (multiItem.getTotalInterval() <= 0)
                totalHolder.totalTime.setText(MediaUtil.formatDuration(0));
            else
                totalHolder.totalTime
                        .setText(MediaUtil.formatDuration((int) Math.round(multiItem.getTotalInterval() / multiItem.getAverageDuration() / 30)));


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView = null;
        // getItemViewType returns only these four types, so one of these cases always sets the
        // holder.
        switch (viewType) {
            case TYPE_PREVIEW_IMG:
                itemView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.content_motion_timelapse_preview_img, parent, false);
                holder = new TimeLapsePreviewHolder(itemView);
                break;

            case TYPE_TIME_EDIT:
                itemView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.content_motion_timelapse_time_edit, parent, false);
                holder = new TimeButtonHolder(itemView);
                break;

            case TYPE_TOTAL_TIME:
                itemView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.content_motion_timelapse_total_time_text, parent, false);
                holder = new TotalTimeHolder(itemView);
                break;
            case TYPE_ADD:
                itemView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.content_motion_timelapse_preview_add, parent, false);
                holder = new TimeLapseAddHolder(itemView);
                break;
        }

        return holder;
    }

    public interface TimelapseClickListener extends ItemClickListener {
        void onTimelapseAction(MenuItemType grandType, MenuItemType lastType, Object value);
    }


}
