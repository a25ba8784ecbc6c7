package com.torveren.emojisstickers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that hand a sticker pack to WhatsApp.
 */
public abstract class AddStickerPackActivity extends AppCompatActivity {
    /** The authority of the app's sticker content provider, as WhatsApp is told it. */
    public static final String CONTENT_PROVIDER_AUTHORITY = "com.torveren.emojisstickers.stickercontentprovider";
    /**
     * Request code for WhatsApp's answer; startActivityForResult delivers a result only for a code
     * of 0 or more.
     */
    private static final int ADD_PACK = 200;

    /**
     * Hands WhatsApp the pack's identifier, the authority of the provider to read it from, and its
     * shown name.
     */
    protected void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra(StickerPackDetailsActivity.EXTRA_STICKER_PACK_ID, identifier);
        intent.putExtra(StickerPackDetailsActivity.EXTRA_STICKER_PACK_AUTHORITY, CONTENT_PROVIDER_AUTHORITY);
        intent.putExtra(StickerPackDetailsActivity.EXTRA_STICKER_PACK_NAME, stickerPackName);
        try {
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.whatsapp_not_installed, Toast.LENGTH_LONG).show();
        }
    }
}
