// Stand-in for the promotion service: it can't be had here (see README, stubs/). Its config and
// gift count are read from the app's SharedPreferences file "mbapp", which nothing in the app
// writes; there is no promotion wall and no rate dialog.
package com.mbapp.smartsystem;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class MbappSS {

    private static final MbappSS INSTANCE = new MbappSS();
    private Context context;

    public static MbappSS getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The value under key, "off" when absent. */
    public String getConfig(Context context, String key) {
        return prefs(context).getString(key, "off");
    }

    /** Tells the listener the stored gift count; the button shows when it is above 0. */
    public void spriteButtonResume(SpriteButtonListener listener) {
        int gifts = prefs(context).getInt("gifts", 0);
        listener.onChange(gifts > 0, gifts);
    }

    /** The count is told once per resume, so there is nothing to stop. */
    public void spriteButtonPause() {
    }

    public void clickSpriteButton(Activity activity) {
        Log.i("MbappSS", "clickSpriteButton");
    }

    /** No rate dialog here: the activity finishes, so the app quits. */
    public void showQuitRate(Activity activity) {
        activity.finish();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mbapp", Context.MODE_PRIVATE);
    }
}
