/*
 * Holds the radio button of one settings list row, looked up once when the holder is created so
 * binding can reuse it.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import cc.dornelia.cloudterrace.R;

public class RadioHolder extends RecyclerView.ViewHolder {

    public RadioButton radioButton;

    public RadioHolder(View itemView) {
        super(itemView);
        radioButton = (RadioButton) itemView.findViewById(R.id.content_sub_menu_radio_button);
    }
}
