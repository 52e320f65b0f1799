/*
 * Email and password sign-in screen that also creates the account when sign-in fails. onStart
 * loads a banner ad when the network is up and, for an already signed-in user, switches the form
 * to its logged-in state with Continue and Logout. The login button or Enter in the password field
 * runs onLoginClicked, which calls signIn. A failed signIn tries signUp, and a successful signUp
 * calls signIn again. A successful sign-in stores the chosen avatar, writes the user's record
 * under users/<uid> and opens InvitationActivity. Before login, tapping the avatar opens a picker
 * dialog.
 */
package com.midenix.numberschallenge.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.midenix.numberschallenge.R;
import com.midenix.numberschallenge.adapters.AvatarsAdapter;
import com.midenix.numberschallenge.classes.Utils;
import com.midenix.numberschallenge.models.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnKeyListener so the password field's Enter key can trigger login.
 */
public class LoginEmailActivity extends AppCompatActivity implements View.OnKeyListener {
    private static final String TAG = "LoginEmailActivity";
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseAuth mAuth;
    FirebaseUser currentUser;
    String myEmail;
    String userID;
    FirebaseDatabase database;
    DatabaseReference myRef;
    SharedPreferences preferences;
    /**
     * Drives updateUI and blocks the avatar picker while signed in.
     */
    boolean isLoggedIn;
    private LottieAnimationView progressView;

    ImageView avatarImageView;
    Button btnLogin;
    Button btnContinue;
    EditText emailED;
    EditText passwordEd;
    TextView signUpTextView;
    private TextView tapeTextView;
    Button logout;
    private AdView mAdView;

    /**
     * myAvatar is the saved preference read for display. avatar is the picker's choice for this
     * session and stays 0 until one is picked.
     */
    int myAvatar;
    int avatar;

