/* Stand-in for Google Mobile Ads, an ad service not rebuilt here. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Shows a plain placeholder marked as an ad once loaded. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        // This stub adds a fixed yellow placeholder text view sized from the AdSize, unlike Google
        // Mobile Ads, which requests and renders a real ad.
        StandInAdServer.answer(getContext(), () -> {
            float density = getResources().getDisplayMetrics().density;
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setContentDescription("Ad " + adUnitId);
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.parseColor("#FFF59D"));
            placeholder.setTextColor(Color.BLACK);
            addView(placeholder, new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
        }, null);
    }
}
