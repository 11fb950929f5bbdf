/*
 * Builds a GLSL ES program that samples an external OES texture, such as a SurfaceTexture's, and
 * draws it over a caller-supplied triangle strip. The constructor compiles and links the shaders
 * and looks up the uniform and attribute locations once. draw then binds the program, texture unit
 * 0, both matrices and both vertex arrays, issues the draw and unbinds everything again. Every
 * method issues GL calls, so the context that was current when the object was built must be
 * current on the calling thread.
 */
package com.jalrotro.kommander.video_crop.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GL program that draws a texture onto a quad. Needs a current context on the calling thread.
 */
public class Texture2dProgram {

    public enum ProgramType {
        /** An external (SurfaceTexture) texture. */
        TEXTURE_EXT
    }

    /**
     * Positions are multiplied by uMVPMatrix and texture coordinates by uTexMatrix; only x and y
     * of the result go on to the fragment shader.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * samplerExternalOES needs the GL_OES_EGL_image_external directive; sTexture is never set, so
     * it keeps its default value 0 and samples texture unit 0, the unit draw binds.
     */
    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * GL_TEXTURE_EXTERNAL_OES, used for every bind in this class.
     */
    private final int textureTarget;
    private int program;
    /**
     * Locations are queried once after linking and reused by every draw.
     */
    private final int uMVPMatrix, uTexMatrix, aPosition, aTextureCoord;

    public Texture2dProgram(ProgramType type) {
        // TEXTURE_EXT is the only type.
        textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_EXT);
        uMVPMatrix = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");
        aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        aTextureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
    }

    /**
     * The size of the texture being drawn. This program samples by normalized coordinates and has
     * no filter kernel, so it does not need the size.
     */
    public void setTexSize(int width, int height) {
    }

    /** Makes a texture object of this program's target and returns its name. */
    public int createTextureObject() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(textureTarget, textures[0]);
        // External textures have no mipmaps, so only NEAREST or LINEAR minification is allowed,
        // and only CLAMP_TO_EDGE wrapping.
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * Draws vertexCount vertices from firstVertex as a triangle strip, textured with textureId.
     *
     * @param mvpMatrix  4x4 matrix applied to the vertices
     * @param texMatrix  4x4 matrix applied to the texture coordinates (the SurfaceTexture's)
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                     int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer,
                     int textureId, int texStride) {
        GLES20.glUseProgram(program);
        // Unit 0 matches the sampler's default unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        // Both matrices are read column-major (transpose false), the layout android.opengl.Matrix
        // produces.
        GLES20.glUniformMatrix4fv(uMVPMatrix, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(aPosition);
        // Positions use coordsPerVertex floats and vertexStride bytes per vertex, while texture
        // coordinates always use 2 floats with texStride; for example, tightly packed 2D positions
        // give coordsPerVertex 2 and stride 8.
        GLES20.glVertexAttribPointer(aPosition, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aTextureCoord);
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        // A strip with vertexCount 4 draws two triangles, the usual full quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
        // Leaves no vertex array, texture or program bound after the call.
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTextureCoord);
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        GLES20.glDeleteProgram(program);
        // Zero marks that the program has been deleted.
        program = 0;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // The program keeps the shaders; they are freed with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // Link status is checked after the shaders are flagged for deletion; on failure, deleting
        // the program frees them too.
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("glLinkProgram failed: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // Compile status is GL_FALSE (0) on failure; the log belongs to the shader object, so it
        // is read before the shader is deleted.
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("glCompileShader failed: " + log);
        }
        return shader;
    }
}
