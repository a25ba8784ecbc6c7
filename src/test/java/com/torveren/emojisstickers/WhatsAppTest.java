package com.torveren.emojisstickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.whatsapp.StandInWhatsApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppTest {
    private final StartApp host = new StartApp();

    /**
     * Only the identifier varies; the link names no file, since only the buttons are exercised.
     */
    private void start(String packIdentifier) {
        host.start(StartApp.packIntent("file:///nonexistent.zip", "Cats", packIdentifier, "Ann", "no", "1"));
        host.settle();
    }

    @Test
    public void addSendsThePackToWhatsAppOrSaysItIsNotInstalled() {
        start("cats");
        Intent sent = host.tap("bottomL");
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", sent.getAction());
        assertEquals("cats", sent.getStringExtra(StickerPackDetailsActivity.EXTRA_STICKER_PACK_ID));
        assertEquals(AddStickerPackActivity.CONTENT_PROVIDER_AUTHORITY, sent.getStringExtra(StickerPackDetailsActivity.EXTRA_STICKER_PACK_AUTHORITY));
        assertEquals("Cats", sent.getStringExtra(StickerPackDetailsActivity.EXTRA_STICKER_PACK_NAME));
        // No WhatsApp provider: the pack is not taken as added.
        assertEquals(View.VISIBLE, host.visibility(R.id.bottomL));

        // checkActivities makes startActivity throw ActivityNotFoundException for any intent no
        // activity resolves, so the add call reaches its catch and shows the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // tap returns null because no activity was started.
        assertNull(host.tap("bottomL"));
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packWhatsAppHasShowsAlreadyAddedAndHowToUse() {
        Robolectric.setupContentProvider(StandInWhatsApp.class, StandInWhatsApp.AUTHORITY);
        start("dogs");
        assertEquals(View.GONE, host.visibility(R.id.already_added_text));

        host.tap("bottomL");
        assertEquals(View.VISIBLE, host.visibility(R.id.already_added_text));
        assertEquals(View.VISIBLE, host.visibility(R.id.howtoUse_text));
        assertEquals(View.GONE, host.visibility(R.id.bottomL));
    }

    @Test
    public void howToUseLinkOpensHowToUse() {
        start("cats");
        Intent sent = host.tap("howtoUse_text");
        // tap already built HowToUse once from this intent to print its text; here it is built
        // again to check that text.
        assertEquals(HowToUse.class.getName(), sent.getComponent().getClassName());
        HowToUse howToUse = Robolectric.buildActivity(HowToUse.class, sent).setup().get();
        assertEquals(howToUse.getString(R.string.how_to_use), ((TextView) howToUse.findViewById(R.id.how_to_use_text)).getText().toString());
    }
}
