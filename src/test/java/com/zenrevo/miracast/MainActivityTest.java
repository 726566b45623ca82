/*
 * Drives MainActivity under Robolectric and checks each card, menu, dialog and permission path by
 * what the activity starts, toasts or shows. Every test launches through start(), which also
 * checks that the manifest's launcher is MainActivity. Helpers click a view or a dialog button,
 * then read the next started intent, the latest toast or the latest alert dialog from
 * Robolectric's shadows. The rate-dialog tests write the same SharedPreferences file and keys that
 * RateThisApp uses, so renaming those keys breaks them.
 */
package com.zenrevo.miracast;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Must match the activity's no-network toast exactly, because every card is compared against
     * it.
     */
    private static final String NO_NETWORK = "Network not available. Please check your network settings and try again.";
    /**
     * The order matches the result arrays built below: index 0 is read and index 1 is write.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the manifest's launcher activity the way the system does. */
    private ActivityController<MainActivity> start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher changes, before any card assertion could give a
        // misleading failure.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so any start-time
        // work, including the rate check, has already run when the test gets the activity.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    private MainActivity launch() {
        return start().get();
    }

    private Intent click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns null when the click started nothing. It also removes the intent it returns, so
        // each started activity can be read only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void clickButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Drains queued main-thread work so the listener's effects (a dismiss, a new request or a
        // started activity) are visible to the next assertion.
        shadowOf(getMainLooper()).idle();
    }

    private String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void launchShowsToolbarDeviceDetailsAndPaletteScrim() throws InterruptedException {
        MainActivity activity = launch();
        assertEquals("Miracast", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Miracast", activity.getSupportActionBar().getTitle());
        int[] ids = {R.id.brand, R.id.model, R.id.product, R.id.host, R.id.sdk_api, R.id.os_version};
        String[] values = {Build.BRAND, Build.MODEL, Build.VERSION.INCREMENTAL, Build.HOST, Build.VERSION.SDK,
                Build.VERSION.RELEASE};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
        }
        CollapsingToolbarLayout toolbarLayout = activity.findViewById(R.id.toolbar_layout);
        // The content scrim is set asynchronously after launch. The loop polls up to 50 times with
        // 100 ms sleeps (about 5 s in all), draining the looper each time, then the assertion
        // fails if the scrim never arrived.
        for (int i = 0; i < 50 && toolbarLayout.getContentScrim() == null; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(toolbarLayout.getContentScrim());
    }

    @Test
    public void startCardSwitchesWifiOnAndOpensWifiDisplaySettings() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned off first so the next assertion shows that the start card itself
        // switched it on.
        wifi.setWifiEnabled(false);
        Intent started = click(launch(), R.id.card_view_start);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(MainActivity.ACTION_WIFI_DISPLAY_SETTINGS, started.getAction());
    }

    @Test
    public void startCardEndsWithToastWhenNothingResolves() {
        // With activity checking on, Robolectric throws for intents that no activity resolves. The
        // start card's launch therefore fails, and only the toast is expected.
        shadowOf(app).checkActivities(true);
        assertNull(click(launch(), R.id.card_view_start));
        assertEquals("No compatible device were found on your network.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyCardShowsToastAndStartsNothingWithoutNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes MiracastUtils.isNetAvailable return false for every card.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = launch();
        for (int id : new int[]{R.id.card_view_start, R.id.card_view_more, R.id.card_view_share, R.id.card_view_rateus}) {
            // Cleared so each card's toast is checked on its own, not carried over from the
            // previous card.
            ShadowToast.reset();
            assertNull(click(activity, id));
            assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
        }
        // No rate dialog and no permission request show that the rate and share cards stopped at
        // the network check.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void moreCardOpensDeveloperPage() {
        Intent started = click(launch(), R.id.card_view_more);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=examplestudio", started.getDataString());
    }

    private void assertShareChooser(Intent started) {
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent share = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Miracast"));
        // The text must end with this package's store id, as built in MiracastUtils.shareTheApp.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.zenrevo.miracast"));
    }

    @Test
    public void shareCardSharesWithBothPermissions() {
        // With both permissions granted, the share card goes straight to the chooser without
        // requesting anything.
        shadowOf(app).grantPermissions(STORAGE);
        assertShareChooser(click(launch(), R.id.card_view_share));
    }

    @Test
    public void shareCardAsksForMissingPermissionAndSharesOnceGranted() {
        // Only read is granted, so the missing write permission makes the card request both.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        MainActivity activity = launch();
        click(activity, R.id.card_view_share);
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The system dialog is not driven; the result is fed in directly, as if the user granted
        // both.
        activity.onRequestPermissionsResult(200, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Granted, Now you can access storage.", ShadowToast.getTextOfLatestToast());
        assertShareChooser(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionShowsRetryDialogOnlyWithRationaleAndOkAsksAgain() {
        MainActivity activity = launch();
        // One denial out of two is enough for the denied toast.
        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(200, STORAGE, denied);
        assertEquals("Permission Denied, You cannot access storage.", ShadowToast.getTextOfLatestToast());
        // Without the rationale flag, the activity only toasts and shows no retry dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(200, STORAGE, denied);
        assertEquals("You need to allow access to both the permissions", latestDialogMessage());
        // The denial must not start sharing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // OK on the retry dialog sends a fresh request with the same code, 200.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void rateCardOpensRateDialogAndRateNowOpensStorePage() {
        MainActivity activity = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(activity, R.id.card_view_rateus);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.zenrevo.miracast", started.getDataString());
    }

    private SharedPreferences ratePrefs() {
        return app.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
    }

    @Test
    public void rateDialogShowsAtStartOnlyOnceDaysAndLaunchesAreMet() {
        // The launch count is high, but no install date is stored, so onStart records now. Zero
        // elapsed days keep the dialog away.
        ratePrefs().edit().putInt("launch_times", 10).commit();
        launch();
        assertNull("installed today", ShadowAlertDialog.getLatestAlertDialog());

        long fourDaysAgo = System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L;
        // Three stored launches become 4 on this start, which shows nothing, and 5 on the next,
        // which shows the dialog. So the test expects a launch threshold of exactly 5 and a day
        // threshold between 1 and 4.
        ratePrefs().edit().putInt("launch_times", 3).putLong("install_date", fourDaysAgo).commit();
        launch();
        assertNull("fourth launch", ShadowAlertDialog.getLatestAlertDialog());
        launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void noThanksStopsTheRateDialogForGood() {
        long fourDaysAgo = System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L;
        // Five stored launches become 6 on this start, so the dialog shows and "No, thanks" can be
        // clicked.
        ratePrefs().edit().putInt("launch_times", 5).putLong("install_date", fourDaysAgo).commit();
        launch();
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        // Clears the latest-dialog record so the null check sees only dialogs from the next
        // launch.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void fabShowsBottomSheetWithItsText() {
        MainActivity activity = launch();
        activity.findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idle();
        MyBottomSheetDialogFragment sheet =
                (MyBottomSheetDialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(sheet.getDialog().isShowing());
        assertEquals("Modal Bottom Sheet", ((TextView) sheet.getView()).getText().toString());
    }

    @Test
    public void helpMenuItemOpensHelpDialogThatOkCloses() {
        MainActivity activity = launch();
        // The true result means the activity reported the item as handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        assertTrue(latestDialogMessage().startsWith("Miracast Help instructions:"));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backAsksToCloseNoKeepsActivityAndYesFinishesIt() {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertEquals("Are you want to close this application?", latestDialogMessage());
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // "No" only dismisses, so the activity keeps running.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activityGoesThroughPauseResumeAndDestroyWithItsBanners() {
        ActivityController<MainActivity> controller = start();
        // Runs pause and resume with the banner views in place. It checks only that the lifecycle
        // reaches destroyed without throwing.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }
}
