/*
 * Draws the camera preview with OpenGL and passes filtered frames on to a recorder.
 * onSurfaceCreated builds a GLRenderer from the current filter plus a ColorFilter and wraps its
 * texture in a SurfaceTexture. onSurfaceChanged hands that SurfaceTexture to the presenter's
 * openPreview, takes the view size it returns and starts the preview. Each onDrawFrame latches the
 * newest camera image, swaps in the target filter when it differs from the current one and draws.
 * While a non-Normal filter is active, it then feeds the presenter according to the record state.
 * Drawing depends on the texture and renderer made in onSurfaceCreated.
 */
package cc.dornelia.cloudterrace.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import cc.dornelia.cloudterrace.data.VideoMode;
import cc.dornelia.cloudterrace.ui.main.fragment.preview.CameraPreviewPresenter;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.filter.ColorFilter;
import cc.dornelia.cloudterracelibary.filter.FilterFactory;
import cc.dornelia.cloudterracelibary.gles.GLRenderer;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "CameraRender";
    private final Context mContext;

    public int mode = 0;
    private int viewWidth;
    private int viewHeight;

    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * -1 until onSurfaceCreated creates the texture that the SurfaceTexture is bound to.
     */
    private int textureId = -1;

    FloatBuffer floatBuffer;

    /**
     * Filter wanted for the next frame. onDrawFrame compares it with currentFilter and rebuilds
     * the GL filter only when the two differ.
     */
    private FilterFactory.FilterType targetFilter;
    private FilterFactory.FilterType currentFilter;
    private GLRenderer glRenderer;
    // Stores the transformation matrix obtained from the SurfaceTexture.
    private final float[] textureMatrix = new float[16];

    private float scaleX = 1, scaleY = 1;
    private CameraPreviewPresenter frameCallback;
    private SurfaceTexture.OnFrameAvailableListener frameListener;
    private SurfaceTexture surfaceTexture;

    public void setFrameListener(SurfaceTexture.OnFrameAvailableListener frameListener) {
        this.frameListener = frameListener;
    }

    public CameraRenderer(Context context, SurfaceTexture.OnFrameAvailableListener frameListener, CameraPreviewPresenter frameCallback) {
        this.mContext = context;
        this.frameListener = frameListener;
        this.frameCallback = frameCallback;
        this.targetFilter = FilterFactory.FilterType.Normal;
        this.currentFilter = targetFilter;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        float ratio = ((float) surfaceWidth) / (viewWidth * 1.0f / viewHeight * 1.0f);
        float surfaceFloat = surfaceHeight;
        // Both scales are reset to 1 and passed to the renderer when it exists; before
        // onSurfaceCreated only the fields change.
        scaleX = 1;
        scaleY = 1;
        if (glRenderer != null)
            glRenderer.setScale(scaleX, scaleY);
    }

    public void release() {
        // Frees the SurfaceTexture and nulls the field, so a second call does nothing.
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Skips drawing until setViewSize has supplied a nonzero size, which first happens in
        // onSurfaceChanged.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        try {
            // Latches the most recent camera frame into the texture; this must precede
            // getTransformMatrix so the matrix matches the frame.
            surfaceTexture.updateTexImage();
        } catch (Exception e) {
            // Restart the preview when the texture could not be updated
            CameraManager.getInstance().stopPreview();
            CameraManager.getInstance().startPreview();
        }

        if (targetFilter != currentFilter) {
            // The new filter is created and initialised here because onDrawFrame runs on the GL
            // thread. Updating currentFilter makes this happen once per change.
            glRenderer.setFilter(FilterFactory.createFilter(targetFilter, mContext));
            currentFilter = targetFilter;

            glRenderer.getFilter().init();
        }

        // The view size is passed to the active filter on every frame, so a filter swapped in
        // above gets it before its first draw.
        glRenderer.getFilter().onSizeChanged(viewWidth, viewHeight);
        surfaceTexture.getTransformMatrix(textureMatrix);
        glRenderer.draw(textureId, textureMatrix);
        // Frames drawn with the Normal filter skip the recorder. RECORD_ON passes the texture and
        // filter to start recording, RECORDING passes the matrix and timestamp for each frame, and
        // other states do nothing.
        if (currentFilter != FilterFactory.FilterType.Normal) {
            switch (VideoMode.getInstance().getRecordState()) {
                case RECORD_ON:
                    frameCallback.startRecording(textureId, currentFilter);
                    break;
                case RECORDING:
                    frameCallback.onFrame(textureMatrix, surfaceTexture.getTimestamp());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        if (gl != null)
            gl.glViewport(0, 0, width, height);

        // openPreview receives the SurfaceTexture from onSurfaceCreated. Index 0 and index 1 of
        // its result are used as the view width and height.
        int[] viewRatios = frameCallback.openPreview(surfaceTexture);
        setViewSize(viewRatios[0], viewRatios[1]);
        CameraManager.getInstance().startPreview();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Identity until the first frame's transform is read in onDrawFrame.
        Matrix.setIdentityM(textureMatrix, 0);
        glRenderer = new GLRenderer(FilterFactory.createFilter(currentFilter, mContext));
        glRenderer.addFilter(new ColorFilter(mContext));
        textureId = glRenderer.createTexture();
        surfaceTexture = new SurfaceTexture(textureId);
        // Frame notifications go to the listener held at this moment; a listener passed to
        // setFrameListener afterwards is not attached to this SurfaceTexture.
        surfaceTexture.setOnFrameAvailableListener(frameListener);
    }
}
