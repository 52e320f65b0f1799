/*
 * Drives login, the invitation list and the multiplayer game through Firebase Auth and the
 * Realtime Database. The tests read back users/<uid> for profile, connected and requestFrom, and
 * Playing/<players> for rounds and points. Each test builds unique names from a shared counter and
 * signs out first. Firebase callbacks are moved along by idling the main looper, and the
 * opponent's moves are a round's winner or a user's requestFrom set directly.
 */
package com.midenix.numberschallenge;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.midenix.numberschallenge.activities.InvitationActivity;
import com.midenix.numberschallenge.activities.LoginEmailActivity;
import com.midenix.numberschallenge.activities.OperationActivityMultiplayer;
import com.midenix.numberschallenge.classes.Utils;
import com.midenix.numberschallenge.models.Challenge;
import com.midenix.numberschallenge.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static com.midenix.numberschallenge.TestSupport.click;
import static com.midenix.numberschallenge.TestSupport.latestDialog;
import static com.midenix.numberschallenge.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The multiplayer jobs through the Firebase stand-ins. The other player is played by writing into
 * the database as his device would.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {

    /**
     * Static, so it keeps counting across test instances; each instance takes two numbers, e.g. 1
     * and 2, so its names differ from every other test's.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();

    private final String me = "ann" + COUNT.incrementAndGet();
    private final String him = "bob" + COUNT.incrementAndGet();
    /**
     * He never signs in; his uid is made up and his user record is written directly.
     */
    private final String hisUid = "uid-" + him;

    @Before
    public void signOut() {
        // FirebaseAuth is a singleton, so without this a user signed in by an earlier test would
        // still be current.
        FirebaseAuth.getInstance().signOut();
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value at a path, read as the app reads it. */
    private static Object read(String path) {
        return read(ref(path));
    }

    private static Object read(DatabaseReference reference) {
        // Starts as a marker value, so a listener that never fired can be told apart from a stored
        // null.
        final Object[] value = {"unread"};
        // Objects come back as Maps and numbers as Long, which is why the asserts compare long
        // values.
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The callback is delivered on the main looper, so idle before returning.
        idle();
        return value[0];
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private FirebaseUser signInMe() {
        return signIn(me);
    }

    private static FirebaseUser signIn(String name) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Creates the account, signs in with it and writes a users record with a fixed avatar.
        auth.createUserWithEmailAndPassword(name + "@mail.org", "secret");
        auth.signInWithEmailAndPassword(name + "@mail.org", "secret");
        ref("users/" + auth.getCurrentUser().getUid()).setValue(new User(name + "@mail.org", R.drawable.woman_01));
        return auth.getCurrentUser();
    }

    // LoginEmailActivity

    private static void login(LoginEmailActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.emailED)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordED)).setText(password);
        // Taps login, then idles so the sign-in callbacks run.
        activity.findViewById(R.id.btnLogin).performClick();
        idle();
    }

    @Test
    public void aNewEmailSignsUpSignsInWithItsAvatarAndGoesToTheInvitations() {
        LoginEmailActivity activity = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        // The avatar dialog's grid offers 20 avatars; picking position 3 closes it and shows
        // woman_02 on the form.
        activity.findViewById(R.id.avatarImageView).performClick();
        Dialog avatars = latestDialog();
        GridView grid = find(avatars.getWindow().getDecorView(), GridView.class);
        assertEquals(20, grid.getAdapter().getCount());
        grid.performItemClick(null, 3, 0);
        assertFalse(avatars.isShowing());
        assertEquals(R.drawable.woman_02, shadowOf(((ImageView) activity.findViewById(R.id.avatarImageView)).getDrawable()).getCreatedFromResId());

        // An unknown address signs up. The email is stored lowercased, the user name is the part
        // before the at sign, the avatar id is saved as a number, and connected starts at no.
        login(activity, "Ann.New@Mail.org", "secret");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("ann.new@mail.org", user.getEmail());
        Map<?, ?> stored = (Map<?, ?>) read("users/" + user.getUid());
        assertEquals("ann.new@mail.org", stored.get("email"));
        assertEquals("ann.new", stored.get("userName"));
        assertEquals((long) R.drawable.woman_02, stored.get("avatar"));
        assertEquals("no", stored.get("connected"));
        // The invitation screen then opens with the email passed as myEmail.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvitationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann.new@mail.org", next.getStringExtra("myEmail"));
    }

    /**
     * Depth-first search for the first view of the given type, returning null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void emptyFieldsAreRefusedLogoutBringsTheFormBackAndAPasswordInAnotherCaseFails() {
        ActivityController<LoginEmailActivity> controller = Robolectric.buildActivity(LoginEmailActivity.class).setup();
        LoginEmailActivity activity = controller.get();
        activity.findViewById(R.id.main).performClick();
        // An empty email is refused with a toast, and nobody signs in.
        login(activity, "", "secret");
        assertEquals(activity.getString(R.string.email_password_required), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A new address with this password signs up; restarting the screen then shows the
        // signed-in form, with continue and no password field.
        login(activity, me + "@mail.org", "Secret");
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnContinue).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.passwordED).getVisibility());

        // Logging out brings the sign-in form back.
        activity.findViewById(R.id.btnLogout).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.passwordED).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnContinue).getVisibility());
        assertEquals(activity.getString(R.string.sign_in), text(activity.findViewById(R.id.signView)));

        // Drops the intent left by the earlier sign-in, so the last check sees only this attempt.
        shadowOf(activity).getNextStartedActivity();
        // The same address with the password in another case fails: the login button is enabled
        // again and nothing starts.
        login(activity, me + "@mail.org", "secret");
        assertEquals(activity.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(activity.findViewById(R.id.btnLogin).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // InvitationActivity

    private void connectHim(String connected) {
        ref("users/" + hisUid).setValue(new User(him + "@mail.org", R.drawable.man_01));
        ref("users/" + hisUid + "/connected").setValue(connected);
        // Runs every queued task so the invitation list receives his change.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    private View hisCard(InvitationActivity activity) {
        RecyclerView users = activity.findViewById(R.id.usersRecycleView);
        for (int i = 0; i < users.getChildCount(); i++) {
            // His row is matched by user name, shown without the mail domain; null when he is not
            // listed.
            if (text(users.getChildAt(i).findViewById(R.id.userTextView)).equals(him))
                return users.getChildAt(i);
        }
        return null;
    }

    @Test
    public void connectedPlayersAreListedAndAnInvitationIsRefusedOrStartsMyGame() {
        FirebaseUser user = signInMe();
        ActivityController<InvitationActivity> controller = Robolectric.buildActivity(InvitationActivity.class).setup();
        InvitationActivity activity = controller.get();
        // Opening the screen marks me connected.
        idle();
        assertEquals("yes", read("users/" + user.getUid() + "/connected"));
        assertNull(hisCard(activity));

        // Only users whose connected flag is yes are listed; switching his flag to no removes his
        // row.
        connectHim("yes");
        assertNotNull(hisCard(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.noUserTextView).getVisibility());
        ref("users/" + hisUid + "/connected").setValue("no");
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertNull(hisCard(activity));

        connectHim("yes");
        // Tapping his row writes my email to his requestFrom and shows the sent notice.
        hisCard(activity).performClick();
        idle();
        assertEquals(me + "@mail.org", read("users/" + hisUid + "/requestFrom"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.requestSentTextView).getVisibility());
        // His no is taken as a refusal.
        ref("users/" + hisUid + "/requestFrom").setValue("no");
        idle();
        assertEquals(activity.getString(R.string.refused), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.requestSentTextView).getVisibility());

        ((RadioButton) activity.findViewById(R.id.level3)).setChecked(true);
        // With level 3 chosen, his email written into my requestFrom answers my invitation and
        // starts my game as inviter at level 3.
        hisCard(activity).performClick();
        idle();
        ref("users/" + user.getUid() + "/requestFrom").setValue(him + "@mail.org");
        idle();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(OperationActivityMultiplayer.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("myInvitation", false));
        assertEquals(hisUid, game.getStringExtra("hisUserId"));
        assertEquals(him, game.getStringExtra("hisUsername"));
        assertEquals(3, game.getIntExtra("level", 0));
        // Pausing the screen sets my connected flag back to no.
        controller.pause();
        assertEquals("no", read("users/" + user.getUid() + "/connected"));
    }

    @Test
    public void hisInvitationOpensTheIncomingDialogWhoseAcceptStartsTheGameForBoth() {
        FirebaseUser user = signInMe();
        ActivityController<InvitationActivity> controller = Robolectric.buildActivity(InvitationActivity.class).setup();
        InvitationActivity activity = controller.get();
        connectHim("yes");

        // His email in my requestFrom opens the incoming-invitation dialog.
        ref("users/" + user.getUid() + "/requestFrom").setValue(him + "@mail.org");
        idle();
        AlertDialog incoming = (AlertDialog) latestDialog();
        assertTrue(incoming.isShowing());
        // Accepting writes my email to his requestFrom and opens my game as the invited player,
        // with the default level 1 and the pair key from Utils.sortString.
        incoming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(incoming.isShowing());

        assertEquals(me + "@mail.org", read("users/" + hisUid + "/requestFrom"));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(OperationActivityMultiplayer.class.getName(), game.getComponent().getClassName());
        assertFalse(game.getBooleanExtra("myInvitation", true));
        assertEquals(user.getUid(), game.getStringExtra("myUserId"));
        assertEquals(hisUid, game.getStringExtra("hisUserId"));
        assertEquals(1, game.getIntExtra("level", 0));
        assertEquals(Utils.sortString(me + him), game.getStringExtra("players"));
        controller.pause();
    }

    // OperationActivityMultiplayer

    private Intent game(FirebaseUser user, String players, boolean myInvitation) {
        return new Intent(RuntimeEnvironment.getApplication(), OperationActivityMultiplayer.class)
                .putExtra("myInvitation", myInvitation).putExtra("players", players).putExtra("myUserId", user.getUid())
                .putExtra("hisUserId", hisUid).putExtra("hisUsername", him).putExtra("level", 1);
    }

    private static ActivityController<OperationActivityMultiplayer> startGame(Intent intent) {
        ActivityController<OperationActivityMultiplayer> controller = Robolectric.buildActivity(OperationActivityMultiplayer.class, intent).setup();
        // The screen shows its loading view until a round arrives.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.loading_view).getVisibility());
        return controller;
    }

    /** The operation loads once the screen has listened for it, 3 s after its start. */
    private static void waitForTheOperation(final OperationActivityMultiplayer activity) throws Exception {
        // Sleeps in real time, not on the looper clock, then waits for the loading view to hide.
        Thread.sleep(3000);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.loading_view).getVisibility() == View.INVISIBLE);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theInvitersOperationLoadsAndSolvingItAfterAnotherScreenWinsTheRoundAndItsPoints() throws Exception {
        // a name with a regex sign, as an email's can be, wins as itself
        String name = me.replace("ann", "ann+");
        // Signed in under the name with +, while the players key and the points paths use the
        // plain name.
        FirebaseUser user = signIn(name);
        String players = "p" + me + him;
        ActivityController<OperationActivityMultiplayer> controller = startGame(game(user, players, false));
        OperationActivityMultiplayer activity = controller.get();
        // The invited player's screen waits for a round pushed by the inviter; the challenge
        // string holds the target, then the tokens.
        ref("Playing/" + players + "/Operation").push().setValue(new Challenge("14 2 + 3 × 4", 1));
        waitForTheOperation(activity);

        assertEquals("14", text(activity.findViewById(R.id.txt_number)));
        TestSupport.assertKeysShow(activity);
        assertEquals("2", text(TestSupport.key(activity, "2")));
        TestSupport.key(activity, "×");
        // For this round the fourth operator key stays hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_operator_4).getVisibility());

        press(activity, "2 + 3");
        // A full stop and restart keeps the entered expression and does not show loading again.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading_view).getVisibility());
        assertEquals("2+3", text(activity.findViewById(R.id.txt_display)));
        press(activity, "× 4");
        // Solving wins the round: 2 points go to me and none to him, and the round's winner is the
        // + name as signed in.
        Dialog win = latestDialog();
        assertTrue(win.isShowing());
        assertEquals(activity.getString(R.string.challenge_winner_msg, him), text(win.findViewById(R.id.msgTextView)));
        assertEquals("02", text(win.findViewById(R.id.myPointsTextView)));
        assertEquals(2L, read("Playing/" + players + "/Points/" + me));
        assertEquals(0L, read("Playing/" + players + "/Points/" + him));
        Map<?, ?> operations = (Map<?, ?>) read("Playing/" + players + "/Operation");
        assertEquals(name, ((Map<?, ?>) operations.values().iterator().next()).get("winner"));
    }

    @Test
    public void hisWinOpensTheLoseDialogAndLeavingGivesHimTheRoundOrGivesUpWhileLoading() throws Exception {
        FirebaseUser user = signInMe();
        String players = "p" + me + him;
        OperationActivityMultiplayer activity = startGame(game(user, players, false)).get();
        DatabaseReference round = ref("Playing/" + players + "/Operation").push();
        round.setValue(new Challenge("14 2 + 3 × 4", 1));
        waitForTheOperation(activity);
        // His name as the round's winner opens the lose dialog, with his 2 points and my 0.
        round.child("winner").setValue(him);
        idle();
        Dialog lose = latestDialog();
        assertTrue(lose.isShowing());
        assertEquals(activity.getString(R.string.challenge_loser_msg, him), text(lose.findViewById(R.id.msgTextView)));
        assertEquals("02", text(lose.findViewById(R.id.hisPointsTextView)));
        assertEquals("00", text(lose.findViewById(R.id.myPointsTextView)));

        // A fresh players key, so this round does not meet the first one's data.
        String next = players + "2";
        activity = startGame(game(user, next, false)).get();
        round = ref("Playing/" + next + "/Operation").push();
        round.setValue(new Challenge("14 2 + 3 × 4", 1));
        waitForTheOperation(activity);
        // Leaving mid-round and confirming gives him the round and marks it closed.
        activity.onBackPressed();
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
        assertEquals(him, read(round.child("winner")));
        assertEquals("yes", read(round.child("closed")));

        // leaving while the operation still loads leaves no round to give
        activity = startGame(game(user, players + "3", false)).get();
        // No round was pushed here, so leaving only finishes the screen.
        activity.onBackPressed();
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theInviterPushesTheOperationAndPlayAgainRestartsOnceWhenBothAskRoundAfterRound() throws Exception {
        FirebaseUser user = signInMe();
        String players = "p" + me + him;
        ActivityController<OperationActivityMultiplayer> controller = startGame(game(user, players, true));
        OperationActivityMultiplayer activity = controller.get();
        // As inviter, the screen pushes exactly one round, at level 1 with winner no.
        Map<?, ?> operations = (Map<?, ?>) read("Playing/" + players + "/Operation");
        assertEquals(1, operations.size());
        String key = (String) operations.keySet().iterator().next();
        Map<?, ?> pushed = (Map<?, ?>) operations.get(key);
        assertEquals(1L, pushed.get("level"));
        assertEquals("no", pushed.get("winner"));
        waitForTheOperation(activity);
        // The round's challenge starts with the target, which the screen shows.
        String target = ((String) pushed.get("challenge")).split(" ")[0];
        assertEquals(Integer.parseInt(target), Integer.parseInt(text(activity.findViewById(R.id.txt_number))));

        ref("Playing/" + players + "/Operation/" + key + "/winner").setValue(him);
        idle();
        Dialog lose = latestDialog();
        // Asking first sends my email to his requestFrom, shows wait and disables the button;
        // nothing starts yet.
        lose.findViewById(R.id.playAgainButton).performClick();
        assertEquals(me + "@mail.org", read("users/" + hisUid + "/requestFrom"));
        assertEquals(activity.getString(R.string.wait), text(lose.findViewById(R.id.playAgainTextView)));
        assertFalse(lose.findViewById(R.id.playAgainButton).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // His request back means both have asked, so the screen finishes and restarts itself as
        // inviter on the same players key.
        ref("users/" + user.getUid() + "/requestFrom").setValue(him + "@mail.org");
        idle();
        assertTrue(activity.isFinishing());
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(OperationActivityMultiplayer.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("myInvitation", false));
        assertEquals(players, again.getStringExtra("players"));

        // the finished screen stops; he restarts too, clearing the round, and this time he asks first
        controller.pause().stop().destroy();
        // Clearing the rounds lets the restarted screen push a single new one, which is then read
        // back.
        ref("Playing/" + players + "/Operation").removeValue();
        activity = startGame(again).get();
        waitForTheOperation(activity);
        key = (String) ((Map<?, ?>) read("Playing/" + players + "/Operation")).keySet().iterator().next();
        ref("Playing/" + players + "/Operation/" + key + "/winner").setValue(him);
        idle();
        lose = latestDialog();
        // This time his request comes first: nothing restarts, and the dialog asks me to play
        // again.
        ref("users/" + user.getUid() + "/requestFrom").setValue(him + "@mail.org");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.play_again_msg), text(lose.findViewById(R.id.playAgainTextView)));
        // My answer restarts the game exactly once; a second started intent would fail the last
        // check.
        lose.findViewById(R.id.playAgainButton).performClick();
        idle();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
