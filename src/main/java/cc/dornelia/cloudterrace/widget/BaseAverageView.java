package cc.dornelia.cloudterrace.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Lays out the subclass views in equal shares of its width or height. A click on child i is
 * reported as actions[i].
 */
abstract public class BaseAverageView extends LinearLayout {
    private ActionListener listener;
    private Object[] actions;

    public BaseAverageView(Context context) {
        super(context);
    }

    @TargetApi(21)
    public BaseAverageView(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BaseAverageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAverageView(Context context, @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called once, on the first layout with a nonzero size while there are no children.
     */
    abstract protected View[] getViews();

    /**
     * Add child views to layout & assign click listeners, then distribute their sizes to fill whole
     * view height / width.
     */
    private void populateViews() {
        View[] buttons = getViews();

        for (int index = 0; index < buttons.length; index++) {
            addView(buttons[index]);
            final int finalIndex = index;

            buttons[index].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so a later setImpl still applies.
                    // actions must then be set and hold at least as many entries as there are
                    // views.
                    if (listener != null) {
                        listener.onAction(actions[finalIndex]);
                    }
                }
            });
        }

        // Runs after all views are added, so every child gets the same share.
        distributeChildSizes();
    }

    /**
     * Set child view sizes to take up full dimensions of container. Call only once child views have
     * been added & their parents have been measured, or they won't be scaled correctly.
     */
    private void distributeChildSizes() {

        // set the height of all child views to equal that of the container / child view count
        if (getOrientation() == LinearLayout.VERTICAL)
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LinearLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
                params.gravity = Gravity.CENTER;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Integer division drops the remainder, e.g. 100 px over 3 children gives 33 px
                // each and leaves 1 px unused. With no children the loop never runs, so there is
                // no division by zero.
                params.height = getMeasuredHeight() / getChildCount();
                child.setLayoutParams(params);
            }
        // set the width of all child views to equal that of the container / child view count
        else
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LinearLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
                params.gravity = Gravity.CENTER;
                params.width = getMeasuredWidth() / getChildCount();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                child.setLayoutParams(params);
            }
    }

    public Object[] getActions() {
        return actions;
    }

    public ActionListener getImpl() {
        return listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // populate with childviews after measurements taken - sizes will be correctly calculated from correct parent size
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Each measure adds one listener; the layout that follows runs it once.
                view.removeOnLayoutChangeListener(this);

                // At least one dimension must be nonzero before children are built.
                if ((view.getMeasuredHeight() > 0 || view.getMeasuredWidth() > 0)
                    && getChildCount() == 0)
                    populateViews();
            }
        });
    }

    public void setActions(Object[] actions) {
        this.actions = actions;
    }

    public void setImpl(ActionListener mImpl) {
        this.listener = mImpl;
    }

    public interface ActionListener {
        void onAction(Object action);
    }
}
