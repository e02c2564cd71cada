/*
 * Shows its first child turned by angle degrees. onMeasure swaps the width and height specs when
 * angle is an odd multiple of 90. onLayout centres the child and rebuilds a rotation matrix
 * whenever the angle or the bounds changed. dispatchDraw rotates the canvas by -angle around the
 * centre, and dispatchTouchEvent maps each touch through the matrix, rotating by +angle, so
 * children receive it in their own unrotated coordinates. setAngle marks the matrix dirty and asks
 * for a new layout and a redraw. Only child 0 is measured and laid out.
 */
package cc.dornelia.cloudterrace.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import cc.dornelia.cloudterrace.R;

public class RotateLayout extends ViewGroup {
    /**
     * Read from attribute index 0 of the RotateLayout styleable, defaulting to 0.
     */
    private int angle;
    /**
     * Rotates by +angle about the centre, undoing the canvas rotation, so screen touch points
     * become child coordinates. It is an identity matrix until the first layout.
     */
    private final Matrix matrix = new Matrix();

    /**
     * The rounded bounding box of the view area after rotation, filled in onLayout.
     */
    private final Rect mappedRect = new Rect();

    private final RectF originalRect = new RectF();

    private final RectF rotatedRect = new RectF();

    /**
     * Reused on every touch event so dispatching allocates nothing.
     */
    private final float[] touchPoint = new float[2];

    private final float[] mappedPoint = new float[2];

    /**
     * Starts true so the first onLayout builds the matrix.
     */
    private boolean layoutDirty = true;

    public RotateLayout(Context context) {
        this(context, null);
    }

    /**
     * Constructor used when this widget is created from a layout file.
     */
    public RotateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor used when this widget is created from a layout file.
     */
    public RotateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateLayout);
        this.angle = a.getInt(0, 0);
        a.recycle();
        // ViewGroups skip drawing by default; clearing that flag lets this layout draw through its
        // canvas rotation.
        setWillNotDraw(false);
    }

    /**
     * Convert the current angle from degrees to radians
     *
     * @return Radians
     */
    private Double degreesToRadians() {
        // E.g. angle 90 gives π/2.
        return 2 * Math.PI * this.angle / 360.0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Android's canvas.rotate turns clockwise for positive degrees, so a positive angle turns
        // the content counterclockwise on screen.
        canvas.rotate(-this.angle, getWidth() / 2.0f, getHeight() / 2.0f);
        super.dispatchDraw(canvas);
        // Restores the canvas so drawing after the children is not rotated.
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        touchPoint[0] = event.getX();
        touchPoint[1] = event.getY();
        matrix.mapPoints(mappedPoint, touchPoint);
        event.setLocation(mappedPoint[0], mappedPoint[1]);
        boolean result = super.dispatchTouchEvent(event);
        // Puts the original coordinates back so the event looks unchanged to code that sees it
        // after dispatch.
        event.setLocation(touchPoint[0], touchPoint[1]);
        return result;
    }

    public int getAngle() {
        return this.angle;
    }

    public View getView() {
        View view = null;
        if (getChildCount() > 0) view = getChildAt(0);
        return view;
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // A child's dirty rectangle is in rotated space and does not match a screen region, so the
        // whole layout is redrawn.
        invalidate();
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        // The matrix is rebuilt only after setAngle or a bounds change.
        if (this.layoutDirty || changed) {
            RectF originalRect = this.originalRect;
            originalRect.set(0, 0, width, height);
            RectF rotatedRect = this.rotatedRect;
            this.matrix.setRotate(angle, originalRect.centerX(), originalRect.centerY());
            this.matrix.mapRect(rotatedRect, originalRect);
            rotatedRect.round(mappedRect);
            this.layoutDirty = false;
        }
        View view = getView();
        if (view != null) {
            final int viewWidth = view.getMeasuredWidth();
            final int viewHeight = view.getMeasuredHeight();
            // Centres the child, which may extend past the bounds; e.g. a 400×200 layout with a
            // 200×400 child gives deltaX 100 and deltaY -100, and the rotation brings the child
            // back inside.
            final int deltaX = (width - viewWidth) / 2;
            final int deltaY = (height - viewHeight) / 2;
            view.layout(deltaX, deltaY, deltaX + viewWidth, deltaY + viewHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View view = getView();
        if (view != null) {
            // Matches 90, 270 and -90. The specs are swapped so the child is measured in its own
            // turned frame; e.g. at 90 in a 400×200 area the child gets 200 wide and 400 high.
            if (Math.abs(this.angle % 180) == 90) {
                measureChild(view, heightMeasureSpec, widthMeasureSpec);
                setMeasuredDimension(
                        resolveSize(view.getMeasuredHeight(), widthMeasureSpec),
                        resolveSize(view.getMeasuredWidth(), heightMeasureSpec));
            } else if (Math.abs(this.angle % 180) == 0) {
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(
                        resolveSize(view.getMeasuredWidth(), widthMeasureSpec),
                        resolveSize(view.getMeasuredHeight(), heightMeasureSpec));
            } else {
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(
                        resolveSize(view.getMeasuredWidth(), widthMeasureSpec),
                        resolveSize(view.getMeasuredHeight(), heightMeasureSpec));
            }
        } else {
            // With no child, the view falls back to the default ViewGroup measuring.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setAngle(int degrees) {
        // Setting the current angle again does nothing.
        if (this.angle != degrees) {
            this.angle = degrees;
            this.layoutDirty = true;
            requestLayout();
            invalidate();
        }
    }
}
