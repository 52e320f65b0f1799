/*
 * Serves as the home screen. It plays a loading animation for about a second, then hides it and
 * reveals four cards that slide in from alternating sides. Each card opens its screen with a
 * scale-up transition that grows from the tapped card. onStart animates the title and subtitle. On
 * a background thread it seeds the stored numbers once, guarded by the "IsDataLoaded" flag in the
 * "NumberPreferences" file.
 */
package com.midenix.numberschallenge.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.midenix.numberschallenge.R;
import com.midenix.numberschallenge.classes.Utils;

public class SplashActivity extends AppCompatActivity {

    private CardView play_button;
    private CardView training_button;
    private CardView multiplayer_button;
    private CardView about_button;
    private LottieAnimationView animationView;
    private TextView title;
    private TextView subTitle;

    SharedPreferences preferences;

    boolean isJustStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        title = findViewById(R.id.title);
        subTitle = findViewById(R.id.subTitle);
        animationView = findViewById(R.id.loading_view);
        play_button = findViewById(R.id.challengeCardView);
        training_button = findViewById(R.id.trainingCardView);
        multiplayer_button = findViewById(R.id.multiplayerCardView);
        about_button = findViewById(R.id.aboutCardView);
        preferences = getSharedPreferences("NumberPreferences", MODE_PRIVATE);
        isJustStarted = true;

        play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isJustStarted = false;
                startActivityAnimation(FirstActivity.class, v);
            }
        });

        training_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isJustStarted = false;
                startActivityAnimation(MenuTrainingActivity.class, v);
            }
        });

        multiplayer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isJustStarted = false;
                startActivityAnimation(LoginEmailActivity.class, v);
            }
        });

        about_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isJustStarted = false;
                startActivityAnimation(AboutActivity.class, v);
            }
        });

        animationView.playAnimation();

        // The delay sleeps on a worker thread so the UI thread stays free; view changes are posted
        // back with runOnUiThread because views may only be touched on the UI thread.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged, and the cards are still revealed, just
                    // sooner.
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        animationView.cancelAnimation();
                        animationView.setVisibility(View.INVISIBLE);

                        Animation animButton = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_button);
                        Animation animButtonLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_button_left);

                        // The cards become visible only here, after the delay; play and
                        // multiplayer share one animation, and training and about use the left
                        // one, which gives the alternating slide.
                        play_button.setVisibility(View.VISIBLE);
                        play_button.startAnimation(animButton);
                        training_button.setVisibility(View.VISIBLE);
                        training_button.startAnimation(animButtonLeft);
                        multiplayer_button.setVisibility(View.VISIBLE);
                        multiplayer_button.startAnimation(animButton);
                        about_button.setVisibility(View.VISIBLE);
                        about_button.startAnimation(animButtonLeft);
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Animation animTitle = AnimationUtils.loadAnimation(this, R.anim.splash_button);
        title.startAnimation(animTitle);

        Animation animSubTitle = AnimationUtils.loadAnimation(this, R.anim.splash_button_left);
        subTitle.startAnimation(animSubTitle);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // onStart runs on every return to this screen, but the flag limits storeNumber to
                // a single run. The flag is written only after storeNumber returns, so a store
                // that throws is tried again on the next start.
                final boolean isStored = preferences.getBoolean("IsDataLoaded", false);
                if (!isStored){
                    Utils.storeNumber(SplashActivity.this, 1);
                    // apply() writes the flag to disk asynchronously, without blocking this
                    // thread.
                    preferences.edit().putBoolean("IsDataLoaded", true).apply();
                }
            }
        });
        thread.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void startActivityAnimation(Class activityClass, View view){
        Intent intent = new Intent(this, activityClass);
        // The scale-up starts at the card's top-left corner (0, 0) with the card's full width and
        // height, so the new activity grows out of the tapped card.
        ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
        startActivity(intent, options.toBundle());
    }
}
