package com.torveren.emojisstickers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tells how to use a pack once it is added to WhatsApp.
 */
public class HowToUse extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only shows the layout; nothing is read from the starting intent.
        setContentView(R.layout.activity_how_to_use);
    }
}
