/* Stand-in for Google Mobile Ads, an ad service not rebuilt here. */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/** Answers every ad load later on the main thread: an ad with an active network, else an error. */
public final class StandInAdServer {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static void answer(Context context, Runnable onLoaded, AdLoadCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                onLoaded.run();
            } else if (callback != null) {
                callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NETWORK_ERROR, "No network"));
            }
        });
    }
}
