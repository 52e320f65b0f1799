/*
 * Drives challenge mode end to end under Robolectric: seeding from the splash screen, the level
 * and operation lists, the keypad, attempts and points, the success dialog, level unlocking and
 * the rating prompt. Each test seeds its state first, through the "NumberPreferences" shared
 * preferences and NumberDAO, and then builds the activity, so the screen reads that state as it
 * starts. TestSupport helpers press keys, wait on the main looper and fetch the latest dialog. The
 * text, stars and drawableOf helpers read back what the views show.
 */
package com.midenix.numberschallenge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.midenix.numberschallenge.activities.FirstActivity;
import com.midenix.numberschallenge.activities.OperationActivity;
import com.midenix.numberschallenge.activities.OperationListActivity;
import com.midenix.numberschallenge.activities.SplashActivity;
import com.midenix.numberschallenge.classes.AppRater;
import com.midenix.numberschallenge.database.NumberDAO;
import com.midenix.numberschallenge.database.OperationDAO;
import com.midenix.numberschallenge.models.Number;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import static com.midenix.numberschallenge.TestSupport.click;
import static com.midenix.numberschallenge.TestSupport.key;
import static com.midenix.numberschallenge.TestSupport.latestDialog;
import static com.midenix.numberschallenge.TestSupport.press;
import static com.midenix.numberschallenge.TestSupport.storeOperation;
import static com.midenix.numberschallenge.TestSupport.waitForMainLooper;
import static com.midenix.numberschallenge.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

    /**
     * Tests seed and inspect this preference file; mode 0 is Context.MODE_PRIVATE.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = context.getSharedPreferences("NumberPreferences", 0);

    /**
     * Builds OperationActivity for one stored operation and runs it through create, start and
     * resume. The key is narrowed to int, the type the operation list also sends it as, and 30 is
     * the number of operations per level these tests assume.
     */
    private OperationActivity play(long keyNumber, int level) {
        Intent intent = new Intent(context, OperationActivity.class)
                .putExtra("keyNumber", (int) keyNumber).putExtra("level", level).putExtra("maxNumbersOfLevel", 30);
        return Robolectric.buildActivity(OperationActivity.class, intent).setup().get();
    }

    /**
     * Overloads for an activity, a dialog and a single view each return the shown text as a
     * String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Sorts the shown key labels so assertions ignore keypad order; by character code "+" sorts
     * before the digits and "×" after them, as in the keypad test's expected lists.
     */
    private static List<String> visibleKeys(Activity activity) {
        List<String> keys = TestSupport.shown(activity, 0, TestSupport.KEYS.length);
        Collections.sort(keys);
        return keys;
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each started screen is taken
     * once; the new activity is built from that same intent, so its extras carry over.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void challengeCardOpensTheSeededLevelAndPlayOpensTheCurrentOperation() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Seeding finishes asynchronously, so wait for its flag, then let the splash screen's
        // queued work run before tapping the challenge card.
        waitUntil(() -> preferences.getBoolean("IsDataLoaded", false));
        waitForMainLooper(1200);
        splash.findViewById(R.id.challengeCardView).performClick();
        FirstActivity first = next(splash, FirstActivity.class);

        RecyclerView levels = first.findViewById(R.id.recycler_levels);
        // A fresh install seeds a single level.
        assertEquals(1, levels.getAdapter().getItemCount());
        assertEquals("Level 1", text(levels.getChildAt(0).findViewById(R.id.txt_level)));

        first.findViewById(R.id.btn_play).performClick();
        // Peek leaves the intent queued, so next() can still start the operation from it.
        Intent intent = shadowOf(first).peekNextStartedActivity();
        assertEquals(1, intent.getIntExtra("level", 0));
        assertEquals(1, intent.getIntExtra("playCurrent", 0));
        OperationActivity operation = next(first, OperationActivity.class);

        Number seeded = NumberDAO.getInstance().getLastNumber(context);
        assertEquals(Integer.parseInt(text(operation, R.id.txt_number)), seeded.getNumber());
        // The operation counter is shown with two digits, so the first operation reads 01.
        assertEquals("01", text(operation, R.id.txt_operation));
        List<String> tokens = new ArrayList<>();
        // Parentheses are not keys, so only the numbers and operators of the next operation must
        // appear; containsAll checks presence, not order or count.
        for (com.midenix.numberschallenge.models.Operation token : OperationDAO.getInstance().getNextOperation(context, 1))
            if (!token.getOperation().equals("(") && !token.getOperation().equals(")"))
                tokens.add(token.getOperation());
        List<String> shown = visibleKeys(operation);
        assertTrue(shown.containsAll(tokens));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The filled stars among a row's three, or -1 when all three are hidden. */
    private static int stars(View row) {
        int shown = 0, filled = 0;
        for (int id : new int[]{R.id.img_star1, R.id.img_star2, R.id.img_star3}) {
            if (row.findViewById(id).getVisibility() == View.VISIBLE)
                shown++;
            if (drawableOf(row, id) == R.drawable.ic_star_24dp)
                filled++;
        }
        // A row shows all three stars or none, and a partly shown set fails here; e.g. three
        // visible stars with two filled return 2.
        assertTrue(shown == 0 || shown == 3);
        return shown == 0 ? -1 : filled;
    }

    /** Scrolls the list to its end and back to its start, checking every row bound on the way. */
    private static void scrollDownAndBack(RecyclerView list, BiConsumer<Integer, View> check) {
        for (int dy : new int[]{40, -40}) {
            boolean more = true;
            while (more) {
                for (int i = 0; i < list.getChildCount(); i++)
                    check.accept(list.getChildAdapterPosition(list.getChildAt(i)), list.getChildAt(i));
                // canScrollVertically is read before the scroll, so rows reached by the last
                // scroll are still checked before the loop ends; the way back up rechecks rows
                // that were recycled on the way down.
                more = list.canScrollVertically(dy);
                list.scrollBy(0, dy);
            }
        }
    }

    @Test
    public void levelAndOperationListsShowEachRowsOwnStarsLockAndCurrentMarkAndOpenOnlyTheCurrent() {
        // Levels 1 to 9 get one number each and level 10 gets thirty. Points cycling 0, 5, 10, 20
        // are written to the first 24 level-10 numbers, which leaves positions 24 to 29 untouched.
        for (int level = 1; level < 10; level++)
            NumberDAO.getInstance().storeNumber(context, new Number(14, level));
        int[] operationPoints = {0, 5, 10, 20};
        for (int row = 0; row < 30; row++) {
            long key = NumberDAO.getInstance().storeNumber(context, new Number(14, 10));
            if (row < 24)
                NumberDAO.getInstance().updatePointsNumber(context, (int) key, operationPoints[row % 4]);
        }
        // Points per finished level, levels 1 to 9 in order, with currentLevelPoint for level 10.
        // The expected star counts below pair with them index by index, e.g. 0 gives 0 stars and
        // 500 gives 3.
        preferences.edit().putInt("Level", 10).putInt("KeyNumber", 295).putInt("currentLevelPoint", 870)
                .putString("LevelsPoints", "47,0,50,150,250,0,100,300,500").apply();

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        RecyclerView levels = first.findViewById(R.id.recycler_levels);
        int[] levelStars = {3, 0, 1, 2, 3, 0, 1, 2, 3, 3};
        scrollDownAndBack(levels, (position, row) -> {
            assertEquals("Level " + (position + 1), text(row.findViewById(R.id.txt_level)));
            assertEquals(levelStars[position], stars(row));
            // The lock view stays visible on finished levels, where it holds the done icon, and is
            // invisible on the current level 10.
            assertEquals(position < 9 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.img_lock).getVisibility());
        });

        // Scrolls to the end, so the last child is the level 10 row.
        levels.scrollBy(0, 10000);
        levels.getChildAt(levels.getChildCount() - 1).performClick();
        OperationListActivity list = next(first, OperationListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_number);
        LinearLayoutManager layout = (LinearLayoutManager) rows.getLayoutManager();
        // The operation list opens scrolled so that the current row, position 24, is fully in
        // view.
        assertTrue(layout.findFirstCompletelyVisibleItemPosition() <= 24 && 24 <= layout.findLastCompletelyVisibleItemPosition());
        rows.findViewHolderForAdapterPosition(24).itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(OperationActivity.class.getName(), intent.getComponent().getClassName());
        // The started operation is the 25th stored level-10 number, and choosing it finishes the
        // list.
        assertEquals(NumberDAO.getInstance().getNumberByLevel(context, 10).get(24).getKey_number(), intent.getIntExtra("keyNumber", 0));
        assertTrue(list.isFinishing());

        scrollDownAndBack(rows, (position, row) -> {
            // Played rows show stars from their points: 0 gives 0, 5 gives 1, 10 gives 2 and 20
            // gives 3, so row 6, with 10 points, shows 2. The current row shows three empty stars,
            // and later rows show none.
            assertEquals(position < 24 ? position % 4 : position == 24 ? 0 : -1, stars(row));
            assertEquals(position == 24 ? View.GONE : View.VISIBLE, row.findViewById(R.id.img_lock).getVisibility());
            if (position != 24)
                assertEquals(position < 24 ? R.drawable.ic_done_green_24dp : R.drawable.ic_lock_outline_gray_24dp, drawableOf(row, R.id.img_lock));
            assertEquals(position == 24 ? View.VISIBLE : View.GONE, row.findViewById(R.id.current_number).getVisibility());
            // Only the current row is raised to elevation 24 and marked as current; only rows
            // after it get the locked backgrounds.
            assertEquals(position == 24, ((CardView) row).getCardElevation() == 24f);
            assertEquals(position > 24, row.findViewById(R.id.row_number).getBackground() != null);
            assertEquals(position > 24, row.findViewById(R.id.txt_number).getBackground() instanceof ColorDrawable);
        });

        // Tapping a played row or a locked row only shows a toast. The last check is null because
        // row 24's intent was already taken above.
        rows.getChildAt(0).performClick();
        assertEquals(context.getString(R.string.msg_operation_finished), ShadowToast.getTextOfLatestToast());
        rows.scrollBy(0, 10000);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        assertEquals(context.getString(R.string.msg_operation_locked), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(list).getNextStartedActivity() == null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void keypadShowsTheOperationAndBuildsTheExpression() {
        // Target 14 from 2 + 3 × 4 with × done first: 2 + 12 = 14.
        long key = storeOperation(context, 1, 14, "2 + 3 × 4", 0);
        OperationActivity activity = play(key, 1);

        assertEquals("14", text(activity, R.id.txt_number));
        assertEquals(Arrays.asList("+", "2", "3", "4", "×"), visibleKeys(activity));
        TestSupport.assertKeysShow(activity);
        // With no saved values, level 1 starts at 3 points and 10 attempts, both padded to two
        // digits.
        assertEquals("03", text(activity, R.id.txt_points));
        assertEquals("10", text(activity, R.id.txt_tentatives));

        press(activity, "2 + 3");
        assertEquals("2+3", text(activity, R.id.txt_display));
        // The running result of 2 + 3 is 5; the digits 2 and 3 leave the keypad while 4 and the
        // operators stay.
        assertEquals("05", text(activity, R.id.txt_result));
        assertEquals(Arrays.asList("+", "4", "×"), visibleKeys(activity));
    }

    @Test
    public void invalidKeyShakesAndTheTargetWithNumbersLeftAsksForThemAll() {
        long key = storeOperation(context, 1, 12, "12 ÷ 4 × 4", 0);
        OperationActivity activity = play(key, 1);

        // An operator cannot start the expression: it shows a toast, gets a shake animation and
        // adds nothing.
        Button divide = key(activity, "÷");
        divide.performClick();
        assertEquals(context.getString(R.string.msg_invalid_button), ShadowToast.getTextOfLatestToast());
        assertNotNull(divide.getAnimation());
        assertEquals("", text(activity, R.id.txt_display));

        // 12 reaches the target 12 but leaves ÷, 4, × and 4 unused, so no success dialog opens.
        press(activity, "12");
        assertEquals(context.getString(R.string.msg_use_all_number), ShadowToast.getTextOfLatestToast());
        // latestDialog can be null when no dialog was ever shown.
        assertFalse(latestDialog() != null && latestDialog().isShowing());
    }

    @Test
    public void clearEmptiesTheExpressionBringsBackTheNumbersAndCostsAnAttempt() {
        long key = storeOperation(context, 1, 14, "2 + 3 × 4", 0);
        OperationActivity activity = play(key, 1);
        press(activity, "2 + 3");

        // Clearing costs one attempt, taking 10 to 9, and brings back every number key.
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals("", text(activity, R.id.txt_display));
        assertEquals("00", text(activity, R.id.txt_result));
        assertEquals(Arrays.asList("+", "2", "3", "4", "×"), visibleKeys(activity));
        assertEquals("09", text(activity, R.id.txt_tentatives));
    }

    @Test
    public void withoutAttemptsAPointBuysFiveAndWithoutPointsTheOperationIsSkipped() throws Exception {
        long key = storeOperation(context, 1, 14, "2 + 3 × 4", 0);
        // Preferences are seeded before play, so the screen starts with no attempts left.
        preferences.edit().putInt("CurrentTentatives", 0).putInt("CurrentPoints", 3).apply();
        OperationActivity activity = play(key, 1);
        // With no attempts, a key press opens the exchange dialog instead of entering the key.
        key(activity, "2").performClick();
        AlertDialog exchange = (AlertDialog) latestDialog();
        // Accepting trades one point for five attempts: 3 points become 2, 0 attempts become 5,
        // and the pressed 2 is not entered.
        click(exchange.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("02", text(activity, R.id.txt_points));
        assertEquals("05", text(activity, R.id.txt_tentatives));
        assertEquals("", text(activity, R.id.txt_display));

        preferences.edit().putInt("CurrentTentatives", 0).putInt("CurrentPoints", 0).apply();
        // A new screen on the same operation, this time with no points to trade.
        activity = play(key, 1);
        key(activity, "2").performClick();
        AlertDialog skip = (AlertDialog) latestDialog();
        assertNotSame(exchange, skip);
        // With nothing to trade, accepting skips the operation. It counts as done with 00 points
        // won, KeyNumber moves to 2 and no star plays.
        click(skip.getButton(DialogInterface.BUTTON_POSITIVE));
        Dialog success = latestDialog();
        assertTrue(success.isShowing());
        assertEquals("00", text(success, R.id.points_win));
        assertEquals(2, preferences.getInt("KeyNumber", 1));
        assertEquals(0, playedStars(success));

        // Staying finishes the operation screen.
        success.findViewById(R.id.btn_stay).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The success dialog's stars whose animation has played, once they show and have run. */
    private static int playedStars(Dialog success) throws Exception {
        waitUntil(() -> success.findViewById(R.id.star3).getVisibility() == View.VISIBLE);
        // Advances the main looper's clock by two seconds so the star animations play to their
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int played = 0;
        // A star counts as played once past 90 percent of its progress.
        for (int id : new int[]{R.id.star1, R.id.star2, R.id.star3})
            if (((LottieAnimationView) success.findViewById(id)).getProgress() > 0.9f)
                played++;
        return played;
    }

    @Test
    public void solvingStoresThePointsAndTheNextOperationWhichNextLoads() throws Exception {
        long key = storeOperation(context, 1, 14, "2 + 3 × 4", 0);
        OperationActivity activity = play(key, 1);
        // Solving it without using an attempt wins 3 points and all three stars.
        press(activity, "2 + 3 × 4");

        Dialog success = latestDialog();
        assertTrue(success.isShowing());
        assertEquals("03", text(success, R.id.points_win));
        assertEquals(2, preferences.getInt("KeyNumber", 1));
        // The total animates upward, so wait for it to reach 03.
        waitUntil(() -> text(success, R.id.total_points).equals("03"));
        assertEquals(3, playedStars(success));
        assertEquals(context.getString(R.string.excellent), text(success, R.id.new_level));
        assertEquals(1, preferences.getInt("Level", 0));
        assertEquals(3, preferences.getInt("Points", 0));
        // The points are written to the stored number later, hence the wait.
        waitUntil(() -> NumberDAO.getInstance().getNumberByLevel(context, 1).get(0).getPoints() == 3);

        // The next number is stored at solve time, as key 2 of level 1.
        Number next = NumberDAO.getInstance().getLastNumber(context);
        assertEquals(2, next.getKey_number());
        assertEquals(1, next.getLevel());

        // Next closes the dialog and loads operation 02 on the same screen, keeping the 3 points.
        success.findViewById(R.id.btn_next).performClick();
        assertFalse(success.isShowing());
        assertEquals("02", text(activity, R.id.txt_operation));
        assertEquals(next.getNumber(), Integer.parseInt(text(activity, R.id.txt_number)));
        assertEquals("", text(activity, R.id.txt_display));
        assertEquals("03", text(activity, R.id.txt_points));

        // next pressed as soon as the dialog shows loads the operation after, with the points kept
        StringBuilder tokens = new StringBuilder();
        // Operation 2's stored tokens are joined with spaces, the form press takes, so it can be
        // solved without knowing its numbers.
        for (com.midenix.numberschallenge.models.Operation token : OperationDAO.getInstance().getNextOperation(context, 2))
            tokens.append(" ").append(token.getOperation());
        press(activity, tokens.toString().trim());
        // Tapping next at once still loads operation 03. Points and KeyNumber are checked only
        // after two more seconds of looper time, by which point 3 + 3 = 6 points and key 3 are
        // saved.
        latestDialog().findViewById(R.id.btn_next).performClick();
        assertEquals("03", text(activity, R.id.txt_operation));
        waitForMainLooper(2000);
        assertEquals(6, preferences.getInt("Points", 0));
        assertEquals(3, preferences.getInt("KeyNumber", 0));
    }

    /**
     * Stores the operation under key level × 30, the thirtieth of its level, and saves that key as
     * current, so solving it ends the level; level 10 gives key 300 and then 301.
     */
    private Dialog solveLastOperationOf(int level) throws Exception {
        storeOperation(context, level, 14, "2 + 3 × 4", level * 30);
        preferences.edit().putInt("Level", level).putInt("KeyNumber", level * 30).apply();
        OperationActivity activity = play(level * 30, level);
        press(activity, "2 + 3 × 4");
        Dialog success = latestDialog();
        assertEquals(level * 30 + 1, preferences.getInt("KeyNumber", 0));
        playedStars(success);
        assertEquals(View.VISIBLE, success.findViewById(R.id.unlocked).getVisibility());
        // The last operation of a level shows the unlock notice and the perfect rating.
        assertEquals(context.getString(R.string.perfect), text(success, R.id.new_level));
        return success;
    }

    @Test
    public void theThirtiethOperationUnlocksTheNextLevelAndTheTenthEndsTheGame() throws Exception {
        Dialog success = solveLastOperationOf(1);
        assertEquals(context.getString(R.string.next_level), text(success, R.id.btn_next));
        // Finishing level 1 appends its 3 points to LevelsPoints, moves Level to 2 and stores a
        // level 2 number.
        assertEquals("3", preferences.getString("LevelsPoints", ""));
        assertEquals(2, preferences.getInt("Level", 0));
        assertEquals(2, NumberDAO.getInstance().getLastNumber(context).getLevel());

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        RecyclerView levels = first.findViewById(R.id.recycler_levels);
        assertEquals(2, levels.getAdapter().getItemCount());
        View finished = levels.getChildAt(0);
        // The finished level shows the done icon and one filled star for its 3 points.
        assertEquals(R.drawable.ic_done_white_24dp, drawableOf(finished, R.id.img_lock));
        assertEquals(R.drawable.ic_star_24dp, drawableOf(finished, R.id.img_star1));
        assertEquals(R.drawable.ic_star_border_white_24dp, drawableOf(finished, R.id.img_star2));
        assertEquals("Level 2", text(levels.getChildAt(1).findViewById(R.id.txt_level)));

        // Level 10 is the last: the dialog announces the end, next becomes finish, and IsFinished
        // is saved.
        success = solveLastOperationOf(10);
        assertEquals(context.getString(R.string.finish_all_levels), text(success, R.id.unlocked));
        assertEquals(context.getString(R.string.finish), text(success, R.id.btn_next));
        assertTrue(preferences.getBoolean("IsFinished", false));
        success.findViewById(R.id.btn_next).performClick();
        // Finish closes the activity held by NumbersChallengeApp, the one in front.
        assertTrue(((Activity) NumbersChallengeApp.getContext()).isFinishing());
    }

    /**
     * Robolectric records which resource each drawable was created from, so images are checked by
     * resource id.
     */
    private static int drawableOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rateIconOpensTheRatingAndNeverStopsItForGood() {
        long key = storeOperation(context, 1, 14, "2 + 3 × 4", 0);
        OperationActivity activity = play(key, 1);
        activity.findViewById(R.id.img_rate).performClick();
        AlertDialog rate = (AlertDialog) latestDialog();
        assertTrue(rate.isShowing());

        // The neutral button dismisses the prompt and saves DontShowAgain; a later launch then
        // opens no new dialog, so the latest dialog is still this one.
        click(rate.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertFalse(rate.isShowing());
        assertTrue(preferences.getBoolean("DontShowAgain", false));
        AppRater.appLaunched(activity);
        assertSame(rate, latestDialog());
    }
}
