// Stand-in for Audience Network's NativeAdsManager (com.facebook.ads): never loads or delivers an ad.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    /**
     * Requests nothing and never calls the listener, where the library loads ads and then reports
     * onAdsLoaded or onAdError.
     */
    public void loadAds() {
    }

    public void setListener(Listener listener) {
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
