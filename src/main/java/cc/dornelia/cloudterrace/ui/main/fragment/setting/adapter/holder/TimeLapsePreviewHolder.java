/*
 * Holds one time-lapse preview entry: its container layout, the preview image and a delete icon,
 * all found once when the row is created.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.dornelia.cloudterrace.R;

public class TimeLapsePreviewHolder extends RecyclerView.ViewHolder {
    public ImageView previewImage;
    public ImageView deleteImage;
    public RelativeLayout previewLayout;

    public TimeLapsePreviewHolder(View itemView) {
        super(itemView);
        // The three lookups are independent, so their order does not matter; each field is null if
        // its id is absent.
        previewLayout = (RelativeLayout) itemView.findViewById(R.id.motion_time_lapse_preview_layout);
        deleteImage = (ImageView) itemView.findViewById(R.id.motion_time_lapse_preview_delete);
        previewImage = (ImageView) itemView.findViewById(R.id.motion_time_lapse_preview_img);
    }
}
