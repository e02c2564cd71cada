/*
 * Draws a tracking box over other content according to a TrackStatus. While DRAWING it draws a
 * white outline; for TRACK_SUCCESS or TRACK_FAIL it fills the box in translucent green or red; for
 * NONE it draws only zero-length lines at the origin. setTrackState stores the status and, when
 * given, the edges in the order left, right, top, bottom, then invalidates so onDraw shows the new
 * state. onMeasure takes the spec size, or 100 px when the spec is unspecified.
 */
package cc.dornelia.cloudterrace.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import cc.dornelia.cloudterrace.R;

public class TrackView extends View {
    public enum TrackStatus{
        NONE,
        DRAWING,
        TRACK_SUCCESS,
        TRACK_FAIL;
    }
    /**
     * Starts as NONE, so nothing but the origin lines is drawn until setTrackState is called.
     */
    private TrackStatus trackStatus =TrackStatus.NONE;
    /**
     * The box edges in view pixels, all 0 until coordinates are supplied.
     */
    private int trackLeft=0;
    private int trackRight=0;
    private int trackTop=0;
    private int trackBottom=0;
    private int defaultSize;
    public TrackView(Context context) {
        super(context);
    }

    public TrackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TrackView);
        // Only this three-argument constructor reads the attribute; the other constructors leave
        // defaultSize at 0.
        defaultSize = array.getDimensionPixelSize(0, 100);
        array.recycle();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TrackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super is replaced by the setMeasuredDimension call below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureDimension(100,widthMeasureSpec),measureDimension(100,heightMeasureSpec));
    }
    /**
     * AT_MOST and EXACTLY both return the spec size, and UNSPECIFIED returns the defaultSize
     * parameter; e.g. wrap_content in a 500 px parent gives 500.
     */
    private int measureDimension(int defaultSize, int measureSpec) {
        int mode  = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode){
            case MeasureSpec.AT_MOST:
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                size = defaultSize;
                break;
        }
        return size;
    }

    /**
     * 绘制轮廓
     * @param status
     * @param coordinate
     */
    public void setTrackState(TrackStatus status, int[] coordinate){
        this.trackStatus =status;
        // A null array keeps the previous box, so the status can change without moving the box.
        // Otherwise the array needs at least four entries.
        if(coordinate!=null){
            this.trackLeft = coordinate[0];
            this.trackRight =coordinate[1];
            this.trackTop =coordinate[2];
            this.trackBottom =coordinate[3];
        }
        invalidate();//触发onDraw()
    }
    public int[] getTrackPosition(){
        // Returns a new array in the same left, right, top, bottom order, so callers cannot change
        // the stored edges through it.
        return new int[]{trackLeft,trackRight,trackTop,trackBottom};
    }
    public TrackStatus getTrackStatus(){
        return trackStatus;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        switch (trackStatus){
            case NONE:{
                paint.setColor(Color.WHITE);
                //画长度为零的线段，模拟点。
                canvas.drawLine(0,0,0,0,paint);
                canvas.drawLine(0,0,0,0,paint);
                canvas.drawLine(0,0,0,0,paint);
                canvas.drawLine(0,0,0,0,paint);
                break;
            }
            case DRAWING:{
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(1);
                // Draws the top, left, right and bottom edges in that order.
                canvas.drawLine(trackLeft, trackTop,trackRight, trackTop,paint);
                canvas.drawLine(trackLeft, trackTop,trackLeft, trackBottom,paint);
                canvas.drawLine(trackRight, trackTop,trackRight, trackBottom,paint);
                canvas.drawLine(trackLeft, trackBottom,trackRight, trackBottom,paint);
                break;
            }
            case TRACK_SUCCESS:{
                paint.setColor(Color.GREEN);
                // setColor replaces the alpha with that of the colour, which is opaque, so the
                // alpha is set after it.
                paint.setAlpha(85);//约33%不透明度
                // drawRect takes left, top, right, bottom, unlike the left, right, top, bottom
                // order of the stored array.
                canvas.drawRect(trackLeft, trackTop,trackRight, trackBottom, paint);
                break;
            }
            case TRACK_FAIL:{
                paint.setColor(Color.RED);
                paint.setAlpha(85);//约33%不透明度
                canvas.drawRect(trackLeft, trackTop,trackRight, trackBottom, paint);
                break;
            }
        }
    }
}
