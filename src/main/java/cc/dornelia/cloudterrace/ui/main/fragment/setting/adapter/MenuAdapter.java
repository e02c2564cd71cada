/*
 * Shows plain menu rows, each built from a SettingTextItem. A row has a left icon from the item's
 * resource id, a fixed right image and an optional explanation text. Tapping a row sends the
 * list's grand type and the row's data model to a MenuClickListener, with a null value.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter.holder.SubMenuHolder;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.model.SettingTextItem;
import cc.dornelia.cloudterracelibary.data.model.MenuItemType;

public class MenuAdapter extends BaseSettingAdapter {


    public SubMenuHolder createMenuHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_menu_layout_2, parent, false);
        return new SubMenuHolder(itemView);
    }

    public void bindMenuHolder(SubMenuHolder hold, int position) {
        // Every item must be a SettingTextItem, or this cast throws.
        final SettingTextItem textItem = (SettingTextItem) getItems().get(position);
        // The listener is checked at bind time, so rows bound before a listener is set get no
        // click handler until they are bound again.
        if (listener != null) {
            hold.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MenuClickListener) listener).onMenuItemClick(getGrandType(), textItem.getDataModel(), null);
                }
            });
        }
        // getResId() is used as a drawable resource id here.
        hold.leftImage.setImageResource(textItem.getResId());
        hold.rightImage.setImageResource(R.mipmap.choose);

        String text = textItem.getText();
        // Null text hides the explanation view. Holders are reused, so visibility has to be set in
        // both branches.
        if (text != null) {
            hold.explainText.setVisibility(View.VISIBLE);
            hold.explainText.setText(text);
        } else hold.explainText.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Items must be set before the list asks for its count, or this dereferences null.
        return getItems().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMenuHolder((SubMenuHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuHolder(parent, viewType);
    }


    public interface MenuClickListener extends ItemClickListener {
        /**
         * lastType receives the tapped row's data model. This adapter always passes null as value.
         */
        void onMenuItemClick(MenuItemType grandType, MenuItemType lastType, Object value);
    }

}
