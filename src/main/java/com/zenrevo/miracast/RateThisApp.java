/*
 * Decides when to ask for a rating and shows the dialog. onStart stores the first-start time once
 * and counts every start. showRateDialogIfNeeded compares those values with the static Config set
 * by init and shows the dialog only when both thresholds are met and no opt-out is stored. "Rate
 * now" and "No, thanks" both store the opt-out flag, while "Later" stores nothing, and init must
 * run before showRateDialogIfNeeded.
 */
package com.zenrevo.miracast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been installed for the configured number of days and
 * launched the configured number of times. The install date, the launch count and a refusal are
 * kept in the app's SharedPreferences.
 */
public class RateThisApp {
    private static final String PREFS_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";
    /**
     * Declared long, so days * DAY_MILLIS is computed in long and cannot overflow int.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Shared by every caller. It stays null until init runs, and showRateDialogIfNeeded reads it
     * without a check.
     */
    private static Config sConfig;

    public static class Config {
        private final int criteriaInstallDays;
        private final int criteriaLaunchTimes;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            this.criteriaInstallDays = criteriaInstallDays;
            this.criteriaLaunchTimes = criteriaLaunchTimes;
        }
    }

    public static void init(Config config) {
        sConfig = config;
    }

    /**
     * Records the install date on the first start and counts every start.
     */
    public static void onStart(Context context) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Only the first start writes the date, so later starts never move it forward.
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        // A missing count reads as 0, so the first start stores 1.
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a check made right after already sees the new count.
        editor.apply();
    }

    public static void showRateDialogIfNeeded(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // With no stored date, now is used, so elapsed time is 0 and the day test passes only for
        // a threshold of 0 or less.
        long installDate = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        if (!prefs.getBoolean(KEY_OPT_OUT, false)
                && prefs.getInt(KEY_LAUNCH_TIMES, 0) >= sConfig.criteriaLaunchTimes
                && System.currentTimeMillis() - installDate >= sConfig.criteriaInstallDays * DAY_MILLIS) {
            showRateDialog(context);
        }
    }

    /**
     * Shows the dialog unconditionally, ignoring both thresholds and the opt-out flag. Callers
     * reach it directly this way.
     */
    public static void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind taking a moment to rate it?")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        // The store page is started before the flag is saved, so the prompt never
                        // returns after a rating.
                        optOut(context);
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This stores the same flag as "Rate now". "Later" has no listener, so it
                        // only dismisses, and the prompt comes back on the next start that
                        // qualifies.
                        optOut(context);
                    }
                })
                .create()
                .show();
    }

    private static void optOut(Context context) {
        getPreferences(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
