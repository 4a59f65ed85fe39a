// Stand-in for the ad SDK's ad view (the SDK is not served by any registry here). cacheAd fetches
// the adspot's picture from the ad server that VmaxSdk names; showAd shows it in an AdDialog.
package com.dorvero.android.ads.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.common.overlay.AdDialog;
import com.dorvero.android.ads.network.WebLoader;

import java.util.Map;

public class VmaxAdView extends View {

    public static final int UX_INTERSTITIAL = 1;

    private final String adspotId;
    private final int ux;
    private VmaxAdListener listener;
    private Bitmap picture;
    private AdDialog dialog;

    public VmaxAdView(Context context, String adspotId, int ux) {
        super(context);
        this.adspotId = adspotId;
        this.ux = ux;
    }

    public void setAdListener(VmaxAdListener listener) {
        this.listener = listener;
    }

    private String pictureUrl() {
        return VmaxSdk.server + adspotId;
    }

    public void cacheAd() {
        new WebLoader().new RequestTask(0, pictureUrl(), new WebLoader.SuccessCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap data, Map<String, String> headers) {
                picture = data;
                if (picture != null)
                    listener.adViewDidCacheAd(VmaxAdView.this);
                else
                    listener.didFailedToCacheAd("not an image");
            }
        }, new WebLoader.FailureCallback() {
            @Override
            public void onFailure(Object status) {
                listener.didFailedToCacheAd("status " + status);
            }
        }, true).execute();
    }

    /** 0 asks for a landscape ad, 1 for a portrait one; the picture is fitted either way. */
    public void cacheAdWithOrientation(int orientation) {
        cacheAd();
    }

    public void showAd() {
        if (picture == null)
            return;
        dialog = new AdDialog(this, picture, pictureUrl(), "Ad " + adspotId);
        listener.adViewDidLoadAd(this);
        listener.willPresentAd(this);
        dialog.show();
    }

    public void onPause() {
        if (dialog != null && dialog.isShowing())
            dialog.hide();
    }

    public void onResume() {
        if (dialog != null && picture != null)
            dialog.show();
    }

    public void onBackPressed() {
        if (dialog != null && dialog.isShowing())
            dialog.back();
    }

    public boolean isFrameAd() {
        return ux != UX_INTERSTITIAL;
    }

    public void willDismissAd() {
        picture = null;
        listener.willDismissAd(this);
    }
}
