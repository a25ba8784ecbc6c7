package com.torveren.emojisstickers;

import java.io.File;

/**
 * Holds the app's files folder, where sticker packs are downloaded and unzipped.
 */
public class EntryActivity {
    /**
     * A static field that starts as null and is shared by all callers until something assigns it.
     */
    public static File internalDir;
}
