/*
 * Stands in for the device's hardware-drawn TextureView (android.view.TextureView), for which
 * Robolectric never makes a SurfaceTexture: as on a device, a TextureView gets its SurfaceTexture
 * the first time it is drawn (attached, shown and laid out), and its listener is told
 * onSurfaceTextureAvailable; TextureView's own detach code releases it. This extends Robolectric's
 * TextureView shadow.
 */
package devicehost;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

@Implements(TextureView.class)
public class CameraTexture extends ShadowTextureView {

    @RealObject
    private TextureView view;
    private boolean watching;

    private final ViewTreeObserver.OnPreDrawListener firstDraw = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (view.getSurfaceTexture() == null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
                SurfaceTexture texture = new SurfaceTexture(false);
                ReflectionHelpers.setField(view, "mSurface", texture);
                TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
                if (listener != null) {
                    listener.onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
                }
            }
            return true;
        }
    };

    @Implementation
    protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        ReflectionHelpers.setField(view, "mListener", listener);
        if (!watching) {
            watching = true;
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.getViewTreeObserver().addOnPreDrawListener(firstDraw);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.getViewTreeObserver().removeOnPreDrawListener(firstDraw);
                }
            });
            if (view.isAttachedToWindow()) {
                view.getViewTreeObserver().addOnPreDrawListener(firstDraw);
            }
        }
    }
}
