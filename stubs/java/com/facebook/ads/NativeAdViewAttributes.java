// Stand-in for Audience Network's NativeAdViewAttributes (com.facebook.ads): never loads or delivers an ad.
package com.facebook.ads;

public class NativeAdViewAttributes {
    /**
     * Every setter here drops its color and returns this; the library's keep it for the rendered
     * ad.
     */
    public NativeAdViewAttributes setBackgroundColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        return this;
    }
}
