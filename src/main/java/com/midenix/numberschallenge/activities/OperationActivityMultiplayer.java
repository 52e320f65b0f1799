package com.midenix.numberschallenge.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import com.airbnb.lottie.LottieAnimationView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.midenix.numberschallenge.NumbersChallengeApp;
import com.midenix.numberschallenge.R;
import com.midenix.numberschallenge.classes.AppRater;
import com.midenix.numberschallenge.classes.CurrentOperation;
import com.midenix.numberschallenge.classes.RequirePermission;
import com.midenix.numberschallenge.classes.ScreenShot;
import com.midenix.numberschallenge.classes.Training;
import com.midenix.numberschallenge.classes.Utils;
import com.midenix.numberschallenge.database.TrainingData;
import com.midenix.numberschallenge.models.Challenge;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class OperationActivityMultiplayer extends AppCompatActivity {

    private boolean isMyInvitation; // If I sent invitation or not
    private boolean iReceiveRequest;
    private String playersNode;
    private String myUserId;
    private String hisUserId;
    private String hisUsername;
    private long myPoints;
    private long hisPoints;
    private Animation wrongButtonAnimation;
    private int level;
    private boolean isClosed;
    private TrainingData data;

    private ArrayList<Integer> numbersList; // Contain the numbers as Integers
    private ArrayList<String> operatorsList; // Contain the operators as Strings

    private RequirePermission rqPermission;
    private View rootView; // Root view of activity

    private LottieAnimationView loadingAnimation;

    int[] tabNum;
    private String operationStr; // The operation expression as a string
    TextView _Screen; // The text that shows user input
    TextView _Result; // Show instant result
    TextView _Operation;
    TextView _Number; // The number that user have to reach
    private int totalNumber; // The target number that user have to reach
    String mDisplay=""; // String contain user input
    int countHidedNumbers; // Counter of hide buttons
    boolean isOnResume;

    private CurrentOperation currentOperation; // define the attributes of current expression
    FirebaseUser currentUser;

    DatabaseReference myRef; // Reference to database
    private ChildEventListener operationListener;
    private ValueEventListener winnerListener;
    private ValueEventListener closedListener;
    FirebaseDatabase database; // Database instance
    private FirebaseAuth mAuth;
    private FirebaseAnalytics mFirebaseAnalytics;
    private DatabaseReference queryWinner;

    private String myEmail; // My email
    private String myUsername; // My username
    private ValueEventListener incomingRequestListener;

    SharedPreferences preferences; // Contain permanent data
    AdView adView; // Banner add

    boolean isSuccess; // The current value of _Number.txt = _Result.txt

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_multiplayer);

        loadingAnimation = findViewById(R.id.loading_view);

        //Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Firebase
        mAuth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        myRef = database.getReference();

        _Screen = findViewById(R.id.txt_display);
        _Result = findViewById(R.id.txt_result);
        _Number = findViewById(R.id.txt_number);
        _Operation = findViewById(R.id.txt_operation);

        //Instance of adView
        adView = findViewById(R.id.adView);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        currentOperation = new CurrentOperation();
        // Room for up to 12 button slots, one for each number button.
        tabNum = new int[12]; //Maximum 12 numbers

        preferences = getSharedPreferences("NumberPreferences", MODE_PRIVATE);

        numbersList = new ArrayList<>();
        operatorsList = new ArrayList<>();

        // Getting intent extras
        Intent intent = getIntent();
        isMyInvitation = intent.getBooleanExtra("myInvitation", false);
        playersNode = intent.getStringExtra("players");
        myUserId = intent.getStringExtra("myUserId");
        hisUsername = intent.getStringExtra("hisUsername");
        hisUserId = intent.getStringExtra("hisUserId");
        level = intent.getIntExtra("level", 1);

        // Resets the incoming play-again request for this player, so a request left from an
        // earlier round does not restart the activity.
        myRef.child("users").child(myUserId).child("requestFrom").setValue("no");
        wrongButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.wrong_button);
        isOnResume = false;
        isClosed = false;

        // With no network, the banner is hidden and the guidelines are moved so the layout fills
        // the space.
        if (Utils.isNetworkAvailable(this))
            adView.setVisibility(View.VISIBLE);
        else {
            adView.setVisibility(View.GONE);
            Guideline guideline3 = findViewById(R.id.guideline3);
            Guideline guideline2 = findViewById(R.id.guideline2);
            Guideline guideline = findViewById(R.id.guideline);

            Utils.changeGuidelinePercent(guideline3, 0.09f);
            Utils.changeGuidelinePercent(guideline2, 0.4f);
            Utils.changeGuidelinePercent(guideline, 0.65f);
        }

        ImageView img_share = findViewById(R.id.img_share);
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        rqPermission = new RequirePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permission checks apply only from API 23. Older versions share the
                // screenshot directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(OperationActivityMultiplayer.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        ScreenShot.shareScreen(OperationActivityMultiplayer.this, rootView);
                    else
                        rqPermission.requestStoragePermission(OperationActivityMultiplayer.this);
                } else
                    ScreenShot.shareScreen(OperationActivityMultiplayer.this, rootView);
            }
        });

        ImageView img_rate = findViewById(R.id.img_rate);
        img_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = preferences.edit();
                AppRater.showRateDialog(OperationActivityMultiplayer.this, editor);
            }
        });

        _Result.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The result will change automatically, so when it reaches the target number
                // with all numbers used, record this player as the winner
                int result = Integer.parseInt(s.toString());
                int number = Integer.parseInt(_Number.getText().toString());
                // A win counts only when the result equals the target and every number button has
                // been used (countHidedNumbers reaches 0). Reaching the target with numbers left
                // only shows a hint.
                if (result == number && countHidedNumbers == 0)
                        isSuccess();
                else if (result == number)
                    Toast.makeText(getApplicationContext(), R.string.msg_use_all_number, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == rqPermission.STORAGE_PERMISSION_CODE) {
            // An empty result array means the request was cancelled, which is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                ScreenShot.shareScreen(this, rootView);
            } else
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onBackPressed() {
        // When player clicks on phone's back button, it will warn him and after that the activity will close
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.title_exit_challenge))
                .setMessage(getString(R.string.msg_exit_challenge))
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // If winner node is still alive
                        if (winnerListener != null) queryWinner.removeEventListener(winnerListener);

                        // Set me as a loser, my opponent will win (no round yet while loading)
                        if (queryWinner != null) {
                            queryWinner.child("winner").setValue(hisUsername);
                            queryWinner.child("closed").setValue("yes");
                        }
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Checking if there is a user logged or not, and then set email to current username
        currentUser = mAuth.getCurrentUser();
        // Without a signed-in user, the game does not start and no points are loaded.
        if (currentUser != null) {
            myEmail = currentUser.getEmail();
            myUsername = InvitationActivity.beforeAt(myEmail);
            // The stored context is later used to build and finish the game-over dialog.
            NumbersChallengeApp.setContext(this);
            // Back from another screen, such as the share chooser, the round goes on as it was.
            if (isOnResume)
                return;
            isOnResume = true;
            startGame();
            getPoints();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are only attached once the first operation has arrived
        if (operationListener != null)
            myRef.child("Playing").child(playersNode).child("Operation")
                    .removeEventListener(operationListener);
        if (queryWinner != null && winnerListener != null)
            queryWinner.removeEventListener(winnerListener);
        if (queryWinner != null && closedListener != null)
            queryWinner.removeEventListener(closedListener);
        if (incomingRequestListener != null)
            myRef.child("users").child(myUserId).child("requestFrom")
                    .removeEventListener(incomingRequestListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "PG");

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .tagForChildDirectedTreatment(true)
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void reloadData() {
        showNumber();
        levelSettings();
        hideAllButtons();
        showNumbers();
        _Init();
    }

    private void strToList(String str) {
        // Extract operation string to a list of char (number or operation)
        StringTokenizer st = new StringTokenizer(str, " " );
        int size = st.countTokens();

        // The first number in string is the target number that user has to reach
        totalNumber = Integer.parseInt(st.nextToken());
        numbersList.clear();
        operatorsList.clear();

        // Starts at 1 because the first token has already been taken. Lists are cleared first, so
        // an incoming operation replaces the previous one.
        for (int i = 1; i < size; i++) {
            String item = st.nextToken();
            if (currentOperation.isNumber(item))
                numbersList.add(Integer.parseInt(item));
            else
                operatorsList.add(item);
        }
    }

    private void startGame() {

        // Reset the data before load data
        myRef.child("users").child(myUserId).child("requestFrom").setValue("no");

        // Choose the operation at random or by user choice by level
        if (isMyInvitation) {
            Training training = new Training(level);
            ArrayList<String> list = training.trainingLevels();

            // Current applying operation string
            StringBuilder operationStr = new StringBuilder();
            // Nothing is pushed when no training list comes back, and the loading screen stays up.
            if (list == null) return;

            // Adding the target number at random level and all the numbers to current string
            operationStr.append(training.getTotalResult());
            for (String item : list)
                operationStr.append(" ").append(item);

            // Sending the string (current operation) to opponent
            Challenge challenge = new Challenge(operationStr.toString(), level);
            // push() creates a new time-ordered key, so the receiver's limitToLast(1) picks up
            // this newest operation.
            myRef.child("Playing").child(playersNode).child("Operation").push().setValue(challenge);
        }

        updateUI(true);

        // Listening starts 3 seconds later, after a background thread's wait. This gives the pushed
        // operation time to reach the database before the last child is read.
        Thread thread_Delay = new Thread(new Runnable() {
            @Override
            public void run () {
                try {
                    Thread.sleep(3000);
                    // The method that listening for incoming data (operation), on the main thread
                    // and only while this screen is not destroyed
                    runOnUiThread(() -> {
                        if (!isDestroyed()) incomingOperation();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread_Delay.start();
    }

    private void updateUI(boolean loading) {
        if (loading) {
            hideOperators();
            hideAllButtons();
            adView.setVisibility(View.INVISIBLE);
            loadingAnimation.setVisibility(View.VISIBLE);
            loadingAnimation.playAnimation();
        } else {
            loadingAnimation.setVisibility(View.INVISIBLE);
            loadingAnimation.pauseAnimation();
            adView.setVisibility(View.VISIBLE);
        }
    }

    private void incomingOperation() {
        // Only the newest child under "Operation" is read, ordered by push key. The inviter pushes
        // the operation, and both players receive it here, so both load the same numbers, target
        // and level.
        operationListener = myRef.child("Playing").child(playersNode).child("Operation").orderByKey()
                .limitToLast(1).addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                        Challenge challenge = dataSnapshot.getValue(Challenge.class);
                        if (challenge != null) {
                            // Get the incoming level
                            operationStr = challenge.getChallenge();
                            level = challenge.getLevel();
                            // The snapshot's own reference becomes the shared node that holds
                            // "winner" and "closed" for this round. Every later winner or close
                            // write goes through it.
                            queryWinner = dataSnapshot.getRef();
                            // Cleared once an operation is loaded, so the play-again flow starts
                            // from "not my invitation" no matter who created this round.
                            isMyInvitation = false;

                            // Converting string to a list of char (number or operation)
                            strToList(operationStr);

                            // Each number needs its own distinct button slot (1 to 12)
                            if (numbersList.size() >= tabNum.length)
                                return;

                            // Creating random array of numbers
                            getRandomNumbers();

                            // Reload data
                            reloadData();
                            // Update UI to active mode
                            updateUI(false);

                            String innerWinner = challenge.getWinner();
                            // The winner listener is attached only for a round still marked "no".
                            // An operation whose winner is already set loads, but it never opens
                            // the game-over dialog.
                            if (innerWinner.equals("no"))
                                incomingWinner();
                        }
                    }

                    @Override
                    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }

    private void showNumber() {
        // Show the target number
        _Number.setText(Utils.lessThanTen(totalNumber));
    }

    /**
     * Update user input, when user clicking on number its become to string, and thats function update
     * this string each times
     */
    private void updateScreen() {
        _Screen.setText(mDisplay);
    }

    private void updateResult(String number) {
        // Update instant result, which show user the result of his own expression
        int instantResult = currentOperation.calculateOperation(number);
        _Result.setText(Utils.lessThanTen(instantResult));
    }

    /**
     * Click button event, add the button text to the display string and update
     * the instant result
     * @param view The button that user clicked on
     */
    public void onClickNumber(View view) {
        // Adding number, operator or parenthesis to the display string
        Button btn = (Button) view;
        String str = btn.getText().toString();

        // Checking if the button is valid or not
        if (!currentOperation.isValid(str)) {
            btn.startAnimation(wrongButtonAnimation);
            Toast.makeText(this, R.string.msg_invalid_button, Toast.LENGTH_SHORT).show();
            return;
        }

        // Number buttons are hidden once pressed, so each number can be used only once. The
        // counter tracks how many numbers are still unused.
        if (currentOperation.isNumber(str)) {
            // Hiding the button when selected and decrement the counter
            hideButton(btn.getId());
            countHidedNumbers--;
        } else {
            // Behaves of an operators or parenthesis
            if (countHidedNumbers != 0 || currentOperation.isParenths(str) == 1)
                ;
            else
                return;
        }
        mDisplay = mDisplay + str; // Display all string

        updateResult(str);
        updateScreen();
    }

    /**
     * Clearing current string expression and re-initiate the game, initiating buttons state
     */
    public void onClickClear(View view) {
        clear();
    }

    private void clear() {
        // if mDisplay is empty then there is no need to clear it
        if (mDisplay.equals("")) return;
        _Init(); // Restart the game
        hideAllButtons();
        showNumbers();
    }

    /**
     * Re-initiate all the game attributes - called when clear() or reloadData() invoked
     */
    private void _Init() {
        mDisplay = "";
        // The counter starts at the number count and goes down once per number pressed. Zero means
        // every number is in the expression.
        countHidedNumbers = numbersList.size(); // Reset the counter to max
        updateScreen();
        // Resets the displayed result to zero and also feeds "0" through currentOperation, before
        // currentOperation's own state is reset.
        updateResult("0");
        currentOperation._Init();
    }


    /**
     * Getting list of (level) random numbers that shown to user for selection
     */
    private void getRandomNumbers() {
        SecureRandom random = new SecureRandom();
        int numberValue;
        boolean isIdentical;

        // Fills slots 0 to numbersList.size() of tabNum with distinct values from 1 to 12. Each
        // value picks the number button that shows the number at the same index in numbersList.
        // For example, with 4 numbers, 5 distinct slots are drawn from 1 to 12.
        for (int i = 0; i <= numbersList.size(); i++) {
            numberValue = random.nextInt(12) + 1; // Numbers from 1 to 12
            isIdentical = false;
            // Checking if random number is already exists in the tab or not
            for (int item : tabNum) {
                if (item == numberValue)
                    isIdentical = true;
            }
            if (!isIdentical) {
                // The number is not exists, then add it
                tabNum[i] = numberValue;
            } else {
                // The number is already in the tab, decrement to re-random i'th case
                --i;
            }
        }
    }

    /**
     * Show only numbers buttons, which that contain the number, and
     * set the text to each button (number)
     */
    private void showNumbers() {
        for (int i = 0; i < numbersList.size(); i++) {
            // Button tabNum[i] shows number i, so the same numbers appear on random buttons.
            showButton(getIdButton(tabNum[i]));
            setNameButton(getIdButton(tabNum[i]), String.valueOf(numbersList.get(i)));
        }
    }

    /**
     * Setting button name (Text), to appropriate text (number)
     * @param id The (Button) id of the specific item in XML page
     * @param number The number that user will use in the game or operator
     */
    private void setNameButton(int id, String number) {
        Button btn = findViewById(id);
        btn.setText(number);
    }

    /**
     * Hiding the button for [invisible] mode, when the number is already in use in the current
     * display string this case persist
     * @param id the id of the button that should be hide
     */
    private void hideButton(int id) {
        Button button = findViewById(id);
        button.setVisibility(View.INVISIBLE);
    }

    private void hideAllButtons() {
        // Hide all buttons and show them when its requires
        int i;
        // Button values 1 to 12 match getIdButton's cases.
        for (i = 1; i <= 12; i++) // Maximum number is 12
            hideButton(getIdButton(i));
    }

    /**
     * Showing button that randomly appeared or selected by user (operator)
     * @param id The button ID
     */
    private void showButton(int id) {

        // Show button on level change and random assign operators (case)
        Button button = findViewById(id);
        button.setVisibility(View.VISIBLE); // Showing the button
    }

    /**
     * Showing only the operators that contained in the operation string!
     */
    private void levelSettings() {
        hideOperators();
        // Showing the operators from the system (if any)
        int i, id;
        for (i = 0; i < operatorsList.size(); i++) {
            // Only the operators in the incoming operation are shown.
            id = Utils.IdOperator(operatorsList.get(i));
            showButton(id);
        }
    }

    /**
     * Change all the operators to a [invisible] mode
     */
    private void hideOperators() {
        hideButton(R.id.btn_operator_1);
        hideButton(R.id.btn_operator_2);
        hideButton(R.id.btn_operator_3);
        hideButton(R.id.btn_operator_4);
        hideButton(R.id.btn_parenthesis_1);
        hideButton(R.id.btn_parenthesis_2);
    }

    private void incomingWinner() {
        winnerListener = queryWinner.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    String winner = dataSnapshot.child("winner").getValue(String.class);
                    if (winner != null) {
                        // Any value other than "no" names the winner. The listener removes itself
                        // so the game-over dialog opens only once per round.
                        if (!winner.matches("no")) {
                            showGameOverDialog(winner);
                            queryWinner.removeEventListener(winnerListener);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void incomingClosed(final TextView closedMsg, final Button nextButton) {
        closedListener = queryWinner.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    String closed = dataSnapshot.child("closed").getValue(String.class);
                    if (closed != null) {
                        // Any value other than "no" means the other side left. Play again is
                        // disabled, and both the request listener and this listener are removed.
                        if (!closed.matches("no")) {
                            closedMsg.setVisibility(View.VISIBLE);
                            closedMsg.setText(getString(R.string.closed_challenge_msg));
                            nextButton.setEnabled(false);
                            isClosed = true;
                            myRef.child("users").child(myUserId).child("requestFrom")
                                    .removeEventListener(incomingRequestListener);
                            queryWinner.removeEventListener(this);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void showGameOverDialog(String winner) {

        // Getting resources and LayoutInflater
        final Resources resources = getResources();
        LayoutInflater inflater = LayoutInflater.from(this);

        // Setting Views
        AlertDialog.Builder builder = new AlertDialog.Builder(NumbersChallengeApp.getContext());
        final AlertDialog dialog = builder.create();
        View inflatedView;
        String msg;

        // Checking if the winner is myself or not
        if (winner.equals(myUsername)) {
            inflatedView = inflater.inflate(R.layout.dialog_success_multiplayer, null);
            msg = resources.getString(R.string.challenge_winner_msg, hisUsername);
            // A win is worth twice the level. For example, level 3 adds 6 points. Only the winner
            // writes its own total, and the loser only updates the local copy of the other
            // player's points.
            myPoints += (level * 2);
            myRef.child("Playing").child(playersNode).child("Points")
                    .child(Utils.stringToLettersOrDigits(new StringBuilder(myUsername)).toString())
                    .setValue(myPoints);
        } else {
            inflatedView = inflater.inflate(R.layout.dialog_lose_multiplayer, null);
            msg = resources.getString(R.string.challenge_loser_msg, hisUsername);
            // The local total only. The winner's device writes this value to the database.
            hisPoints += (level * 2);
        }
        // Setting current view
        dialog.setView(inflatedView);
        dialog.setCanceledOnTouchOutside(false);

        // Initialize views
        final TextView msgView = inflatedView.findViewById(R.id.msgTextView);
        final TextView playAgain = inflatedView.findViewById(R.id.playAgainTextView);
        final Button next_button = inflatedView.findViewById(R.id.playAgainButton);
        Button stayHereButton = inflatedView.findViewById(R.id.stayHereButton);
        TextView myPointsView = inflatedView.findViewById(R.id.myPointsTextView);
        TextView hisUsernameView = inflatedView.findViewById(R.id.hisUsernameTextView);
        TextView hisPointsView = inflatedView.findViewById(R.id.hisPointsTextView);

        // Green marks the higher total and red the lower. Equal totals both show blue.
        if (myPoints > hisPoints) {
            myPointsView.setTextColor(getResources().getColor(R.color.greenLight));
            hisPointsView.setTextColor(getResources().getColor(R.color.redLight));
        } else if (hisPoints > myPoints) {
            hisPointsView.setTextColor(getResources().getColor(R.color.greenLight));
            myPointsView.setTextColor(getResources().getColor(R.color.redLight));
        } else {
            myPointsView.setTextColor(getResources().getColor(R.color.colorBlueStart));
            hisPointsView.setTextColor(getResources().getColor(R.color.colorBlueStart));
        }

        //Setting the appropriate text for each resource (number or message)
        msgView.setText(msg);
        hisUsernameView.setText(hisUsername);
        hisPointsView.setText(Utils.lessThanTen((int) hisPoints));
        myPointsView.setText(Utils.lessThanTen((int) myPoints));

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Listening for Play again action
                isMyInvitation = false;
                iReceiveRequest = false;

                incomingClosed(playAgain, next_button);
                incomingRequest(playAgain, dialog);
            }
        });
        dialog.show();
        // Back inside the dialog closes the round for both sides and leaves the activity.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int key, KeyEvent keyEvent) {
                if (key == KeyEvent.KEYCODE_BACK) {
                    queryWinner.removeEventListener(winnerListener);
                    queryWinner.child("closed").setValue("yes");
                    finish();
                    dialog.dismiss();
                }
                // Returning false lets the dialog handle the key as usual as well.
                return false;
            }
        });

        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myRef.child("users").child(hisUserId).child("requestFrom").setValue(myEmail);
                // The first player to press "next" marks this as their invitation and waits. If
                // the other player has already asked, this side clears the operations and
                // restarts. The inviter then pushes a new operation in startGame.
                if (!iReceiveRequest) {
                    playAgain.setVisibility(View.VISIBLE);
                    playAgain.setText(getString(R.string.wait));
                    next_button.setEnabled(false);
                    isMyInvitation = true;
                } else {
                    isMyInvitation = false;
                    // Old operations are removed before restarting so limitToLast(1) cannot load
                    // the finished round again.
                    myRef.child("Playing").child(playersNode).child("Operation").removeValue();
                    finish();
                    startActivity(getIntent());
                    dialog.dismiss();
                }
            }
        });

        stayHereButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryWinner.child("closed").setValue("yes");
                dialog.dismiss();
                // The operations node is removed only when the other side has also closed.
                if (isClosed)
                    myRef.child("Playing").child(playersNode).child("Operation").removeValue();

                ((Activity) NumbersChallengeApp.getContext()).finish();
            }
        });
    }

    private void incomingRequest(final TextView textView, final AlertDialog dialog) {
        incomingRequestListener = myRef.child("users").child(myUserId).child("requestFrom")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        String request = dataSnapshot.getValue(String.class);
                        if (request != null) {
                            if (!request.equals("no")) {
                                textView.setVisibility(View.VISIBLE);
                                textView.setTextColor(getResources().getColor(R.color.colorBlueStart));
                                if (!isMyInvitation) {
                                    iReceiveRequest = true; // Opponent asked to play again
                                    textView.setText(getString(R.string.play_again_msg));
                                } else {
                                    iReceiveRequest = false;
                                    finish();
                                    startActivity(getIntent());
                                    dialog.dismiss();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Getting the points of each player to update on the dialog
     */
    private void getPoints() {
        // Reset before the single read, so the totals stay at zero until data arrives.
        myPoints = 0;
        hisPoints = 0;
        myRef.child("Playing").child(playersNode).child("Points")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // If my points entry exists, both totals are read, so the other player's
                        // entry is assumed to exist too. Otherwise both entries are created as 0
                        // for a new pair.
                        if (dataSnapshot.child(Utils.stringToLettersOrDigits(new StringBuilder(myUsername)).toString()).getValue() != null) {
                            myPoints = (Long) dataSnapshot.child(Utils.stringToLettersOrDigits(new StringBuilder(myUsername)).toString()).getValue();
                            hisPoints = (Long) dataSnapshot.child(Utils.stringToLettersOrDigits(new StringBuilder(hisUsername)).toString()).getValue();
                        } else {
                            myRef.child("Playing").child(playersNode).child("Points")
                                    .child(Utils.stringToLettersOrDigits(new StringBuilder(myUsername)).toString()).setValue(0);
                            myRef.child("Playing").child(playersNode).child("Points")
                                    .child(Utils.stringToLettersOrDigits(new StringBuilder(hisUsername)).toString()).setValue(0);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * When the target number is reached with all numbers used, records me as the winner
     */
    private void isSuccess() {
        queryWinner.child("winner").setValue(myUsername);
        // Recording the winner triggers the winner listener on both devices.
        isSuccess = true;
    }

    /**
     * Finding the appropriate button (ID) of each number
     * @param n The number that obtain from array, each item represent the number
     * @return ID of the number in specific location
     */
    private int getIdButton(int n) {
        switch (n) {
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
            // Values outside 1 to 12 have no button.
            default:
                return -1;
        }
    }
}
