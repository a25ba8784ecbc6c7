/*
 * Builds a URI carrying this app's provider authority and the pack identifier, queries WhatsApp's
 * whitelist provider with it and reads a result column.
 */
package com.torveren.emojisstickers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks WhatsApp's whitelist provider whether it already has a sticker pack.
 */
public class WhitelistCheck {
    private static final String WHITELIST_URI = "content://com.whatsapp.provider.sticker_whitelist_check/is_whitelisted";

    public static boolean isWhitelisted(Context context, String identifier) {
        Uri uri = Uri.parse(WHITELIST_URI).buildUpon()
                .appendQueryParameter("authority", AddStickerPackActivity.CONTENT_PROVIDER_AUTHORITY)
                .appendQueryParameter("identifier", identifier)
                .build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor (no such provider) or an empty one counts as not whitelisted; a row
            // without a result column makes getColumnIndexOrThrow throw IllegalArgumentException.
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }
}
