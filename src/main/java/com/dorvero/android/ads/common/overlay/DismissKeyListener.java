/*
 * Handles the back key for an ad dialog: a back press closes the ad only when the close control
 * for the ad's kind (frame or regular) is visible, first calling willDismissAd unless the dialog's
 * skipDismissCallback flag is set.
 */
package com.dorvero.android.ads.common.overlay;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

final class DismissKeyListener implements View.OnKeyListener {

    private AdDialog owner;


    DismissKeyListener(AdDialog owner) {
        this.owner = owner;
    }


    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Back presses are consumed even when no close control is visible, so back cannot close
        // the ad early; key-up and other keys return false and pass on.
        boolean handled = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (owner.adView.isFrameAd()) {
                // A frame ad whose close view is still null swallows the press without closing.
                if (owner.frameCloseView != null) {
                    if (owner.frameCloseView.getVisibility() == View.VISIBLE) {
                        if(!owner.skipDismissCallback){
                            owner.adView.willDismissAd();
                        }
                        owner.closeAd();
                    }
                }
            } else {
                if (owner.closeView.getVisibility() == View.VISIBLE) {
                    if(!owner.skipDismissCallback){
                        owner.adView.willDismissAd();
                    }
                    owner.closeAd();
                }
            }
            
        } else {
            Log.i("vmax", "dismiss");
            handled = false;
        }
        return handled;
    }
}
