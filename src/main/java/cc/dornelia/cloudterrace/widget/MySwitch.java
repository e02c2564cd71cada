/*
 * Draws a two-state switch 5×radius wide and 2×radius tall. The switch is a coloured track, made
 * of a rectangle with a circle at one end, plus a knob circle at the other end and a text label.
 * initAttributes reads the colours, radius, texts and starting state from the drawableSwitch
 * styleable, and creates the Paint and RectF that every draw reuses. onMeasure sizes the view from
 * radius, and onDraw places the knob and label according to switchOn. toggle and setSwitchOn
 * change switchOn, pass the new value to the listener if one is set, and post a redraw.
 */
package cc.dornelia.cloudterrace.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import cc.dornelia.cloudterrace.R;

public class MySwitch extends View {
    /**
     * 打开状态的背景色
     */
    private int switchOnColor;
    /**
     * 关闭状态的背景色
     */
    private int switchOffColor;
    /**
     * 按钮的颜色
     */
    private int circleColor;
    /**
     * 按钮的半径
     */
    private float radius;
    /**
     * 是否选择状态
     */
    private boolean switchOn;
    /**
     * Created once in initAttributes and reused by every onDraw, which sets its colour, style and
     * text size again on each pass.
     */
    private Paint paint;
    /**
     * Holds the track rectangle, reused across draws.
     */
    private RectF rect;
    /**
     * 关闭文字内容
     */
    String offText = "关闭";
    /**
     * 打开文字内容
     */
    String onText = "打开";

    /**
     * Set only when attribute index 7 is present; otherwise it stays 0, which is a fully
     * transparent colour.
     */
    private int textColor;

    /**
     * Receives the new state from toggle and setSwitchOn; while null, state changes notify no one.
     */
    private OnSwitchChangeListener listener;

