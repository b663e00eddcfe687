// Stand-in for Audience Network's NativeBannerAdView (com.facebook.ads): never loads or delivers an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_50,
        HEIGHT_120
    }

    public static View render(Context context, NativeBannerAd ad, Type type, NativeAdViewAttributes attributes) {
        // Gives an empty View and ignores the ad, where the library renders the ad into a template
        // view.
        return new View(context);
    }
}
