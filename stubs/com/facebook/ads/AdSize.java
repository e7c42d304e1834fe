// Stand-in for the ad SDK, which cannot run here: no ad ever loads, so the app goes straight on.
package com.facebook.ads;

/**
 * An enum here; in the SDK, AdSize is a class with constants.
 */
public enum AdSize {
    BANNER_HEIGHT_50
}
