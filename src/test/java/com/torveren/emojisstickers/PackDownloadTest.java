/*
 * Checks how the details screen gets a pack's stickers. When the files folder holds no subfolder
 * of the listed size, it downloads the zip, unzips it and shows it; a folder of the listed size is
 * reused without a download, and a stale one is replaced. Failures give a toast and a retry image,
 * and offline a cached folder with files is still shown. Zip entries and pack names must not write
 * outside the files folder. The grid has width / cellSize columns and shows the error image for
 * files that do not decode.
 */
package com.torveren.emojisstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Native graphics mode has Robolectric decode real image bytes, which the grid test needs to get
 * one decoded cell and one failed cell.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackDownloadTest {
    /**
     * A file URI naming nothing, used where a download must not happen or must fail.
     */
    private static final String MISSING_ZIP = "file:///nonexistent.zip";
    private final StartApp host = new StartApp();
    /**
     * The screen keeps each pack in a subfolder of this folder named after its identifier, here
     * cats.
     */
    private final File filesDir = RuntimeEnvironment.getApplication().getFilesDir();

    private void start(String packLink, String packName, String packListSize) {
        // Every pack here has identifier cats and is not premium, so only the link, the name and
        // the listed size vary.
        host.start(StartApp.packIntent(packLink, packName, "cats", "Ann", "no", packListSize));
    }

    /**
     * Creates filesDir/cats holding the given empty files, as left by an earlier unzip; with no
     * names it leaves an empty folder, and each name must be new or createNewFile fails the
     * assert.
     */
    private File cachedPack(String... files) throws Exception {
        File pack = new File(filesDir, "cats");
        pack.mkdirs();
        for (String file : files) {
            assertTrue(new File(pack, file).createNewFile());
        }
        return pack;
    }

    @Test
    public void downloadsUnzipsAndShowsAPackNotCached() throws Exception {
        start(StartApp.zip("cats.zip", "cats/1.png", "cats/2.png", "cats/3.png"), "Cats", "3");
        // The progress dialog is checked before settle, while the download task still waits on the
        // paused executor.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        host.settle();
        assertEquals(3, host.stickerCount());
        assertNotNull(((ImageView) host.activity.findViewById(R.id.tray_image)).getDrawable());
        // The downloaded zip, saved under the pack name plus .zip, must be deleted once it is
        // unzipped.
        assertFalse(new File(filesDir, "Cats.zip").exists());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFailedDownloadShowsItsErrorAndTheRetryImage() {
        start(MISSING_ZIP, "Cats", "1");
        host.settle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // After a failed download the no_connection view serves as the retry image.
        assertEquals(View.VISIBLE, host.visibility(R.id.no_connection));
    }

    @Test
    public void showsACachedPackOfTheListedSizeWithoutDownload() throws Exception {
        cachedPack("1.png", "2.png");
        start(MISSING_ZIP, "Cats", "2");
        host.settle();
        // No dialog of any kind was shown, so the cached folder was used without a download.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, host.stickerCount());
    }

    @Test
    public void downloadsAgainWhenTheCachedPackHasAnotherSize() throws Exception {
        // One cached file against a listed size of 3 counts as stale, so the old file must be gone
        // after the fresh unzip.
        File old = new File(cachedPack("old.png"), "old.png");
        start(StartApp.zip("cats.zip", "cats/1.png", "cats/2.png", "cats/3.png"), "Cats", "3");
        host.settle();
        assertFalse(old.exists());
        assertEquals(3, host.stickerCount());
    }

    @Test
    public void offlineShowsTheCachedPackOrNoConnectionUntilTappedOnline() throws Exception {
        // An empty cached folder, a listed size of 5 and no network give no_connection, and
        // tapping it while still offline changes nothing; tap settles first, so no settle is
        // needed before it.
        cachedPack();
        StartApp.setOnline(false);
        start(MISSING_ZIP, "Cats", "5");
        host.tap("no_connection");
        assertEquals(View.VISIBLE, host.visibility(R.id.no_connection));

        // With two files cached the pack is shown offline, even though 5 are listed.
        cachedPack("1.png", "2.png");
        start(MISSING_ZIP, "Cats", "5");
        host.settle();
        assertEquals(View.GONE, host.visibility(R.id.no_connection));
        assertEquals(2, host.stickerCount());

        // A dogs pack has no cached folder, so offline the sticker area stays hidden; once the
        // network returns, tapping no_connection downloads the pack and shows its one sticker.
        host.start(StartApp.packIntent(StartApp.zip("dogs.zip", "dogs/1.png"), "Dogs", "dogs", "Ann", "no", "1"));
        host.settle();
        assertEquals(View.VISIBLE, host.visibility(R.id.no_connection));
        assertEquals(View.GONE, host.visibility(R.id.bottomLayout));
        StartApp.setOnline(true);
        host.tap("no_connection");
        assertEquals(View.GONE, host.visibility(R.id.no_connection));
        assertEquals(View.VISIBLE, host.visibility(R.id.bottomLayout));
        assertEquals(1, host.stickerCount());
    }

    @Test
    public void writesNothingOutsideTheFilesFolder() throws Exception {
        // The entry ../x.png would land beside the files folder, and the whole pack must be
        // refused, so not even cats/1.png is kept.
        start(StartApp.zip("evil.zip", "cats/1.png", "../x.png"), "Cats", "1");
        host.settle();
        assertFalse(new File(filesDir, "cats").exists());
        assertFalse(new File(filesDir.getParentFile(), "x.png").exists());

        // A pack name of ../outside would put the saved zip outside the files folder, so nothing
        // may be written and the grid stays empty.
        start(StartApp.zip("cats.zip", "cats/1.png"), "../outside", "1");
        host.settle();
        assertFalse(new File(filesDir.getParentFile(), "outside.zip").exists());
        assertFalse(new File(filesDir, "cats").exists());
        assertEquals(0, host.stickerCount());
    }

    @Test
    public void gridHasAColumnPerCellWidthAndShowsEachStickerOrTheErrorImage() throws Exception {
        // One empty file that cannot be decoded and one real PNG copied from the app's error
        // drawable.
        File pack = cachedPack("broken.png");
        Files.copy(Paths.get("src/main/res/drawable/sticker_error.png"), new File(pack, "good.png").toPath());
        start(MISSING_ZIP, "Cats", "2");
        host.settle();
        RecyclerView list = host.activity.findViewById(R.id.sticker_list);
        // The span count is the list width divided by cellSize, rounded down: e.g. 1080 px across
        // with 200 px cells gives 5 columns. A width of at least two cells lets both stickers sit
        // in one row.
        int cellSize = host.activity.getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
        assertTrue(list.getWidth() >= 2 * cellSize);
        assertEquals(list.getWidth() / cellSize, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        assertEquals(2, list.getChildCount());
        int errorCells = 0;
        for (int i = 0; i < 2; i++) {
            ImageView cell = (ImageView) list.getChildAt(i);
            assertEquals(cellSize, cell.getHeight());
            // good.png is a copy of sticker_error.png decoded from its path, not the resource, so
            // only the broken file's cell counts as made from sticker_error.
            if (shadowOf(cell.getDrawable()).getCreatedFromResId() == R.drawable.sticker_error) {
                errorCells++;
            }
        }
        assertEquals(1, errorCells);
    }
}
