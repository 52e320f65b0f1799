/*
 * Shows one level's operations in a vertical RecyclerView, with the level number above it and a
 * banner ad below. The level comes from the "level" intent extra, and NumberDAO loads that level's
 * Number list for OperationAdapter to bind. After the adapter is set, the list scrolls to the
 * stored current operation.
 */
package com.midenix.numberschallenge.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.midenix.numberschallenge.R;
import com.midenix.numberschallenge.adapters.OperationAdapter;
import com.midenix.numberschallenge.classes.Utils;
import com.midenix.numberschallenge.database.NumberDAO;

import java.util.List;

public class OperationListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        TextView level = findViewById(R.id.txt_level);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");

        // The launching intent must carry a "level" extra.
        int mLevel = getIntent().getExtras().getInt("level");
        level.setText(Utils.lessThanTen(mLevel));

        SharedPreferences preferences = getSharedPreferences("NumberPreferences", MODE_PRIVATE);
        // The stored "KeyNumber" is 1-based, counts across all levels and defaults to 1.
        // Subtracting one and the 30 operations of each earlier level gives the adapter position
        // to scroll to.
        int focusOperation = preferences.getInt("KeyNumber", 1);

        List<com.midenix.numberschallenge.models.Number> numberList = NumberDAO.getInstance().getNumberByLevel(this, mLevel);

        RecyclerView rvNumber = findViewById(R.id.recycler_number);
        rvNumber.setHasFixedSize(true);
        rvNumber.setLayoutManager(mLayoutManager);
        rvNumber.setItemAnimator(new DefaultItemAnimator());
        AdView adView = findViewById(R.id.adView);
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "PG");

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .tagForChildDirectedTreatment(true)
                .build();
        // The ad request caps ad content at PG and is tagged for child-directed treatment.
        adView.loadAd(adRequest);

        OperationAdapter numberAdapter = new OperationAdapter(this, numberList, mLevel);
        rvNumber.setAdapter(numberAdapter);

        // For example, with KeyNumber 65, level 3 and 30 per level, the position is 65 - 1 - 60 =
        // 4, the fifth row, placed 2 pixels below the top.
        mLayoutManager.scrollToPositionWithOffset(focusOperation-1 - Utils.MaxNumbersOfLevel * (mLevel-1), 2);
    }
}
