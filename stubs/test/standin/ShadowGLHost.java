/*
 * Stand-in for the phone's GPU and EGL, which Robolectric (the app's host) doesn't have: instead
 * of a GL thread that waits for a real surface, the renderer is driven on the main looper as a GL
 * thread would drive it: surface created, then sized to the view, then a frame drawn on each
 * render request. When the view is shown again after being hidden, its surface comes back and the
 * renderer is sized to the view again; the EGL context is kept, so it is not created a second
 * time. GLES calls themselves do nothing here.
 */
package standin;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(GLSurfaceView.class)
public class ShadowGLHost extends ShadowPhoneSurface {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private final Handler glThread = new Handler(Looper.getMainLooper());

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        glThread.post(() -> {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        });
    }

    @Override
    protected void setVisibility(int visibility) {
        boolean hidden = view.getVisibility() != View.VISIBLE;
        super.setVisibility(visibility);
        if (renderer != null && hidden && visibility == View.VISIBLE) {
            glThread.post(() -> renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight()));
        }
    }

    @Implementation
    protected void setEGLContextClientVersion(int version) {
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
        if (renderer != null) {
            glThread.post(() -> renderer.onDrawFrame(null));
        }
    }
}
