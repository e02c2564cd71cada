/*
 * Holds the text view showing the total time in the time-lapse preview list, found once per row.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.dornelia.cloudterrace.R;

public class TotalTimeHolder extends RecyclerView.ViewHolder {
    public TextView totalTime;

    public TotalTimeHolder(View itemView) {
        super(itemView);
        totalTime = (TextView) itemView.findViewById(R.id.motion_time_lapse_preview_total_time);
    }
}
