/*
 * Works as a touch joystick: a base circle with a smaller knob that follows the finger.
 * onSizeChanged stores the view size and centres the knob. onDraw derives the base radius from the
 * size and padding, and makes the knob half of that radius. moveKnob either puts the knob at the
 * touch point or pulls it back onto the largest circle that keeps it inside the base, and reports
 * every tenth event that lands inside the base. On release, the listener gets the knob position
 * with zero offsets and the knob returns to centre. Because radius is computed in onDraw, touch
 * handling uses the value from the latest draw.
 */
package cc.dornelia.cloudterrace.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import cc.dornelia.cloudterrace.R;

public class RockerView extends View {
    private static final int DEFAULT_BASE_COLOR = Color.parseColor("#50FFFFFF");
    private static final int DEFAULT_ACCENT_COLOR = Color.parseColor("#aa5fd2ff");
    private int baseColor;
    private int accentColor;

    private Paint basePaint;
    private Paint accentPaint;
    /**
     * The preferred size is 125dp square, converted to pixels once in the constructor.
     */
    private int defaultWidth;
    private int defaultHeight;

    private float knobX;
    private float knobY;
    /**
     * Half of radius, recomputed on each draw.
     */
    private float knobRadius;
    private OnNavAndSpeedListener listener = null;


    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Unlike Resources.obtainAttributes, this takes null attributes from the one-argument
        // constructor. Index 0 is the accent color and index 1 is the base color.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavController);
        accentColor = a.getColor(0, DEFAULT_ACCENT_COLOR);
        baseColor = a.getColor(1, DEFAULT_BASE_COLOR);
        a.recycle();

        defaultWidth = dpToPx(context, 125);
        defaultHeight = dpToPx(context, 125);

        basePaint = new Paint();
        accentPaint = new Paint();
        basePaint.setColor(baseColor);
        basePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        accentPaint.setColor(accentColor);
        accentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }


    private int measureWidth(int measureSpec) {
        int preferred = defaultWidth;
        return getMeasurement(measureSpec, preferred, getPaddingLeft() + getPaddingRight());
    }

    private int measureHeight(int measureSpec) {
        int preferred = defaultHeight;
        return getMeasurement(measureSpec, preferred, getPaddingTop() + getPaddingBottom());
    }

    /**
     * EXACTLY returns the spec size, AT_MOST the smaller of preferred and spec, and UNSPECIFIED
     * the preferred size. E.g. preferred 344 under AT_MOST 300 gives 300.
     */
    private int getMeasurement(int measureSpec, int preferred, int padding) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement;

        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                measurement = Math.min(preferred, specSize);
                break;
            default:
                measurement = preferred;
                break;
        }
        return measurement;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; e.g. 125dp at density 2.75 is
     * 343.75, giving 344.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) ((dp * metrics.density) + 0.5f);
    }

    private int width;
    private int height;

    /**
     * The base circle radius from the latest onDraw; it is 0 until the first draw.
     */
    private float radius;

    private void moveKnob(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        // Signed offsets from the view centre; y grows downward, so touches above the centre give
        // negative dy.
        float dx = x - (width / 2);
        float dy = y - (height / 2);

        // Tests whether the touch falls inside the full base circle, comparing squared distances
        // to avoid a square root.
        boolean touchingBase = Math.pow(x - (width / 2), 2) + Math.pow(y - (height / 2), 2) <= Math.pow(radius, 2);
        lastRadius = radius;
        if (touchingBase) {
            // Only every tenth event inside the base reaches the listener. The counter is shared
            // across gestures because release does not reset it.
            tickCount++;
            if (tickCount ==10){
                tickCount=0;
                if (listener != null)
                    listener.onNavAndSpeed(x, y, dx, dy,lastRadius);
            }

        }
        // The radius minus the knob radius keeps the whole knob drawn inside the base.
        boolean touchingBaseInbounds = Math.pow(x - (width / 2), 2) + Math.pow(y - (height / 2), 2)
                <= Math.pow((radius-knobRadius) , 2);

        if (touchingBaseInbounds) {
            knobX = x;
            knobY = y;
        } else {
            // Outside that inner circle, the knob is placed where the line from the centre to the
            // touch crosses the inner circle. E.g. centre (100,100), radius 80, knob 40, touch
            // (160,180): delX 60, delY 80, h 100, offsets 24 and 32, so the knob goes to
            // (124,132).
            float delX = Math.abs(width / 2 - x);
            float delY = Math.abs(height / 2 - y);
            float h = (float) Math.sqrt(Math.pow(delX, 2) + Math.pow(delY, 2));
            float sin = delY / h;
            float cos = delX / h;

            float newDely = sin * ((radius-knobRadius) );
            float newDelx = cos * (radius-knobRadius);

            // delX and delY are absolute values, so the quadrant of the touch decides the sign of
            // each offset.
            if (x >= width / 2 && y >= height / 2) {
                knobX = width / 2 + newDelx;
                knobY = height / 2 + newDely;
            } else if (x < width / 2 && y >= height / 2) {
                knobX = width / 2 - newDelx;
                knobY = height / 2 + newDely;
            } else if (x >= width / 2 && y < height / 2) {
                knobX = width / 2 + newDelx;
                knobY = height / 2 - newDely;
            } else {
                knobX = width / 2 - newDelx;
                knobY = height / 2 - newDely;

            }

        }

        invalidate();
    }

    /**
     * The base radius passed to the listener, copied from radius on each moveKnob.
     */
    float lastRadius;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The smallest distance from the centre to a padded edge; e.g. 300×200 with padding 10
        // gives min(140,140,90,90)=90.
        radius = Math.min(Math.min(width / 2 - getPaddingLeft(), width / 2 - getPaddingRight()), Math.min(height / 2 - getPaddingTop(), height / 2 - getPaddingBottom()));
        canvas.drawCircle(width / 2, height / 2, radius, basePaint);

        knobRadius = (float) (radius * 0.5);
        canvas.drawCircle(knobX, knobY, knobRadius, accentPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super is replaced by the setMeasuredDimension call below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measureedWidth = measureWidth(widthMeasureSpec);
        int measureedHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measureedWidth, measureedHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        // Each size change recentres the knob on the new view centre.
        knobX = width / 2;
        knobY = height / 2;
    }

    int tickCount = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move events both reposition the knob.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            moveKnob(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            moveKnob(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // On release or cancel, the listener receives the knob position, which may be clamped,
            // with zero offsets; then the knob recentres.
            if (listener != null)
                listener.onNavAndSpeed(knobX, knobY, 0, 0,lastRadius);
            knobX = width / 2;
            knobY = height / 2;


            invalidate();
        }
        // Returning true for every event keeps the following MOVE and UP events of the gesture
        // coming to this view.
        return true;
    }


    public void setOnNavAndSpeedListener(OnNavAndSpeedListener listener) {
        this.listener = listener;
    }

    public interface OnNavAndSpeedListener {
        /**
         * x and y are the touch point, or the knob position on release; dx and dy are offsets from
         * the view centre; radius is the base radius.
         */
        void onNavAndSpeed(float x, float y, float dx, float dy,float radius);
    }
}
