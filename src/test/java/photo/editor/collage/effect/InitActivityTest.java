/*
 * Launches the start screen and the home screen under Robolectric and counts interstitial showings
 * from the log.
 */
package photo.editor.collage.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start: the launcher opens the home screen, and the interstitial shows only when "admob" is "on". */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    @Test
    public void startOpensHomeScreenAndFinishes() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();

        // The start screen opens the home screen and finishes; building the home screen from that
        // same intent checks that it starts with it.
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(init.isFinishing());
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void interstitialShowsOnlyWhenAdmobIsOn() {
        Robolectric.buildActivity(InitActivity.class).setup();
        assertEquals(0, adsShown());

        RuntimeEnvironment.getApplication().getSharedPreferences("mbapp", Context.MODE_PRIVATE)
                .edit().putString("admob", "on").commit();
        // With "admob" set to "on" in the "mbapp" preferences, the start and home screens each
        // show the ad once. The earlier launch added none, so the count is 2.
        Robolectric.buildActivity(InitActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, adsShown());
    }

    private static long adsShown() {
        // Counts the lines under the InterstitialAd tag that begin with "show".
        return ShadowLog.getLogsForTag("InterstitialAd").stream().filter(l -> l.msg.startsWith("show")).count();
    }
}
