/*
 * Draws a battery gauge centred in the view. The gauge is a 100×45 px stroked outline, an inner
 * fill whose width follows power as a percentage, and a 7×15 px terminal on the right edge.
 * setPower stores the level, lifts negative values to 0 and redraws.
 */
package cc.dornelia.cloudterrace.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class PowerView extends View {
    /**
     * A percentage; the fill width is proportional to it, and it starts at 50.
     */
    private int power = 50;

    public PowerView(Context context) {
        super(context);

    }

    public PowerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        int left = getWidth() / 2 - 50;
        int top = getHeight() / 2 - 22;
        Rect rect = new Rect(left, top, left + 100, top + 45);
        mPaint.setColor(Color.parseColor("#aa5fd2ff"));
        canvas.drawRect(rect, mPaint);
        // E.g. power 50 gives 0.5, so (int)(48.5)=48 and the fill runs from left+3 to left+48, 45
        // px wide.
        float f = power / 100.0F;
        Paint p = new Paint(mPaint);
        p.setStyle(Paint.Style.FILL);
        // At power 0 no fill is drawn.
        if (f != 0) {
            Rect rect2 = new Rect(left + 3, top + 3, left + 3 + (int) (f * 97) - 3, top + 45 - 3);
            canvas.drawRect(rect2, p);
        }
        // The terminal is 7 px wide and runs from top+15 to top+30, centred on the outline's 45 px
        // height.
        Rect rect3 = new Rect(left + 100, top + 22 - 7, left + 7 + 100, top + 15 + 22 - 7);
        canvas.drawRect(rect3, p);
    }

    /**
     * Any byte may be passed; negative values become 0.
     */
    public void setPower(byte power) {
        this.power = power;
        if (this.power < 0) {
            this.power = 0;
        }
        invalidate();
    }
}
