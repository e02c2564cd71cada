/*
 * Wraps the add-entry row of the time-lapse preview list, keeping its container layout, found once
 * when the holder is created.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import cc.dornelia.cloudterrace.R;

public class TimeLapseAddHolder extends RecyclerView.ViewHolder {
    public RelativeLayout addLayout;

    public TimeLapseAddHolder(View itemView) {
        super(itemView);
        addLayout = (RelativeLayout) itemView.findViewById(R.id.motion_time_lapse_preview_add_layout);
    }
}