    /**
     * Kept as a field so the grid's item listener can dismiss the dialog that contains it.
     */
    AlertDialog dialog;
    TextView signView;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Reacts only to the key-down half of Enter, so one press logs in once. Returning false
        // leaves the event unconsumed.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // Perform action on Enter key press
            onLoginClicked();
            return false;
        }
        return false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mAuth = FirebaseAuth.getInstance();

        emailED = findViewById(R.id.emailED);
        passwordEd = findViewById(R.id.passwordED);
        btnLogin = findViewById(R.id.btnLogin);
        btnContinue = findViewById(R.id.btnContinue);
        avatarImageView = findViewById(R.id.avatarImageView);
        tapeTextView = findViewById(R.id.tapeTextView);
        signUpTextView = findViewById(R.id.signUpTextView);
        progressView = findViewById(R.id.progress_view);
        mAdView = findViewById(R.id.adView);
        MobileAds.initialize(LoginEmailActivity.this, "ca-app-pub-0000000000000000/0000000000");
        passwordEd.setOnKeyListener(this);
        signView = findViewById(R.id.signView);
        database = FirebaseDatabase.getInstance();
        myRef = database.getReference();
        // Private preferences file that holds the chosen avatar's drawable id under "myAvatar".
        preferences = getSharedPreferences("NumberPreferences", MODE_PRIVATE);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });


        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueToGame();
            }
        });

        ConstraintLayout constraintLayout = findViewById(R.id.main);
        // Tapping empty space on the layout hides the soft keyboard if a view has focus.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        logout = findViewById(R.id.btnLogout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signs out and resets the form to its logged-out state.
                mAuth.signOut();
                isLoggedIn = false;
                updateUI();
            }
        });
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar can only be changed while signed out.
                if (!isLoggedIn) showAlertDialog();
            }
        });

    }

    void onLoginClicked() {
        // Lowercased here, and the signed-in email is lowercased later, so stored emails agree in
        // case.
        final String email = emailED.getText().toString().toLowerCase();
        final String password = passwordEd.getText().toString();
        if (!(email.matches("") || password.matches(""))) {
            progressView.setVisibility(View.VISIBLE);
            progressView.playAnimation();
            // The button stays disabled while a request runs. A successful sign-in or a failed
            // account creation enables it again.
            btnLogin.setEnabled(false);
            signIn(email, password);
        } else Toast.makeText(LoginEmailActivity.this, getString(R.string.email_password_required), Toast.LENGTH_LONG).show();
    }
    void continueToGame() {
        Intent i = new Intent(LoginEmailActivity.this, InvitationActivity.class);
        i.putExtra("myEmail", myEmail);
        startActivity(i);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Ad request extras cap content at the "PG" rating, and the request is tagged for
        // child-directed treatment.
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "PG");


        // Without a network the banner is hidden instead of requested.
        if (Utils.isNetworkAvailable(this)){
            AdRequest adRequest =  new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .tagForChildDirectedTreatment(true)
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }


        // Check if user is signed in (non-null) and update UI accordingly.
        currentUser = mAuth.getCurrentUser();
        if (currentUser != null) {
            isLoggedIn = true;
            userID = currentUser.getUid();
            // Restores the logged-in state for an existing session without asking for a password.
            myEmail = currentUser.getEmail().toLowerCase();
            updateUI();
        }
    }
    private String beforeAt(String s) {
        return s.split("@")[0];
    }
    private void updateUI() {
        if (isLoggedIn) {
            emailED.setText(myEmail);
            emailED.setEnabled(false);
            passwordEd.setVisibility(View.GONE);
            btnLogin.setVisibility(View.GONE);
            btnContinue.setVisibility(View.VISIBLE);
            logout.setVisibility(View.VISIBLE);
            tapeTextView.setVisibility(View.INVISIBLE);
            signUpTextView.setVisibility(View.INVISIBLE);
            // -1 means no avatar was saved, and then the current image is kept.
            myAvatar = preferences.getInt("myAvatar", -1);

            if (myAvatar != -1) avatarImageView.setImageResource(myAvatar);
            signView.setText(getString(R.string.logged_in));
        } else {
            // Logged-out branch: puts back the editable form and hides Continue and Logout.
            emailED.setText("");
            emailED.setEnabled(true);
            passwordEd.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.VISIBLE);
            btnContinue.setVisibility(View.GONE);
            logout.setVisibility(View.INVISIBLE);
            tapeTextView.setVisibility(View.VISIBLE);
            signUpTextView.setVisibility(View.VISIBLE);
            signView.setText(getString(R.string.sign_in));

        }
    }

    private void signIn(final String email, final String password) {
        // Stays false until the success path sets it, so a failed attempt leaves the screen logged
        // out.
        isLoggedIn = false;
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(LoginEmailActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(LoginEmailActivity.this, getString(R.string.login_success), Toast.LENGTH_LONG).show();
                            Log.d(TAG, "signInWithEmail:success");
                            currentUser = mAuth.getCurrentUser();
                            if (currentUser != null) {
                                myEmail = currentUser.getEmail().toLowerCase();
                                userID = currentUser.getUid();
                                // Falls back to the saved avatar when none was picked this
                                // session, or to no_avatar when nothing is saved, and writes the
                                // result back so the preference is set after every login.
                                if (avatar == 0) avatar = preferences.getInt("myAvatar", R.drawable.no_avatar);
                                preferences.edit().putInt("myAvatar", avatar).apply();
                                // setValue replaces everything under users/<uid> with a User built
                                // from the email and avatar. InvitationActivity writes connected
                                // and requestFrom again in its onStart.
                                myRef.child("users").child(userID).setValue(new User(email, avatar));

                                isLoggedIn = true;
                                progressView.setVisibility(View.INVISIBLE);
                                btnLogin.setEnabled(true);
                                continueToGame();
                            }
                        }
                        else {
                            // Sign in failed: try to create the account instead
                            signUp(email, password);
                        }
                    }
                });
    }

    /**
     * Called only after signIn fails. When creation also fails, for example for an existing
     * account with a wrong password, the spinner stops and a toast appears. A successful creation
     * goes back to signIn, whose success path writes the record and continues.
     */
    private void signUp(final String email, final String password) {
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(LoginEmailActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Signing in again reuses signIn's success path rather than repeating
                            // it here.
                            signIn(email, password);
                        }
                        else {
                            progressView.setVisibility(View.INVISIBLE);
                            btnLogin.setEnabled(true);
                            Toast.makeText(LoginEmailActivity.this.getApplicationContext(), getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    private void showAlertDialog() {
        // Builds the 20 avatar drawable ids in a fixed order and shows them in a three-column grid
        // inside a dialog.
        final GridView gridView = new GridView(this);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = null;

        final List<Integer> mList = new ArrayList<>();
        mList.add(R.drawable.man_01);
        mList.add(R.drawable.woman_01);
        mList.add(R.drawable.man_02);
        mList.add(R.drawable.woman_02);
        mList.add(R.drawable.man_03);
        mList.add(R.drawable.woman_03);
        mList.add(R.drawable.man_04);
        mList.add(R.drawable.woman_04);
        mList.add(R.drawable.man_05);
        mList.add(R.drawable.woman_05);
        mList.add(R.drawable.man_06);
        mList.add(R.drawable.woman_06);
        mList.add(R.drawable.man_07);
        mList.add(R.drawable.woman_07);
        mList.add(R.drawable.man_08);
        mList.add(R.drawable.woman_08);
        mList.add(R.drawable.man_09);
        mList.add(R.drawable.woman_09);
        mList.add(R.drawable.man_10);
        mList.add(R.drawable.woman_10);
        AvatarsAdapter adapter = new AvatarsAdapter(this, mList);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(3);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the drawable resource id, which signIn saves to preferences and to the
                // user record. dialog is set by builder.show() before any item can be tapped, so
                // it is not null here.
                avatar = mList.get(position);
                avatarImageView.setImageResource(avatar);
                dialog.dismiss();
            }
        });

        builder.setView(gridView);
        builder.setTitle(getString(R.string.choose_avatar));
        dialog = builder.show();
    }
}
