/*
 * Stand-in for WhatsApp, a host app not rebuilt here: its sticker whitelist provider answers
 * is_whitelisted from the packs that enableStickerPack was handed.
 */
package com.whatsapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps packs passed to enableStickerPack in a static set held only in memory, and answers an
 * is_whitelisted query with 1 when its authority and identifier match a kept pack, else 0.
 */
public class StandInWhatsApp extends ContentProvider {
    public static final String AUTHORITY = "com.whatsapp.provider.sticker_whitelist_check";
    private static final Set<String> ADDED_PACKS = new HashSet<>();

    /** Adds the pack that the intent names, as WhatsApp does once the user confirms. */
    public static void enableStickerPack(Intent intent) {
        if ("com.whatsapp.intent.action.ENABLE_STICKER_PACK".equals(intent.getAction())) {
            ADDED_PACKS.add(intent.getStringExtra("sticker_pack_authority") + "/" + intent.getStringExtra("sticker_pack_id"));
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"/is_whitelisted".equals(uri.getPath())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
        String pack = uri.getQueryParameter("authority") + "/" + uri.getQueryParameter("identifier");
        cursor.addRow(new Object[]{ADDED_PACKS.contains(pack) ? 1 : 0});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
