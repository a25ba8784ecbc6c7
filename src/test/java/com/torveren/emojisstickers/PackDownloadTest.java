package com.torveren.emojisstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackDownloadTest {
    private final AppHost host = new AppHost();
    private final File filesDir = RuntimeEnvironment.getApplication().getFilesDir();

    private String packZip(String... files) throws Exception {
        String[] entries = new String[files.length];
        for (int i = 0; i < files.length; i++) entries[i] = "cats/" + files[i];
        return AppHost.zip(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cats.zip"), entries).toURI().toString();
    }

    private int stickerCount() {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) host.activity.findViewById(R.id.sticker_list)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    @Test
    public void downloadsUnzipsAndShowsAPackNotCached() throws Exception {
        host.start(AppHost.packIntent(packZip("1.png", "2.png", "3.png"), "Cats", "cats", "Ann", "no", "3"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        host.settle();
        assertEquals(3, stickerCount());
        assertNotNull(((ImageView) host.activity.findViewById(R.id.tray_image)).getDrawable());
        assertFalse(new File(filesDir, "Cats.zip").exists());
        assertFalse(dialog.isShowing());
    }

    private File cachedPack(String... files) throws Exception {
        File pack = new File(filesDir, "cats");
        pack.mkdirs();
        for (String file : files) assertTrue(new File(pack, file).createNewFile());
        return pack;
    }

    private int visibility(int id) {
        return host.activity.findViewById(id).getVisibility();
    }

    @Test
    public void showsACachedPackOfTheListedSizeWithoutDownload() throws Exception {
        cachedPack("1.png", "2.png");
        host.start(AppHost.packIntent("file:///nonexistent.zip", "Cats", "cats", "Ann", "no", "2"));
        host.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, stickerCount());
    }

    @Test
    public void downloadsAgainWhenTheCachedPackHasAnotherSize() throws Exception {
        File old = new File(cachedPack("old.png"), "old.png");
        host.start(AppHost.packIntent(packZip("1.png", "2.png", "3.png"), "Cats", "cats", "Ann", "no", "3"));
        host.settle();
        assertFalse(old.exists());
        assertEquals(3, stickerCount());
    }

    @Test
    public void offlineShowsNoConnectionAndTappingItOnceOnlineDownloads() throws Exception {
        AppHost.setOnline(false);
        host.start(AppHost.packIntent(packZip("1.png", "2.png"), "Cats", "cats", "Ann", "no", "2"));
        host.settle();
        assertEquals(View.VISIBLE, visibility(R.id.no_connection));
        assertEquals(View.GONE, visibility(R.id.bottomLayout));

        AppHost.setOnline(true);
        host.activity.findViewById(R.id.no_connection).performClick();
        host.settle();
        assertEquals(View.GONE, visibility(R.id.no_connection));
        assertEquals(View.VISIBLE, visibility(R.id.bottomLayout));
        assertEquals(2, stickerCount());
    }

    @Test
    public void offlineShowsTheCachedPack() throws Exception {
        cachedPack("1.png", "2.png");
        AppHost.setOnline(false);
        host.start(AppHost.packIntent("file:///nonexistent.zip", "Cats", "cats", "Ann", "no", "5"));
        host.settle();
        assertEquals(View.GONE, visibility(R.id.no_connection));
        assertEquals(2, stickerCount());
    }

    @Test
    public void aZipWithAnEntryOutsideTheFilesFolderWritesNothing() throws Exception {
        String link = AppHost.zip(new File(RuntimeEnvironment.getApplication().getCacheDir(), "evil.zip"), "cats/1.png", "../x.png").toURI().toString();
        host.start(AppHost.packIntent(link, "Cats", "cats", "Ann", "no", "1"));
        host.settle();
        assertFalse(new File(filesDir, "cats").exists());
        assertFalse(new File(filesDir.getParentFile(), "x.png").exists());
        assertEquals(0, stickerCount());
    }

    @Test
    public void aPackNameLeavingTheFilesFolderDownloadsNothing() throws Exception {
        host.start(AppHost.packIntent(packZip("1.png"), "../outside", "cats", "Ann", "no", "1"));
        host.settle();
        assertFalse(new File(filesDir.getParentFile(), "outside.zip").exists());
        assertFalse(new File(filesDir, "cats").exists());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void gridHasAColumnPerCellWidthAndSquareCellsShowingTheStickerOrTheErrorImage() throws Exception {
        File pack = cachedPack("broken.png");
        Files.copy(Paths.get("src/main/res/drawable/sticker_error.png"), new File(pack, "good.png").toPath());
        host.start(AppHost.packIntent("file:///nonexistent.zip", "Cats", "cats", "Ann", "no", "2"));
        host.settle();
        RecyclerView list = host.activity.findViewById(R.id.sticker_list);
        int cellSize = host.activity.getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
        assertTrue(list.getWidth() >= 2 * cellSize);
        assertEquals(list.getWidth() / cellSize, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        assertEquals(2, list.getChildCount());
        int errorCells = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView cell = (ImageView) list.getChildAt(i);
            assertEquals(cellSize, cell.getWidth());
            assertEquals(cellSize, cell.getHeight());
            if (shadowOf(cell.getDrawable()).getCreatedFromResId() == R.drawable.sticker_error) errorCells++;
        }
        assertEquals(1, errorCells);
    }
}
