package cc.dornelia.cloudterrace.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The preview surface: a GLES 2.0 view that renders through a CameraRenderer whenever the camera
 * texture has a new frame.
 */
public class CameraSurfaceView extends GLSurfaceView {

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
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public SurfaceTexture.OnFrameAvailableListener getListener() {
        return listener;
    }
}
