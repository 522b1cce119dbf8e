// Stand-in for the ad SDK's AdListener: no ad service is reachable here, so nothing calls these
// but a test, as the ad SDK would.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLeftApplication() {}

    public void onAdClosed() {}

    public void onAdOpened() {}

    public void onAdClicked() {}
}
