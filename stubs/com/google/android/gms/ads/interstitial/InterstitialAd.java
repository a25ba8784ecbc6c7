/* Stand-in for Google Mobile Ads, an ad service not rebuilt here. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAdServer;

/** Showing it shows nothing: the app sets no callback on it. */
public class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        StandInAdServer.answer(context, () -> callback.onAdLoaded(new InterstitialAd()), callback);
    }

    /**
     * Empty, unlike the real full-screen display.
     */
    public void show(Activity activity) {
    }
}
