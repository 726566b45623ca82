/*
 * Small static helpers shared by MainActivity's cards: a connectivity check, a short toast, and a
 * share chooser that sends the app's name with its store link. None of them keeps state, so they
 * can be called in any order.
 */
package com.zenrevo.miracast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Helpers for MainActivity's cards: the network check, toasts and sharing the app.
 */
public class MiracastUtils {

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing active network gives false rather than throwing, and a network that exists but
        // is not yet connected also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void displayToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void shareTheApp(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + ": "
                + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        // No new-task flag is added, so the context passed in should be an Activity. The chooser
        // title is fixed English text.
        context.startActivity(Intent.createChooser(share, "Share via"));
    }
}
