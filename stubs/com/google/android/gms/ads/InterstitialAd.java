// Stand-in for the ad SDK's InterstitialAd (stubs/): with no ad network a load never fills, so
// isLoaded() stays false and there is never an ad to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Always false, unlike the library once an ad loads.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
