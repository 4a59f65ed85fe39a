// Stand-in for AdMob's banner view (not served by any registry here): loadAd shows a plain
// placeholder. Its constructor needs no Looper, as it is made on a background thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Placeholder.AdListenerSource {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener listener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        // A missing size or unit id fails through the listener here; AdMob's loadAd throws
        // instead.
        boolean valid = adUnitId != null && adUnitId.length() > 0 && adSize != null;
        if (valid && getChildCount() == 0) {
            float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            addView(Placeholder.view(getContext()), new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
        }
        Placeholder.report(this, valid);
    }

    public void destroy() {
        removeAllViews();
        adListener = null;
    }
}
