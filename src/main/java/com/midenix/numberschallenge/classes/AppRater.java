/*
 * Counts app launches in the "NumberPreferences" store and, once enough launches and days have
 * passed, shows a dialog asking the user to rate the app in the store. appLaunched updates the
 * counters and passes its editor, not yet applied, to showRateDialog, whose "never" button writes
 * the opt-out flag through that same editor. Once that flag is true, appLaunched returns before
 * touching any counter.
 */
package com.midenix.numberschallenge.classes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.midenix.numberschallenge.R;

public class AppRater {
   /**
    * With 0 days and 1 launch, both checks in appLaunched pass on every launch, so the dialog
    * comes back each time until the user picks "never".
    */
   private final static int DAYS_UNTIL_PROMPT = 0;
   private final static int LAUNCHES_UNTIL_PROMPT = 1;

   private static final String DONT_SHOW_AGAIN = "DontShowAgain";
   private static final String LAUNCH_COUNT = "LaunchCount";
   private static final String DATE_FIRST_LAUNCH = "DateFirstLaunch";

   private static String APP_PNAME;
   private static String APP_TITLE;

   public static void appLaunched(Context mContext) {
      SharedPreferences prefs = mContext.getSharedPreferences("NumberPreferences", Context.MODE_PRIVATE);
      if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) { return ; }

      SharedPreferences.Editor editor = prefs.edit();

      // Increment launch counter
      long launch_count = prefs.getLong(LAUNCH_COUNT, 0) + 1;
      editor.putLong(LAUNCH_COUNT, launch_count);

      // Get date of first launch
      Long date_firstLaunch = prefs.getLong(DATE_FIRST_LAUNCH, 0);
      // A stored 0 means no first-launch time yet, so the current time is recorded once and kept
      // on later launches.
      if (date_firstLaunch == 0) {
         date_firstLaunch = System.currentTimeMillis();
         editor.putLong(DATE_FIRST_LAUNCH, date_firstLaunch);
      }

      // Wait at least n days before opening
      if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
         if (System.currentTimeMillis() >= date_firstLaunch +
                 (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
            // show does not wait for a button, so the apply below stores the counters while the
            // dialog is still open.
            showRateDialog(mContext, editor);
         }
      }

      editor.apply();
   }

   public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      // Kept in static fields so the positive-button listener can build the store link from the
      // package name.
      APP_PNAME = mContext.getApplicationContext().getPackageName();
      APP_TITLE = mContext.getString(R.string.app_name);


      builder.setTitle(mContext.getString(R.string.rate));
      builder.setMessage(mContext.getString(R.string.rate_msg, APP_TITLE));
      builder.setPositiveButton(mContext.getString(R.string.rate_now), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + APP_PNAME)));
            dialog.dismiss();
         }
      });

      builder.setNegativeButton(mContext.getString(R.string.later), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });
      builder.setNeutralButton(mContext.getString(R.string.never), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // A null editor is accepted; then "never" only closes the dialog and nothing is
            // stored.
            if (editor != null) {
               editor.putBoolean(DONT_SHOW_AGAIN, true);
               editor.commit();
            }
            dialog.dismiss();
         }
      });
      // Back presses and outside taps do not close the dialog, so the user must pick one of the
      // three buttons.
      builder.setCancelable(false);
      final AlertDialog dialog = builder.create();
      // The dialog's buttons are set up when it is shown, so their text color is changed in the
      // show listener rather than right after create.
      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
         @Override
         public void onShow(DialogInterface dialogInterface) {
            int textColor = Color.parseColor("#6797ff");
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(textColor);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(textColor);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(textColor);
         }
      });
      dialog.show();
   }
}
