// Stand-in for Audience Network's InterstitialAd (com.facebook.ads): never loads or delivers an ad.
package com.facebook.ads;

public class InterstitialAd implements Ad {
    /**
     * Empty here, where the library's destroy releases the ad.
     */
    public void destroy() {
    }
}
