package com.midenix.numberschallenge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.midenix.numberschallenge.database.NumberDAO;
import com.midenix.numberschallenge.database.OperationDAO;
import com.midenix.numberschallenge.models.Number;
import com.midenix.numberschallenge.models.Operation;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app hands work to its own threads (Thread.sleep, then runOnUiThread): a test waits for
 * them in real time and then runs what they posted to the main looper.
 */
public class TestSupport {

    /**
     * The order is relied on: indices 0 to 11 are numbers, 12 to 15 operators, 16 and 17
     * parentheses, which is how shown(from, to) splits the keypad.
     */
    static final int[] KEYS = {R.id.btn_number_1, R.id.btn_number_2, R.id.btn_number_3, R.id.btn_number_4,
            R.id.btn_number_5, R.id.btn_number_6, R.id.btn_number_7, R.id.btn_number_8, R.id.btn_number_9,
            R.id.btn_number_10, R.id.btn_number_11, R.id.btn_number_12, R.id.btn_operator_1, R.id.btn_operator_2,
            R.id.btn_operator_3, R.id.btn_operator_4, R.id.btn_parenthesis_1, R.id.btn_parenthesis_2};

    /**
     * idle() runs only what is already posted, so the sleep must come first to let the app's
     * threads post.
     */
    public static void waitForMainLooper(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times at 50 ms, that is 10 s, idling before each check so results posted to
     * the main looper are seen.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        fail("condition not reached in 10 s");
    }

    /** The texts of the visible keys among KEYS[from] to KEYS[to - 1]. */
    public static List<String> shown(Activity activity, int from, int to) {
        List<String> keys = new ArrayList<>();
        for (int i = from; i < to; i++) {
            Button button = activity.findViewById(KEYS[i]);
            // Hidden keys are skipped, so the list holds only what a player can press.
            if (button.getVisibility() == View.VISIBLE)
                keys.add(button.getText().toString());
        }
        return keys;
    }

    /** The visible keypad button showing this text. */
    public static Button key(Activity activity, String text) {
        for (int id : KEYS) {
            Button button = activity.findViewById(id);
            // If two visible keys show the same text, the first in KEYS order is used.
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(text))
                return button;
        }
        fail("no visible key " + text);
        // Never reached, since fail throws, but the method must return a value to compile.
        return null;
    }

    /** Every key lies whole inside the window, at no less than its minimum height. */
    public static void assertKeysShow(Activity activity) {
        int[] at = new int[2];
        for (int id : KEYS) {
            View key = activity.findViewById(id);
            key.getLocationInWindow(at);
            // at[1] is the key's top edge within the window, so top plus height must not pass the
            // decor view's bottom.
            assertTrue(key.getHeight() >= key.getMinimumHeight() && at[1] + key.getHeight() <= activity.getWindow().getDecorView().getHeight());
        }
    }

    /** Presses the keys of the space-separated tokens, in order, as a player does. */
    public static void press(Activity activity, String tokens) {
        // Tokens must be separated by exactly one space; an empty token finds no key and fails.
        for (String token : tokens.split(" "))
            key(activity, token).performClick();
        // One idle after all the clicks runs whatever they posted, such as the success dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores a challenge operation as Utils.storeNumber does: its number row, then each token as an
     * operation row of the given key (the row's own key when 0). Returns the row's key.
     */
    public static long storeOperation(Context context, int level, int target, String tokens, long key) {
        long id = NumberDAO.getInstance().storeNumber(context, new Number(target, level));
        for (String token : tokens.split(" "))
            OperationDAO.getInstance().storeOperations(context, new Operation(token, key == 0 ? id : key));
        return id;
    }

    /** A click whose handler the view posts to the main looper, as dialog buttons do. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
