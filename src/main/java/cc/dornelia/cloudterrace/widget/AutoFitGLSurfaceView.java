/*
 * A GLSurfaceView that stores a requested width-to-height ratio and asks for a new layout whenever
 * the ratio is set, while measuring is left to GLSurfaceView.
 */
package cc.dornelia.cloudterrace.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class AutoFitGLSurfaceView extends GLSurfaceView {
    protected int ratioWidth = 0;
    protected int ratioHeight = 0;

    public AutoFitGLSurfaceView(Context context) {
        super(context);
    }

    public AutoFitGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        // Zero is accepted; a negative side throws before either field changes.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
