/*
 * Drives the pack details screen through a StartApp host and checks its ads. A premium pack keeps
 * the add button hidden behind a locked view until the rewarded ad has loaded and the lock is
 * tapped. Started offline, the pack stays locked until a swipe-down and a two-second delay online
 * load the ad. An ordinary pack shows the add button, a filled banner and a native ad in a dialog.
 */
package com.torveren.emojisstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Each test gets a fresh host, whose constructor routes AsyncTask work to a paused executor,
     * so nothing in the background runs until settle.
     */
    private final StartApp host = new StartApp();

    @Test
    public void premiumPackShowsAddOnlyAfterTheRewardedAd() {
        // isPremimum is yes; the link names no file, as these checks look only at the premium
        // controls.
        host.start(StartApp.packIntent("file:///nonexistent.zip", "Cats", "cats", "Ann", "yes", "1"));
        host.settle();
        assertEquals(View.VISIBLE, host.visibility(R.id.premimumL));
        assertEquals(View.VISIBLE, host.visibility(R.id.adStatus));
        assertEquals(View.GONE, host.visibility(R.id.bottomL));
        assertEquals("Ad is loaded", host.text(R.id.adStatus));

        host.tap("premimumL");
        assertEquals(View.VISIBLE, host.visibility(R.id.bottomL));
        assertEquals(View.GONE, host.visibility(R.id.premimumL));
        assertEquals(View.GONE, host.visibility(R.id.adStatus));
    }

    @Test
    public void premiumPackOfflineStaysLockedAndLoadsTheAdTwoSecondsAfterASwipe() {
        // setOnline changes the application's ConnectivityManager shadow, so it is called before
        // start to make the screen begin offline.
        StartApp.setOnline(false);
        host.start(StartApp.packIntent("file:///nonexistent.zip", "Cats", "cats", "Ann", "yes", "1"));
        host.settle();
        assertEquals("Ad is failed to load, Swipe down to try again", host.text(R.id.adStatus));
        host.tap("premimumL");
        assertEquals(View.VISIBLE, host.visibility(R.id.premimumL));
        assertEquals(View.GONE, host.visibility(R.id.bottomL));

        host.tap("swiperefresh");
        assertEquals("Ad is loading...", host.text(R.id.adStatus));
        StartApp.setOnline(true);
        // At 1999 ms after the swipe the status has not changed; the wait tap then idles 2 s more,
        // passing the two-second mark, and the ad loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals("Ad is loading...", host.text(R.id.adStatus));
        host.tap("wait");
        assertEquals("Ad is loaded", host.text(R.id.adStatus));
    }

    @Test
    public void ordinaryPackShowsAddTheBannerAndTheNativeAd() throws Exception {
        // isPremimum is no and the zip holds one image, so the pack downloads and the ordinary
        // layout appears.
        host.start(StartApp.packIntent(StartApp.zip("cats.zip", "cats/1.png"), "Cats", "cats", "Ann", "no", "1"));
        host.settle();
        assertEquals(View.VISIBLE, host.visibility(R.id.bottomL));
        assertEquals(View.GONE, host.visibility(R.id.premimumL));
        ViewGroup banner = host.activity.findViewById(R.id.emojiDetailsBanner);
        // The AdView in the banner container gains a child only once its ad has loaded.
        assertTrue(((AdView) banner.getChildAt(0)).getChildCount() > 0);
        // The native ad frame is found in the most recent AlertDialog the screen opened, not in
        // the activity's own layout.
        ViewGroup nativeAd = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.native_ad);
        assertTrue(((TextView) nativeAd.getChildAt(0)).getText().length() > 0);
    }
}
