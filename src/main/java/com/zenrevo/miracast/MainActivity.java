/*
 * Runs the app's main scrolling screen: it fills text views with the device's build fields, wires
 * up four cards, a floating button and the options menu, and hosts three banner ads plus one
 * interstitial. Tapping the start card checks the network, turns Wi-Fi on if it is off, then tries
 * a chain of intents until one opens a wireless display or cast screen. Most user actions first
 * call startfullAd and then displayInterstitial, and the interstitial's listener shows any ad as
 * soon as it loads. Sharing needs both storage permissions, which are requested with code 200 and
 * finished in onRequestPermissionsResult. The pause, resume and destroy callbacks forward to the
 * banners and cancel waitTimer.
 */
package com.zenrevo.miracast;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * The activity is itself the click listener for the four cards, and onClick(View) dispatches on
 * the view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Taken from the application context in onCreate, so it is null until onCreate has run.
     */
    WifiManager wifi;
    /**
     * The platform action for the wireless display settings screen, which is the first launch that
     * wifidisplay tries.
     */
    public static final String ACTION_WIFI_DISPLAY_SETTINGS = "android.settings.WIFI_DISPLAY_SETTINGS";
    /**
     * Cancelled and set back to null in onPause, onDestroy and AdLoadListener.onAdLoaded, so null
     * means no wait is pending.
     */
    private Timer waitTimer;
    /**
     * Set by WaitTask when the wait runs out, after which AdLoadListener no longer shows an ad
     * that loads late.
     */
    private boolean timerFired;
    private InterstitialAd interstitial;
    /**
     * The lifecycle methods test only mAdView for null, which works because onCreate assigns all
     * three banners together.
     */
    private AdView mAdView, mAdViewfooter, mAdViewMiddle;
    private AdRequest adRequest;

    /**
     * The Wi-Fi manager below is taken from the application context rather than from the activity.
     */
    @SuppressLint("WifiManagerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);

        // Any VM-policy violation detected anywhere in the process is logged, not only violations
        // in this activity.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());

        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // create an instance of the bottom sheet fragment
        final BottomSheetDialogFragment myBottomSheet = MyBottomSheetDialogFragment.newInstance("Modal Bottom Sheet");

        FloatingActionButton floatingActionButton = findViewById(R.id.fab);
        // Each tap tries to load or show the interstitial and then opens the same bottom sheet
        // instance, which was created once in onCreate.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startfullAd();
                displayInterstitial();
                myBottomSheet.show(getSupportFragmentManager(), myBottomSheet.getTag());
            }
        });
        // The splash image is decoded on the UI thread, but Palette.generate with a listener works
        // asynchronously and colours the toolbar later.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash);

        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                int defaultColor = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
                int defaultDark = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark);

                // getMutedColor and getDarkMutedColor return the given theme colour when the image
                // has no matching swatch, so the scrims always get a colour.
                collapsingToolbarLayout.setContentScrimColor(palette.getMutedColor(defaultColor));
                collapsingToolbarLayout.setStatusBarScrimColor(palette.getDarkMutedColor(defaultDark));
            }
        });

        // All four cards are handled by this activity's onClick(View).
        CardView card_view_start = findViewById(R.id.card_view_start);
        card_view_start.setOnClickListener(this);

        CardView card_view_more = findViewById(R.id.card_view_more);
        card_view_more.setOnClickListener(this);

        CardView card_view_share = findViewById(R.id.card_view_share);
        card_view_share.setOnClickListener(this);

        CardView card_view_rateus = findViewById(R.id.card_view_rateus);
        card_view_rateus.setOnClickListener(this);


        TextView brand = findViewById(R.id.brand);
        brand.setText(android.os.Build.BRAND);

        TextView model = findViewById(R.id.model);
        model.setText(android.os.Build.MODEL);

        TextView product = findViewById(R.id.product);
        // The product view shows the incremental build string, not the product name.
        product.setText(android.os.Build.VERSION.INCREMENTAL);

        TextView host = findViewById(R.id.host);
        host.setText(android.os.Build.HOST);

        TextView sdk_api = findViewById(R.id.sdk_api);
        // Build.VERSION.SDK is the API level as a string (for example "28"), so it can be passed
        // to setText without converting it.
        sdk_api.setText(Build.VERSION.SDK);

        TextView os_version = findViewById(R.id.os_version);
        os_version.setText(Build.VERSION.RELEASE);

        // This runs in onCreate, before onStart calls RateThisApp.onStart and
        // showRateDialogIfNeeded.
        RateThisApp.Config config = new RateThisApp.Config(3, 5);
        RateThisApp.init(config);

        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);


        mAdView = findViewById(R.id.adView_mainheader);
        // One request object is built once and reused for all three banners.
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Footer Advertisement banner ads
        mAdViewfooter = findViewById(R.id.adView_mainfotter);
        mAdViewfooter.loadAd(adRequest);
        // Middle Advertisement banner ads
        mAdViewMiddle = findViewById(R.id.adView_mainmedle);
        mAdViewMiddle.loadAd(adRequest);
        interstitial = new InterstitialAd(MainActivity.this);
        interstitial.setAdUnitId(getString(R.string.full_main));
        AdRequest adRequestfull = new AdRequest.Builder().build();
        // The interstitial starts loading at launch, and the listener set below shows it the
        // moment it loads, even if the user has not tapped anything.
        interstitial.loadAd(adRequestfull);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
    }

    /**
     * Asks for a new ad only when none is loaded, so an ad that is loaded but not yet shown is
     * never replaced. Because onAdLoaded calls displayInterstitial, an ad requested here appears
     * whenever it arrives.
     */
    private void startfullAd() {
        if (!interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);

        }
    }

    /**
     * Does nothing when no ad is ready. Right after startfullAd has started a fresh request this
     * is usually the case, and the ad then appears later through onAdLoaded.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * The return value of setWifiEnabled is ignored, and the settings screen is opened whether or
     * not Wi-Fi actually came on. Any exception ends in a toast, so a failure is shown.
     */
    public void enablingWiFiDisplay() {
        try {
            // Both branches end in wifidisplay, so the settings screen opens whether or not Wi-Fi
            // was already on.
            if (wifi.isWifiEnabled()) {
                wifidisplay();
            } else {
                wifi.setWifiEnabled(true);
                wifidisplay();
            }
        } catch (Exception e) {
            MiracastUtils.displayToast(this, "Could not start screen mirroring.");
        }
    }

    /**
     * Tries four launches in order and moves to the next only when the previous one throws: the
     * wireless display action, a vendor launcher package, the cast settings action, then another
     * vendor package. getLaunchIntentForPackage returns null when the package is not installed.
     */
    public void wifidisplay() {
        try {
            startActivity(new Intent(ACTION_WIFI_DISPLAY_SETTINGS));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(getPackageManager()
                        .getLaunchIntentForPackage("com.samsung.wfd.LAUNCH_WFD_PICKER_DLG"));
            } catch (Exception e2) {
                try {
                    startActivity(new Intent("android.settings.CAST_SETTINGS"));
                } catch (Exception e3) {
                    try {
                        startActivity(getPackageManager()
                                .getLaunchIntentForPackage("com.htc.wifidisplay.CONFIGURE_MODE_NORMAL"));
                    } catch (Exception e4) {
                        // Reached only when all four launches have thrown.
                        Toast.makeText(
                                this,
                                "No compatible device were found on your network.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        // Returning true is what makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection, including items that are passed to super, first tries the
        // interstitial.
        startfullAd();
        displayInterstitial();
        int id = item.getItemId();

        // The settings item opens the help dialog instead of a settings screen.
        if (id == R.id.action_settings) {
            showHelpDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each card tries the interstitial first and then checks the network through
        // MiracastUtils.isNetAvailable; with no network it shows only a toast.
        switch (v.getId()) {
            case R.id.card_view_start:
                startfullAd();
                displayInterstitial();
                if (MiracastUtils.isNetAvailable(MainActivity.this)) {
                    enablingWiFiDisplay();
                } else {
                    String message = "Network not available. Please check your network settings and try again.";
                    MiracastUtils.displayToast(this, message);
                }

                break;
            case R.id.card_view_more:
                startfullAd();
                displayInterstitial();
                if (MiracastUtils.isNetAvailable(MainActivity.this)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=examplestudio"));
                    startActivity(i);
                } else {
                    String message = "Network not available. Please check your network settings and try again.";
                    MiracastUtils.displayToast(this, message);
                }

                break;
            case R.id.card_view_share:
                startfullAd();
                displayInterstitial();
                if (MiracastUtils.isNetAvailable(MainActivity.this)) {
                    // When permission is missing, sharing does not happen here but later, in
                    // onRequestPermissionsResult once both permissions are granted.
                    if (checkPermission()) {
                        shareApp();
                    } else {
                        requestPermission();
                    }
                } else {
                    String message = "Network not available. Please check your network settings and try again.";
                    MiracastUtils.displayToast(this, message);
                }

                break;
            case R.id.card_view_rateus:
                startfullAd();
                displayInterstitial();
                if (MiracastUtils.isNetAvailable(MainActivity.this)) {
                    // Shows the rating dialog on demand, while onStart uses showRateDialogIfNeeded
                    // instead.
                    RateThisApp.showRateDialog(this);
                } else {
                    String message = "Network not available. Please check your network settings and try again.";
                    MiracastUtils.displayToast(this, message);
                }

                break;
            default:
                break;
        }
    }

    private void shareApp() {
        // The network is checked again because this is also reached from
        // onRequestPermissionsResult, which may run long after the card tap.
        if (MiracastUtils.isNetAvailable(MainActivity.this)) {
            MiracastUtils.shareTheApp(this);
        } else {
            String message = "Network not available. Please check your network settings and try again.";
            MiracastUtils.displayToast(this, message);
        }
    }

    /**
     * True only when both read and write storage are granted. If either is missing, onClick calls
     * requestPermission.
     */
    private boolean checkPermission() {
        int readResult = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        return readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Request code 200 must match case 200 in onRequestPermissionsResult and the code used by
        // PermissionRetryListener.
        ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:

                // Results follow the order of the requested array, with read at index 0 and write
                // at index 1. An empty array skips to break without a toast.
                if (grantResults.length > 0) {
                    boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (readAccepted && writeAccepted) {

                        MiracastUtils.displayToast(this, "Permission Granted, Now you can access storage.");
                        shareApp();

                    } else {
                        MiracastUtils.displayToast(this, "Permission Denied, You cannot access storage.");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Only the read permission's rationale is checked. When it returns
                            // false, for example after the user chose not to be asked again, only
                            // the denial toast appears.
                            if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new PermissionRetryListener());
                                return;
                            }
                        }

                    }
                }


                break;
        }
    }

    /**
     * The OK button of the rationale dialog requests both permissions again with code 200, so the
     * answer comes back to onRequestPermissionsResult and can repeat the dialog until the user
     * grants or cancels. It calls Activity.requestPermissions directly, which is why it needs the
     * M check.
     */
    class PermissionRetryListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                        200);
            }
        }
    }

    /**
     * Cancel has a null listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    public void showHelpDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                MainActivity.this);
        alertDialogBuilder.setMessage("Miracast Help instructions:\n\n" +
                "1. Enable the TV Miracast\n" +
                "2. Tap on the Start of the application.\n" +
                "3. TV and Phone Should be on Same wifi network.\n" +
                "4. Miracast application should be enable.\n" +
                "5. Make Sure WIFI coonection should be enable.\n" +
                "6. Both will connect automatically to each other then you can enjoy " +
                "the Screen Mirroring TV Free.");
        // Closing the help dialog with Ok tries the interstitial once more.
        alertDialogBuilder.setPositiveButton("Ok", new InfoOkListener());
        alertDialogBuilder.create().show();
    }

    class InfoOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            startfullAd();
            displayInterstitial();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // RateThisApp.onStart is called on every start, before the check that may show the dialog.
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only mAdView is tested, which relies on onCreate assigning all three banners together.
        if (mAdView != null) {
            mAdView.resume();
            mAdViewfooter.resume();
            mAdViewMiddle.resume();
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
            mAdViewfooter.pause();
            mAdViewMiddle.pause();
        }

        // Cancelling here stops a pending WaitTask from restarting the activity after the user has
        // left it.
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdViewfooter.destroy();
            mAdViewMiddle.destroy();
        }

        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
        super.onDestroy();
    }

    int count = 1;

    /**
     * super.onBackPressed is never called, so back closes the activity only through the dialog's
     * Yes button.
     */
    @Override
    public void onBackPressed() {
        count = 0;

        showExitDialog();
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you want to close this application?");
        // Being cancelable means tapping outside the dialog or pressing back dismisses it and
        // keeps the activity open.
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new ExitListener());
        builder.setNegativeButton("No", new CancelListener());
        builder.create().show();
    }

    // Relaunches this activity with its original intent
    private void restartActivity() {
        // The intent is read before finish so the new instance gets the same action and extras;
        // finish followed by startActivity replaces the current instance.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    class CancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            startfullAd();
            displayInterstitial();
            // No dismisses the dialog without closing the activity and tries the interstitial.
            dialog.cancel();
        }
    }

    class ExitListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            // Yes finishes only this activity.
            finish();
            dialog.cancel();
        }
    }

    /**
     * Runs on the Timer's background thread. It sets the flag there and posts the restart to the
     * UI thread, because finish and startActivity are called from there.
     */
    class WaitTask extends TimerTask {
        @Override
        public void run() {
            timerFired = true;
            runOnUiThread(new RestartRunnable());
        }

        class RestartRunnable implements Runnable {
            @Override
            public void run() {
                restartActivity();
            }
        }
    }

    /**
     * Shows the ad only if it loads before the wait has run out, and restarts the activity when
     * loading fails. onCreate attaches a separate anonymous listener to interstitial.
     */
    class AdLoadListener extends AdListener {
        @Override
        public void onAdLoaded() {
            if (!timerFired) {
                if (waitTimer != null) {
                    waitTimer.cancel();
                    waitTimer = null;
                }
                // No isLoaded check is needed, because this callback runs only once an ad has
                // loaded.
                interstitial.show();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Any load failure restarts the activity, whatever timerFired says.
            restartActivity();
        }
    }
}
