/*
 * Tracks one or two pointers from raw MotionEvents and reports taps, one-finger slips and
 * two-finger slips through a TouchListener. The caller feeds every touch event to onTouchEvent.
 * The detector keeps the down point, the last reported point of each pointer and a TouchState; the
 * state decides whether an up counts as a click, a slip end or a plain touch up. Movement is
 * reported only in steps of more than 50 units from the last reported point, so small jitter
 * produces no callbacks.
 */
package cc.dornelia.cloudterracelibary.util;

import android.graphics.Point;
import android.view.MotionEvent;

public class TouchGestureDetector {

    public interface TouchListener{
        void onTouchDown();

        void onSecondPointerDown();

        void onTouchUp(float downX,float downY,float upX,float upY);

        void onClick(float x, float y);

        void onSlipStart(Point pos);

        void onSlip(Point from, Point to);

        void onSlipEnd(Point pos);

        void onDoubleSlip(Point firstPointFrom, Point firstPointTo, Point secondPointFrom, Point secondPointTo);

    }

    /**
     * Distance, in MotionEvent pixel units, that a pointer must exceed from its last reported
     * point before a slip callback fires.
     */
    private static final float SLIP_THRESHOLD = 50;

    /**
     * Milliseconds from down to up within which a touch that has not slipped still counts as a
     * click.
     */
    private static final long CLICK_TIMEOUT = 2000;

    public static enum TouchState{
        TOUCH_CLICK,
        TOUCH_DOWN,
        TOUCH_UP,
        TOUCH_SLIP,
        TOUCH_DOUBLE_CLICK,
        TOUCH_DOUBLE_SLIP,
    }

    private TouchState touchState;

    private long downTime = 0;

    private float downX = 0;

    private float downY = 0;

    /**
     * Last point reported to the listener, not the last event's point. It changes on down, on up,
     * and when a move passes the threshold.
     */
    private float lastX = 0;

    private float lastY = 0;

    private float secondDownX = 0;

    private float secondDownY = 0;

    private float secondLastX = 0;

    private float secondLastY = 0;

    private TouchListener touchListener;

    public TouchGestureDetector(){
    }

    /**
     * Argument order is both x values, then both y values.
     */
    public float distance(float x1, float x2, float y1, float y2){
        return (float) Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * getAction is compared unmasked, so ACTION_POINTER_2_DOWN matches only when the pointer at
     * index 1 goes down. Cancel and pointer-up events match no case and have no effect.
     */
    public void onTouchEvent(android.view.MotionEvent motionEvent){
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                lastX = motionEvent.getX();
                lastY = motionEvent.getY();
                if (touchListener!=null)
                    touchListener.onTouchDown();
                touchState = TouchState.TOUCH_DOWN;
                break;
            // second pointer going down
            case MotionEvent.ACTION_POINTER_2_DOWN:
                secondDownX = motionEvent.getX(1);
                secondDownY = motionEvent.getY(1);
                secondLastX = motionEvent.getX(1);
                secondLastY = motionEvent.getY(1);
                if (touchListener!=null)
                    touchListener.onSecondPointerDown();
                break;
            case MotionEvent.ACTION_UP:
                lastX = motionEvent.getX(0);
                lastY = motionEvent.getY(0);
                long time = System.currentTimeMillis() - downTime;

                // A click needs the state still at TOUCH_DOWN, meaning no slip has started, and a
                // press shorter than 2 s; onTouchUp still follows the click.
                if (time<CLICK_TIMEOUT && touchState==TouchState.TOUCH_DOWN){
                    if (touchListener!=null)
                        touchListener.onClick(lastX, lastY);
                }
                // A one-finger slip ends with onSlipEnd alone and skips onTouchUp. After a
                // two-finger slip the state is TOUCH_DOUBLE_SLIP, so onTouchUp still fires.
                if (touchState==TouchState.TOUCH_SLIP){

                    if (touchListener!=null)
                        touchListener.onSlipEnd(new Point((int)motionEvent.getX(), (int)motionEvent.getY()));
                    touchState = TouchState.TOUCH_UP;
                    return;
                }
                touchState = TouchState.TOUCH_UP;
                if (touchListener!=null)
                    touchListener.onTouchUp(downX, downY, lastX,lastY);

                break;
            case MotionEvent.ACTION_MOVE:
                // If either pointer moves past the threshold, onDoubleSlip gets both old and new
                // points, and then both last points are reset together.
                if (motionEvent.getPointerCount()>1){
                    boolean moved = false;
                    if (distance(motionEvent.getX(0), lastX, motionEvent.getY(0), lastY)>SLIP_THRESHOLD)
                        moved = true;
                    if (distance(motionEvent.getX(1), secondLastX, motionEvent.getY(1), secondLastY)>SLIP_THRESHOLD)
                        moved = true;
                    if (moved) {
                        if (touchListener != null)
                            touchListener.onDoubleSlip(new Point((int)this.lastX, (int)this.lastY),
                                    new Point((int)motionEvent.getX(0), (int)motionEvent.getY(0)),
                                    new Point((int)this.secondLastX, (int)this.secondLastY),
                                    new Point((int)motionEvent.getX(1), (int)motionEvent.getY(1)));
                        this.lastX = motionEvent.getX(0);
                        this.lastY = motionEvent.getY(0);
                        this.secondLastX = motionEvent.getX(1);
                        this.secondLastY = motionEvent.getY(1);
                        touchState = TouchState.TOUCH_DOUBLE_SLIP;
                    }
                }
                else{
                    // After a two-finger slip, one-pointer moves are ignored until the next
                    // ACTION_DOWN. With down at (0,0), a move to (30,40) is exactly 50 and not
                    // enough. A move to (40,40) is about 56.6 and gives onSlipStart with the
                    // current point; later steps give onSlip(from, to).
                    if (touchState!= TouchState.TOUCH_DOUBLE_SLIP &&(distance(motionEvent.getX(0), lastX, motionEvent.getY(0), lastY))>SLIP_THRESHOLD ) {
                        if (touchListener != null) {
                            if (touchState == TouchState.TOUCH_DOWN)
                                touchListener.onSlipStart(new Point((int) motionEvent.getX(0), (int) motionEvent.getY(0)));
                            else
                                touchListener.onSlip(new Point((int) this.lastX, (int) this.lastY),
                                        new Point((int) motionEvent.getX(0), (int) motionEvent.getY(0)));
                        }
                        touchState = TouchState.TOUCH_SLIP;
                        lastX = motionEvent.getX(0);
                        lastY = motionEvent.getY(0);
                    }
                }
                break;
        }
    }

}
