package cc.dornelia.cloudterrace.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The wheel's text adapter: each item is a view inflated from itemResource, whose text view
 * (itemTextResource, or the one set by setItemTextResource) shows getItemText(index).
 * getItemsCount() is the item count.
 */
public abstract class AbstractWheelTextAdapter {
    private final LayoutInflater inflater;
    private final int itemResource;
    private int itemTextResource;
    private final List<DataSetObserver> observers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    /** Sets the id of the item's text view. */
    public void setItemTextResource(int textViewResource) {
        itemTextResource = textViewResource;
    }

    /** The item's text. */
    protected abstract CharSequence getItemText(int index);

    /** The item count. */
    public abstract int getItemsCount();

    /** The item view for index: cachedView reused, or a new one inflated, with its text set. */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = cachedView != null ? cachedView : inflater.inflate(itemResource, parent, false);
        TextView text = view.findViewById(itemTextResource);
        if (text != null) {
            text.setText(getItemText(index));
        }
        return view;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    /** Tells the wheel that the data changed. */
    protected void notifyDataChangedEvent() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
