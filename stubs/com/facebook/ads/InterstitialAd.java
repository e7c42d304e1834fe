// Stand-in for the ad SDK, which cannot run here: no ad ever loads, so the app goes straight on.
package com.facebook.ads;

import android.content.Context;

/**
 * Nothing ever loads here: isAdLoaded and show always return false, and the listener is never
 * called.
 */
public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void setAdListener(InterstitialAdListener listener) {
    }
}
