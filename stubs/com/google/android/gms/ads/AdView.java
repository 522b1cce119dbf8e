// Stand-in for the ad SDK's banner view: an empty View, since no ad service is reachable here.
// Nothing ever loads; its listener is called only by a test, as the ad SDK would call it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {}

    public void setAdUnitId(String adUnitId) {}

    /**
     * Loads nothing, unlike the ad SDK, which requests an ad.
     */
    public void loadAd(AdRequest request) {}

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }
}
