package com.torveren.emojisstickers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Does the host's part for the start runner and the tests: starts the details screen with the
 * extras the app's pack list sends, switches the network and lets the screen's tasks finish.
 */
public class AppHost {
    private final PausedExecutorService background = new PausedExecutorService();
    ActivityController<StickerPackDetailsActivity> controller;
    StickerPackDetailsActivity activity;

    AppHost() {
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    static Intent packIntent(String packLink, String packName, String packIdentifier, String packPublisher, String isPremimum, String packListSize) {
        return new Intent(RuntimeEnvironment.getApplication(), StickerPackDetailsActivity.class)
                .putExtra("packLink", packLink)
                .putExtra("packName", packName)
                .putExtra("packIdentifier", packIdentifier)
                .putExtra("packPublisher", packPublisher)
                .putExtra("isPremimum", isPremimum)
                .putExtra("packListSize", packListSize);
    }

    StickerPackDetailsActivity start(Intent intent) {
        controller = Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Runs the queued background tasks and what they post to the main thread until both are idle. */
    void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    static void setOnline(boolean online) {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Writes a zip whose entries, named as given, each hold a small PNG image. */
    static File zip(File zipFile, String... entryNames) throws IOException {
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/sticker_error.png"));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String name : entryNames) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(image);
                zip.closeEntry();
            }
        }
        return zipFile;
    }
}
