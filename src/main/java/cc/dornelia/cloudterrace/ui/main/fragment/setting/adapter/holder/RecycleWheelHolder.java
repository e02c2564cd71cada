/*
 * Looks up a row's title, selection image, explanation text and nested RecyclerView once at
 * creation, so the adapter binds rows through these fields.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dornelia.cloudterrace.R;

public class RecycleWheelHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public ImageView selectImage;
    public TextView explainText;
    public RecyclerView recycler;
    public RecycleWheelHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.recycle_wheel_tittle);
        // Only the nested list's view is found here; no adapter or layout manager is attached in
        // this holder.
        recycler = (RecyclerView) itemView.findViewById(R.id.recycle_wheel_recycle);
        selectImage = (ImageView) itemView.findViewById(R.id.recycle_wheel_select_img);
        explainText = (TextView) itemView.findViewById(R.id.recycle_wheel_explain_text);
    }
}
