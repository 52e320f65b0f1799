/*
 * Robolectric tests of training mode. The first test goes from the splash card to the level menu
 * to a level 1 puzzle. It solves each puzzle by brute force over the visible keys, enters the
 * answer on the keypad and moves on through the success dialog until a puzzle with two more
 * numbers has appeared and been solved. The second test checks that sharing asks for storage
 * permission first. Only after the grant does it start a chooser holding a send intent with a
 * written image.
 */
package com.midenix.numberschallenge;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.midenix.numberschallenge.activities.MenuTrainingActivity;
import com.midenix.numberschallenge.activities.OperationActivityTraining;
import com.midenix.numberschallenge.activities.SplashActivity;
import com.midenix.numberschallenge.classes.CurrentOperation;
import com.midenix.numberschallenge.classes.RequirePermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.midenix.numberschallenge.TestSupport.latestDialog;
import static com.midenix.numberschallenge.TestSupport.press;
import static com.midenix.numberschallenge.TestSupport.shown;
import static com.midenix.numberschallenge.TestSupport.waitForMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    /**
     * setup() takes the activity through create, start and resume, so the keypad is laid out and
     * filled when this returns.
     */
    private static OperationActivityTraining start(Intent intent) {
        return Robolectric.buildActivity(OperationActivityTraining.class, intent).setup().get();
    }

    /** Finds, as a player would, an order of the shown numbers and operators that reaches the target. */
    private static String solve(OperationActivityTraining activity) {
        // The target is read from the screen's number label and must parse as an int.
        int target = Integer.parseInt(((TextView) activity.findViewById(R.id.txt_number)).getText().toString());
        // KEYS lists the twelve number keys first, then the operator and parenthesis keys, so
        // indices 0 to 11 and 12 to 17 split the visible keys into numbers and the rest.
        String found = search(shown(activity, 0, 12), shown(activity, 12, 18), "", target);
        assertNotNull("no solution on the keypad for " + target, found);
        return found;
    }

    /**
     * Depth-first search that uses every number exactly once. Each step removes one number and
     * appends it, followed by an operator while numbers remain. With numbers [2, 3] and operators
     * [+], it builds "2 + 3", evaluates it to 5 and returns it if 5 is the target. At a leaf the
     * tokens are fed one by one to a fresh CurrentOperation, whose last return is the value of the
     * whole expression.
     */
    private static String search(List<String> numbers, List<String> operators, String expression, int target) {
        if (numbers.isEmpty()) {
            CurrentOperation operation = new CurrentOperation();
            int result = 0;
            for (String token : expression.trim().split(" "))
                result = operation.calculateOperation(token);
            return result == target ? expression.trim() : null;
        }
        for (int i = 0; i < numbers.size(); i++) {
            List<String> rest = new ArrayList<>(numbers);
            String number = rest.remove(i);
            // The last number closes the expression with no operator after it; the empty list in
            // the next loop stops an operator being appended.
            if (rest.isEmpty()) {
                String found = search(rest, operators, expression + " " + number, target);
                if (found != null)
                    return found;
            }
            for (String operator : rest.isEmpty() ? new ArrayList<String>() : operators) {
                String found = search(rest, operators, expression + " " + number + " " + operator, target);
                if (found != null)
                    return found;
            }
        }
        // Null means no order starting with this prefix reaches the target.
        return null;
    }

    /**
     * Native graphics lays the views out, so the key heights and window positions compared by
     * assertKeysShow are measured values.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trainingCardOpensTheLevelsAndEachSolvedPuzzleGivesANewOne() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForMainLooper(1200);
        splash.findViewById(R.id.trainingCardView).performClick();
        Intent menuIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuTrainingActivity.class.getName(), menuIntent.getComponent().getClassName());
        MenuTrainingActivity menu = Robolectric.buildActivity(MenuTrainingActivity.class, menuIntent).setup().get();
        menu.findViewById(R.id.btn_training_1).performClick();
        Intent level = shadowOf(menu).getNextStartedActivity();
        assertEquals(1, level.getIntExtra("training_level", 0));

        // until a puzzle with two more numbers than the screen's first one has come and been solved
        OperationActivityTraining activity = start(level);
        // Restarts the level, at most 60 times, until a puzzle shows no more than two numbers, so
        // that a later growth of two numbers can still fit on the twelve keys.
        for (int tries = 0; shown(activity, 0, 12).size() > 2 && tries < 60; tries++)
            activity = start(level);
        TestSupport.assertKeysShow(activity);
        int first = shown(activity, 0, 12).size();
        int most = first;
        // Stops once a puzzle has shown first + 2 numbers, or after 60 rounds.
        for (int round = 0; round < 60 && most < first + 2; round++) {
            press(activity, solve(activity));
            Dialog success = latestDialog();
            assertTrue(success.isShowing());
            // Pressing next must clear the display before the next puzzle is solved.
            success.findViewById(R.id.btn_next).performClick();
            assertEquals("", ((TextView) activity.findViewById(R.id.txt_display)).getText().toString());
            most = Math.max(most, shown(activity, 0, 12).size());
        }
        if (most < first + 2)
            fail("no larger puzzle came");
        // The larger puzzle that ended the loop must be solvable and accepted as well.
        press(activity, solve(activity));
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void shareAsksForTheStoragePermissionAndSharesTheScreenOnAGrant() {
        // Level 2 is opened directly with an explicit intent and its extra, without going through
        // the menu.
        OperationActivityTraining activity = start(new Intent(RuntimeEnvironment.getApplication(), OperationActivityTraining.class)
                .putExtra("training_level", 2));
        activity.findViewById(R.id.img_share).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(RequirePermission.STORAGE_PERMISSION_CODE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        // Before the grant, either nothing has started or what started is not a chooser, so
        // sharing waits for the permission.
        assertTrue(asked == null || !Intent.ACTION_CHOOSER.equals(asked.getAction()));

        // Robolectric does not answer the request itself: the test grants the permission on the
        // application shadow and then delivers the result by hand.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri must point to a file on disk with content, so the screen image was
        // written before the chooser was started.
        assertTrue(new File(image.getPath()).length() > 0);
    }
}
