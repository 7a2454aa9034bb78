/*
 * A startup screen that initialises MbappSS and starts loading an interstitial ad. It then opens
 * MainActivity and finishes itself, so it does not stay in the back stack.
 */
package photo.editor.collage.effect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mbapp.smartsystem.MbappSS;

public class InitActivity extends Activity {
    private static InterstitialAd interstitial;
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // The ad is shown only when MbappSS's "admob" config reads "on" at the moment loading
            // completes; otherwise the loaded ad is never shown.
            if (MbappSS.getInstance().getConfig(InitActivity.this, "admob").equals("on")) {
                interstitial.show();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorcode) {
            //广告加载失败
            Log.i("load ad", "fail");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init);

        MbappSS.getInstance().init(this);

        //interstitial广告
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitial.setAdListener(adListener);
        interstitial.loadAd(new AdRequest.Builder().build());

        Intent it = new Intent(this, MainActivity.class);
        // finish only marks the activity for closing after onCreate returns, so the startActivity
        // call after it still runs.
        this.finish();
        startActivity(it);
    }
}
