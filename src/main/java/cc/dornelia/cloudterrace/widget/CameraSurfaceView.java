package cc.dornelia.cloudterrace.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * The preview surface: a GLES 2.0 view that renders through a CameraRenderer whenever the camera
 * texture has a new frame. Until a renderer is set it has no GL thread, so it leaves its surface
 * alone.
 */
public class CameraSurfaceView extends GLSurfaceView {
    private boolean rendering;

    private final SurfaceTexture.OnFrameAvailableListener listener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            requestRender();
        }
    };

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }

    public void setCameraRenderer(CameraRenderer renderer) {
        rendering = true;
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public SurfaceTexture.OnFrameAvailableListener getListener() {
        return listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (rendering) {
            super.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (rendering) {
            super.surfaceChanged(holder, format, w, h);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (rendering) {
            super.surfaceDestroyed(holder);
        }
    }
}
