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
    private final AtomicInteger requests = new AtomicInteger();
    private int status = 200;

    @Before
    public void serveAdPicture() throws Exception {
        final byte[] png = Files.readAllBytes(Paths.get("res/drawable/vmax_loadingbar_1.png"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/YOUR_ADSPOT_ID", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(status, status == 200 ? png.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (status == 200)
                    out.write(png);
            }
        });
        server.start();
        System.setProperty("vmax.server", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static Intent startedGame(VmaxServiceManager launcher) throws InterruptedException {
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
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launchShowsLoadingThenTheAdAndStartsTheGameWhenBackClosesIt() throws Exception {
        ActivityController<VmaxServiceManager> controller = Robolectric.buildActivity(VmaxServiceManager.class).setup();
        VmaxServiceManager launcher = controller.get();

        TextView text = launcher.findViewById(R.id.vmax_loadingbar_TextView_start);
        assertEquals("Loading Evil Neighbor...", text.getText().toString());
        ImageView bars = launcher.findViewById(R.id.vmax_loadingbar_ImageView_start);
        assertTrue(((AnimationDrawable) bars.getBackground()).isRunning());

        long shown = System.currentTimeMillis();
        Dialog ad = awaitAd();
        assertTrue("the ad came before the 4 s minimum", System.currentTimeMillis() - shown >= 3000);
        assertNull(shadowOf(launcher).getNextStartedActivity());

        ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(ad.isShowing());
        assertGame(startedGame(launcher));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void noConnectionStartsTheGameAtOnceWithoutAnAd() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        VmaxServiceManager launcher = Robolectric.buildActivity(VmaxServiceManager.class).setup().get();

        assertGame(shadowOf(launcher).getNextStartedActivity());
        assertEquals(0, requests.get());
    }

    @Test
    public void anAdThatCannotBeCachedStartsTheGame() throws Exception {
        status = 404;
        VmaxServiceManager launcher = Robolectric.buildActivity(VmaxServiceManager.class).setup().get();

        assertGame(startedGame(launcher));
        assertEquals(1, requests.get());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
