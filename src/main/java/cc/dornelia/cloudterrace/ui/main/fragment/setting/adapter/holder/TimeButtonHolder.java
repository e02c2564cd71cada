/*
 * Holds the single time button of a time-lapse preview row, found once when the row view is
 * wrapped.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import cc.dornelia.cloudterrace.R;

public class TimeButtonHolder extends RecyclerView.ViewHolder {
    public Button timeButton;

    public TimeButtonHolder(View itemView) {
        super(itemView);
        timeButton = (Button) itemView.findViewById(R.id.motion_time_lapse_preview_time_button);
    }
}
