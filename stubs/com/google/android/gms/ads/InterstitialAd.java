// Stand-in for the ad SDK's interstitial: no ad service is reachable here, so it never loads
// (isLoaded() answers false) and its listener is called only by a test, as the ad SDK would.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {}

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdUnitId(String adUnitId) {}

    public void loadAd(AdRequest request) {}

    public boolean isLoaded() {
        return false;
    }

    /**
     * Shows nothing, unlike the ad SDK, which shows a loaded ad.
     */
    public void show() {}
}
