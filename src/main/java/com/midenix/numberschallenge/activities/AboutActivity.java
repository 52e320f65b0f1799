package com.midenix.numberschallenge.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.midenix.numberschallenge.R;

/**
 * The about screen: the app's name and a short text on the game.
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * No state or listeners here; the layout alone makes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
