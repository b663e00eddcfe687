// Stand-in for Audience Network's AudienceNetworkAds (com.facebook.ads): never loads or delivers an ad.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing here; the library's initialize starts the Audience Network SDK.
     */
    public static void initialize(Context context) {
    }
}
