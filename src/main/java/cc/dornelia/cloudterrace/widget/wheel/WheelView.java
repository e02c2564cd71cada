/*
 * Lays all item views from an AbstractWheelTextAdapter into one vertical LinearLayout and slides
 * it with translationY, so the current item lands in the view's middle. A drag adds its pixels to
 * offset. On release, the drag distance plus a fling term picks the new index, and setCurrentItem
 * then resets offset and notifies the changed listeners. Scroll listeners get a started call on
 * the first move and a finished call on release.
 */
package cc.dornelia.cloudterrace.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cc.dornelia.cloudterrace.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of item views: the current item sits in the middle; dragging and flinging
 * scroll it, and on release it settles on the nearest item.
 */
public class WheelView extends FrameLayout {
    /** Items a fling of 1000 px/s carries the wheel on. */
    private static final float FLING_ITEMS_PER_SPEED = 1f / 1000;

    /**
     * There is one child per adapter item, in index order. The layout is moved with translation
     * and is never scrolled.
     */
    private final LinearLayout itemsLayout;
    private final List<WheelChangedListener> changedListeners = new ArrayList<>();
    private final List<WheelScrollListener> scrollListeners = new ArrayList<>();
    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private boolean scrollEnabled = true;
    /**
     * This is true from the first ACTION_MOVE until ACTION_UP or CANCEL, so each started call is
     * paired with one finished call.
     */
    private boolean scrolling;
    private float lastY;
    /**
     * Pixels dragged since the wheel last settled; it is positive when the finger has moved down.
     */
    private float offset;
    private VelocityTracker velocityTracker;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        // Each data change rebuilds the item views from scratch.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                invalidateWheel(true);
            }
        });
        invalidateWheel(true);
    }

    public LinearLayout getItemsLayout() {
        return itemsLayout;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // An index that is out of range, or a call made before an adapter is set, is ignored
        // without notifying anyone.
        if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
            return;
        }
        // Offset is reset even when the index does not change, so a drag too short to change items
        // snaps back.
        offset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners are called over a copy, so a listener that adds another listener does not
            // break the iteration.
            for (WheelChangedListener listener : new ArrayList<>(changedListeners)) {
                listener.onChanged(this, old, index);
            }
        }
        placeItems();
    }

    public void addChangedListener(WheelChangedListener listener) {
        changedListeners.add(listener);
    }

    public void addScrollListener(WheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    /** Binds the item views again; with clearCaches they are built anew. */
    public void invalidateWheel(boolean clearCaches) {
        if (adapter == null) {
            return;
        }
        if (clearCaches) {
            // Without clearing, the child at each index is reused and only rebound.
            itemsLayout.removeAllViews();
        }
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            View cached = itemsLayout.getChildAt(i);
            View view = adapter.getItem(i, cached, itemsLayout);
            if (cached == null) {
                // A new view is appended only when no child existed at that index, which keeps
                // children in index order.
                itemsLayout.addView(view);
            }
        }
        placeItems();
        invalidate();
    }

    private int itemHeight() {
        View first = itemsLayout.getChildAt(0);
        // Every item is taken to be as tall as the first. Before layout the method returns 1, so
        // the division in onTouchEvent never divides by zero.
        return first != null && first.getHeight() > 0 ? first.getHeight() : 1;
    }

    /** Moves the items so that the current one, shifted by the drag, is in the middle. */
    private void placeItems() {
        // For example, with a height of 300, items 50 tall and current item 2: 150 - 125 = 25, so
        // item 2 spans 125 to 175 and is centred at 150.
        float middle = getHeight() / 2f - (currentItem + 0.5f) * itemHeight();
        itemsLayout.setTranslationY(middle + offset);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The real height is known only after layout, so the items are placed again here.
        placeItems();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnabled || adapter == null) {
            // Returning false leaves the event to the parent when scrolling is off.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (WheelScrollListener listener : scrollListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                offset += event.getY() - lastY;
                lastY = event.getY();
                placeItems();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The unit 1000 gives the velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                // For example, a 120 px drag upward with items 50 tall gives -2.4, and a -600 px/s
                // fling adds -0.6, so travel is -3.0 and the target becomes currentItem + 3.
                float travel = offset / itemHeight() + velocityTracker.getYVelocity() * FLING_ITEMS_PER_SPEED;
                // The target is clamped to 0..count-1, so a long fling stops at either end.
                int target = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem - Math.round(travel)));
                velocityTracker.recycle();
                velocityTracker = null;
                setCurrentItem(target);
                if (scrolling) {
                    scrolling = false;
                    for (WheelScrollListener listener : scrollListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
