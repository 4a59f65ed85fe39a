/*
 * Puts a full-screen interstitial ad in front of SuperPlatformerAndroid at launch, and optionally
 * at exit, then starts that activity. onCreate fills a Bundle of string settings, and
 * initVservServices copies them into fields. Most resumes then go through myOnResume, which
 * branches on currentInstance (START or END) and a set of progress flags. The VmaxAdListener built
 * by adListenerInitialization changes those same flags from ad callbacks and calls myOnResume
 * again after a short delay, so lifecycle methods and callbacks drive one shared state machine.
 * Before each ad request, shouldCallAd checks a persisted skip counter, an app preference flag and
 * a carrier exclusion list.
 */
package com.dorvero.android.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.api.VmaxSdk;
import com.dorvero.android.ads.common.VmaxAdListener;

import evil.Neighbour.hellonei.SuperPlatformerAndroid;

import java.util.concurrent.TimeUnit;

/**
 * Stays under the game in the task unless finish was called before the game started. When the game
 * closes, this activity resumes in the END phase, where the exit ad or the closing screen is
 * shown.
 */
public class VmaxServiceManager extends Activity {
    private static final String TAG_INFO = "info";
    private static final String TAG_AD_POSITION = "adposition";
    private static final String TAG_STATUS = "status";
    /**
     * Phase markers kept in currentInstance and compared with equals. Every phase check in this
     * class tests against one of these two strings.
     */
    private final static String START = "start";
    private final static String END = "end";
    private static final String TAG_VSERV_LAUNCH_AND_EXIT_ADS = "117";

    /**
     * Launch interstitial, created anew by myOnResume for each launch request. Pause and back
     * events are forwarded to it only while isAdLoaded is set.
     */
    private VmaxAdView adObject_start;
    /**
     * Exit interstitial, cached ahead of time so the END phase can show it at once. finish drops
     * both ad references once the exit ad has been shown.
     */
    private VmaxAdView adObject_end;
    private RelativeLayout.LayoutParams vmaxrlp;
    private ProgressBar mwaitingProgress;
    /**
     * Root of the screens built in code: loading text, thank-you text and spinner. It stays null
     * while a screen inflated from a layout resource is showing, so the ad callbacks check it
     * before clearing it and create a bare layout when needed.
     */
    private RelativeLayout vmaxRelativeLayout;
    /**
     * Both this field and context end up holding this activity. context is set first in onCreate
     * and this one near the end of myOnCreate; isNetworkConnected and startDeveloperActivity read
     * this one.
     */
    private Context mContext;
    private TextView thankYouMsg;
    private TextView loadingText;
    private Context context;
    /**
     * Master switch for ad work. initVservServices only ever sets it to true, so a missing or
     * false setting leaves it false and no ad is requested.
     */
    public boolean vmax;
    /**
     * With only-at-start set, no exit ad is cached and keepInstanceAlive stays false. With
     * only-at-exit set, myOnResume skips the launch ad, moves straight to END and caches the exit
     * ad before starting the game.
     */
    public boolean showAdOnlyAtStart = false;
    public boolean showAdOnlyAtExit = false;
    int askMeLaterCount = 0;

    public Bundle vservConfigBundle;
    boolean userAskMeLater = false;
    boolean userAccepted = false;
    /**
     * When true, the activity is not finished as the game starts, so it survives to show the exit
     * ad. It is set only when vmax is on and ads are not limited to the start.
     */
    private boolean keepInstanceAlive = false;
    /**
     * Moves from START to END when the game is started or when the activity is recreated from
     * saved state. Nothing moves it back to START.
     */
    private String currentInstance = START;
    /**
     * These mean the phase's ad is done with, not only that it was displayed. They are also set
     * when loading or caching fails, and for the start on dismissal, which keeps myOnResume from
     * requesting that ad again.
     */
    private boolean isStartAdShown = false;
    private boolean isExitAdShown = false;
    private VmaxAdListener mAdListener;

    /**
     * Replaced in initVservServices by the loadingText and thankYouMsg values from the bundle.
     */
    private String vmaxLoadingText = "Loading...";

    private String vmaxThankyouText = "Thank you!";

    /**
     * Colour strings for Color.parseColor, such as #RRGGBB. The start pair styles the loading
     * screens and the end pair styles the closing screens.
     */
    private String vmaxbackground_color_start = "#000000";
    private String vmaxbackground_color_end = "#000000";

    private String vmaxtext_color_start = "#ffffff";
    private String vmaxtext_color_end = "#ffffff";

    /**
     * Compared case-insensitively with Text and Image. Any other value, null included, gives the
     * programmatic loading screen at launch or the thank-you screen at exit.
     */
    private String vmaxApp_launch_method = "none";
    private String vmaxApp_exit_method = "none";


    /**
     * Animation names for loadWaitingText, matched case-insensitively against Hourglass, Spinner
     * and Bars.
     */
    private String vmaxanimation_start = "Hourglass";
    private String vmaxanimation_end = "Hourglass";
    /**
     * Drawable resource names that loadWaitingImage looks up in this package with getIdentifier.
     */
    private String vmaxdrawable_start = "android";
    private String vmaxdrawable_end = "android";

