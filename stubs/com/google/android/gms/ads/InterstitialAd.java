// Stand-in for the ad service's interstitial: no ad service can be had here (see README, stubs/).
// Nothing is fetched: loadAd tells the listener that the ad loaded, and show writes a log line
// in place of the ad screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        adListener.onAdLoaded();
    }

    public void show() {
        Log.i("InterstitialAd", "show " + adUnitId);
    }
}
