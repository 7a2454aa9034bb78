// Stand-in for the ad service's listener: no ad service can be had here (see README, stubs/).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
