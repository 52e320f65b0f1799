/*
 * Opens the training operation screen for the level whose button is tapped; the button at index i
 * gives level i + 1.
 */
package com.midenix.numberschallenge.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.midenix.numberschallenge.R;

/**
 * The training screen: one button per training level, 1 to 3.
 */
public class MenuTrainingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_training);

        int[] buttons = {R.id.btn_training_1, R.id.btn_training_2, R.id.btn_training_3};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh final copy on each pass, because the listener cannot capture the changing
            // loop counter and each listener must keep its own level, e.g. index 2 gives level 3.
            final int trainingLevel = i + 1;
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MenuTrainingActivity.this, OperationActivityTraining.class);
                    // Passed under a literal key, not a Utils constant.
                    intent.putExtra("training_level", trainingLevel);
                    startActivity(intent);
                }
            });
        }
    }
}
