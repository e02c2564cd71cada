/*
 * A horizontal scroller that fills its single child ViewGroup with one view per adapter item and
 * reports which item sits under the horizontal center. Adapter changes rebuild the children
 * through a DataSetObserver, a tap scrolls the tapped point to the center, and onMeasure pads the
 * child on both sides. A ViewGroup must already be the first child before setAdapter, measuring or
 * scrolling, since each of these reads getChildAt(0). Touches go first to an internal listener,
 * which feeds the gesture detector and then any listener set from outside.
 */
package cc.dornelia.cloudterrace.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

public class HorizontalPickerView extends HorizontalScrollView {

    private GestureDetector gestureDetector;
    private SelectionListener selectionListener;
    /**
     * The outside listener; the internal listener installed through super calls it after the
     * gesture detector.
     */
    private View.OnTouchListener touchListener;
    private Adapter adapter;
    private DataSetObserver dataObserver;

    public HorizontalPickerView(Context context) {
        super(context);
        setupListeners();
    }

    public HorizontalPickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupListeners();
    }

    public HorizontalPickerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setupListeners();
    }

    private void notifyCenterSelection(float x) {
        ViewGroup horizontalContainer = (ViewGroup) getChildAt(0);
        //Find the view under position x
        for (int i = 0; i < horizontalContainer.getChildCount(); i++) {
            View view = horizontalContainer.getChildAt(i);

            // getX is relative to the container, and subtracting scrollX moves it into this view's
            // coordinates. For example, a child at x 500 with scrollX 350 and width 100 spans 150
            // to 250, which contains a center of 200. Both ends are inclusive, so a point on a
            // shared edge goes to the earlier child; if no child covers x, nothing is reported.
            float viewStart = view.getX() - getScrollX();
            float viewEnd = viewStart + view.getWidth();
            boolean isInsideView = x >= viewStart && x <= viewEnd;

            if (isInsideView) {
                if (selectionListener != null) {
                    selectionListener.onItemSelected(view, i);
                }
                break;
            }
        }
    }

    private void refreshChildren() {
        //clear all child elements
        ViewGroup horizontalContainer = (ViewGroup) getChildAt(0);
        horizontalContainer.removeAllViews();

        //build views
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView gives every item a fresh view, and the child order matches the
            // positions passed to the selection listener.
            horizontalContainer.addView(adapter.getView(i, null, horizontalContainer));
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScroll runs whenever this view is drawn, so the listener can be told about the
        // same item many times in a row.
        int center = getWidth() / 2;
        notifyCenterSelection(center);
    }

    void setupListeners() {
        dataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Any data change rebuilds every child; invalidation only empties the container.
                refreshChildren();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                ViewGroup horizontalContainer = (ViewGroup) getChildAt(0);
                horizontalContainer.removeAllViews();
            }
        };

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                int center = getWidth() / 2;
                // Target scroll that puts the tapped point at the centre, e.g. width 400, scrollX
                // 100, x 300 gives 200. x is in the view's own coordinates, wherever it sits.
                float touchPosition = motionEvent.getX() + getScrollX() - center;
                // smoothScrollTo keeps the target within the scroll range. Returning false leaves
                // the tap unconsumed.
                HorizontalPickerView.this.smoothScrollTo((int) touchPosition, 0);
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }
        });

        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The detector sees every event first. When an outside listener exists, its result
                // alone decides; otherwise the detector's does. While the result is false,
                // HorizontalScrollView's own onTouchEvent still runs and does the dragging and
                // flinging.
                boolean consumedByDetector = gestureDetector.onTouchEvent(motionEvent);
                boolean consumed = consumedByDetector;

                if (touchListener != null) {
                    consumed = touchListener.onTouch(view, motionEvent);
                }
                return consumed;
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Half the width of padding on each side lets the first and last items scroll to the
        // centre, e.g. width 400 gives 200 px. The width just measured is used, so the first pass
        // pads too.
        int padding = getMeasuredWidth() / 2;
        //Pad each side by half the view's width
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // setPaddingRelative on API 17 and later makes the padding follow layout direction;
            // older versions use left and right.
            this.getChildAt(0).setPaddingRelative(padding, 0, padding, 0);
        } else {
            this.getChildAt(0).setPadding(padding, 0, padding, 0);
        }
    }


    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        // newAdapter must not be null. The old adapter is unregistered first, so its changes no
        // longer rebuild the children.
        adapter.registerDataSetObserver(dataObserver);
        refreshChildren();
    }

    public void setOnSelectedListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // Overridden so callers cannot replace the internal listener installed in setupListeners;
        // the one passed here is only stored and called from it.
        touchListener = listener;
    }

    public interface SelectionListener {
        void onItemSelected(View view, int position);
    }
}
