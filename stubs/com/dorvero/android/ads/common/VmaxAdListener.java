// Stand-in for the ad SDK's listener interface (the SDK is not served by any registry here):
// the callbacks that VmaxAdView sends to its owner.
package com.dorvero.android.ads.common;

import com.dorvero.android.ads.api.VmaxAdView;

public interface VmaxAdListener {

    void didInteractWithAd(VmaxAdView adView);

    void adViewDidLoadAd(VmaxAdView adView);

    void willPresentAd(VmaxAdView adView);

    void willDismissAd(VmaxAdView adView);

    void willLeaveApp(VmaxAdView adView);

    VmaxAdView didFailedToCacheAd(String error);

    void adViewDidCacheAd(VmaxAdView adView);

    VmaxAdView didFailedToLoadAd(String error);

    void onVideoView(boolean isVideoPlaying, int videoPosition, int videoDuration);

    void onAdExpand();

    void onAdCollapsed();
}
