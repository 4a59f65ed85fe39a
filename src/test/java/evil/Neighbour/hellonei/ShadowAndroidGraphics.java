// Device stand-in: Robolectric has no EGL, so libGDX's check for GLES 2.0 is answered here with
// yes. The activity and its game view can then start; the GL loop itself never runs on Robolectric.
package evil.Neighbour.hellonei;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
