/*
 * Drives the launcher activity under Robolectric against a local HTTP server that serves a PNG as
 * the ad picture and counts requests; a system property points the launcher at it. The tests cover
 * the loading screen, the ad dialog coming no sooner than 3 s, saving the picture on a long press,
 * Back while loading and while the ad is up, pausing and resuming the dialog, the rules that skip
 * the ad (a launch count, a preference flag, an operator code list), no connection, and an ad that
 * fails to load. Every path ends with the game activity started.
 */
package com.dorvero.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import com.sun.net.httpserver.HttpServer;

import evil.Neighbour.hellonei.Pump;
import evil.Neighbour.hellonei.R;
import evil.Neighbour.hellonei.SuperPlatformerAndroid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private HttpServer server;
    /**
     * Incremented on the server thread and read by the test, hence atomic; skipsTheAd resets it
     * before each launch.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * The handler reads it on each request; tests set it to 404 so that the ad fails to load.
     */
    private int status = 200;

    @Before
    public void serveAdPicture() throws Exception {
        final byte[] png = Files.readAllBytes(Paths.get("res/drawable/vmax_loadingbar_1.png"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/YOUR_ADSPOT_ID", exchange -> {
            requests.incrementAndGet();
            // A 404 is sent with length -1, meaning no body, and nothing is written.
            exchange.sendResponseHeaders(status, status == 200 ? png.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (status == 200)
                    out.write(png);
            }
        });
        server.start();
        // Set in setup, before any launcher is built, so every launch in a test can reach the
        // local server.
        System.setProperty("vmax.server", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static Intent startedGame(VmaxServiceManager launcher) throws InterruptedException {
        // The one-element array lets the lambda keep the intent it polled, because
        // getNextStartedActivity removes it from the queue; it is null if nothing started within 8
        // s.
        Intent[] started = new Intent[1];
        Pump.until(() -> (started[0] = shadowOf(launcher).getNextStartedActivity()) != null, 8000);
        return started[0];
    }

    private static void assertGame(Intent intent) {
        assertNotNull("no activity started", intent);
        assertEquals(SuperPlatformerAndroid.class.getName(), intent.getComponent().getClassName());
    }

    private static Dialog awaitAd() throws InterruptedException {
        assertTrue("the ad did not show", Pump.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 8000));
        return ShadowDialog.getLatestDialog();
    }

    private static ViewGroup adContent(Dialog dialog) {
        // Inside the content frame, the tests use the first child of the ad's root as the picture
        // and the second as the close button.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launchShowsLoadingThenTheAdAndStartsTheGameWhenBackClosesIt() throws Exception {
        ActivityController<VmaxServiceManager> controller = Robolectric.buildActivity(VmaxServiceManager.class).setup();
        VmaxServiceManager launcher = controller.get();

        TextView text = launcher.findViewById(R.id.vmax_loadingbar_TextView_start);
        // The loading text must match the loadingText entry of the launcher's config bundle.
        assertEquals(launcher.vservConfigBundle.getString("loadingText"), text.getText().toString());
        ImageView bars = launcher.findViewById(R.id.vmax_loadingbar_ImageView_start);
        // The loading bars must be animating while the ad loads.
        assertTrue(((AnimationDrawable) bars.getBackground()).isRunning());

        long shown = System.currentTimeMillis();
        Dialog ad = awaitAd();
        // The check uses 3000 ms, a full second under the 4 s that the message names.
        assertTrue("the ad came before the 4 s minimum", System.currentTimeMillis() - shown >= 3000);
        // No activity may have started while the ad is showing.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // A long press on the picture must insert it into the shared images collection, named
        // after the ad-spot path.
        adContent(ad).getChildAt(0).performLongClick();
        ShadowContentResolver resolver = shadowOf(launcher.getContentResolver());
        assertTrue("the picture was not saved", Pump.until(() -> !resolver.getInsertStatements().isEmpty(), 5000));
        ShadowContentResolver.InsertStatement saved = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
        assertEquals("Ad YOUR_ADSPOT_ID", saved.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));

        // onKeyDown returns false for Back here, yet the test expects it to close the ad, start
        // the game and finish the launcher.
        assertFalse(launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(ad.isShowing());
        assertGame(startedGame(launcher));
        assertTrue(launcher.isFinishing());
    }

    /** Native graphics, as AppStart runs the app: there a hidden dialog's view loses its focus. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backIsConsumedWhileLoadingAndReachesTheAdOnceItIsUpAsDoPauseAndResume() throws Exception {
        ActivityController<VmaxServiceManager> controller = Robolectric.buildActivity(VmaxServiceManager.class).setup();
        VmaxServiceManager launcher = controller.get();
        // Back pressed while loading must not finish the launcher, and the ad must still come.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(launcher.isFinishing());

        Dialog ad = awaitAd();
        // Pausing the activity must hide the dialog, and resuming must show it again.
        controller.pause();
        assertFalse(ad.isShowing());
        controller.resume();
        assertTrue(ad.isShowing());
        View close = adContent(ad).getChildAt(1);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals("Close", ((TextView) close).getText().toString());

        // Keys other than Back must not be consumed by the ad's view.
        assertFalse(adContent(ad).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        // With the close button hidden, Back must be consumed and leave the ad up; the button is
        // shown again before the real close.
        close.setVisibility(View.INVISIBLE);
        assertTrue("Back is not consumed", adContent(ad).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(ad.isShowing());
        close.setVisibility(View.VISIBLE);

        // A full Back press, down and up, sent to the dialog itself must close it, start the game
        // and finish the launcher.
        ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(ad.isShowing());
        assertGame(startedGame(launcher));
        assertTrue(launcher.isFinishing());
    }

    /**
     * Builds the launcher, lets a test change its bundle before it resumes, and tells whether the ad
     * was skipped. A requested ad gets a 404, so that the launch ends before the next.
     */
    private boolean skipsTheAd(java.util.function.Consumer<android.os.Bundle> config) throws Exception {
        requests.set(0);
        // Only created, so the config can change the bundle before start and resume.
        ActivityController<VmaxServiceManager> controller = Robolectric.buildActivity(VmaxServiceManager.class).create();
        config.accept(controller.get().vservConfigBundle);
        controller.start().resume().visible();
        // An intent ready right after resume means the ad was skipped: the game started at once
        // and the server saw no request.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        if (started != null) {
            assertGame(started);
            assertEquals(0, requests.get());
            return true;
        }
        // Otherwise the ad was requested once, got the 404, and the game started after that.
        assertGame(startedGame(controller.get()));
        assertEquals(1, requests.get());
        return false;
    }

    @Test
    public void theStartAdFollowsTheCountThePreferenceFlagAndTheMccList() throws Exception {
        status = 404;
        Context app = RuntimeEnvironment.getApplication();
        // A stored count of 1 skips this launch, and the next assertion expects it to drop to 0.
        app.getSharedPreferences("wrapper_vserv_startAfterCount", 0).edit().putInt("startAfterCount_start", 1).commit();
        assertTrue(skipsTheAd(bundle -> { }));
        assertEquals(0, app.getSharedPreferences("wrapper_vserv_startAfterCount", 0).getInt("startAfterCount_start", -1));

        // The stopPreAd preference skips the ad only when the bundle's blockAds_start is "true";
        // once the preference is false, blockAds_start alone does not skip it.
        app.getSharedPreferences("showAds", 0).edit().putBoolean("stopPreAd", true).commit();
        assertFalse("the flag blocks only with blockAds on", skipsTheAd(bundle -> { }));
        assertTrue(skipsTheAd(bundle -> bundle.putString("blockAds_start", "true")));
        app.getSharedPreferences("showAds", 0).edit().putBoolean("stopPreAd", false).commit();
        assertFalse(skipsTheAd(bundle -> bundle.putString("blockAds_start", "true")));

        // The first three digits of an operator code are its country code, so 40445 gives 404: the
        // ad is skipped with "310,404" and shown with "310,405".
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("40445");
        assertTrue(skipsTheAd(bundle -> bundle.putString("mccExclusionList_start", "310,404")));
        assertFalse(skipsTheAd(bundle -> bundle.putString("mccExclusionList_start", "310,405")));
    }

    @Test
    public void noConnectionStartsTheGameAtOnceWithoutAnAd() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a disconnected Wi-Fi network active, the game must already have started when setup
        // returns, and no ad request is made.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        VmaxServiceManager launcher = Robolectric.buildActivity(VmaxServiceManager.class).setup().get();

        assertGame(shadowOf(launcher).getNextStartedActivity());
        assertEquals(0, requests.get());
    }

    @Test
    public void anAdThatCannotBeCachedStartsTheGame() throws Exception {
        // With the ad answered by 404, the launcher requests it once, shows no dialog and still
        // starts the game.
        status = 404;
        VmaxServiceManager launcher = Robolectric.buildActivity(VmaxServiceManager.class).setup().get();

        assertGame(startedGame(launcher));
        assertEquals(1, requests.get());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
