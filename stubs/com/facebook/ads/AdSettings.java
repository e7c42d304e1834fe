// Stand-in for the ad SDK, which cannot run here: no ad ever loads, so the app goes straight on.
package com.facebook.ads;

public class AdSettings {
    /**
     * Does nothing here; in the SDK this registers a device as a test device.
     */
    public static void addTestDevice(String deviceHash) {
    }
}