    /**
     * Set when onCreate receives a saved state. myOnCreate then starts in END, so the launch ad is
     * not requested again.
     */
    private boolean wasActivityKilledBySystem = false;
    /**
     * True once the exit ad has cached. END shows the ad while it has not been shown yet, and
     * afterwards shows the closing screen instead of finishing at once.
     */
    private boolean ad_cached = false;
    /**
     * True while the exit ad is caching. During that time END shows a spinner instead of
     * finishing, and the loading screens take their start styling instead of the closing path.
     */
    private boolean isCaching_in_progress = false;
    /**
     * True from the launch ad request until the ad loads or fails. While set, myOnResume neither
     * repeats the request nor moves on to the game.
     */
    private boolean isLoading_in_progress = false;
    /**
     * Set when the END phase had to show the spinner. The cache success or failure callback must
     * then call myOnResume to carry on.
     */
    private boolean showAdOnceCached = false;
    /**
     * True between the ad's load callback and its dismissal or failure. Pause and back events are
     * forwarded to the ad view only during this time.
     */
    private boolean isAdLoaded = false;
    /**
     * One-shot guard so that willDismissAd schedules myOnResume only once. It is cleared only when
     * an exit ad finishes caching, which re-arms it for that ad.
     */
    private boolean isAdDismissed = false;
    /**
     * Marks an ad that was covered by a pause or left through user interaction. The matching
     * myOnResume branch then resumes the ad view instead of advancing the flow.
     */
    private boolean isAd_in_Background = false;
    /**
     * While paused, willDismissAd skips its delayed myOnResume, because onResume will call it
     * anyway.
     */
    private boolean isPause = false;

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        // Only a loaded ad is paused. Marking it as in background makes the next myOnResume resume
        // that ad view rather than move the flow on.
        if (vmax && isAdLoaded) {
            isAd_in_Background = true;
            if (currentInstance.equals(START)) {
                if (adObject_start != null)
                    adObject_start.onPause();
            } else {
                if (adObject_end != null)
                    adObject_end.onPause();
            }
        }
    }

    @Override
    protected void onResume() {
        // Any exception thrown from this block, including from myOnResume and the helpers it
        // calls, is caught and dropped.
        try {
            super.onResume();
            isPause = false;
            // The offline dialog needs all of the following: the launch phase, viewMandatory true,
            // ads on, the launch ad still due, and no connection. With viewMandatory "false" in
            // myOnCreate this branch is never taken, and the offline case is left to myOnResume.
            if (currentInstance.equals(START) && Boolean.parseBoolean(vservConfigBundle.getString("viewMandatory")) && vmax && !showAdOnlyAtExit && !isStartAdShown && !isNetworkConnected()) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                alertDialogBuilder.setMessage("Data Connection Unavailable");
                alertDialogBuilder.setCancelable(false);
                // Retry checks again. Once connected the normal flow continues; otherwise the same
                // builder shows a new dialog, so the user stays here until a connection appears or
                // Close is pressed.
                alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (isNetworkConnected()) {
                            myOnResume();
                        } else {
                            alertDialogBuilder.show();
                        }
                    }
                });

                alertDialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Close finishes this activity without starting the game.
                        finish();
                    }
                });
                alertDialogBuilder.show();
            } else {
                myOnResume();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Requests the orientation set for the current phase, just before an ad is cached with the
     * matching orientation code. Landscape maps to sensor landscape in both phases. Portrait maps
     * to sensor portrait at start but fixed portrait at end. Any other value, such as the text
     * "null" stored for the end, leaves the orientation unspecified.
     */
    private void setOrientation() {
        if (currentInstance.equals(START)) {
            if (vservConfigBundle.getString("screenOrientation_start").equals("landscape")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (vservConfigBundle.getString("screenOrientation_start").equals("portrait")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            if (vservConfigBundle.getString("screenOrientation_end").equals("landscape")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (vservConfigBundle.getString("screenOrientation_end").equals("portrait")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    /**
     * Inflates the vmax_image layout and looks up its views by resource name, so these names must
     * exist in the app's resources.
     */
    private void loadWaitingImage() {
        setContentView(getResources().getIdentifier(
                "vmax_image", "layout", getPackageName()));
        ImageView vmax_imgImageView = (ImageView) findViewById(getResources()
                .getIdentifier("vmax_imgImageView", "id", getPackageName()));
        LinearLayout vmax_imgLinearLayout = (LinearLayout) findViewById(getResources()
                .getIdentifier("vmax_imgLinearLayout", "id", getPackageName()));
        // The closing case is END with no exit ad caching: it gets the end colours and image and
        // finishes after about two seconds. Every other case gets the start colours and image, and
        // the screen stays until an ad callback replaces it.
        if (!currentInstance.equals(START) && !isCaching_in_progress) {
            vmax_imgLinearLayout.setBackgroundColor(Color.parseColor(vmaxbackground_color_end));
            vmax_imgImageView.setImageResource(getResources()
                    .getIdentifier(vmaxdrawable_end, "drawable", getPackageName()));
            // The two-second wait runs on its own thread, so the UI thread keeps drawing the image
            // until finish is called.
            new Thread() {
                public void run() {
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }.start();
        } else {
            vmax_imgLinearLayout.setBackgroundColor(Color.parseColor(vmaxbackground_color_start));
            vmax_imgImageView.setImageResource(getResources()
                    .getIdentifier(vmaxdrawable_start, "drawable", getPackageName()));
        }

    }

    /**
     * Picks an animated layout by the current phase's animation name and shows either the loading
     * or the thank-you text on it. An unknown name falls back to the screens built in code.
     * Exceptions are printed and otherwise ignored.
     */
    @SuppressLint("NewApi")
    private void loadWaitingText() {
        try {
            // && binds tighter than ||, so this reads as (start name matches and phase is START)
            // or (end name matches and phase is END). With animation_start set to Bars, the launch
            // phase takes the third branch.
            if (vmaxanimation_start.equalsIgnoreCase("Hourglass") && currentInstance.equals(START) || vmaxanimation_end
                    .equalsIgnoreCase("Hourglass") && currentInstance.equals(END)) {

                setContentView(getResources().getIdentifier(
                        "vmax_hourglass_start", "layout", getPackageName()));
                ImageView vmax_hourglass_imageView_start = (ImageView) findViewById(
                        getResources().getIdentifier("vmax_hourglass_imageView_start", "id", getPackageName()));

                TextView vmax_hourglass_textView_start = (TextView) findViewById(getResources().getIdentifier("vmax_hourglass_textView_start", "id", getPackageName()));

                LinearLayout vmax_hourglass_LinearLayout_start = (LinearLayout) findViewById(getResources().getIdentifier("vmax_hourglass_LinearLayout_start", "id", getPackageName()));

                // The background is set from an animation drawable resource. The cast to
                // AnimationDrawable further down depends on that, and start() then runs the
                // frames.
                vmax_hourglass_imageView_start.setBackgroundResource(getResources()
                        .getIdentifier("vmax_hourglass_anim", "drawable", getPackageName()));

                // Same closing rule as loadWaitingImage: END with nothing caching shows the
                // thank-you text and finishes two seconds later.
                if (!currentInstance.equals(START) && !isCaching_in_progress) {

                    vmax_hourglass_LinearLayout_start.setBackgroundColor(Color.parseColor(vmaxbackground_color_end));
                    vmax_hourglass_textView_start.setTextColor(Color.parseColor(vmaxtext_color_end));
                    vmax_hourglass_textView_start.setText(vmaxThankyouText);
                    new Thread() {
                        public void run() {
                            try {
                                sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    }.start();
                } else {
                    vmax_hourglass_LinearLayout_start.setBackgroundColor(Color.parseColor(vmaxbackground_color_start));
                    vmax_hourglass_textView_start.setTextColor(Color.parseColor(vmaxtext_color_start));
                    vmax_hourglass_textView_start.setText(vmaxLoadingText);
                }

                // setTextSize(float) uses sp, so both branches are in sp: 32 on large or larger
                // screens, 22 otherwise.
                if (isTablet(context)) {
                    vmax_hourglass_textView_start.setTextSize(32);
                } else {
                    vmax_hourglass_textView_start.setTextSize(
                            TypedValue.COMPLEX_UNIT_SP, 22);
                }

                AnimationDrawable mainanimation = (AnimationDrawable)
                        vmax_hourglass_imageView_start.getBackground();
                mainanimation.start();


            } else if (vmaxanimation_start.equalsIgnoreCase("Spinner") && currentInstance.equals(START) || vmaxanimation_end
                    .equalsIgnoreCase("Spinner") && currentInstance.equals(END)) {
                setContentView(getResources().getIdentifier(
                        "vmax_loadingspin", "layout", getPackageName()));
                ImageView vmax_loadingspin_ImageView_start = (ImageView) findViewById(
                        getResources().getIdentifier("vmax_loadingspin_ImageView_start", "id", getPackageName()));

                TextView vmax_loadingspin_TextView_start = (TextView) findViewById(getResources().getIdentifier("vmax_loadingspin_TextView_start", "id", getPackageName()));

                LinearLayout vmax_loadingspin_LinearLayout_start = (LinearLayout) findViewById(getResources().getIdentifier("vmax_loadingspin_LinearLayout_start", "id", getPackageName()));

                vmax_loadingspin_ImageView_start.setBackgroundResource(getResources()
                        .getIdentifier("vmax_loadingspin_anim", "drawable", getPackageName()));

                if (!currentInstance.equals(START) && !isCaching_in_progress) {

                    vmax_loadingspin_LinearLayout_start.setBackgroundColor(Color.parseColor(vmaxbackground_color_end));
                    vmax_loadingspin_TextView_start.setTextColor(Color.parseColor(vmaxtext_color_end));
                    vmax_loadingspin_TextView_start.setText(vmaxThankyouText);
                    new Thread() {
                        public void run() {
                            try {
                                sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    }.start();
                } else {
                    vmax_loadingspin_LinearLayout_start.setBackgroundColor(Color.parseColor(vmaxbackground_color_start));
                    vmax_loadingspin_TextView_start.setTextColor(Color.parseColor(vmaxtext_color_start));
                    vmax_loadingspin_TextView_start.setText(vmaxLoadingText);
                }
                if (isTablet(context)) {
                    vmax_loadingspin_TextView_start.setTextSize(32);
                } else {
                    vmax_loadingspin_TextView_start.setTextSize(
                            TypedValue.COMPLEX_UNIT_SP, 22);
                }

                AnimationDrawable mainanimation = (AnimationDrawable)
                        vmax_loadingspin_ImageView_start.getBackground();
                mainanimation.start();


            } else if (vmaxanimation_start.equalsIgnoreCase("Bars") && currentInstance.equals(START) || vmaxanimation_end
                    .equalsIgnoreCase("Bars") && currentInstance.equals(END)) {
                setContentView(getResources().getIdentifier(
                        "vmax_loadingbar_start", "layout", getPackageName()));

                ImageView vmax_loadingbar_ImageView_start = (ImageView) findViewById(getResources().getIdentifier("vmax_loadingbar_ImageView_start", "id", getPackageName()));

                TextView vmax_loadingbar_TextView_start = (TextView) findViewById(getResources().getIdentifier("vmax_loadingbar_TextView_start", "id", getPackageName()));

                LinearLayout vmax_loadingbar_LinearLayout_start = (LinearLayout) findViewById(getResources().getIdentifier("vmax_loadingbar_LinearLayout_start", "id", getPackageName()));
                vmax_loadingbar_ImageView_start.setBackgroundResource(getResources()
                        .getIdentifier("vmax_loadingbar_anim", "drawable", getPackageName()));
                if (!currentInstance.equals(START) && !isCaching_in_progress) {

                    vmax_loadingbar_LinearLayout_start.setBackgroundColor(Color.parseColor(vmaxbackground_color_end));
                    vmax_loadingbar_TextView_start.setTextColor(Color.parseColor(vmaxtext_color_end));
                    vmax_loadingbar_TextView_start.setText(vmaxThankyouText);
                    new Thread() {
                        public void run() {
                            try {
                                sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    }.start();
                } else {
                    vmax_loadingbar_LinearLayout_start.setBackgroundColor(Color.parseColor(vmaxbackground_color_start));
                    vmax_loadingbar_TextView_start.setTextColor(Color.parseColor(vmaxtext_color_start));
                    vmax_loadingbar_TextView_start.setText(vmaxLoadingText);
                }
                if (isTablet(context)) {
                    vmax_loadingbar_TextView_start.setTextSize(32);
                } else {
                    vmax_loadingbar_TextView_start.setTextSize(
                            TypedValue.COMPLEX_UNIT_SP, 22);
                }

                AnimationDrawable mainanimation = (AnimationDrawable)
                        vmax_loadingbar_ImageView_start.getBackground();
                mainanimation.start();

            } else if (!currentInstance.equals(START) && !isCaching_in_progress) {
                loadThankYouScreen();

            } else {
                loadWaitingScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the launch loading screen in code: the loading text, blinking, centred in a
     * full-screen RelativeLayout with the start colours. The layout and text are kept in fields so
     * the ad callbacks can blank and clear them before the ad shows.
     */
    @SuppressLint("NewApi")
    private void loadWaitingScreen() {
        try {
            loadingText = new TextView(context);
            loadingText.setTextColor(Color.parseColor(vmaxtext_color_start));
            loadingText.setText(vmaxLoadingText);

            // Resolved by name in the context's package. If the lookup or the animation load
            // throws, the catch below skips setContentView and the previous content stays on
            // screen.
            int animBlinkId = context.getResources().getIdentifier("vmax_blink", "drawable", context.getPackageName());
            Animation animBlink = AnimationUtils.loadAnimation(getApplicationContext(), animBlinkId);

            if (isTablet(context)) {
                loadingText.setTextSize(32);
            } else {
                loadingText.setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, 22);
            }

            loadingText.startAnimation(animBlink);
            vmaxRelativeLayout = new RelativeLayout(this);
            vmaxRelativeLayout.setBackgroundColor(Color.parseColor(vmaxbackground_color_start));
            vmaxrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingText.setLayoutParams(params);
            vmaxRelativeLayout.addView(loadingText);
            setContentView(vmaxRelativeLayout, vmaxrlp);
        } catch (Exception e) {
        }
    }

    /**
     * Masks out the size-class bits of the current configuration. Large and xlarge both pass the
     * >= test; small and normal do not.
     */
    public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Uses the system display metrics, not this activity's. Zero or negative input is returned
     * truncated and unscaled, so -2.7 gives -2. At density 1.5, 3 dp gives 4.5, which Math.round
     * turns into 5.
     */
    public static int convertDpToPixel(float dp) {
        if (dp <= 0) {
            return (int) dp;
        }
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return Math.round(value);
    }

    /**
     * Shows the closing text centred in a full-screen layout with the end colours. A thread then
     * finishes the activity after about two seconds.
     */
    @SuppressLint("NewApi")
    private void loadThankYouScreen() {
        try {
            thankYouMsg = new TextView(context);
            thankYouMsg.setTextColor(Color.parseColor(vmaxtext_color_end));
            thankYouMsg.setText(vmaxThankyouText);

            if (isTablet(context)) {
                thankYouMsg.setTextSize(32);
            } else {
                thankYouMsg.setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, 22);
            }

            vmaxRelativeLayout = new RelativeLayout(this);
            vmaxRelativeLayout.setBackgroundColor(Color.parseColor(vmaxbackground_color_end));
            vmaxrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            thankYouMsg.setLayoutParams(params);
            vmaxRelativeLayout.addView(thankYouMsg);
            setContentView(vmaxRelativeLayout, vmaxrlp);

            new Thread() {
                public void run() {
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }.start();

        } catch (Exception e) {
        }
    }


    /**
     * Central step of the flow, run from onResume and from delayed listener callbacks. Each call
     * reads currentInstance and the flags, takes at most one branch and returns. The callbacks
     * change the flags and call back in, and that moves the flow forward.
     */
    private void myOnResume() {
        if (currentInstance.equals(START)) {
            // Offline at launch: the launch ad is skipped, the game starts and the phase becomes
            // END, so the next resume of this activity handles the exit.
            if (!isNetworkConnected()) {
                startDeveloperActivity();
                currentInstance = END;
            } else if (vmax && !showAdOnlyAtExit && !isStartAdShown && shouldCallAd() && !isLoading_in_progress) {

                // With the bundle's Text method and Bars animation, this shows the bar layout from
                // loadWaitingText.
                if (vmaxApp_launch_method != null && vmaxApp_launch_method
                        .equalsIgnoreCase("Text")) {
                    loadWaitingText();
                } else if (vmaxApp_launch_method != null && vmaxApp_launch_method
                        .equalsIgnoreCase("Image")) {
                    loadWaitingImage();
                } else {
                    loadWaitingScreen();
                }
                // Start time for the minimum loading time that adViewDidCacheAd enforces.
                beginTime = System.currentTimeMillis();
                adListenerInitialization();
                adObject_start = new VmaxAdView(VmaxServiceManager.this, vservConfigBundle.getString("adspotId"), VmaxAdView.UX_INTERSTITIAL);
                adObject_start.setAdListener(mAdListener);
                // The ad is cached with code 0 for landscape and 1 for portrait, after the screen
                // is locked to match. Any other setting caches without an orientation.
                if (vservConfigBundle.getString("screenOrientation_start").equals("landscape")) {
                    setOrientation();
                    adObject_start.cacheAdWithOrientation(0);
                } else if (vservConfigBundle.getString("screenOrientation_start").equals("portrait")) {
                    setOrientation();
                    adObject_start.cacheAdWithOrientation(1);
                } else {
                    adObject_start.cacheAd();
                }
                // Blocks repeat requests, and keeps later resumes from starting the game, until a
                // callback clears it.
                isLoading_in_progress = true;
            } else if (vmax && showAdOnlyAtExit && !isStartAdShown && !isLoading_in_progress) {
                currentInstance = END;
                if (shouldCallAd()) {

                    adListenerInitialization();
                    adObject_end = new VmaxAdView(VmaxServiceManager.this, vservConfigBundle.getString("adspotId_end"), VmaxAdView.UX_INTERSTITIAL);
                    adObject_end.setAdListener(mAdListener);
                    if (vservConfigBundle.getString("screenOrientation_end").equals("landscape")) {
                        setOrientation();
                        adObject_end.cacheAdWithOrientation(0);
                    } else if (vservConfigBundle.getString("screenOrientation_end").equals("portrait")) {
                        setOrientation();
                        adObject_end.cacheAdWithOrientation(1);
                    } else {
                        adObject_end.cacheAd();
                    }
                    // Lets the END phase show the spinner if the user returns before the exit ad
                    // has cached.
                    isCaching_in_progress = true;
                }
                startDeveloperActivity();
            } else if (vmax && isAd_in_Background) {
                if (adObject_start != null)
                    adObject_start.onResume();
            } else if (!isLoading_in_progress) {
                currentInstance = END;
                // finish only schedules the activity's end. This method still goes on to cache any
                // exit ad and start the game.
                if (!keepInstanceAlive)
                    finish();
                // The exit ad is cached now, while the game runs, only when ads are not limited to
                // one end and it has not been shown yet. With showAdOnlyAtStart true in the bundle
                // this is skipped, and the activity was finished just above.
                if (vmax && !showAdOnlyAtStart && !showAdOnlyAtExit && !isExitAdShown && shouldCallAd()) {
                    adListenerInitialization();
                    adObject_end = new VmaxAdView(VmaxServiceManager.this, vservConfigBundle.getString("adspotId_end"), VmaxAdView.UX_INTERSTITIAL);
                    adObject_end.setAdListener(mAdListener);
                    if (adObject_end != null) {
                        if (vservConfigBundle.getString("screenOrientation_end").equals("landscape")) {
                            setOrientation();
                            adObject_end.cacheAdWithOrientation(0);
                        } else if (vservConfigBundle.getString("screenOrientation_end").equals("portrait")) {
                            setOrientation();
                            adObject_end.cacheAdWithOrientation(1);
                        } else {
                            adObject_end.cacheAd();
                        }
                        isCaching_in_progress = true;
                    }
                }
                startDeveloperActivity();
            }
        } else if (currentInstance.equals(END)) {
            // Back from the game with no connection: close without any exit screen.
            if (!isNetworkConnected()) {
                finish();
            } else if (vmax && !showAdOnlyAtStart && !isExitAdShown && ad_cached) {
                if (adObject_end != null)
                    adObject_end.showAd();

            } else if (vmax && isCaching_in_progress) {
                if (vmaxRelativeLayout != null) {
                    vmaxRelativeLayout.removeAllViews();
                    mwaitingProgress = new ProgressBar(context);
                    vmaxrlp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mwaitingProgress.setLayoutParams(params);

                    vmaxRelativeLayout.setBackgroundColor(Color.BLACK);
                    vmaxRelativeLayout.addView(mwaitingProgress);
                    setContentView(vmaxRelativeLayout, vmaxrlp);
                } else {

                    vmaxRelativeLayout = new RelativeLayout(context);
                    mwaitingProgress = new ProgressBar(context);
                    vmaxrlp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mwaitingProgress.setLayoutParams(params);
                    vmaxRelativeLayout.setBackgroundColor(Color.BLACK);
                    vmaxRelativeLayout.addView(mwaitingProgress);
                    setContentView(vmaxRelativeLayout, vmaxrlp);
                }
                showAdOnceCached = true;
            } else if (vmax && isAd_in_Background) {
                if (adObject_end != null)
                    adObject_end.onResume();
            } else if (ad_cached) {
                if (vmaxApp_exit_method != null && vmaxApp_exit_method
                        .equalsIgnoreCase("Text")) {
                    loadWaitingText();
                } else if (vmaxApp_exit_method != null && vmaxApp_exit_method
                        .equalsIgnoreCase("Image")) {
                    loadWaitingImage();
                } else {
                    loadThankYouScreen();
                }
            } else {
                // Nothing to show at exit, for example when the exit ad failed to cache or was
                // never requested: finish at once.
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Ad references are released only after an exit ad has been shown in the END phase;
        // otherwise they are kept.
        if (currentInstance.equals(END) && vmax && isExitAdShown) {
            adObject_end = null;
            adObject_start = null;
        }
    }

    /**
     * Starts the game with a plain explicit intent and no flags, so this activity stays beneath it
     * in the task unless it was finished.
     */
    private void startDeveloperActivity() {
        Intent appIntent = new Intent(mContext, SuperPlatformerAndroid.class);
        mContext.startActivity(appIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VmaxSdk.init(VmaxServiceManager.this);
        context = this;
        // A non-null saved state means this instance was recreated. The flag makes myOnCreate
        // start directly in the END phase.
        if (savedInstanceState != null) {
            wasActivityKilledBySystem = true;
        }
        myOnCreate();
    }

    private void myOnCreate() {
        try {
            // A recreated instance skips the launch phase entirely.
            if (wasActivityKilledBySystem)
                currentInstance = END;

            // All settings are stored as strings and parsed where they are used. Booleans go
            // through Boolean.parseBoolean, counts through Integer.parseInt after a digits check,
            // and colours through Color.parseColor.
            vservConfigBundle = new Bundle();
            vservConfigBundle.putString("serviceVersions", "VS_BB_A-AN-3.5.7");
            vservConfigBundle.putString("launcherActivityName", "evil/Neighbour/hellonei/SuperPlatformerAndroid");
            vservConfigBundle.putString("original_permissions", "INTERNET|ACCESS_NETWORK_STATE");
            vservConfigBundle.putString("gui_version", "1.0.2");
            vservConfigBundle.putString("vmax", "true");
            vservConfigBundle.putString("showAdOnlyAtStart", "true");
            vservConfigBundle.putString("showAdOnlyAtExit", "false");
            vservConfigBundle.putString("adspotId", "YOUR_ADSPOT_ID");
            vservConfigBundle.putString("adspotId_end", "");
            vservConfigBundle.putString("viewMandatory", "false");
            vservConfigBundle.putString("startAfterCount_start", "0");
            vservConfigBundle.putString("startAfterCount_end", "0");
            vservConfigBundle.putString("blockAds_start", "false");
            vservConfigBundle.putString("blockAds_end", "false");
            vservConfigBundle.putString("blockAdsMode_start", "No");
            vservConfigBundle.putString("blockAdsMode_end", "No");
            vservConfigBundle.putString("preferenceName_start", "showAds");
            vservConfigBundle.putString("preferenceName_end", "showAds");
            vservConfigBundle.putString("flagName_start", "stopPreAd");
            vservConfigBundle.putString("flagName_end", "stopPostAd");
            vservConfigBundle.putString("flagDataType_start", "boolean");
            vservConfigBundle.putString("flagDataType_end", "boolean");
            vservConfigBundle.putString("flagValueToCompare_start", "true");
            vservConfigBundle.putString("flagValueToCompare_end", "true");
            vservConfigBundle.putString("showAdsOnNoFlags_start", "true");
            vservConfigBundle.putString("showAdsOnNoFlags_end", "true");
            vservConfigBundle.putString("mccExclusionList_start", "");
            vservConfigBundle.putString("mccExclusionList_end", "");
            // Locks the launch screen to sensor landscape and caches the launch ad with
            // orientation code 0. The end value matches neither landscape nor portrait, so the end
            // orientation stays unspecified.
            vservConfigBundle.putString("screenOrientation_start", "landscape");
            vservConfigBundle.putString("screenOrientation_end", "null");
            vservConfigBundle.putString("loadingText", "Loading Evil Neighbor...");
            vservConfigBundle.putString("thankYouMsg", "Thank You");
            vservConfigBundle.putString("drawable_start", "");
            vservConfigBundle.putString("drawable_end", "");
            vservConfigBundle.putString("background_color_start", "#000000");
            vservConfigBundle.putString("text_color_start", "#ffffff");
            // Together these two settings make the launch phase show the bar animation layout from
            // loadWaitingText.
            vservConfigBundle.putString("animation_start", "Bars");
            vservConfigBundle.putString("app_launch_method", "Text");
            vservConfigBundle.putString("app_exit_method", "");
            vservConfigBundle.putString("text_color_end", "");
            vservConfigBundle.putString("background_color_end", "");
            vservConfigBundle.putString("animation_end", "");

            mContext = this;
            // The bundle is complete at this point; initVservServices copies it into the fields
            // that onResume depends on.
            decideServiceFlow();

        } catch (Exception e) {
        }
    }

    private void decideServiceFlow() {
        initVservServices();
    }

    private void initVservServices() {


        // vmax is only ever assigned true here; any other value leaves the default false.
        if (Boolean.parseBoolean(vservConfigBundle.getString("vmax")))
            vmax = Boolean.parseBoolean(vservConfigBundle.getString("vmax"));

        // containsKey only checks that a key exists, so any stored value, empty ones included,
        // replaces the field default.
        if (vservConfigBundle.containsKey("loadingText")) {
            vmaxLoadingText = vservConfigBundle.getString("loadingText");
        }

        if (vservConfigBundle.containsKey("thankYouMsg")) {
            vmaxThankyouText = vservConfigBundle.getString("thankYouMsg");
        }

        if (vservConfigBundle.containsKey("background_color_start")) {
            vmaxbackground_color_start = vservConfigBundle.getString("background_color_start");
        }

        if (vservConfigBundle.containsKey("background_color_end")) {
            vmaxbackground_color_end = vservConfigBundle.getString("background_color_end");
        }

        if (vservConfigBundle.containsKey("text_color_start")) {
            vmaxtext_color_start = vservConfigBundle.getString("text_color_start");
        }

        if (vservConfigBundle.containsKey("text_color_end")) {
            vmaxtext_color_end = vservConfigBundle.getString("text_color_end");
        }

        if (vservConfigBundle.containsKey("animation_start")) {
            vmaxanimation_start = vservConfigBundle.getString("animation_start");
        }

        if (vservConfigBundle.containsKey("animation_end")) {
            vmaxanimation_end = vservConfigBundle.getString("animation_end");
        }

        if (vservConfigBundle.containsKey("drawable_start")) {
            vmaxdrawable_start = vservConfigBundle.getString("drawable_start");
        }

        if (vservConfigBundle.containsKey("drawable_end")) {
            vmaxdrawable_end = vservConfigBundle.getString("drawable_end");
        }

        if (vservConfigBundle.containsKey("app_launch_method")) {
            vmaxApp_launch_method = vservConfigBundle.getString("app_launch_method");
        }

        if (vservConfigBundle.containsKey("app_exit_method")) {
            vmaxApp_exit_method = vservConfigBundle.getString("app_exit_method");
        }

        // parseBoolean returns true only for the text true, in any letter case; anything else,
        // null included, gives false.
        showAdOnlyAtStart = Boolean.parseBoolean(vservConfigBundle.getString("showAdOnlyAtStart"));
        showAdOnlyAtExit = Boolean.parseBoolean(vservConfigBundle.getString("showAdOnlyAtExit"));

        // With the bundle's showAdOnlyAtStart true, this stays false, so the activity finishes
        // when the game starts after the launch ad.
        if (vmax && !showAdOnlyAtStart) {
            keepInstanceAlive = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is never passed to super.onKeyDown. While an ad is loaded, the press goes to the ad
        // view of the current phase, and the method returns false either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (vmax && isAdLoaded) {
                if (currentInstance.equals(START)) {
                    if (adObject_start != null)
                        adObject_start.onBackPressed();
                } else {
                    if (adObject_end != null)
                        adObject_end.onBackPressed();
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Decides whether the current phase may request an ad, using the settings currentInstance
     * selects. The persisted skip counter is checked first, then the optional preference block,
     * then the carrier exclusion list. Each call that finds a positive counter uses up one skip.
     */
    @SuppressLint("InlinedApi")
    private boolean shouldCallAd() {
        boolean shouldCall = false;
        String startAfterCountKey = "startAfterCount_start";
        String blockAdsKey = "blockAds_start";
        int startAfterCount = 0;
        SharedPreferences preferences;
        if (currentInstance.equals(END)) {
            startAfterCountKey = "startAfterCount_end";
            blockAdsKey = "blockAds_end";
        }

        // The bundle seed is used only when it is non-empty and all digits, so a negative or
        // malformed value counts as 0.
        if (!TextUtils.isEmpty(vservConfigBundle.getString(startAfterCountKey)) && TextUtils
                .isDigitsOnly(vservConfigBundle.getString(startAfterCountKey))) {
            startAfterCount = Integer.parseInt(vservConfigBundle
                    .getString(startAfterCountKey));
        }

        // From API 11 on, MODE_MULTI_PROCESS makes getSharedPreferences reload the file if another
        // process changed it. Older versions use mode 0, the private default.
        if (Build.VERSION.SDK_INT >= 11) {
            preferences = getSharedPreferences("wrapper_vserv_startAfterCount",
                    Context.MODE_MULTI_PROCESS);
        } else {
            preferences = getSharedPreferences("wrapper_vserv_startAfterCount", 0);
        }

        // Skip the ad for the configured number of launches before showing it
        int startAfterCountPreference = preferences.getInt(startAfterCountKey, startAfterCount);
        // The bundle value seeds the stored counter only until the first write. With
        // startAfterCount_start at 2, the first launch stores 1 and returns false, the second
        // stores 0 and returns false, and the third and later launches go on to the block and
        // exclusion checks. commit writes synchronously.
        if (startAfterCountPreference > 0) {
            preferences.edit().putInt(startAfterCountKey, startAfterCountPreference - 1).commit();
        } else if (!Boolean.parseBoolean(vservConfigBundle.getString(blockAdsKey)) || !shouldBlockAds()) {

            if (!shouldExcludeMcc()) {

                shouldCall = true;
            }
        }


        return shouldCall;
    }

    /**
     * Reads an app-owned preference flag for the current phase and reports whether it asks to
     * block ads. The type string picks both the getter and how the compare value is parsed.
     */
    @SuppressLint("InlinedApi")
    private boolean shouldBlockAds() {
        String preferenceName = "";
        String flagName = "";
        String flagDataType = "";
        String flagValueToCompare = "";
        String showAdsOnNoFlags = "";
        SharedPreferences blockPreference;

        if (currentInstance.equals(START)) {
            preferenceName = vservConfigBundle.getString("preferenceName_start");
            flagName = vservConfigBundle.getString("flagName_start");
            flagDataType = vservConfigBundle.getString("flagDataType_start");
            flagValueToCompare = vservConfigBundle.getString("flagValueToCompare_start");
            showAdsOnNoFlags = vservConfigBundle.getString("showAdsOnNoFlags_start");
        } else {
            preferenceName = vservConfigBundle.getString("preferenceName_end");
            flagName = vservConfigBundle.getString("flagName_end");
            flagDataType = vservConfigBundle.getString("flagDataType_end");
            flagValueToCompare = vservConfigBundle.getString("flagValueToCompare_end");
            showAdsOnNoFlags = vservConfigBundle.getString("showAdsOnNoFlags_end");
        }

        if (Build.VERSION.SDK_INT >= 11) {
            blockPreference = getSharedPreferences(preferenceName, Context.MODE_MULTI_PROCESS);
        } else {
            blockPreference = getSharedPreferences(preferenceName, 0);
        }

        // Example with the bundle: if the showAds preferences hold stopPreAd as boolean true, it
        // equals the compare value true and the launch ad is blocked. A stored false lets the ad
        // through.
        boolean hasKey = blockPreference.contains(flagName);
        if (hasKey) {
            if (flagDataType.equalsIgnoreCase("boolean")) {
                boolean targetValue = Boolean.parseBoolean(flagValueToCompare);
                boolean preferenceValue = blockPreference.getBoolean(flagName, false);
                return preferenceValue == targetValue;
            } else if (flagDataType.equalsIgnoreCase("int")) {
                // Integer.parseInt, Float.parseFloat and Long.parseLong throw
                // NumberFormatException when the compare value is not a number, and nothing in
                // this method catches it.
                int targetValue = Integer.parseInt(flagValueToCompare);
                int preferenceValue = blockPreference.getInt(flagName, 0);
                return preferenceValue == targetValue;
            } else if (flagDataType.equalsIgnoreCase("String")) {
                String targetValue = flagValueToCompare;
                String preferenceValue = blockPreference.getString(flagName, "");
                // A String flag blocks only when it is non-empty and equal to the compare value.
                return preferenceValue.length() > 0 && preferenceValue.equals(targetValue);
            } else if (flagDataType.equalsIgnoreCase("float")) {
                float targetValue = Float.parseFloat(flagValueToCompare);
                float preferenceValue = blockPreference.getFloat(flagName, 0);
                return preferenceValue == targetValue;
            } else if (flagDataType.equalsIgnoreCase("long")) {
                long targetValue = Long.parseLong(flagValueToCompare);
                long preferenceValue = blockPreference.getLong(flagName, 0);
                return preferenceValue == targetValue;
            }
            // A type string that matches none of the types above never blocks.
            return false;
        } else {
            // No flag is stored: ads are blocked unless this phase's showAdsOnNoFlags is true.
            return !Boolean.parseBoolean(showAdsOnNoFlags);
        }
    }

    /**
     * Returns true when the network operator code equals, or starts with, any entry in this
     * phase's comma-separated MCC list. getNetworkOperator returns MCC plus MNC, so an entry 123
     * matches an operator 12345. An empty list, an empty operator, or any exception gives false.
     */
    private boolean shouldExcludeMcc() {
        try {

            String mccExclusionKey = "mccExclusionList_start";
            if (currentInstance.equals(END)) {
                mccExclusionKey = "mccExclusionList_end";
            }
            String mccExclusionList = vservConfigBundle.getString(mccExclusionKey);
            if (!TextUtils.isEmpty(mccExclusionList)) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String networkOperator = telephonyManager.getNetworkOperator();
                if (!TextUtils.isEmpty(networkOperator)) {
                    String[] allMccs = mccExclusionList.split("\\,");
                    for (int i = 0; i < allMccs.length; i++) {
                        if (networkOperator.equals(allMccs[i]) || networkOperator.startsWith(allMccs[i])) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Reports a connection only when this package holds both INTERNET and ACCESS_NETWORK_STATE (0
     * is PERMISSION_GRANTED) and an active network exists and is connected. Without the
     * permissions it returns false, which callers treat as offline.
     */
    private boolean isNetworkConnected() {
        PackageManager pm = mContext.getPackageManager();
        int netPermission = pm.checkPermission(Manifest.permission.INTERNET, getPackageName());
        int statePermission = pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, getPackageName());
        if (netPermission == 0 && statePermission == 0) {
            boolean netState = false;
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                netState = ni.isConnected();
            }
            return netState;
        } else {
            return false;
        }
    }

    private String xOrString(String data, String xorWith) {

        if (data != null) {
            StringBuffer outBuf = new StringBuffer();
            for (int i = 0; i < data.length(); i++) {
                int keyChar = xorWith.charAt(i % xorWith.length());
                int inChar = data.charAt(i);
                int outChar = inChar ^ keyChar;
                outBuf.append((char) outChar);
            }
            return (outBuf.toString());
        } else
            return null;
    }

    /**
     * A fresh listener is created before each ad view is made. Every callback acts on
     * currentInstance rather than the adView argument, so it applies to whichever phase is current
     * when it fires.
     */
    private void adListenerInitialization() {


        mAdListener = new VmaxAdListener() {
            @Override
            public void didInteractWithAd(VmaxAdView adView) {
                // The user interacted with the ad. Marking it as in background makes the next
                // resume call onResume on the ad view instead of advancing.
                isAd_in_Background = true;
            }

            @Override
            public void adViewDidLoadAd(VmaxAdView adView) {
                // Loading counts as shown. The launch request ends here, and in END the exit ad is
                // marked shown so myOnResume will not show it again.
                if (currentInstance.equals(START)) {
                    isStartAdShown = true;
                    isLoading_in_progress = false;
                } else {
                    if (vmax) {
                        isExitAdShown = true;

                    }
                }
                isAdLoaded = true;
            }

            @Override
            public void willPresentAd(VmaxAdView adView) {

            }

            @Override
            public void willDismissAd(VmaxAdView adView) {
                // Clearing these first makes the delayed myOnResume advance the flow rather than
                // resume the closed ad or forward events to it.
                isAd_in_Background = false;
                isAdLoaded = false;

                if (currentInstance.equals(START)) {
                    // After the launch ad, the screen is blanked to black while the game starts.
                    // post runs the change on the UI thread.
                    if (vmaxRelativeLayout != null) {
                        vmaxRelativeLayout.post(new Runnable() {
                            public void run() {
                                vmaxRelativeLayout.removeAllViews();
                                vmaxRelativeLayout.setBackgroundColor(Color.BLACK);
                                setContentView(vmaxRelativeLayout);
                            }
                        });

                    } else {
                        vmaxRelativeLayout = new RelativeLayout(context);
                        setContentView(vmaxRelativeLayout);
                    }
                    isStartAdShown = true;
                }

                // Skipped while paused, because onResume will call myOnResume anyway.
                // isAdDismissed stops a second dismissal callback from scheduling another call.
                if (!isPause && !isAdDismissed) {
                    isAdDismissed = true;
                    // myOnResume runs 100 ms later on this thread's looper. After the launch ad it
                    // takes the branch that starts the game; after the exit ad it takes the
                    // closing-screen branch.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myOnResume();
                        }
                    }, 100);
                }

            }

            @Override
            public void willLeaveApp(VmaxAdView adView) {

            }

            @Override
            public VmaxAdView didFailedToCacheAd(String error) {
                // A failed cache clears every in-progress and loaded flag, so no branch keeps
                // waiting for this ad.
                isCaching_in_progress = false;
                ad_cached = false;
                isAd_in_Background = false;
                isAdLoaded = false;
                if (currentInstance.equals(START)) {
                    // Marking the launch ad as shown makes the delayed myOnResume skip it and
                    // start the game, so a failed ad does not hold up the launch.
                    isStartAdShown = true;
                    isLoading_in_progress = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myOnResume();
                        }
                    }, 200);

                } else {
                    // In END, the flow needs a push only when the spinner is waiting; myOnResume
                    // then finds nothing cached and finishes. Otherwise the next resume reaches
                    // the same finish by itself.
                    isExitAdShown = true;
                    if (showAdOnceCached) {
                        showAdOnceCached = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myOnResume();
                            }
                        }, 200);
                    }
                }
                return null;
            }

            @Override
            public void adViewDidCacheAd(VmaxAdView adView) {
                if (currentInstance.equals(START)) {
                    if (adObject_start != null) {
                        final long endTime = System.currentTimeMillis();

                        // Example: a diff of 1500 ms is 1 whole second by toSeconds, so waitdiff
                        // becomes 3 and the thread sleeps 3000 ms, showing the ad about 4.5 s
                        // after the request. Because toSeconds truncates, the total wait lands
                        // between 4 and 5 seconds.
                        long diff = endTime - beginTime;


                        // Keep the loading screen up for at least 4 seconds before showing the ad
                        if (TimeUnit.MILLISECONDS.toSeconds(diff) < 4) {
                            try {
                                waitdiff = 4 - TimeUnit.MILLISECONDS.toSeconds(diff);
                                new Thread() {
                                    public void run() {
                                        try {
                                            // The sleep happens off the UI thread; the clearing
                                            // and showAd then run on the UI thread through
                                            // runOnUiThread.
                                            sleep(waitdiff * 1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            public void run() {
                                                // When the loading screen was inflated from a layout
                                                // resource, this field is null at launch. Only
                                                // showAd runs then, and the loading layout is left
                                                // as it is.
                                                if (vmaxRelativeLayout != null) {
                                                    vmaxRelativeLayout.post(new Runnable() {
                                                        public void run() {
                                                            if (loadingText != null) {
                                                                loadingText.setText("");
                                                            }
                                                            vmaxRelativeLayout.removeAllViews();
                                                        }
                                                    });
                                                }
                                                adObject_start.showAd();
                                            }
                                        });
                                    }
                                }.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Four seconds have already passed: showAd is called at once, and
                            // about 100 ms later the loading screen is cleared or replaced by an
                            // empty layout.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (vmaxRelativeLayout != null) {
                                        vmaxRelativeLayout.post(new Runnable() {
                                            public void run() {
                                                if (loadingText != null) {
                                                    loadingText.setText("");

                                                }
                                                vmaxRelativeLayout.removeAllViews();
                                            }
                                        });
                                    } else {

                                        vmaxRelativeLayout = new RelativeLayout(context);
                                    }
                                    setContentView(vmaxRelativeLayout);
                                }
                            }, 100);
                            adObject_start.showAd();
                        }
                    }
                } else {
                    // Exit ad cached: the screen is cleared about 100 ms later, and the flags
                    // below record that the ad is ready.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (vmaxRelativeLayout != null) {
                                vmaxRelativeLayout.post(new Runnable() {
                                    public void run() {
                                        if (loadingText != null) {
                                            loadingText.setText("");
                                        }
                                        vmaxRelativeLayout.removeAllViews();
                                        setContentView(vmaxRelativeLayout);
                                    }
                                });
                            } else {
                                vmaxRelativeLayout = new RelativeLayout(context);
                                setContentView(vmaxRelativeLayout);
                            }
                        }
                    }, 100);

                    isCaching_in_progress = false;
                    ad_cached = true;
                    // Re-arms the dismissal guard, so this exit ad's willDismissAd can schedule
                    // myOnResume.
                    isAdDismissed = false;
                    // If the spinner is waiting, carry on now; myOnResume takes the branch that
                    // shows the cached exit ad.
                    if (showAdOnceCached) {
                        showAdOnceCached = false;
                        myOnResume();
                    }
                }
            }

            @Override
            public VmaxAdView didFailedToLoadAd(String error) {
                // Only a launch failure moves the flow on, in the same way a cache failure does. A
                // load failure in END just clears the flags.
                isAd_in_Background = false;
                isAdLoaded = false;
                if (currentInstance.equals(START)) {
                    isStartAdShown = true;
                    isLoading_in_progress = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myOnResume();
                        }
                    }, 200);
                }
                return null;
            }

            @Override
            public void onVideoView(boolean isVideoPlaying, int videoPosition, int videoDuration) {

            }

            @Override
            public void onAdExpand() {

            }

            @Override
            public void onAdCollapsed() {

            }
        }
        ;
    }

    /**
     * Set when the launch ad is requested; adViewDidCacheAd reads it to measure how long the
     * loading screen has been up.
     */
    public long beginTime = 0;
    /**
     * Seconds still to wait before the launch ad is shown, held in a field that the anonymous
     * waiting thread reads.
     */
    public long waitdiff = 0;
}
