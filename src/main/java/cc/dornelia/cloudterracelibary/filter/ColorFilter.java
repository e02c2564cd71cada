/*
 * Draws a camera frame held in an external OES texture onto a quad, with the colours unchanged,
 * through one GLES 2.0 program. init() builds the program and looks up its inputs, onSizeChanged()
 * sets the viewport size, and draw() binds the texture and matrix and issues the quad. Calls must
 * come in that order, and all on the thread that owns the GL context, because each call works on
 * that context's current state.
 */
package cc.dornelia.cloudterracelibary.filter;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GLES 2.0 pass that draws an external (camera) texture; this one passes the colours through.
 * init() and draw() must run on the GL thread.
 */
public class ColorFilter {
    /**
     * Each vertex passes through unchanged, while its texture coordinate is multiplied by
     * uTexMatrix, so the frame source's transform (rotation or flip) is applied here.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                    + "}\n";
    /**
     * An external texture can only be sampled through samplerExternalOES, which needs this
     * extension line to come first.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform samplerExternalOES uTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                    + "}\n";

    /**
     * Kept for subclasses; this class never reads it.
     */
    protected final Context context;
    /**
     * GL program handle, zero until init() runs.
     */
    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int texMatrixHandle;
    /**
     * Viewport size used by draw(); it stays 0 x 0, so nothing is visible, until onSizeChanged()
     * is called.
     */
    private int width;
    private int height;

    public ColorFilter(Context context) {
        this.context = context;
    }

    /**
     * Compiles both shaders, links them, and caches the attribute and uniform locations so draw()
     * doesn't look them up on each frame.
     */
    public void init() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");
    }

    /**
     * Returns the shader handle with its compile status left unchecked.
     */
    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * uTexture is never set, so it keeps its default unit 0, which is why the texture is bound on
     * GL_TEXTURE0.
     */
    public void draw(int textureId, float[] textureMatrix, FloatBuffer vertices, FloatBuffer texCoords) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, textureMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Two tightly packed floats (stride 0) per vertex; the buffers must hold at least 4
        // vertices and start at position 0.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        // Four strip vertices make two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled again so later GL code doesn't read these arrays.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }
}
