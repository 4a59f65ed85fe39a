// Part of the AdMob stand-in (AdMob is not served by any registry here): the plain placeholder an
// ad shows, and the posting of load results to the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

final class Placeholder {

    private Placeholder() {
    }

    static TextView view(Context context) {
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x6a, 0x1b, 0x9a));
        ad.setGravity(Gravity.CENTER);
        return ad;
    }

    /** Tells the listener, on the main thread and after loadAd has returned, how the load went. */
    static void report(final AdListenerSource source, final boolean loaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AdListener listener = source.listener();
                if (listener == null)
                    return;
                if (loaded)
                    listener.onAdLoaded();
                else
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    interface AdListenerSource {
        AdListener listener();
    }
}
