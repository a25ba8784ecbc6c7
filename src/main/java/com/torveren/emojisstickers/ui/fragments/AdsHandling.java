package com.torveren.emojisstickers.ui.fragments;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torveren.emojisstickers.R;

/**
 * The app's ads: a splash interstitial, an adaptive banner and a native ad.
 */
public class AdsHandling {
    /**
     * Made on first use; the getter is not synchronized.
     */
    private static AdsHandling instance;

    public static AdsHandling getInstance() {
        if (instance == null) {
            instance = new AdsHandling();
        }
        return instance;
    }

    /** Loads an interstitial ad and shows it as soon as it has loaded. */
    public void showSplashAds(Activity activity) {
        // With only onAdLoaded overridden, a failed load shows nothing, and a loaded ad shows
        // whenever loading ends.
        InterstitialAd.load(activity, activity.getString(R.string.interstitialId), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        interstitialAd.show(activity);
                    }
                });
    }

    /** Puts an anchored adaptive banner, as wide as the container, into the container and loads it. */
    public void loadAdaptiveBanner(Activity activity, FrameLayout container) {
        // Before layout the container's width is 0, so the screen's width is used. Adaptive sizes
        // take dp: 1080 px at density 2.75 gives 392.
        int widthPixels = container.getWidth() > 0 ? container.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int adWidth = (int) (widthPixels / activity.getResources().getDisplayMetrics().density);
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.bannerId));
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth));
        // Drops an earlier banner, so repeated calls leave one.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Loads a native ad and shows its headline in the frame. */
    public void loadNative(Activity activity, FrameLayout frame) {
        new AdLoader.Builder(activity, activity.getString(R.string.nativeId))
                .forNativeAd(nativeAd -> {
                    TextView headline = new TextView(activity);
                    headline.setText(nativeAd.getHeadline());
                    // Each loaded ad replaces what the frame held, leaving one headline.
                    frame.removeAllViews();
                    frame.addView(headline);
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }
}
