/*
 * Stand-in for the ad service's AdListener, which cannot be had here (see README): the callbacks
 * that DataActivity overrides, empty by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
