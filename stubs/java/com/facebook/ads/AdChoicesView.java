// Stand-in for Audience Network's AdChoicesView (com.facebook.ads): never loads or delivers an ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        // Ignores ad and expandable and shows nothing, where the library's view shows the
        // AdChoices icon.
        super(context);
    }
}
