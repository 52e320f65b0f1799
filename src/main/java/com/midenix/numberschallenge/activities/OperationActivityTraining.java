/*
 * Runs a training puzzle in which the player taps number, operator and parenthesis buttons to
 * build an expression that reaches a target total from a Training level. onCreate reads the
 * level's tokens through showNumber and readNumber, then picks random button slots for the
 * numbers. onResume calls reloadData, which rebuilds the Training, lays out the buttons and resets
 * the attempt through _Init. Each number tap hides its button and lowers countHidedNumbers. The
 * watcher on the result text opens the success dialog only when the value equals the target and no
 * numbers are left.
 */
package com.midenix.numberschallenge.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.constraint.Guideline;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.midenix.numberschallenge.NumbersChallengeApp;
import com.midenix.numberschallenge.R;
import com.midenix.numberschallenge.classes.AppRater;
import com.midenix.numberschallenge.classes.RequirePermission;
import com.midenix.numberschallenge.classes.ScreenShot;
import com.midenix.numberschallenge.classes.Training;
import com.midenix.numberschallenge.classes.Utils;

import java.security.SecureRandom;
import java.util.ArrayList;

public class OperationActivityTraining extends AppCompatActivity {

    /**
     * Numbers from the level's tokens, in token order; entry i is shown on the button in slot
     * tabNum[i].
     */
    private ArrayList<Integer> listNumbers;
    private ArrayList<String> listOperators;

    int countNumbers;
    int[] tabNumbers;
    /**
     * Button slots from 1 to 12 chosen by getRandomNumbers; the zeros it starts with never match a
     * drawn slot.
     */
    int[] tabNum;

    TextView _Screen;
    TextView _Result;
    TextView _Number;
    TextView _Operation;
    AdView adView;

    /**
     * The expression typed so far; clear does nothing while it is empty.
     */
    String mDisplay = "";

