// Stand-in for the ad SDK, which cannot run here: no ad ever loads, so the app goes straight on.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A plain empty banner. */
public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Empty here, so the banner stays blank; the SDK's loadAd requests an ad.
     */
    public void loadAd() {
    }
}
