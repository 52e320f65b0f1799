/*
 * Runs one arithmetic puzzle. It loads a target number with its operands and operators through
 * NumberDAO and OperationDAO, puts the operands on randomly chosen number buttons, and lets the
 * player build an expression whose running value CurrentOperation computes. When the shown result
 * equals the target and every operand has been used, isSuccess saves progress in SharedPreferences
 * and opens an animated dialog. Points and attempts are shared fields: clears and exchanges lower
 * them, and pause or destroy saves them unless the puzzle was solved. reloadData calls showNumber
 * before laying out buttons, so countNumbers and both lists match the current operation.
 */
package com.midenix.numberschallenge.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.midenix.numberschallenge.NumbersChallengeApp;
import com.midenix.numberschallenge.R;
import com.midenix.numberschallenge.classes.AppRater;
import com.midenix.numberschallenge.classes.ChallengeTasks;
import com.midenix.numberschallenge.classes.CurrentOperation;
import com.midenix.numberschallenge.classes.RequirePermission;
import com.midenix.numberschallenge.classes.ScreenShot;
import com.midenix.numberschallenge.classes.Utils;
import com.midenix.numberschallenge.database.NumberDAO;
import com.midenix.numberschallenge.database.OperationDAO;
import com.midenix.numberschallenge.models.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OperationActivity extends AppCompatActivity {

    /**
     * Holds the progress keys read and written here: KeyNumber, Level, Points, CurrentPoints,
     * CurrentTentatives, currentLevelPoint, LevelsPoints, IsDataLoaded and IsFinished.
     */
    SharedPreferences preferences;
    TextView _Screen, _Result, _Number, _Tentative, _CurrentPoints, total_points, _Operation;
    /**
     * Expression text typed so far; _Init resets it to empty, and clear() does nothing while it is
     * empty.
     */
    String mDisplay = "";
    private int result;
    /**
     * countNumbers is the operand count of the current operation; countHidedNumbers counts
     * operands not yet pressed, going down by one per operand press and reaching 0 once all are
     * used; keyNumber selects the operation passed to OperationDAO.
     */
    int countNumbers, countHidedNumbers, keyNumber, level, maxNumbersOfLevel, currentPoints, currentTentative, points;
    CurrentOperation currentOperation;
    /**
     * Button slot (1 to 12) for each operand index: operand i is shown on the number button for
     * tabNum[i]; the size matches the twelve number buttons.
     */
    int[] tabNum;

    /**
     * Operands in database order; listOperators keeps the remaining rows (operators and
     * parentheses) in the same order.
     */
    private ArrayList<Integer> listNumbers;
    private ArrayList<String> listOperators;

    private View rootView;
    private Animation wrongButtonAnimation;
    private RequirePermission rqPermission;
    /**
     * isOnResume is false only until the first reloadData, after which reloadData rereads
     * KeyNumber from preferences; isSuccess is true after a solve, so pause and destroy don't
     * overwrite the -1 markers isSuccess stored.
     */
    boolean isOnResume, isSuccess; // resumed before --- game success

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation);
        NumbersChallengeApp.setContext(this);

        _Screen = findViewById(R.id.txt_display);
        _Result = findViewById(R.id.txt_result);
        _Number = findViewById(R.id.txt_number);
        _CurrentPoints = findViewById(R.id.txt_points);
        _Tentative = findViewById(R.id.txt_tentatives);
        _Operation = findViewById(R.id.txt_operation);
        listNumbers = new ArrayList<>();
        listOperators = new ArrayList<>();
        tabNum = new int[12];
        preferences = getSharedPreferences("NumberPreferences", MODE_PRIVATE);

        wrongButtonAnimation = AnimationUtils.loadAnimation(this,R.anim.wrong_button);

        // A level of 0 is raised to 1 so the level-scaled starting points and attempts are not
        // zero; readNumber later replaces level with the stored number's level.
        level = getIntent().getExtras().getInt("level");
        if (level == 0)
            level++;
        // play current force
        if (getIntent().getExtras().getInt("playCurrent") == 1) {
            // playCurrent == 1 resumes from the saved KeyNumber (default 1); otherwise the
            // caller's keyNumber extra is used.
            keyNumber = preferences.getInt("KeyNumber", 1);
            maxNumbersOfLevel = Utils.MaxNumbersOfLevel;
        } else
            keyNumber = getIntent().getIntExtra("keyNumber", 1); // Get key number

        isOnResume = false;
        currentOperation = new CurrentOperation();
        // showNumber fills countNumbers before getRandomNumbers picks that many slots; onResume
        // then repeats the full setup through reloadData.
        showNumber();
        getRandomNumbers();

        // Share btn
        ImageView share = findViewById(R.id.img_share);

        // The content view is what ScreenShot captures when sharing.
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        rqPermission = new RequirePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 the storage permission needs a runtime grant; without it a request
                // is made, and onRequestPermissionsResult shares once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(OperationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        ScreenShot.shareScreen(OperationActivity.this, rootView);
                    } else {
                        rqPermission.requestStoragePermission(OperationActivity.this);
                    }
                } else {
                    ScreenShot.shareScreen(OperationActivity.this, rootView);
                }
            }
        });

        // Rate btn
        ImageView rate = findViewById(R.id.img_rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                AppRater.showRateDialog(OperationActivity.this, editor);
            }
        });

        // Each change of the result text is compared with the target: a match with every operand
        // used completes the puzzle, and a match with operands left only shows a hint.
        _Result.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The text comes from updateResult through Utils.lessThanTen and is parsed back as
                // an integer for the comparison.
                int currentResult = Integer.parseInt(charSequence.toString());
                int dbResult = Integer.parseInt(_Number.getText().toString());
                if (currentResult == dbResult && countHidedNumbers == 0)
                    isSuccess();
                else if (currentResult == dbResult)
                    Toast.makeText(getApplicationContext(), R.string.msg_use_all_number, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //checking the request code of our request
        if (requestCode == rqPermission.STORAGE_PERMISSION_CODE) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Displaying a toast
                Toast.makeText(this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                ScreenShot.shareScreen(this, rootView);
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new CurrentOperation and a zero result discard any half-built expression each time the
        // screen resumes.
        currentOperation = new CurrentOperation();
        result = 0;
        reloadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // For an unsolved puzzle the remaining points and attempts are saved, and levelSettings
        // restores them on the next load.
        if (!isSuccess) {
            preferences.edit().putInt("CurrentPoints", currentPoints).apply();
            preferences.edit().putInt("CurrentTentatives", currentTentative).apply();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isSuccess) {
            preferences.edit().putInt("CurrentPoints", currentPoints).apply();
            preferences.edit().putInt("CurrentTentatives", currentTentative).apply();

        }
    }

    /**
     * Order matters: on later calls keyNumber comes from preferences (isSuccess advanced and saved
     * it), showNumber loads the operation and level, levelSettings shows operators and restores
     * points and attempts, slots are drawn, all number buttons are hidden and the operands shown,
     * then _Init resets the expression and countHidedNumbers.
     */
    private void reloadData() {
        if (isOnResume) {
            keyNumber = preferences.getInt("KeyNumber", 1);
        } else {
            isOnResume = true;
        }
        // Clears the solved flag so pausing during the new operation saves its progress again.
        isSuccess = false;
        points = preferences.getInt("Points", 0);
        showNumber();
        levelSettings(level);
        _Operation.setText(Utils.lessThanTen(keyNumber));
        getRandomNumbers();
        hideAllButtons();
        showNumbers();
        _Init();
    }

    /**
     * Success dialog
     */
    private void isSuccess() {
        // Reached from the result watcher on a solve and from the skip dialog when no points or
        // attempts are left; all progress is committed before the dialog appears.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IsDataLoaded", true).apply();

        // task update points
        new ChallengeTasks.PointsTask(keyNumber, currentPoints).execute(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        final View successDialogView = inflater.inflate(R.layout.dialog_success, null);
        final AlertDialog successDialog = new AlertDialog.Builder(this).create();

        Button btn_next = successDialogView.findViewById(R.id.btn_next);
        Button btn_stay = successDialogView.findViewById(R.id.btn_stay);
        TextView points_win = successDialogView.findViewById(R.id.points_win);
        total_points = successDialogView.findViewById(R.id.total_points);
        final TextView new_level = successDialogView.findViewById(R.id.new_level);
        TextView unlocked = successDialogView.findViewById(R.id.unlocked);

        points_win.setText(Utils.lessThanTen(currentPoints));
        // The saved overall total plus the points left on this operation.
        points += currentPoints;

        /*
            Last operation of the level finished
            Next level unlocked
         */
        final boolean isFinished;
        // Full points for this level, the same formula levelSettings uses for starting points; the
        // star thresholds are thirds of it.
        final int pointsOfOperation = level * Utils.POINTS_CHALLENGE;
        maxNumbersOfLevel = getIntent().getExtras().getInt("maxNumbersOfLevel");
        boolean isLevelFinished = false;
        // The last operation of a level has key level * MaxNumbersOfLevel, so keys run on across
        // levels; with MaxNumbersOfLevel = 10, level 2 ends at key 20.
        if (keyNumber == level * Utils.MaxNumbersOfLevel) {
            // Adds this operation's points to the running level total, and savePoints appends that
            // final total to the LevelsPoints list.
            int scoreLastOperation = sumPoints(currentPoints);
            savePoints(scoreLastOperation);
            new_level.setText(getString(R.string.perfect));
            new_level.setTextColor(getResources().getColor(R.color.colorOrangeBlueRedCenter));
            unlocked.setVisibility(View.VISIBLE);
            isLevelFinished = true;
            // On the last level IsFinished is stored and the button becomes "finish"; otherwise
            // level goes up and the running total for the new level restarts at 0.
            if (level == Utils.MaxLevels) {
                isFinished = true;
                unlocked.setText(R.string.finish_all_levels);
                btn_next.setText(R.string.finish);
                preferences.edit().putBoolean("IsFinished", isFinished).apply();
            } else {
                isFinished = false;
                btn_next.setText(R.string.next_level);
                level++;
                preferences.edit().putInt("currentLevelPoint", 0).apply();
            }
        } else {
            isFinished = false;
            sumPoints(currentPoints);
        }
        // Called after any level increment, so it receives the new level.
        Utils.storeNumber(this, level);
        isSuccess = true;
        // The advance and the save happen before the dialog shows, so "next" at any time loads
        // the following operation with the points just earned.
        keyNumber++;
        // backup data
        editor.putInt("KeyNumber", keyNumber);
        editor.putInt("Level", level);
        editor.putInt("Points", points);
        // The -1 markers make levelSettings start the next operation with full level-scaled points
        // and attempts.
        editor.putInt("CurrentPoints", -1);
        editor.putInt("CurrentTentatives", -1);
        editor.apply();
        successDialog.setView(successDialogView);
        successDialog.setCanceledOnTouchOutside(false);
        // Copied into a final local so the anonymous listener can read it.
        final boolean finalIsLevelFinished = isLevelFinished;
        successDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The total counts up while the done and star animations start after fixed delays
                // on their own threads.
                pointsAnimation(points);
                // Reveal
                new Thread(new Runnable() {
                    // Looked up when the Runnable is built on the UI thread; the view is touched
                    // again only inside runOnUiThread.
                    LottieAnimationView doneAnimation = successDialogView.findViewById(R.id.done);

                    @Override
                    public void run() {
                        try {
                            // 700 ms after showing, the done animation plays; the star thread
                            // below waits 1500 ms, so stars follow it.
                            Thread.sleep(700);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doneAnimation.setVisibility(View.VISIBLE);
                                doneAnimation.playAnimation();
                            }
                        });
                    }
                }).start();
                // Star 1, 2, 3
                new Thread(new Runnable() {
                    LottieAnimationView star1Animation = successDialogView.findViewById(R.id.star1);
                    LottieAnimationView star2Animation = successDialogView.findViewById(R.id.star2);
                    LottieAnimationView star3Animation = successDialogView.findViewById(R.id.star3);
                    LottieAnimationView confettiAnimation = successDialogView.findViewById(R.id.confetti);


                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(() -> {
                            star1Animation.setVisibility(View.VISIBLE);
                            star2Animation.setVisibility(View.VISIBLE);
                            star3Animation.setVisibility(View.VISIBLE);
                            // Integer thresholds: with pointsOfOperation = 30, more than 20 points
                            // gives three stars and confetti, 11 to 20 gives two, 1 to 10 gives
                            // one, and 0 gives none.
                            if (currentPoints > (pointsOfOperation * 2) / 3) {
                                star1Animation.playAnimation();
                                star2Animation.playAnimation();
                                star3Animation.playAnimation();
                                // After a level finish the "perfect" label set earlier is kept
                                // instead of the star label.
                                if (!finalIsLevelFinished) {
                                    new_level.setText(getString(R.string.excellent));
                                    new_level.setTextColor(getResources().getColor(R.color.colorOrangeBlueRedStart));
                                }
                                confettiAnimation.setVisibility(View.VISIBLE);
                                confettiAnimation.playAnimation();
                            } else if (currentPoints > pointsOfOperation / 3) {
                                star1Animation.playAnimation();
                                star2Animation.playAnimation();
                                if (!finalIsLevelFinished) {
                                    new_level.setText(getString(R.string.great));
                                    new_level.setTextColor(getResources().getColor(R.color.colorOrangeStart));
                                }
                            } else if (currentPoints > 0) {
                                star1Animation.playAnimation();
                                if (!finalIsLevelFinished) {
                                    new_level.setText(getString(R.string.good));
                                    new_level.setTextColor(getResources().getColor(R.color.colorBlueStart));
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        successDialog.show();
        // Back closes both the dialog and the activity; returning false lets the key event
        // continue.
        successDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    successDialog.dismiss();
                }
                return false;
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unless all levels are done, the saved KeyNumber is loaded into the same screen,
                // because isOnResume makes reloadData read it; at the end the activity in
                // NumbersChallengeApp's context, set to this activity in onCreate, is finished.
                if (!isFinished) {
                    successDialog.dismiss();
                    isOnResume = true;
                    reloadData();
                } else {
                    successDialog.dismiss();
                    ((Activity) NumbersChallengeApp.getContext()).finish();
                }
            }
        });

        btn_stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress was already saved in isSuccess, so leaving here loses nothing.
                successDialog.dismiss();
                ((Activity) NumbersChallengeApp.getContext()).finish();
            }
        });
    }

    /**
     * Counts the total up from 1 to points on a background thread and slows down over the last
     * fifths. With points = 100, steps take 10 ms below 40, 30 ms from 40, 50 ms from 60 and 100
     * ms from 80. A value of 0 or less is shown directly without counting.
     */
    private void pointsAnimation(int points) {
        if (points <= 0) {
            total_points.setText(Utils.lessThanTen(0));
            return;
        }
        // Cleared so the count-up starts from a blank field.
        total_points.setText("");
        new Thread(new Runnable() {
            int TIME_WAITING;
            int counter = 0;

            @Override
            public void run() {
                while (counter < points) {
                    // Integer fractions of points set the step delay for the current counter
                    // value.
                    if (counter >= (points * 4) / 5)
                        TIME_WAITING = 100;
                    else if (counter >= (points * 3) / 5)
                        TIME_WAITING = 50;
                    else if (counter >= (points * 2) / 5)
                        TIME_WAITING = 30;
                    else
                        TIME_WAITING = 10;

                    try {
                        Thread.sleep(TIME_WAITING);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Copied because counter changes before the posted Runnable runs on the UI
                    // thread.
                    final int shown = counter + 1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            total_points.setText(Utils.lessThanTen(shown));
                        }
                    });
                    counter++;
                }
            }
        }).start();
    }

    /**
     * Appends a finished level's total to a comma-separated list, with no comma before the first
     * entry: "" becomes "40", then "40,55".
     */
    private void savePoints(int points) {
        String allTotalPoints = preferences.getString("LevelsPoints", "");
        if (!allTotalPoints.isEmpty()) {
            allTotalPoints += "," + points;
        } else allTotalPoints += points;
        preferences.edit().putString("LevelsPoints", allTotalPoints).apply();
    }

    /**
     * Adds points to the stored running total for the current level, saves it and returns the new
     * total.
     */
    private int sumPoints(int currentPoints) {
        int currentLevelPoint = preferences.getInt("currentLevelPoint", 0);
        currentLevelPoint += currentPoints;
        preferences.edit().putInt("currentLevelPoint", currentLevelPoint).apply();
        return currentLevelPoint;
    }

    /**
     * read the list of numbers from DB
     */
    private void readListNumber(List<Operation> operationList) {
        // Rows that CurrentOperation.isNumber accepts become integer operands, and the rest go to
        // listOperators in order; both lists are emptied first, and a null list leaves
        // countNumbers as it was.
        String operation;
        listNumbers.clear();
        listOperators.clear();
        if (operationList == null)
            return;

        for (Operation operationRow : operationList) {
            operation = operationRow.getOperation();
            Log.d("OperationDB", "" + operation);
            if (currentOperation.isNumber(operation)) // 1 - 12
                listNumbers.add(Integer.parseInt(operation));
            else listOperators.add(operation); // operator - parenthesis
        }
        countNumbers = listNumbers.size();
    }

    /**
     * Show follow numbers
     */
    private void showNumber() {
        // Shows -1 when no stored Number exists.
        int number = readNumber(keyNumber);
        _Number.setText(Utils.lessThanTen(number));
    }

    private int readNumber(int keyNumber) {
        // The target value and level come from the last stored Number, and the operands and
        // operators come from the operation for keyNumber; level is replaced here.
        com.midenix.numberschallenge.models.Number number = NumberDAO.getInstance().getLastNumber(this);
        if (number != null) {
            List<Operation> operationList = OperationDAO.getInstance().getNextOperation(this, keyNumber);
            readListNumber(operationList);
            level = number.getLevel();
            return number.getNumber();

        }
        return -1;
    }

    /**
     * show new operations
     */
    private void updateScreen() {
        _Screen.setText(mDisplay);
    }

    /**
     * show result of operations
     */
    private void updateResult() {
        _Result.setText(Utils.lessThanTen(result));
    }

    public void onClickNumber(View v) {
        Button b = (Button) v; // convert View to clicked button
        String op = b.getText().toString(); // value of the clicked button

        // With no attempts left the press is not entered; changeTentative opens the exchange or
        // skip dialog instead.
        if (currentTentative <= 0) // no attempts left
        {
            changeTentative();
            return;
        }

        // Input CurrentOperation rejects shakes the button and shows a toast, without changing the
        // expression.
        if (currentOperation.isValid(op)) {
            if (currentOperation.isNumber(op)) // -> 1 to 12 ?
            {
                // The operand's button is hidden so each operand can be used only once.
                hideButton(b.getId()); // hide the used number
                countHidedNumbers--;
            } else {
                // Once all operands are used, only input for which isParenths returns 1 is still
                // accepted.
                if (countHidedNumbers == 0 && currentOperation.isParenths(op) != 1) // all numbers hided
                    return;
            }
            mDisplay += op;
            // calculateOperation returns the running value; updateResult writes it to _Result,
            // which fires the watcher that checks for a solve.
            result = currentOperation.calculateOperation(op);
            updateResult();
            updateScreen();

        } else {
            b.startAnimation(wrongButtonAnimation);
            Toast.makeText(this, R.string.msg_invalid_button, Toast.LENGTH_SHORT).show();
        }
    }

    // Clear btn
    public void onClickClear(View v) {
        clear();
    }

    private void clear() {
        // Clearing an empty expression costs no attempt.
        if (mDisplay.equals(""))
            return;
        _Init();
        // Each clear costs one attempt, then the operands reappear on the same buttons because
        // tabNum is unchanged.
        changeTentative();
        hideAllButtons();
        showNumbers();
    }

    private void _Init() {
        mDisplay = "";
        currentOperation._Init();
        result = 0;
        // All operands count as unused again.
        countHidedNumbers = countNumbers;
        updateScreen();
        updateResult();
    }

    /**
     * With attempts left one is spent; with none, a player with points may trade one point for
     * five attempts, and a player without points may skip, which runs isSuccess with 0 points;
     * neither dialog can be cancelled.
     */
    private void changeTentative() {
        if (currentTentative > 0) {
            currentTentative--;
            _Tentative.setText(Utils.lessThanTen(currentTentative));
            Toast.makeText(this, getString(R.string.attempts), Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (currentPoints > 0) {
                builder.setTitle(getString(R.string.title_tentatives));
                builder.setMessage(getString(R.string.msg_any_tentatives));
                builder.setPositiveButton(R.string.exchange, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        currentPoints--;
                        currentTentative += 5;
                        _CurrentPoints.setText(Utils.lessThanTen(currentPoints));
                        _Tentative.setText(Utils.lessThanTen(currentTentative));
                        dialogInterface.dismiss();
                    }
                });
                builder.setCancelable(false);
                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        // Colored in onShow because the dialog's buttons exist only once it is
                        // shown.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#6797ff"));
                    }
                });
                dialog.show();
            } else {
                builder.setTitle(getString(R.string.skip_msg));
                builder.setMessage(getString(R.string.msg_skip_challenge));
                builder.setPositiveButton(R.string.skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A skip counts as solved with the points left, which is 0 on this path.
                        isSuccess();
                        dialogInterface.dismiss();
                    }
                });
                builder.setCancelable(false);
                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#6797ff"));
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Draws countNumbers distinct values from 1 to 12, repeating a draw whenever the value already
     * appears anywhere in tabNum; it needs countNumbers to be at most 12.
     */
    private void getRandomNumbers() {
        boolean flag;
        Random rand = new Random();
        for (int i = 0; i < countNumbers; i++) {
            flag = false;
            int x = rand.nextInt(12) + 1;
            for (int y : tabNum) {
                if (y == x)
                    flag = true;
            }
            if (!flag)
                tabNum[i] = x;
            else
                i--;
        }
    }

    /**
     * Button positions are random, but each button's label is the operand value, so operand i
     * appears on the button for tabNum[i].
     */
    private void showNumbers() {
        for (int i = 0; i < countNumbers; i++) {
            showButton(getIdButton(tabNum[i]));
            setNameButton(getIdButton(tabNum[i]), String.valueOf(listNumbers.get(i)));

        }
    }

    private void setNameButton(int idButton, String value) {
        Button button = findViewById(idButton);
        button.setText(value);
    }

    private void hideButton(int btnId) {
        Button b = findViewById(btnId);
        b.setVisibility(View.INVISIBLE);
    }

    private void hideAllButtons() {
        for (int i = 1; i <= 12; i++) {
            hideButton(getIdButton(i));
        }
    }

    private void showButton(int btnId) {
        Button b = findViewById(btnId);
        b.setVisibility(View.VISIBLE);
    }

    /**
     * Hides all six operator and parenthesis buttons, then shows only those in listOperators;
     * points and attempts come from preferences, or from level-scaled defaults when the stored
     * value is -1.
     */
    private void levelSettings(int difficultyLevel) {
        hideButton(R.id.btn_operator_1);
        hideButton(R.id.btn_operator_2);
        hideButton(R.id.btn_operator_3);
        hideButton(R.id.btn_operator_4);
        hideButton(R.id.btn_parenthesis_1);
        hideButton(R.id.btn_parenthesis_2);
        for (int i = 0; i < listOperators.size(); i++)
            showButton(Utils.IdOperator(listOperators.get(i)));

        currentPoints = preferences.getInt("CurrentPoints", -1);
        if (currentPoints == -1)
            currentPoints = difficultyLevel * Utils.POINTS_CHALLENGE;
        _CurrentPoints.setText(Utils.lessThanTen(currentPoints));

        currentTentative = preferences.getInt("CurrentTentatives", -1);
        if (currentTentative == -1)
            currentTentative = difficultyLevel * Utils.ATTEMPTS_CHALLENGE;
        _Tentative.setText(Utils.lessThanTen(currentTentative));
    }

    /**
     * Maps slot values 1 to 12 to the number button ids; any other value gives -1.
     */
    private int getIdButton(int i) {
        switch (i) {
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