    boolean isSuccess;
    /**
     * How many numbers are still unused: _Init sets it to listNumbers.size() and each number tap
     * lowers it by one, so success needs it at zero.
     */
    int countHidedNumbers;
    SharedPreferences preferences;
    private View rootView;
    private RequirePermission rqPermission;
    private Training training;
    private int level;
    private Animation wrongButtonAnimation;
    /**
     * False on the first onResume because onCreate has already read the tokens; set true by the
     * next button so reloadData reads new tokens and slots.
     */
    boolean isOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_training);
        NumbersChallengeApp.setContext(this);
        _Screen = findViewById(R.id.txt_display);
        _Result = findViewById(R.id.txt_result);
        _Number = findViewById(R.id.txt_number);
        _Operation = findViewById(R.id.txt_operation);
        adView = findViewById(R.id.adView);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");

        listNumbers = new ArrayList<>();
        listOperators = new ArrayList<>();
        tabNumbers = new int[20];
        tabNum = new int[12];

        preferences = getSharedPreferences("NumberPreferences", MODE_PRIVATE);

        // The launching intent must carry a "training_level" extra, or getExtras() or the lookup
        // has nothing to read.
        level = getIntent().getExtras().getInt("training_level");
        training = new Training(level);
        wrongButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.wrong_button);
        isOnResume = false;

        // Hide the ads if the user is offline.
        if (Utils.isNetworkAvailable(this)) adView.setVisibility(View.VISIBLE);
        else {
            adView.setVisibility(View.GONE);
            Guideline guideline3 = findViewById(R.id.guideline3);
            Guideline guideline2 = findViewById(R.id.guideline2);
            Guideline guideline = findViewById(R.id.guideline);
            // With the ad view gone, the three layout guidelines are moved to fixed percentages in
            // place of the layout's own values.
            Utils.changeGuidelinePercent(guideline3, 0.09f);
            Utils.changeGuidelinePercent(guideline2, 0.4f);
            Utils.changeGuidelinePercent(guideline, 0.65F);
        }

        // showNumber has to come first because getRandomNumbers sizes its loop from listNumbers,
        // which readNumber fills.
        showNumber();
        getRandomNumbers();

        // Get the root view for screen capture
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        rqPermission = new RequirePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ImageView shareIcon = findViewById(R.id.img_share);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23, storage permission is granted at run time; if it is missing, the
                // request's answer arrives in onRequestPermissionsResult, which then shares the
                // screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(OperationActivityTraining.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        ScreenShot.shareScreen(OperationActivityTraining.this, rootView);
                    }

                    else rqPermission.requestStoragePermission(OperationActivityTraining.this);
                } else {
                    ScreenShot.shareScreen(OperationActivityTraining.this, rootView);
                }
            }
        });

        final ImageView rateIcon = findViewById(R.id.img_rate);
        rateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                AppRater.showRateDialog(OperationActivityTraining.this, editor);
            }
        });

        _Result.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This fires on every change to the result text; a match with numbers still unused
                // only shows a reminder toast instead of the dialog.
                if (Integer.parseInt(editable.toString()) == Integer.parseInt(_Number.getText().toString()) && countHidedNumbers == 0) {
                    isSuccess();
                } else if (Integer.parseInt(editable.toString()) == Integer.parseInt(_Number.getText().toString()))
                    Toast.makeText(getApplicationContext(), R.string.msg_use_all_number, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == rqPermission.STORAGE_PERMISSION_CODE) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                ScreenShot.shareScreen(this, rootView);
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bundle extras = new Bundle();
        // Each resume builds a fresh ad request that caps ad content at PG and tags it for
        // child-directed treatment.
        extras.putString("max_ad_content_rating", "PG");

        AdRequest adRequest = new AdRequest.Builder()
              .addNetworkExtrasBundle(AdMobAdapter.class, extras)
              .tagForChildDirectedTreatment(true)
              .build();
        adView.loadAd(adRequest);
        // reloadData runs on every resume, so leaving and returning resets the current attempt.
        reloadData();
    }

    /**
     * Order matters: levelSettings reads listOperators from readNumber, hideAllButtons must run
     * before showNumbers so only the current slots stay visible, and _Init comes last to reset the
     * count and the Training.
     */
    private void reloadData() {
        training = new Training(level);
        if(isOnResume) {
            showNumber();
            getRandomNumbers();
        }
        levelSettings();
        hideAllButtons();
        showNumbers();
        _Init();
    }

    private void isSuccess() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_success_training, null);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        Button btn_next = view.findViewById(R.id.btn_next);
        Button btn_stay = view.findViewById(R.id.btn_stay);

        // The dialog cannot be dismissed by touching outside it, so the player must choose next,
        // stay or the back key.
        isSuccess = true;
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                }
                // Returning false lets the dialog handle the back key itself after the activity is
                // finished.
                return false;
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With the flag set, reloadData reads a new token list and new slots instead of
                // reusing the current ones.
                isOnResume = true;
                reloadData();
            }
        });

        btn_stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((Activity) NumbersChallengeApp.getContext()).finish();
            }
        });
    }

    private void showNumber() {
        // If readNumber finds no numbers, a toast is shown and the previous target text is left
        // unchanged.
        int total = readNumber();
        if(!listNumbers.isEmpty())
            _Number.setText(Utils.lessThanTen(total));
        else
            Toast.makeText(this, R.string.no_next_number, Toast.LENGTH_SHORT).show();
    }

    /**
     * Splits the level tokens into numbers and operators, clearing both lists first so a reload
     * does not add to old values. It returns the target total; showNumber treats an empty
     * listNumbers as no next number.
     */
    private int readNumber() {
        ArrayList<String> listTokens = training.trainingLevels();

        listNumbers.clear();
        listOperators.clear();

        for (String c : listTokens){
            if(training.isNumber(c)) listNumbers.add(Integer.parseInt(c));
            else listOperators.add(c);
        }
        return training.getTotalResult();
    }

    private void updateScreen() { _Screen.setText(mDisplay); }

    private void updateResult(String p) {
        // The Training turns the tapped token into a running value, and setting the text triggers
        // the result watcher.
        int result = training.calculateOperation(p);
        _Result.setText(Utils.lessThanTen(result));
    }

    public void onClickNumber (View v) {
        Button button = (Button) v;
        String number = button.getText().toString();

        // Taps that Training rejects get a shake animation and a toast and change nothing.
        if (!training.isValid(number)) {
            button.startAnimation(wrongButtonAnimation);
            Toast.makeText(this, R.string.msg_invalid_button, Toast.LENGTH_SHORT).show();
            return;
        }
        if (training.isNumber(number)) {
            hideButton(button.getId());
            countHidedNumbers--;
        } else if(countHidedNumbers != 0 || training.isParenths(number) == 1) {
            mDisplay += number;
            updateResult(number);
            updateScreen();
            return;
        } else
            return;

        mDisplay += number;
        updateResult(number);
        updateScreen();
    }

    public void onClickClear (View v) { clear();
    }

    private void clear() {
        // Resetting restores the same slots, because tabNum is not redrawn here.
        if(mDisplay.equals("")) return;
        _Init();
        hideAllButtons();
        showNumbers();
    }

    private void _Init() {
        mDisplay = "";
        // For example, a level with 4 numbers needs 4 number taps before the count reaches zero.
        countHidedNumbers = listNumbers.size();
        updateScreen();
        updateResult("0");
        training._Init();
    }

    private void getRandomNumbers() {
        SecureRandom rand = new SecureRandom();
        // Rejection sampling: each draw from 1 to 12 is checked against tabNum, and a repeat
        // leaves i unchanged (i-- then i++), so that index is drawn again. The loop runs while i
        // <= listNumbers.size().
        for (int i = 0; i <= listNumbers.size();) {
            int n = rand.nextInt(12) + 1;
            boolean trouve = false;
            for (int num : tabNum) {
                if(num == n) {
                    trouve = true;
                    break;
                }
            }
            if(!trouve) tabNum[i] = n;
            else i--;
            i++;
        }
    }

    private void showNumbers() {
        // Shows a randomly placed button for each number and sets the number as its text.
        for (int i = 0; i < listNumbers.size(); i++) {
            showButton(getIdButton(tabNum[i]));
            setNameButton(getIdButton(tabNum[i]), String.valueOf(listNumbers.get(i)));
        }
    }

    private void setNameButton(int id, String name) {
        Button btn = findViewById(id);
        btn.setText(name);
    }

    private void hideButton(int id) {
        Button btn = findViewById(id);
        btn.setVisibility(View.INVISIBLE);
    }

    private void hideAllButtons() {
         // Hides all buttons
        for (int i=1 ; i <= 12; i++){
            hideButton(getIdButton(i));
        }
    }

    private void showButton(int id) {
        Button btn = findViewById(id);
        btn.setVisibility(View.VISIBLE);
    }

    private void levelSettings() {
        // All six operator and parenthesis buttons are hidden first, so only those used by the
        // current level end up visible.
        hideButton(R.id.btn_operator_1);
        hideButton(R.id.btn_operator_2);
        hideButton(R.id.btn_operator_3);
        hideButton(R.id.btn_operator_4);
        hideButton(R.id.btn_parenthesis_1);
        hideButton(R.id.btn_parenthesis_2);

        // Loops through all operators buttons and shows them if necessary.
        for (int i = 0; i < listOperators.size(); i++) {
            // An operator that appears twice just shows the same button twice.
            showButton(Utils.IdOperator(listOperators.get(i)));
        }
    }

    /**
     * Maps slot 1 to 12 onto the number button ids; any other value gives -1.
     */
    private int getIdButton(int p) {
        switch (p) {
            case 1:
                return R.id.btn_number_1;
            case 2:
                return R.id.btn_number_2;
            case 3:
                return R.id.btn_number_3;
            case 4:
                return R.id.btn_number_4;
            case 5:
                return R.id.btn_number_5;
            case 6:
                return R.id.btn_number_6;
            case 7:
                return R.id.btn_number_7;
            case 8:
                return R.id.btn_number_8;
            case 9:
                return R.id.btn_number_9;
            case 10:
                return R.id.btn_number_10;
            case 11:
                return R.id.btn_number_11;
            case 12:
                return R.id.btn_number_12;
            default:
                return -1;
        }
    }
}
