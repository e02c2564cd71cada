/*
 * Shows radio-button rows built from SettingSwitchItem entries. Each bind loads a selector
 * drawable for the right side. It then loads either a left icon (enabled item) or a text label
 * (disabled item). Next it restores the checked state with the listener detached. Finally it
 * attaches a listener that reports only checks to a RadioClickListener, passing the grand type,
 * the data model and the item's object.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.holder.RadioHolder;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.model.SettingSwitchItem;
import cc.dornelia.cloudterracelibary.data.model.MenuItemType;

public class RadioAdapter extends BaseSettingAdapter {


    public void bindRadioHolder(RadioHolder hold, int position) {
        if (hold != null) {
            final SettingSwitchItem switchItem = (SettingSwitchItem) getItems().get(position);
            Context context = hold.itemView.getContext();
            Resources resources = context.getResources();

            Drawable leftIcon = null, rightIcon = null;
            // A missing drawable is only logged and leaves the icon null, so the bind still
            // finishes.
            try {
                rightIcon = resources.getDrawable(R.drawable.custom_radiobutton_selector);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            // getResId() means two things. When enabled, it is a drawable id for the left icon.
            // When disabled, it is a string id for the label, with -1 meaning no label.
            hold.radioButton.setText(null);
            if (switchItem.isEnabled()) {
                try {
                    leftIcon = resources.getDrawable(switchItem.getResId());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                if (switchItem.getResId() != -1) {
                    // Passing an int makes the button read a string resource, not show the number.
                    hold.radioButton.setText(switchItem.getResId());
                    hold.radioButton.setTextColor(Color.WHITE);
                }

            }

            // If both lookups failed, the call is skipped and the button keeps whatever compound
            // drawables it had.
            if (leftIcon != null || rightIcon != null) {
                hold.radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(leftIcon, null, rightIcon, null);
            }

            // The previous item's listener must not hear this row's state being restored.
            hold.radioButton.setOnCheckedChangeListener(null);
            hold.radioButton.setChecked(switchItem.isChecked());

            hold.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a change to checked is reported; unchecking is ignored.
                    if (listener != null && isChecked) {
                        ((RadioClickListener) listener).onRadioChecked(getGrandType(),
                                switchItem.getDataModel(), switchItem.getObject());
                    }
                }
            });

        }

    }

    public RadioHolder createRadioHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_sub_menu_radio_button_layout, parent, false);
        return new RadioHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRadioHolder((RadioHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRadioHolder(parent, viewType);
    }

    public interface RadioClickListener extends ItemClickListener {
        /**
         * lastType is the row's data model and value is the item's getObject().
         */
        void onRadioChecked(MenuItemType grandType, MenuItemType lastType, Object value);
    }
}
