// Stand-in for the ad SDK, which cannot run here: no ad ever loads, so the app goes straight on.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
