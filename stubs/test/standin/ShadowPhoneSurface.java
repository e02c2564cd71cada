/*
 * Stand-in for the phone's window surfaces behind a SurfaceView (the display system, not had
 * here). Hiding and showing the view run Android's own code; the hook lets the GL host see its
 * view's surface come back after being hidden.
 */
package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(SurfaceView.class)
public class ShadowPhoneSurface extends ShadowSurfaceView {
    @RealObject
    private SurfaceView surfaceView;

    @Implementation
    protected void setVisibility(int visibility) {
        reflector(SurfaceViewReflector.class, surfaceView).setVisibility(visibility);
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void setVisibility(int visibility);
    }
}
