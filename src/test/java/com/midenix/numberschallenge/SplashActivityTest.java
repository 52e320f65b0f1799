/*
 * Robolectric tests of the launcher screen: they start it from the manifest's launch intent, let
 * its background thread run, and check what it shows and what it stores. The first test checks the
 * four visible cards and the seeded first number and its operation tokens. It then cycles the
 * lifecycle to show the seeding does not run a second time. The second test clicks two cards,
 * checks the screen each one starts, and builds the About screen to read its texts.
 */
package com.midenix.numberschallenge;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midenix.numberschallenge.activities.AboutActivity;
import com.midenix.numberschallenge.activities.LoginEmailActivity;
import com.midenix.numberschallenge.activities.SplashActivity;
import com.midenix.numberschallenge.database.NumberDAO;
import com.midenix.numberschallenge.database.OperationDAO;
import com.midenix.numberschallenge.models.Number;
import com.midenix.numberschallenge.models.Operation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The start: the launcher the manifest names, built and started as Android starts it. */
    @Test
    public void launcherShowsTheFourCardsAndSeedsTheFirstOperationOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launch intent through the package manager also checks that the manifest's
        // launcher entry is SplashActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        SplashActivity activity = controller.get();
        int[] cards = {R.id.challengeCardView, R.id.trainingCardView, R.id.multiplayerCardView, R.id.aboutCardView};
        // Waits 1.5 s in real time and then idles the main looper, so UI work posted by the app's
        // thread runs before the cards are read.
        TestSupport.waitForMainLooper(1500);
        StringBuilder shown = new StringBuilder(activity.getString(R.string.app_name) + ":");
        for (int card : cards) {
            ViewGroup cardView = activity.findViewById(card);
            assertEquals(View.VISIBLE, cardView.getVisibility());
            // The card's first child must be its TextView label; the printed line reads like
            // "Name: [a] [b] [c] [d]".
            shown.append(" [").append(((TextView) cardView.getChildAt(0)).getText()).append("]");
        }
        System.out.println(System.lineSeparator() + shown);

        // Polls up to 200 times at 50 ms intervals, about 10 s, idling the looper each time, until
        // the "IsDataLoaded" flag in "NumberPreferences" shows seeding has finished.
        TestSupport.waitUntil(() -> context.getSharedPreferences("NumberPreferences", 0).getBoolean("IsDataLoaded", false));
        Number first = NumberDAO.getInstance().getLastNumber(context);
        assertNotNull(first);
        assertEquals(1, first.getKey_number());
        assertEquals(1, first.getLevel());
        // The tokens stored under key 1 must number at least three, as in number, operator,
        // number.
        List<Operation> tokens = OperationDAO.getInstance().getNextOperation(context, 1);
        assertTrue(tokens.size() >= 3);

        // Brings the same activity back to resumed, which runs its start code again.
        controller.pause().stop().restart().start().resume();
        // The sleep and idle give any second seeding pass the time to store and post before the
        // counts are taken.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // One level holding one number means the restart added no rows.
        assertEquals(1, NumberDAO.getInstance().getLevels(context).size());
        assertEquals(1, NumberDAO.getInstance().getNumberByLevel(context, 1).size());
    }

    @Test
    public void multiplayerAndAboutCardsOpenTheirScreens() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitForMainLooper(1200);
        splash.findViewById(R.id.multiplayerCardView).performClick();
        // The shadow records the started intent without launching the screen, so only the target
        // class is compared.
        assertEquals(LoginEmailActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        splash.findViewById(R.id.aboutCardView).performClick();
        Intent about = shadowOf(splash).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The recorded intent is then used to build the real About screen.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The layout's root is the first child of the content view; its first two children are
        // expected to be the title and the about text, in that order.
        ViewGroup screen = (ViewGroup) content.getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), ((TextView) screen.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.about_text), ((TextView) screen.getChildAt(1)).getText().toString());
    }
}
