// Stand-in for Audience Network's NativeBannerAd (com.facebook.ads): never loads or delivers an ad.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd implements Ad {
    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
    }

    /**
     * Loads nothing and never calls the listener, unlike the library.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
