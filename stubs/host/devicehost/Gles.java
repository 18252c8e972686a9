/*
 * Stands in for the device's OpenGL ES 2 driver (android.opengl.GLES20), which Robolectric lacks:
 * a shadow that keeps Robolectric's own GLES20 answers and adds texture binding, so that pixels
 * uploaded with glTexImage2D to the writing library's photo texture (WritingEngine.loadPhotoInRects)
 * reach the writing library stand-in. Other GL calls stay no-ops.
 */
package devicehost;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;

@Implements(GLES20.class)
public class Gles extends ShadowGLES20 {

    private static final ThreadLocal<Integer> boundTexture = new ThreadLocal<>();

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        boundTexture.set(texture);
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, Buffer pixels) {
        Integer texture = boundTexture.get();
        if (texture != null && format == GLES20.GL_RGBA && type == GLES20.GL_UNSIGNED_BYTE) {
            WritingLibrary.textureUploaded(texture, width, height, pixels);
        }
    }
}
