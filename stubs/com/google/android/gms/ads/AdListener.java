// Stand-in for AdMob's AdListener (not served by any registry here): callbacks with no default action.
package com.google.android.gms.ads;

/**
 * Unlike AdMob's, no open or close callbacks.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
