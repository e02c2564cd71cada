/*
 * Keeps one main filter and a list of extra ones, and draws the camera texture through each of
 * them in turn onto a quad that fills the surface. The quad's vertex and texture-coordinate
 * buffers are shared by every filter, so a setScale() call changes what all of them draw. The
 * constructor and addFilter() initialise filters, so they, like draw(), must run on the GL thread.
 */
package cc.dornelia.cloudterracelibary.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import cc.dornelia.cloudterracelibary.filter.ColorFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the camera's external texture on a full-screen quad through the current filter, then
 * through each added filter. Runs on the GL thread.
 */
public class GLRenderer {
    /**
     * Clip-space corners in strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture corners in the same order as VERTICES, so the whole texture maps to the whole quad.
     */
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private ColorFilter filter;
    private final List<ColorFilter> filters = new ArrayList<>();
    private final FloatBuffer vertices = buffer(VERTICES);
    private final FloatBuffer texCoords = buffer(TEX_COORDS);

    public GLRenderer(ColorFilter filter) {
        this.filter = filter;
        filter.init();
    }

    private static FloatBuffer buffer(float[] values) {
        // glVertexAttribPointer needs a direct buffer in native byte order; each float takes 4
        // bytes.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound so GL reads from the first value.
        b.put(values).position(0);
        return b;
    }

    public void addFilter(ColorFilter extra) {
        extra.init();
        filters.add(extra);
    }

    /**
     * The filter is not initialised here, so one that has already been initialised must be passed.
     */
    public void setFilter(ColorFilter filter) {
        this.filter = filter;
    }

    public ColorFilter getFilter() {
        return filter;
    }

    /** An external OES texture for a SurfaceTexture. */
    public int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /** Scales the quad, e.g. to fit the preview's aspect in the view. */
    public void setScale(float scaleX, float scaleY) {
        // Scales from the unscaled VERTICES each time, so calls replace each other rather than
        // compounding; for example, scaleX 0.5 turns x from -1..1 into -0.5..0.5.
        for (int i = 0; i < VERTICES.length; i += 2) {
            vertices.put(i, VERTICES[i] * scaleX);
            vertices.put(i + 1, VERTICES[i + 1] * scaleY);
        }
    }

    public void draw(int textureId, float[] textureMatrix) {
        // Cleared once per frame; each filter after that draws the same texture over the previous
        // filter's output.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filter.draw(textureId, textureMatrix, vertices, texCoords);
        for (ColorFilter extra : filters) {
            extra.draw(textureId, textureMatrix, vertices, texCoords);
        }
    }
}
