package com.midenix.numberschallenge.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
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
import com.midenix.numberschallenge.adapters.UserAdapter;
import com.midenix.numberschallenge.classes.OnClickListener;
import com.midenix.numberschallenge.classes.Utils;
import com.midenix.numberschallenge.models.User;

import java.util.ArrayList;

/**
 * Passed to UserAdapter as its click callback, so a tap on a player's cell arrives in onClick with
 * that player's id.
 */
public class InvitationActivity extends AppCompatActivity implements OnClickListener {

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseAuth mAuth;
    FirebaseUser currentUser;
    String myUserId, hisUserId;
    FirebaseDatabase database;
    DatabaseReference myRef;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView usersRecycle;
    private UserAdapter userAdapter;
    /**
     * userList and userIdList are parallel: index i in both describes the same player, so every
     * add and remove below touches both at the same index.
     */
    private ArrayList<User> userList;
    private ArrayList<String> userIdList;

    private DatabaseReference myRequestFrom;
    private DatabaseReference hisRequestFrom;
    private DatabaseReference usersConnected;
    private String myEmail;
    private String hisEmail;
    private RadioGroup radioGroup;
    private int level;
    /**
     * True while this device is the sender of a pending invitation. It decides whether a non-"no"
     * value in my requestFrom is a new invitation (show the dialog) or the invitee's acceptance
     * (start the game).
     */
    private boolean myInvitation;
    /**
     * Stays true from sending an invitation until a refusal, so only one invitation is outstanding
     * at a time.
     */
    private boolean isInvitationSent;
    /**
     * The three listener handles are kept so that onPause can detach exactly the listeners it
     * attached.
     */
    private ChildEventListener incomingUserListener;
    private ValueEventListener refusedListener;
    private ValueEventListener incomingRequestListener;
    private TextView requestSentTextView;
    private TextView noUserTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mAuth = FirebaseAuth.getInstance();
        // Three columns of player cells.
        gridLayoutManager = new GridLayoutManager(this, 3);
        usersRecycle = findViewById(R.id.usersRecycleView);
        usersRecycle.setHasFixedSize(true);
        usersRecycle.setLayoutManager(gridLayoutManager);
        radioGroup = findViewById(R.id.radioGroup);
        requestSentTextView = findViewById(R.id.requestSentTextView);
        noUserTextView = findViewById(R.id.noUserTextView);
        userList = new ArrayList<>();
        userIdList = new ArrayList<>();
        database = FirebaseDatabase.getInstance();
        myRef = database.getReference();

    }

    @Override
    protected void onStart() {
        super.onStart();

        currentUser = mAuth.getCurrentUser();
        if (currentUser != null) {
            myEmail = currentUser.getEmail();
            myUserId = currentUser.getUid();
            // These two references are built only here, so onResume and onPause depend on onStart
            // having found a signed-in user.
            myRequestFrom = myRef.child("users").child(myUserId).child("requestFrom");
            usersConnected = myRef.child("users").child(myUserId).child("connected");
            // Marks this user online and clears any invitation left from an earlier session before
            // other devices read the node.
            usersConnected.setValue("yes");
            myRequestFrom.setValue("no");
            userAdapter = new UserAdapter(this, userList, userIdList, myEmail, this);
            usersRecycle.setAdapter(userAdapter);
            isInvitationSent = false;
            // The lists are empty after onPause, so the "no players" message shows until a
            // listener adds someone.
            if (userList.isEmpty()) noUserTextView.setVisibility(View.VISIBLE);
            requestSentTextView.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A resumed screen never counts as a sender. Presence and requestFrom are written again
        // because onPause set "connected" to "no".
        myInvitation = false;
        usersConnected.setValue("yes");
        myRequestFrom.setValue("no");

        incomingConnectedUser();
        incomingRequest();
        // Stores this activity so the requestFrom listener can build its dialog on it through
        // NumbersChallengeApp.getContext().
        NumbersChallengeApp.setContext(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        myRequestFrom.removeEventListener(incomingRequestListener);
        // Detaching by handle stops updates from reaching lists that are cleared just below.
        myRef.child("users").removeEventListener(incomingUserListener);
        // refusedListener only exists once an invitation has been sent, hence the null check.
        if (refusedListener != null) hisRequestFrom.removeEventListener(refusedListener);
        // Going offline makes other devices' onChildChanged drop this user from their grids.
        usersConnected.setValue("no");
        // Clearing here lets the next onResume rebuild the lists from scratch, because a new child
        // listener reports every existing child to onChildAdded again.
        userList.clear();
        userIdList.clear();
        userAdapter.notifyDataSetChanged();
    }

    private void updateUI() {

    }

    private void incomingConnectedUser() {
        // Each user child is reported once on attach and again whenever any of its fields changes.
        incomingUserListener =  myRef.child("users").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                User user = dataSnapshot.getValue(User.class);
                // A user is listed when the record parses, "connected" is anything other than
                // "no", the id is not listed yet, and the email is not mine.
                if (user != null && !user.getConnected().equals("no") && !userIdList.contains(dataSnapshot.getKey())  && !user.getEmail().equals(myEmail)) {
                    noUserTextView.setVisibility(View.INVISIBLE);
                    userList.add(user);
                    userIdList.add(dataSnapshot.getKey());
                    userAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                User user = dataSnapshot.getValue(User.class);
                // An offline user, a missing record or my own record is removed when listed. The
                // index comes from the id list and is used for both lists; for example, ids [a, b,
                // c] with b going offline removes index 1 from each.
                if (user == null || user.getConnected().equals("no") || user.getEmail().equals(myEmail)) {
                    if (userIdList.contains(dataSnapshot.getKey())) {
                        int indexToRemove = userIdList.indexOf(dataSnapshot.getKey());
                        userList.remove(indexToRemove);
                        userIdList.remove(indexToRemove);
                        userAdapter.notifyDataSetChanged();
                        if (userList.isEmpty()) noUserTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A user coming online is appended, unless already present from onChildAdded.
                    if (!userIdList.contains(dataSnapshot.getKey())) {
                        userList.add(user);
                        userIdList.add(dataSnapshot.getKey());
                        userAdapter.notifyDataSetChanged();
                        noUserTextView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void incomingRequest() {
        // Fires once with the current value on attach and again on each change to my requestFrom.
        incomingRequestListener = myRef.child("users").child(myUserId).child("requestFrom").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String value = dataSnapshot.getValue(String.class);
                // "no" is the idle value, so only an email counts as an invitation or an answer.
                if (value != null && !value.equals("no")) {
                    hisEmail = value;
                    // Looks the sender up among the listed players, giving "" when their email is
                    // not in the grid.
                    hisUserId = findUserByEmail(hisEmail);
                    if (!myInvitation) showAlert(NumbersChallengeApp.getContext(), value);
                    else startGame();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void refusedRequest() {
        // Watches the invitee's requestFrom. Declining in showAlert writes "no" there, and that is
        // read here as a refusal.
        refusedListener = hisRequestFrom.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String value = dataSnapshot.getValue(String.class);
                // Only counts while my invitation is pending. Afterwards both flags reset so a new
                // invitation can be sent.
                if (myInvitation && value.equals("no")) {
                    requestSentTextView.setVisibility(View.GONE);
                    String refusedString = getString(R.string.refused);
                    Toast.makeText(InvitationActivity.this.getApplicationContext(), refusedString, Toast.LENGTH_SHORT).show();
                    myInvitation = false;
                    isInvitationSent = false;
                    // Detaches this same listener from the invitee's requestFrom, so one refusal
                    // is reported once.
                    myRef.child("users").child(hisUserId).child("requestFrom").removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Maps the checked radio button to level 1, 2 or 3. With no button checked, or any other id,
     * it returns 1.
     */
    private int getLevel(RadioGroup radioGroup) {
        switch(radioGroup.getCheckedRadioButtonId()) {
            case R.id.level1:
                return 1;
            case R.id.level2:
                return 2;
            case R.id.level3:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Returns an unstarted thread. Once started, it posts to the UI thread to show the animation
     * view and play it.
     */
    private Thread startAnimation(final LottieAnimationView animationView) {
        return new Thread(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animationView.setVisibility(View.VISIBLE);
                        animationView.playAnimation();
                    }
                });
            }
        });
    }

    private void showAlert(Context mContext, String opponentEmail) {
        // Null listeners are given to the builder and real ones are set on the buttons afterwards,
        // because getButton only returns the buttons once show() has run. setCancelable(false)
        // forces the user to pick one of the two.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(getString(R.string.incoming))
                .setMessage(getString(R.string.title_invitation, opponentEmail))
                .setPositiveButton(R.string.accept, null)
                .setNegativeButton(R.string.no, null)
                .setCancelable(false)
                .show();

        Button bPos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        bPos.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        acceptInvitation();
                        dialog.dismiss();
                    }
                });
        Button bNeg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        bNeg.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining writes "no" into my own requestFrom, which the sender's
                        // refusedRequest listener reads as a refusal.
                        myRef.child("users").child(myUserId).child("requestFrom").setValue("no");
                        dialog.dismiss();
                    }
                });
    }

    private void startGame() {
        // The level comes from this device's own radio buttons.
        level = getLevel(radioGroup);
        // The local parts of both emails are joined, mine first, then sorted and filtered by Utils
        // to give the "players" extra.
        String players = beforeAt(myEmail) + beforeAt(hisEmail);
        StringBuilder letters = new StringBuilder(Utils.sortString(players));
        letters = Utils.stringToLettersOrDigits(letters);

        Intent i = new Intent(InvitationActivity.this, OperationActivityMultiplayer.class);
        i.putExtra("myInvitation", myInvitation);
        i.putExtra("players", letters.toString());
        i.putExtra("myUserId", myUserId);
        i.putExtra("hisUserId", hisUserId);
        i.putExtra("hisUsername", beforeAt(hisEmail));
        i.putExtra("level", level);
        startActivity(i);
    }

    /**
     * Writes my email into the inviter's requestFrom. Their incomingRequest listener sees it while
     * their myInvitation is true and starts their game, while this side starts at once.
     */
    private void acceptInvitation() {
        myInvitation = false;
        String userId = findUserByEmail(hisEmail);
        Log.d("hisID", userId);
        myRef.child("users").child(userId).child("requestFrom").setValue(myEmail);
        startGame();
    }

    /**
     * Linear scan of the parallel lists. The last match wins, and "" comes back when no listed
     * player has that email.
     */
    private String findUserByEmail(String email) {
        String userID = "";
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).getEmail().equals(email)) userID = userIdList.get(i);
        }

        return userID;
    }

    public static String beforeAt(String s) {
        return s.split("@")[0];
    }

    @Override
    public void onClick(boolean isMultiplayer, String userID) {
        if (!isInvitationSent) {
            requestSentTextView.setVisibility(View.VISIBLE);
            // The invitee's incomingRequest sees my email while their myInvitation is false, so it
            // shows them the accept dialog.
            myRef.child("users").child(userID).child("requestFrom").setValue(myEmail);
            myInvitation = true;
            hisUserId = userID;
            // Kept as a field so onPause can detach refusedListener from the same reference.
            hisRequestFrom = myRef.child("users").child(hisUserId).child("requestFrom");
            refusedRequest();
            isInvitationSent = true;
        } else {
            Toast.makeText(this, getString(R.string.wait_first_request), Toast.LENGTH_SHORT).show();
        }
    }

}
