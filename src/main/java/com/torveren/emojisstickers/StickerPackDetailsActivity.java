/*
 * Shows one sticker pack's stickers in a grid and caches the pack's extracted files in a folder
 * named after the pack identifier, under the app's files directory. onCreate reads the pack
 * details from the intent extras. With a network, checkFileExists either shows the cached folder,
 * when its file count matches packListSize, or runs DownloadFile; UnzipAsync then extracts that
 * zip and onUnZipComplete displays it. Offline, a non-empty cached folder is shown; otherwise a
 * no-connection image offers a retry through onClick. Each onResume starts
 * WhiteListCheckAsyncTask, whose result drives updateAddUI; for packs whose isPremimum extra is
 * "yes" it shows a premium button instead of the add button, until earning a rewarded ad's reward
 * swaps them.
 */
package com.torveren.emojisstickers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.torveren.emojisstickers.ui.fragments.AdsHandling;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The detail page of a particular sticker pack.
 */
public class StickerPackDetailsActivity extends AddStickerPackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    @VisibleForTesting
    public static final String EXTRA_STICKER_PACK_ID = "sticker_pack_id";
    @VisibleForTesting
    public static final String EXTRA_STICKER_PACK_AUTHORITY = "sticker_pack_authority";
    @VisibleForTesting
    public static final String EXTRA_STICKER_PACK_NAME = "sticker_pack_name";
    /**
     * Set from the "packIdentifier" extra in onCreate. Being static, it is read directly by the
     * static WhiteListCheckAsyncTask, and it also names the cache folder checkFile.
     */
    public static String packIdentifier;
    ImageView no_connection;
    /**
     * The downloaded zip under EntryActivity.internalDir. DownloadFile.doInBackground sets it,
     * UnzipAsync reads it, and onUnZipComplete deletes it once extraction has run.
     */
    File localFile;
    /**
     * Progress text inside the download dialog. It is created in DownloadFile.onPreExecute, so
     * onProgressUpdate depends on that having run first.
     */
    TextView progNum;
    /**
     * isPremimum holds "yes" for packs that need a rewarded ad. It becomes "done" after the
     * reward, so later updateAddUI calls show the add button instead of the premium button.
     */
    String packUrl, packName, packPublisher, isPremimum;
    /**
     * Download dialog; DownloadFile.onPostExecute dismisses it on failure and onUnZipComplete
     * after extraction.
     */
    AlertDialog dialog;
    RelativeLayout bottomLayout;
    FrameLayout frameLayout;
    ImageView packTrayIcon;
    /**
     * Folder <files dir>/<packIdentifier>. Stickers are listed from here after UnzipAsync extracts
     * into the files directory, so the zip's entries are expected to sit under that folder name.
     */
    File checkFile;
    /**
     * Expected number of files in checkFile; checkFileExists treats the cache as complete only
     * when the folder holds exactly this many.
     */
    int packListSize;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private StickerPreviewAdapter stickerPreviewAdapter;
    private int numColumns;
    private View divider;
    private LinearLayout addButton, premimumBtn;
    private TextView adStatus, howToUse;
    private RewardedAd rewardedAd;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View alreadyAddedText;
    private WhiteListCheckAsyncTask whiteListCheckAsyncTask;
    /**
     * Derives the column count by dividing the list width by one image cell, rounded down by
     * integer division: 1080 px / 270 px gives 4 columns, and 1000 px / 270 px gives 3. Runs on
     * every layout pass; setNumColumns ignores unchanged counts.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener pageLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            setNumColumns(recyclerView.getWidth() / recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size));
        }
    };
    private final RecyclerView.OnScrollListener dividerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            updateDivider(recyclerView);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateDivider(recyclerView);
        }

        // Shows the divider once the list is scrolled away from the top (offset above 0) and hides
        // it again at the top; it is called both on scroll state changes and on each scroll step.
        private void updateDivider(@NonNull RecyclerView recyclerView) {
            boolean isScrolled = recyclerView.computeVerticalScrollOffset() > 0;
            if (divider != null) divider.setVisibility(isScrolled ? View.VISIBLE : View.INVISIBLE);
        }
    };
    RewardedAdLoadCallback adLoadCallback;
    int addUiCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details);
        // Both ad calls need the layout inflated, since the banner container is looked up from it,
        // so setContentView must come first.
        AdsHandling.getInstance().showSplashAds(this);
        AdsHandling.getInstance().loadAdaptiveBanner(this, findViewById(R.id.emojiDetailsBanner));

        no_connection = findViewById(R.id.no_connection);
        bottomLayout = findViewById(R.id.bottomLayout);

        TextView packNameTextView = findViewById(R.id.pack_name);
        TextView packPublisherTextView = findViewById(R.id.author);
        packTrayIcon = findViewById(R.id.tray_image);
        howToUse = findViewById(R.id.howtoUse_text);
        adStatus = findViewById(R.id.adStatus);

        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(this);


        // Every value arrives as a string, including packListSize, which is parsed as a decimal
        // integer.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            packUrl = extras.getString("packLink");
            packName = extras.getString("packName");
            packIdentifier = extras.getString("packIdentifier");
            packPublisher = extras.getString("packPublisher");
            isPremimum = extras.getString("isPremimum");
            packListSize = Integer.parseInt(extras.getString("packListSize"));
        }
        // Premium packs start loading the rewarded ad at once so that it can be ready before the
        // premium button is tapped; loadRewardedAd's callbacks report the outcome in adStatus.
        if (isPremimum.equals("yes")) {
            loadRewardedAd();
        }


        addButton = findViewById(R.id.bottomL);
        premimumBtn = findViewById(R.id.premimumL);
        alreadyAddedText = findViewById(R.id.already_added_text);
        // Starts with one column; pageLayoutListener replaces the span once the list has a
        // measured width.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView = findViewById(R.id.sticker_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(pageLayoutListener);
        recyclerView.addOnScrollListener(dividerScrollListener);
        divider = findViewById(R.id.divider);
        packNameTextView.setText(packName);
        packPublisherTextView.setText(packPublisher);


        // Passes the pack identifier and name to the add flow inherited from
        // AddStickerPackActivity.
        addButton.setOnClickListener(v -> addStickerPackToWhatsApp(packIdentifier, packName));

        premimumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rewardedAd stays null until onAdLoaded in loadRewardedAd stores it, and again
                // after each dismissal, so a tap during those windows only logs.
                if (rewardedAd != null) {


                    // The callback is attached before show() so that a failure or dismissal of
                    // this particular ad is reported.
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            adStatus.setText("Ad is failed to load, Swipe down to try again");
                            // The red status goes with the swipe-down hint; onRefresh starts a new
                            // load.
                            adStatus.setBackgroundColor(Color.parseColor("#FF1000"));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            adStatus.setText("Ad is loading...");
                            adStatus.setBackgroundColor(Color.parseColor("#FF9800"));

                            // Set the ad reference to null so you don't show the ad a second time.
                            rewardedAd = null;
                            // Starts the next load at once, so the status goes from orange back to
                            // green when another ad arrives.
                            loadRewardedAd();
                        }
                    });
                    rewardedAd.show(StickerPackDetailsActivity.this, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // "done" no longer equals "yes", so the next whitelist result in
                            // updateAddUI keeps the add button instead of bringing back the
                            // premium button.
                            isPremimum = "done";// Handle the reward.
                            addButton.setVisibility(View.VISIBLE);
                            premimumBtn.setVisibility(View.GONE);
                            adStatus.setVisibility(View.GONE);
                        }
                    });
                } else {
                    Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                }
            }
        });
        setSupportActionBar(findViewById(R.id.my_toolbar));
        getSupportActionBar().setTitle("Emoji's Detail");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        howToUse.setOnClickListener(b -> startActivity(new Intent(this, HowToUse.class)));
        no_connection.setOnClickListener(this);
        // DownloadFile builds its zip path from EntryActivity.internalDir, so it is assigned here,
        // before checkFileExists can start a download.
        EntryActivity.internalDir = getFilesDir();
        checkFile = new File(EntryActivity.internalDir.getAbsolutePath() + "/" + packIdentifier);


        // Online, checkFileExists chooses between cache and download. Offline, the no-connection
        // image stays and the bottom bar stays hidden unless a cached folder has files.
        if (hasNetwork(this)) {
            checkFileExists();
        } else { //Network: None
            no_connection.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);


            // Offline, the cached folder is shown whenever it holds at least one file; unlike in
            // checkFileExists, its count is not compared with packListSize.
            if (checkFile.exists() && checkFile.list().length > 0) {
                no_connection.setVisibility(View.GONE);
                File[] listOfFiles = checkFile.listFiles();
                // The adapter is created only once; a later call keeps the existing adapter and
                // its original file list.
                if (stickerPreviewAdapter == null) {
                    stickerPreviewAdapter = new StickerPreviewAdapter(
                            getLayoutInflater(),
                            R.drawable.sticker_error,
                            getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size),
                            getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding),
                            listOfFiles);
                    recyclerView.setAdapter(stickerPreviewAdapter);
                }

                // The first entry returned by listFiles is used as the tray icon, so an empty
                // folder counts as no cached pack above.
                packTrayIcon.setImageDrawable(Drawable.createFromPath(listOfFiles[0].toString()));

            }
        }

    }

    /**
     * Three cases. No folder starts a download. A folder whose file count equals packListSize is
     * shown as it is. Any other count, e.g. 12 files when packListSize is 30, deletes the folder
     * and downloads again.
     */
    private void checkFileExists() {
        if (!(checkFile.exists())) {
            //use async task method for showing dialog on task

            new DownloadFile().execute(packUrl, packName);
        } else {
            if (packListSize == (checkFile.listFiles()).length) {

                File[] listOfFiles = checkFile.listFiles();

                if (stickerPreviewAdapter == null) {
                    stickerPreviewAdapter = new StickerPreviewAdapter(
                            getLayoutInflater(),
                            R.drawable.sticker_error,
                            getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size),
                            getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding),
                            listOfFiles);
                    recyclerView.setAdapter(stickerPreviewAdapter);
                }

                packTrayIcon.setImageDrawable(Drawable.createFromPath(listOfFiles[0].toString()));
            } else {
                //delete all files within
                deleteRecursive(checkFile);
                // deleteRecursive has already returned, so extraction later starts from an empty
                // pack folder.
                new DownloadFile().execute(packUrl, packName);
            }

        }
        // Hidden in every case here; a failed download makes DownloadFile.onPostExecute show it
        // again.
        no_connection.setVisibility(View.GONE);
    }

    /**
     * Retry handler for the no-connection image, the only view registered with this listener. With
     * a network it restores the bottom bar and reruns checkFileExists. Offline it shows the cached
     * folder if that has files; otherwise the image stays visible.
     */
    @Override
    public void onClick(View v) {
        no_connection.setVisibility(View.VISIBLE);
        if (hasNetwork(this)) {
            no_connection.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            checkFileExists();
        } else {

            if (checkFile.exists() && checkFile.list().length > 0) {
                no_connection.setVisibility(View.GONE);
                File[] listOfFiles = checkFile.listFiles();
                if (stickerPreviewAdapter == null) {
                    stickerPreviewAdapter = new StickerPreviewAdapter(
                            getLayoutInflater(),
                            R.drawable.sticker_error,
                            getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size),
                            getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding),
                            listOfFiles);
                    recyclerView.setAdapter(stickerPreviewAdapter);
                }

                packTrayIcon.setImageDrawable(Drawable.createFromPath(listOfFiles[0].toString()));

            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected; no request is made to
     * test reachability.
     */
    public boolean hasNetwork(Context context) {
        Boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            isConnected = true;
        return isConnected;
    }

    /**
     * Loads a rewarded ad.
     */
    private void loadRewardedAd() {
        // The ad unit id comes from the rewardedId string resource. On success the ad is kept in
        // rewardedAd for the premium button and the status turns green. On failure rewardedAd is
        // cleared and the status asks for a swipe down, which onRefresh handles.
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, getApplicationContext().getString(R.string.rewardedId),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        adStatus.setText("Ad is loaded");
                        adStatus.setBackgroundColor(Color.parseColor("#8BC34A"));

                        rewardedAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        adStatus.setText("Ad is failed to load, Swipe down to try again");
                        adStatus.setBackgroundColor(Color.parseColor("#FF1000"));
                        rewardedAd = null;
                    }
                });
    }

    /**
     * Works depth-first, removing children before their directory, because File.delete only
     * removes a directory once it is empty. Delete results are not checked.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Only an actual change updates the span and rebinds the items, so repeated layout callbacks
     * from pageLayoutListener do no work while the width stays the same.
     */
    private void setNumColumns(int numColumns) {
        if (this.numColumns != numColumns) {
            layoutManager.setSpanCount(numColumns);
            this.numColumns = numColumns;
            if (stickerPreviewAdapter != null) {
                stickerPreviewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creates a fresh task on each resume, since an AsyncTask can be executed only once;
        // returning from the add flow thus re-checks whether the pack is now added.
        whiteListCheckAsyncTask = new WhiteListCheckAsyncTask(this);
        whiteListCheckAsyncTask.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After cancel, onPostExecute is not delivered for that task, so a late result does not
        // change the buttons of a paused activity.
        if (whiteListCheckAsyncTask != null && !whiteListCheckAsyncTask.isCancelled()) {
            whiteListCheckAsyncTask.cancel(true);
        }
    }

    /**
     * Picks the bottom controls. Whitelisted: shows the already-added text and the how-to-use
     * link, and hides the add button. Otherwise, packs marked "yes" show the premium button with
     * the ad status, and all others show the add button.
     */
    private void updateAddUI(Boolean isWhitelisted) {
        addUiCount++;
        if (isWhitelisted) {
            //this sticker pack is whitelisted!, update the UI accordingly.
            addButton.setVisibility(View.GONE);
            alreadyAddedText.setVisibility(View.VISIBLE);
            howToUse.setVisibility(View.VISIBLE);
        } else {
            if (isPremimum.equals("yes")) {
                premimumBtn.setVisibility(View.VISIBLE);
                adStatus.setVisibility(View.VISIBLE);
                alreadyAddedText.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.VISIBLE);
                alreadyAddedText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the status to loading at once, then after 2000 ms starts loadRewardedAd and stops the
     * spinner. The spinner thus stops when the load begins, not when it finishes. This also runs
     * for packs that are not premium.
     */
    @Override
    public void onRefresh() {
        adStatus.setText("Ad is loading...");
        adStatus.setBackgroundColor(Color.parseColor("#FF9800"));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRewardedAd();
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * Parameters are the download URL and the pack name, which names the zip file. The result
     * string signals success through its "Downloaded at: " prefix, which onPostExecute checks
     * before unzipping.
     */
    class DownloadFile extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("TAGG_DOWNLOAD", "Downloading start");
            AlertDialog.Builder builder = new AlertDialog.Builder(StickerPackDetailsActivity.this);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialoglayout = inflater.inflate(R.layout.loading_layout, null);
            FrameLayout nativeLayout = dialoglayout.findViewById(R.id.native_ad);
            progNum = dialoglayout.findViewById(R.id.progTV);
            // Fills the dialog's native ad slot while the download runs.
            AdsHandling.getInstance().loadNative(StickerPackDetailsActivity.this, nativeLayout);
            builder.setView(dialoglayout);
            dialog = builder.create();
            // The dialog cannot be dismissed by the user. onUnZipComplete dismisses it after
            // extraction, onPostExecute after a failed download.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                // The first connection supplies only the content length for the percentage; the
                // bytes are read through a second stream opened by url.openStream().
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                File f = new File(EntryActivity.internalDir.getAbsolutePath());
                // Makes sure the download directory exists before the zip is created in it.
                if (f.exists()) {
                    f.delete();
                    f.mkdirs();
                } else {
                    f.mkdirs();
                }

                // Checks that the zip path built from the pack name stays inside the directory. A
                // name such as "a/../../b" resolves outside it, throws IOException and ends in the
                // failure message.
                File zipTarget = new File(f.getAbsolutePath() + "/" + f_url[1] + ".zip");
                checkInsideFolder(f, zipTarget);
                localFile = zipTarget;

                if (!localFile.exists()) {
                    localFile.createNewFile();
                }

                output = new FileOutputStream(localFile.getAbsolutePath());
                // Copies in 1 KB chunks. total is a long, so total * 100 does not overflow for
                // files above about 21 MB, as an int product would. Example: 512000 of 1024000
                // bytes gives 51200000 / 1024000 = 50, published as "50".
                byte[] data = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // onPostExecute tests this exact prefix, so changing one requires changing the
                // other.
                return ("Downloaded at: " + localFile);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the streams when an exception skipped the closes above.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached after any exception in the try block; by then the finally block has closed
            // the streams.
            return ("Something went wrong");
        }

        /**
         * Updating progress text
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            Log.d("TAGG_DOWNLOAD", progress[0]);
            // Shows the percentage, e.g. "50 %".
            progNum.setText(progress[0] + " %");
        }


        /**
         * Unzipping starts only after a successful download. After a failure the dialog is
         * dismissed, the message is shown and the no-connection image offers a retry.
         */
        @Override
        protected void onPostExecute(String message) {
            // Any result without the success prefix, including "Something went wrong", takes this
            // branch.
            if (!message.startsWith("Downloaded at: ")) {
                dialog.dismiss();
                no_connection.setVisibility(View.VISIBLE);
                Toast.makeText(StickerPackDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                return;
            }
            // unzip the downloaded pack
            decompressZip();

        }
    }


    /**
     * Extraction runs in its own task off the main thread; the download dialog stays open until
     * onUnZipComplete dismisses it.
     */
    private void decompressZip() {
        new UnzipAsync().execute();

    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * stops a sibling with a longer name from passing: with base /data/files, the target
     * /data/files2/x does not start with "/data/files/", so it throws.
     */
    private static void checkInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Path outside target folder: " + target.getPath());
        }
    }

    /**
     * Checks every entry name against the target folder before anything is written. A single entry
     * resolving outside the folder throws and stops extraction before ZipArchive.unzip runs. The
     * zip is closed in finally either way.
     */
    private static void checkZipEntries(String zipPath, File targetFolder) throws IOException {
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                checkInsideFolder(targetFolder, new File(targetFolder, entries.nextElement().getName()));
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Runs on the main thread after UnzipAsync, whether or not extraction succeeded. It dismisses
     * the dialog, deletes the zip and lists checkFile for the grid and the tray icon.
     */
    private void onUnZipComplete() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (localFile != null) {
                localFile.delete();
            }

            // listFiles returns null when the folder does not exist. The tray icon is only set for
            // a non-null array, and an empty array raises an index exception that is caught below.
            File[] listOfFiles = checkFile.listFiles();
            if (stickerPreviewAdapter == null) {
                stickerPreviewAdapter = new StickerPreviewAdapter(
                        getLayoutInflater(),
                        R.drawable.sticker_error,
                        getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size),
                        getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding),
                        listOfFiles);
                recyclerView.setAdapter(stickerPreviewAdapter);
            }

            if (listOfFiles != null)
                packTrayIcon.setImageDrawable(Drawable.createFromPath(listOfFiles[0].toString()));


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Extracts localFile into the app's files directory, the same directory that
     * EntryActivity.internalDir points to.
     */
    public class UnzipAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... args) {
            try {
                String zipFile = localFile.getAbsolutePath();
                String unzipFolder = getFilesDir().getAbsolutePath();
                File f = new File(unzipFolder);
                if (f.exists()) {
                    f.delete();
                    f.mkdirs();
                } else {
                    f.mkdirs();
                }
                // Runs before ZipArchive.unzip, so an entry escaping the folder aborts extraction
                // with nothing written.
                checkZipEntries(zipFile, f);
                ZipArchive.unzip(zipFile, unzipFolder, "");

            } catch (Exception e) {
                // Exceptions are only logged; onPostExecute still calls onUnZipComplete, which
                // then shows whatever the folder holds.
                e.printStackTrace();
            }
            return null;

        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            onUnZipComplete();
        }

    }

    /**
     * Static with a WeakReference, so a pending check does not keep a finished activity in memory.
     * If the activity is gone, the background step returns false and onPostExecute does nothing.
     */
    static class WhiteListCheckAsyncTask extends AsyncTask<StickerPack, Void, Boolean> {
        private final WeakReference<StickerPackDetailsActivity> stickerPackDetailsActivityWeakReference;

        WhiteListCheckAsyncTask(StickerPackDetailsActivity stickerPackDetailsActivity) {
            this.stickerPackDetailsActivityWeakReference = new WeakReference<>(stickerPackDetailsActivity);
        }

        @Override
        protected final Boolean doInBackground(StickerPack... stickerPacks) {
            StickerPackDetailsActivity stickerPackDetailsActivity = stickerPackDetailsActivityWeakReference.get();
            if (stickerPackDetailsActivity == null) {
                return false;
            }

            // Uses the static packIdentifier, not a StickerPack argument.
            return WhitelistCheck.isWhitelisted(stickerPackDetailsActivity, packIdentifier);
        }

        @Override
        protected void onPostExecute(Boolean isWhitelisted) {
            StickerPackDetailsActivity stickerPackDetailsActivity = stickerPackDetailsActivityWeakReference.get();
            if (stickerPackDetailsActivity != null) {
                // onPostExecute runs on the main thread, where updateAddUI may change view
                // visibility.
                stickerPackDetailsActivity.updateAddUI(isWhitelisted);

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
