/*
 * Decides on each call whether to offer a rating dialog, and builds that dialog in code when it is
 * due. Two counters live in the private "apprater" preferences: a launch count raised on every
 * call, and the time of the first launch, saved on the first call. The dialog appears from the
 * fifth counted call on, once three days have passed since that first time. All three buttons get
 * the same editor; the rate and never-show buttons set the flag that makes later calls return at
 * once. Without a market link, nothing is counted or shown.
 */
package com.almelin.android.listnote.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almelin.analytics.Analytics;
import com.almelin.android.listnote.Helper;
import com.almelin.android.listnotefree.R;

public final class AppRater {

    /**
     * RateNowClickListener reads this as the address it opens; when it is blank, showRateDialog
     * returns before counting.
     */
    final static String marketUrl = Helper.marketLink;

    /**
     * Shows the rate dialog if the criteria is satisfied
     *
     * @param context
     *            is activity context
     */
    public static void showRateDialog(final Context context) {

        // Preferences
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // Shown already or no marketUrl, not going to show
        if (prefs.getBoolean("dontshowagain", false) || Helper.isBlank(marketUrl)) {
            return;
        }

        final SharedPreferences.Editor editor = prefs.edit();

        // The count includes this call: the first call stores 1, so the fifth call is the first
        // that can pass the launch check.
        final long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        // Get date of first launch
        Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch has been stored yet, so the current time is taken and saved
        // with the same commit.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", dateFirstLaunch);
        }

        boolean showRateDialog = false;

        // Wait at least 3 days before opening
        if (launchCount >= 5) {
            // The span is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which fits in an int, and it
            // is added to the long start time without overflow.
            if (System.currentTimeMillis() >= dateFirstLaunch + (3 * 24 * 60 * 60 * 1000)) {
                showRateDialog = true;
            }
        }

        // When the dialog is not due, the new count and any first-launch time must still be
        // committed here, since nothing later will commit them.
        if (!showRateDialog) {
            editor.commit();
            return;
        }

        final boolean holoEnabled = Helper.isHoloAvailable();
        // The context's theme is set to a Holo dialog theme only while the dialog is built and
        // shown, and is set to Theme_Black_NoTitleBar after show().
        if (holoEnabled) {
            if (Helper.isLightTheme()) {
                context.setTheme(android.R.style.Theme_Holo_Light_Dialog);
            } else {
                context.setTheme(android.R.style.Theme_Holo_Dialog);
            }
        }
        Dialog dialog;

        if (holoEnabled) {
            int theme;
            if (Helper.isLightTheme()) theme=android.R.style.Theme_Holo_Light_Dialog;
            else theme=android.R.style.Theme_Holo_Dialog;
            dialog = new Dialog(context, theme);
        } else {
            dialog = new Dialog(context);
        }

        dialog.setTitle(context.getString(R.string.pref_rate_title) + " ListNote");

        LinearLayout ll = new LinearLayout(context);

        if (holoEnabled) {
            ll.setPadding(
                Helper.dpToPx(3),
                Helper.dpToPx(0),
                Helper.dpToPx(3),
                Helper.dpToPx(6));
        }

        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(context);
        int padTop;
        int padBottom;
        if (holoEnabled) {
            tv.setTextAppearance(context, android.R.style.TextAppearance_Holo);
            padTop=Helper.dpToPx(10);
            padBottom=Helper.dpToPx(10);
        } else {

            padTop=0;
            padBottom=Helper.dpToPx(20);
        }
        tv.setText(context.getString(R.string.rate_text));
        tv.setWidth(Helper.dpToPx(240));
        tv.setPadding(Helper.dpToPx(10), padTop, Helper.dpToPx(4), padBottom);
        ll.addView(tv);

        Button b1 = new Button(context);
        b1.setText(context.getString(R.string.pref_rate_title) + " ListNote");
        // All three listeners share this editor; the rate and never-show buttons add the flag and
        // commit it themselves, after the commit at the end of this method.
        b1.setOnClickListener(new RateNowClickListener(editor, context, dialog));
        ll.addView(b1);

        Button b2 = new Button(context);
        b2.setText(context.getString(R.string.rate_button2));
        b2.setOnClickListener(new DismissClickListener(dialog));
        ll.addView(b2);

        Button b3 = new Button(context);
        b3.setText(context.getString(R.string.rate_button3));
        b3.setOnClickListener(new NeverShowClickListener(editor, dialog));
        ll.addView(b3);

        dialog.setContentView(ll);
        Analytics.getInstance().trackScreenName("AppRater");
        dialog.show();
        if (holoEnabled) context.setTheme(android.R.style.Theme_Black_NoTitleBar);

        // Committed after the dialog is shown, so the count from this call is stored whether or
        // not a button is ever pressed.
        editor.commit();

    }

}
