// Stand-in for Audience Network's NativeAd (com.facebook.ads): never loads or delivers an ad.
package com.facebook.ads;

import android.view.View;

import java.util.List;

/** No instance is ever made: NativeAdsManager.nextNativeAd() gives null. */
public abstract class NativeAd implements Ad {
    public abstract String getAdvertiserName();

    public abstract String getAdBodyText();

    public abstract String getAdSocialContext();

    public abstract String getSponsoredTranslation();

    public abstract String getAdCallToAction();

    public abstract boolean hasCallToAction();

    public abstract void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews);
}
