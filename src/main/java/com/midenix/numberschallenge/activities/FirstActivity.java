/*
 * Shows the stored challenge levels in a list and offers a play button for the saved current
 * level. The level list is rebuilt from NumberDAO on every resume. The play button reads the saved
 * level from shared preferences only when tapped, and passes it to OperationActivity together with
 * a play-current flag of 1.
 */
package com.midenix.numberschallenge.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.midenix.numberschallenge.R;
import com.midenix.numberschallenge.adapters.LevelAdapter;
import com.midenix.numberschallenge.classes.AppRater;
import com.midenix.numberschallenge.classes.Utils;
import com.midenix.numberschallenge.database.NumberDAO;

/**
 * The challenge screen: the stored levels, each opening its operations, and a play button that
 * opens the current operation straight away.
 */
public class FirstActivity extends AppCompatActivity {

    private RecyclerView rvLevels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        AppRater.appLaunched(this);

        // No adapter is set here; onResume, which always follows onCreate, attaches one.
        rvLevels = findViewById(R.id.recycler_levels);
        rvLevels.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstActivity.this, OperationActivity.class);
                // Read at tap time, so a level saved since onCreate is the one used; with no saved
                // level, play starts at level 1.
                intent.putExtra(Utils.EXTRA_LEVEL, getSharedPreferences(Utils.PREFERENCES, MODE_PRIVATE).getInt(Utils.LEVEL, 1));
                intent.putExtra(Utils.EXTRA_PLAY_CURRENT, 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, so a level unlocked meanwhile shows up
        rvLevels.setAdapter(new LevelAdapter(this, NumberDAO.getInstance().getLevels(this)));
    }
}
