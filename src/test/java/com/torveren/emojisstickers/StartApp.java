/*
 * Serves both as a runnable start and as the harness the tests share. All AsyncTask work goes to
 * one paused executor, so background steps run only when settle or tap drains it. start(Intent)
 * must come before any view lookup, since activity is null until then. tap always ends by
 * settling, so callers see the screen as it stands after each step. setOnline, packIntent and zip
 * are static and touch only the Robolectric application, so tests call them before start to set up
 * the network and the pack file.
 */
package com.torveren.emojisstickers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.whatsapp.StandInWhatsApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The start (run with -Dtest=StartApp, see README): does the host's part, starting the details
 * screen with the extras the app's pack list sends, letting its tasks finish and tapping the
 * views named in -Dtaps in turn, printing the screen after each. The tests use it as their host.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Printed when shown; each is looked up by name, so each must exist in the screen's layout.
     */
    private static final String[] SHOWN_IDS = {"bottomL", "premimumL", "adStatus", "already_added_text", "howtoUse_text", "no_connection", "bottomLayout"};
    /**
     * Holds AsyncTask work until settle drains it, so tests can see the screen mid-task, such as
     * the progress dialog.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    ActivityController<StickerPackDetailsActivity> controller;
    StickerPackDetailsActivity activity;

    public StartApp() {
        // The override is global, so the executor of the last host built is the one used; each
        // test builds one.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @Test
    public void start() {
        Robolectric.setupContentProvider(StandInWhatsApp.class, StandInWhatsApp.AUTHORITY);
        // getBoolean reads a missing property as false, so the run is online unless -Doffline=true
        // is given.
        setOnline(!Boolean.getBoolean("offline"));
        // Missing properties become null extras, except isPremimum, which defaults to no.
        start(packIntent(System.getProperty("packLink"), System.getProperty("packName"), System.getProperty("packIdentifier"),
                System.getProperty("packPublisher"), System.getProperty("isPremimum", "no"), System.getProperty("packListSize")));
        settle();
        print("started");
        // An empty -Dtaps splits into one empty name, which is skipped.
        for (String name : System.getProperty("taps", "").split(",")) {
            if (!name.isEmpty()) {
                Intent sent = tap(name);
                print("tapped " + name + (sent == null ? "" : ", started " + sent + " " + sent.getExtras()));
            }
        }
    }

    /**
     * Every extra, packListSize included, is a string, under the keys and spelling the screen
     * reads.
     */
    static Intent packIntent(String packLink, String packName, String packIdentifier, String packPublisher, String isPremimum, String packListSize) {
        return new Intent(RuntimeEnvironment.getApplication(), StickerPackDetailsActivity.class)
                .putExtra("packLink", packLink)
                .putExtra("packName", packName)
                .putExtra("packIdentifier", packIdentifier)
                .putExtra("packPublisher", packPublisher)
                .putExtra("isPremimum", isPremimum)
                .putExtra("packListSize", packListSize);
    }

    void start(Intent intent) {
        // setup takes the activity through create, start, resume and visible, so onCreate's
        // background work is already queued when this returns.
        controller = Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup();
        activity = controller.get();
    }

    private View view(String id) {
        // Resolves an id name at run time, so names given in -Dtaps need no R constant; an unknown
        // name resolves to 0.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** Runs the queued background tasks and what they post to the main thread until both are idle. */
    void settle() {
        // Idling the main looper first lets posted results queue further tasks; the loop ends only
        // on a pass in which runAll ran no task.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    /**
     * Taps the view of that id ("swiperefresh": swipes it down; "online", "offline": switches the
     * network; "wait": lets 2 s pass). Hands an intent the screen started for WhatsApp to the
     * stand-in WhatsApp, which then returns to the screen, and opens HowToUse. Returns the intent.
     */
    Intent tap(String name) {
        View view = view(name);
        // online, offline and wait are handled before the looked-up view is used.
        if (name.equals("online") || name.equals("offline")) {
            setOnline(name.equals("online"));
        } else if (name.equals("wait")) {
            // Advances the main looper clock by 2 s, running delayed posts such as the ad load
            // queued after a swipe.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } else if (view instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(view, "mListener")).onRefresh();
        } else {
            // Any other name must resolve to a view, or performClick throws a
            // NullPointerException.
            view.performClick();
        }
        // Settling first lets the click's background work finish and make its startActivity call.
        settle();
        // Only the next started intent is read, so one started activity is handled per tap.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        if (sent != null && "com.whatsapp.intent.action.ENABLE_STICKER_PACK".equals(sent.getAction())) {
            StandInWhatsApp.enableStickerPack(sent);
            controller.pause().resume();
            settle();
        } else if (sent != null) {
            // Any other started intent is taken to open HowToUse, which is built for real so its
            // text can be printed.
            HowToUse howToUse = Robolectric.buildActivity(HowToUse.class, sent).setup().get();
            System.out.println("HowToUse shows: " + ((TextView) howToUse.findViewById(R.id.how_to_use_text)).getText());
        }
        return sent;
    }

    static void setOnline(boolean online) {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline; online is a connected Wi-Fi network.
        shadowOf(connectivityManager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int stickerCount() {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.sticker_list)).getAdapter();
        // A null adapter, before any pack is shown, counts as zero stickers.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private void print(String step) {
        StringBuilder shown = new StringBuilder();
        for (String id : SHOWN_IDS) {
            // isShown also requires every ancestor to be visible, so a view hidden through its
            // parent is left out.
            if (view(id).isShown()) {
                shown.append(id).append(' ');
            }
        }
        // getSupportActionBar assumes the screen has an action bar; last message is the latest
        // toast of the whole run, not only of this step.
        System.out.println("== " + step + "\ntitle: " + activity.getSupportActionBar().getTitle()
                + "\npack: " + text(R.id.pack_name) + " by " + text(R.id.author) + "\nshown: " + shown + "\nad status: " + text(R.id.adStatus)
                + "\nbanner views: " + ((ViewGroup) activity.findViewById(R.id.emojiDetailsBanner)).getChildCount()
                + "\nstickers: " + stickerCount() + "\nlast message: " + ShadowToast.getTextOfLatestToast());
    }

    /** Writes a zip whose entries, named as given, each hold a small PNG image. */
    static String zip(String zipName, String... entryNames) throws IOException {
        // Written to the app's cache folder, apart from the files folder the screen unpacks into.
        File zipFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), zipName);
        // The path is relative to the working directory, so the run must start from the module
        // folder.
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/sticker_error.png"));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String name : entryNames) {
                // Entry names go in as given, ../ included, so tests can build entries that point
                // outside the pack folder.
                zip.putNextEntry(new ZipEntry(name));
                zip.write(image);
            }
        }
        // Returns a file: URI string, the form the packLink extra takes.
        return zipFile.toURI().toString();
    }
}
