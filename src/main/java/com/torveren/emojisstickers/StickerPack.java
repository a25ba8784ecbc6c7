package com.torveren.emojisstickers;

/**
 * A sticker pack; only named as a type by the whitelist check task.
 */
public class StickerPack {
}
