/*
 * Keeps the explanation text and the left and right images of a sub-menu row, found once per
 * inflated row view.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dornelia.cloudterrace.R;

public class SubMenuHolder extends RecyclerView.ViewHolder {
    public TextView explainText;
    public ImageView leftImage;
    public ImageView rightImage;

    public SubMenuHolder(View itemView) {
        super(itemView);
        // Each lookup yields null if the layout lacks that id, and the cast fails if the view has
        // another type.
        explainText = (TextView) itemView.findViewById(R.id.sub_menu_text_explain);
        leftImage = (ImageView) itemView.findViewById(R.id.sub_menu_img_left);
        rightImage = (ImageView) itemView.findViewById(R.id.sub_menu_img_right);
    }
}
