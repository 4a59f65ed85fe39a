/*
 * Checks the game's Android activity under Robolectric. start builds the activity and waits for
 * its banner to be attached. The tests then feed it the game's tracker codes and inspect the
 * banner and interstitial through private fields read by reflection. send idles the main looper
 * after each code, before the checks run.
 */
package evil.Neighbour.hellonei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SuperPlatformerAndroidTest {

    private SuperPlatformerAndroid activity;
    private RelativeLayout mainLayout;

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(SuperPlatformerAndroid.class).setup().get();
        // The content view holds one RelativeLayout; the tests expect the game view as its first
        // child, with the banner attached to it or detached.
        mainLayout = (RelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Fails before any test if the adView is not attached within 5 s of pumping; reflection
        // errors become AssertionError so that they surface as failures.
        assertTrue("the banner did not load", Pump.until(() -> {
            try {
                AdView adView = field(activity, "adView");
                return adView != null && adView.getParent() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5000));
    }

    private ViewGroup banner() throws Exception {
        return field(activity, "bannerView");
    }

    private void send(int code) {
        activity.trackEvent(code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsFullScreenWithTheGameViewTheTrackerAndALoadedBanner() throws Exception {
        // Checks that the full-screen flag is set, the game view is first in the layout, and the
        // tracker has automatic activity tracking on.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(mainLayout.getChildAt(0) instanceof GLSurfaceView);
        Object tracker = field(activity, "tracker");
        assertNotNull(tracker);
        assertEquals(true, field(tracker, "autoActivityTracking"));

        AdView adView = field(activity, "adView");
        assertSame(banner(), adView.getParent());
        // The banner uses the banner ad unit from the app's strings and the standard banner size,
        // and after loading it holds one child view.
        assertEquals(activity.getString(R.string.admob_banner_id), field(adView, "adUnitId"));
        assertSame(AdSize.BANNER, field(adView, "adSize"));
        assertEquals(1, adView.getChildCount());
    }

    @Test
    public void theGameCodesShowAndHideTheBannerAndRunTheInterstitials() throws Exception {
        // Screen code 101 puts the banner at the top of the layout; after that, codes 1 and 104
        // detach it, and 102 and 103 attach it again.
        activity.trackScreen(101);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(mainLayout, banner().getParent());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        send(1);
        assertNull(banner().getParent());
        send(102);
        assertSame(mainLayout, banner().getParent());
        send(104);
        assertNull(banner().getParent());
        send(103);
        assertSame(mainLayout, banner().getParent());

        // Code 3 detaches the banner and starts an interstitial load, which the test awaits for up
        // to 5 s.
        send(3);
        assertNull(banner().getParent());
        assertTrue(Pump.until(() -> {
            try {
                InterstitialAd ad = field(activity, "interstitial");
                return ad != null && ad.isLoaded();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5000));
        InterstitialAd loaded = field(activity, "interstitial");
        // A second 3 while an ad is loaded must keep the same InterstitialAd; 300 ms of pumping
        // gives a new load time to show up.
        send(3);
        Pump.until(() -> false, 300);
        assertSame("a second 3 started another load", loaded, field(activity, "interstitial"));

        // Code 2 brings the banner back and shows the loaded interstitial as a dialog, after which
        // the ad no longer reports loaded.
        send(2);
        assertSame(mainLayout, banner().getParent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(loaded.isLoaded());
    }
}
