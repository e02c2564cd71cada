/*
 * Base class for the setting list adapters. It holds the shared row list, the menu type the list
 * belongs to, and one listener. Each subclass casts that listener to its own sub-interface before
 * it reports events.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import cc.dornelia.cloudterracelibary.data.model.MenuItemType;

public abstract class BaseSettingAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public List items;

    public MenuItemType grandType;

    public ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Empty marker type. Each subclass extends it with its own callback, so the listener set here
     * must be of that subclass's type, or the cast throws ClassCastException when an event fires.
     */
    public interface ItemClickListener {

    }

    public List getItems() {
        return items;
    }

    public MenuItemType getGrandType() {
        return grandType;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setGrandType(MenuItemType grandType) {
        this.grandType = grandType;
    }
}