    /**
     * With no attributes, initAttributes leaves the colors and radius at their field defaults.
     */
    public MySwitch(Context context) {
        super(context);
        initAttributes(null, context);
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, context);
    }

    public MySwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //初始化属性
        initAttributes(attrs, context);
    }

    /**
     * 初始化必要的属性
     *
     * @param attrs
     * @param context
     */
    private void initAttributes(AttributeSet attrs, Context context) {
        // With a null AttributeSet, as from the one-argument constructor, the returned array holds
        // no indices, so the loop below does nothing.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.drawableSwitch);

        // getIndexCount counts only attributes actually supplied, so an absent attribute leaves
        // its field at its initial value: 0 for colours and radius, false for the state, or the
        // built-in texts.
        int N = typedArray.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = typedArray.getIndex(i);
            // The case labels are positions in the drawableSwitch styleable array, so reordering
            // that styleable shifts what each case reads.
            switch (attr) {
                case 0:
                    circleColor = typedArray.getColor(attr, Color.WHITE);
                    break;
                case 2://关闭文字
                    offText = typedArray.getString(attr);
                    break;
                case 3://打开文字
                    onText = typedArray.getString(attr);
                    break;
                case 1:
                    switchOn = typedArray.getBoolean(attr, false);
                    break;
                case 4:
                    // A dimension is rounded to whole pixels; the fallback is 10dp, e.g. 20 px at
                    // density 2.
                    radius = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            10, getResources().getDisplayMetrics()));//默认为10dp
                    break;
                case 5:
                    switchOffColor = typedArray.getColor(attr, Color.GRAY);
                    break;
                case 6:
                    switchOnColor = typedArray.getColor(attr, Color.GREEN);
                    break;
                case 7:
                    textColor = typedArray.getColor(attr, Color.BLACK);
                    break;
                default:
                    break;
            }
        }
        // The TypedArray goes back to the pool here and must not be read afterwards.
        typedArray.recycle();
        paint = new Paint();
        rect = new RectF();
        // Registering any click listener also marks the view clickable, so it takes press events.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Flips the state, reports the new value, then schedules a redraw so onDraw shows the other
     * layout.
     */
    protected void toggle() {
        switchOn = !switchOn;
        if (listener != null) {
            listener.onSwitchChanged(switchOn);
        }

        // postInvalidate can be called off the UI thread; the redraw runs on it later.
        postInvalidate();
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The geometry uses radius for everything: the track rectangle runs from x=radius to
        // x=4×radius, with the end circles centred at those two x values. For radius 20 that gives
        // a rect from 20 to 80, circles at 20 and 80, and a drawing spanning 0..100 by 0..40.
        float diameter = radius + radius;
        float textWidth = radius * 3;

        paint.setAntiAlias(true);/* 设置画笔为抗锯齿 */

        // In the on state the coloured end circle is on the left, the knob is on the right and the
        // label starts at x=radius.
        if (switchOn) {
            paint.setColor(switchOnColor);
            paint.setStyle(Paint.Style.FILL);

            float left = radius;
            float top = 0;
            // cx is 4×radius, the right end of the track.
            float cx = left + radius + radius + radius;
            // cy equals radius, the vertical centre of the 2×radius-high drawing.
            float cy = left;
            canvas.drawCircle(radius, cy, radius, paint); //绘制圆

            left = radius;
            top = 0;
            float right = radius + textWidth;
            float bottom = diameter;
            rect.set(left, top, right, bottom);
            canvas.drawRect(rect, paint); //绘制矩形

            paint.setColor(circleColor);
            canvas.drawCircle(cx, cy, radius, paint); // 绘制开关的圆


            paint.setColor(textColor);
            // The text size is a fixed 24 px and does not scale with radius.
            paint.setTextSize(24);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float toX = radius;
            // This baseline centres the text's top-to-bottom box on y=radius; e.g. with top -24
            // and bottom 6 it is radius+15-6 = radius+9.
            float toY = radius + ((fontMetrics.bottom - fontMetrics.top) / 2) - fontMetrics.bottom;
            canvas.drawText(onText, toX, toY, paint);
        } else {
            paint.setColor(switchOffColor);
            paint.setStyle(Paint.Style.FILL);

            float left = radius;
            float top = 0;
            float right = radius + textWidth;
            float bottom = diameter;

            rect.set(left, top, right, bottom);
            canvas.drawRect(rect, paint); //绘制矩形

            float cx = radius + textWidth;
            float cy = left;
            canvas.drawCircle(cx, cy, radius, paint); //绘制圆

            paint.setColor(circleColor);
            canvas.drawCircle(radius, radius, radius, paint); // 绘制开关的圆

            paint.setColor(textColor);
            paint.setTextSize(24);
            float textWid = paint.measureText(offText);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Right-aligns the label to 4×radius; e.g. radius 20 and text width 30 give toX 50.
            float toX = radius + textWidth - textWid;
            float toY = radius + ((fontMetrics.bottom - fontMetrics.top) / 2) - fontMetrics.bottom;
            canvas.drawText(offText, toX, toY, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int msHeight = 0;
        // The width is resolved separately; UNSPECIFIED width also comes out as 0.
        int measureW = measureWidth(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                // Under AT_MOST the height is the drawing's 2×radius plus padding, within the
                // available size. UNSPECIFIED leaves it 0.
                msHeight = Math.min(getPaddingTop() + getPaddingBottom() + (int) (radius * 2), heightSize);
                break;
            case MeasureSpec.EXACTLY:
                msHeight = heightSize;
                break;
            default:
                break;
        }
        setMeasuredDimension(measureW, msHeight);
    }

    /**
     * 测量宽度
     *
     * @param widthMeasureSpec
     * @return
     */
    private int measureWidth(int widthMeasureSpec) {
        int size;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int testSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                // Under AT_MOST the width is the drawing's 5×radius plus padding, within the
                // available size.
                size = Math.min(getPaddingLeft() + getPaddingRight() + (int) (radius * 5), testSize);
                break;
            case MeasureSpec.EXACTLY:
                size = testSize;
                break;
            default:
                size = 0;
                break;
        }
        return size;
    }

    /**
     * Called with the state after each change made by toggle or setSwitchOn.
     */
    public interface OnSwitchChangeListener {
        void onSwitchChanged(boolean on);
    }

    public void setListener(OnSwitchChangeListener myListener) {
        listener = myListener;
    }

    /**
     * Notifies the listener even when isSwitchOn equals the current state.
     */
    public void setSwitchOn(boolean isSwitchOn) {
        switchOn = isSwitchOn;
        if (listener != null) {
            listener.onSwitchChanged(isSwitchOn);
        }
        postInvalidate();
    }
}
