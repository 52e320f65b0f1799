package com.midenix.numberschallenge;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. Holds the activity in front, set by each activity, so that dialogs can
 * be built on it and finish it.
 */
public class NumbersChallengeApp extends Application {
    /**
     * Static, so it outlives any one activity; it stays null until an activity sets it.
     */
    private static Context context;

    public static void setContext(Context mContext) {
        context = mContext;
    }

    public static Context getContext() {
        return context;
    }
}
