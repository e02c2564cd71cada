/*
 * Draws a red outline between a start and an end point, then an optional translucent white overlay
 * of diagonals, a thirds grid or both. Once a selection is marked finished, it also draws a
 * translucent green fill over the same rectangle. The points come from a touch listener that
 * records the start on press, the end on each move and the finished flag on release. Overlay lines
 * use the width and height fields, which only the first constructor and the two setters set.
 */
package cc.dornelia.cloudterrace.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a selection rectangle and an optional diagonal / grid overlay.
 */

public class DrawGridView extends View {

    /**
     * Start is the press point and end the latest move point, both in view coordinates.
     */
    int startX = 0, startY = 0;
    int endX = 0, endY = 0;
    Boolean selectionFinished = false;
    /**
     * Sizes used for the overlay lines, separate from the view's measured size. With the
     * AttributeSet constructor they stay 0 until setWidth and setHeight are called.
     */
    private int height, width;
    Paint paint = new Paint();
    /**
     * Overlay style, one of the STYLE_ constants.
     */
    private int style;
    public static final int STYLE_NONE = 0;
    public static final int STYLE_DIAGONAL = 1;
    public static final int STYLE_GRID = 2;
    public static final int STYLE_DIAGONAL_GRID = 3;

    public DrawGridView(Context context, int w, int h) {
        super(context);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(1);
        width = w;
        height = h;
    }

    public DrawGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Four segments given as point pairs (top, right, bottom, then left) so the outline
        // closes. For example, start (10, 20) and end (50, 60) give a top edge from (10, 20) to
        // (50, 20).
        float[] lines = {

                startX, startY,
                endX, startY,
                endX, startY,
                endX, endY,
                endX, endY,
                startX, endY,
                startX, endY,
                startX, startY
        };

        paint.setColor(Color.RED);
        paint.setStrokeWidth(1);
        canvas.drawLines(lines, paint);

        paint.setColor(Color.YELLOW);
        paint.setAlpha(80);
        paint.setStrokeWidth(1);
        if (style == STYLE_NONE) {
        } else if (style == STYLE_DIAGONAL) {
            // setColor replaces alpha as well, so alpha 80 is set after each color, and the yellow
            // set above is replaced in every branch that draws.
            paint.setColor(Color.WHITE);
            paint.setAlpha(80);

            //画对角线
            canvas.drawLine(0, 0, width, height, paint);
            canvas.drawLine(0, height, width, 0, paint);
        } else if (style == STYLE_GRID) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(80);

            // Integer division places the thirds. For example, a 300 x 600 size gives horizontal
            // lines at y 200 and 400 and vertical lines at x 100 and 200.
            canvas.drawLine(0, height / 3, width, height / 3, paint);
            canvas.drawLine(0, height * 2 / 3, width, height * 2 / 3, paint);

            canvas.drawLine(width / 3, 0, width / 3, height, paint);
            canvas.drawLine(width * 2 / 3, 0, width * 2 / 3, height, paint);
        } else if (style == STYLE_DIAGONAL_GRID) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(80);
            //画对角线
            canvas.drawLine(0, 0, width, height, paint);
            canvas.drawLine(0, height, width, 0, paint);
            //画网格
            paint.setColor(Color.WHITE);
            paint.setAlpha(80);

            canvas.drawLine(0, height / 3, width, height / 3, paint);
            canvas.drawLine(0, height * 2 / 3, width, height * 2 / 3, paint);

            canvas.drawLine(width / 3, 0, width / 3, height, paint);
            canvas.drawLine(width * 2 / 3, 0, width * 2 / 3, height, paint);
        }
        //画矩形
        if (selectionFinished) {
            paint.setColor(Color.GREEN);
            paint.setAlpha(30);
            // The fill uses the same points, at alpha 30, lighter than the overlay's 80.
            Rect rect = new Rect(startX, startY, endX, endY);
            canvas.drawRect(rect, paint);
            paint.setAlpha(80);
        }
    }

    public void setHeight(int h) {
        height = h;
    }

    public void setStyle(int style) {
        this.style = style;
        // Only setStyle redraws, and postInvalidate allows the call from any thread; setWidth and
        // setHeight take effect at the next draw.
        postInvalidate();
    }

    public void setWidth(int w) {
        width = w;
    }

    private class TouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            Point p = new Point((int) event.getX(), (int) event.getY());
            // A press starts a new rectangle and clears finished, so the fill is gone at the next
            // draw; end keeps its old value until the first move.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startX = (int) event.getX();
                startY = (int) event.getY();
                selectionFinished = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                endX = (int) event.getX();
                endY = (int) event.getY();
                postInvalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Release sets finished without invalidating, so the fill shows at the next
                // redraw.
                selectionFinished = true;
            }
            // Returning true for every event keeps the gesture's later events coming here after
            // the press.
            return true;
        }
    }
}
