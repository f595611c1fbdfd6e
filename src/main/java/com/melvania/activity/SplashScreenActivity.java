/*
 * Decides on launch whether the device has a network connection before moving on to
 * SplashActivity. onCreate sets up the window and global logging, then scheduleNetworkCheck runs a
 * one-shot NetworkCheckTask on a background timer that hops to the UI thread. If connected,
 * handleConnectivity cancels polling, starts SplashActivity and finishes. Otherwise it shows the
 * no-network view and startPolling rechecks every 2000 ms until a connection appears or back is
 * pressed. The settings text and refresh image let the user open system settings or retry by hand.
 */
package com.melvania.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import config.AppConfig;
import com.melvania.R;
import com.melvania.splash.SplashActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.android.volley.VolleyLog;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.utils.L;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends Activity {

    // Log cat tag
    public static final String TAG = SplashScreenActivity.class.getSimpleName();

    public Context context;
    public TextView settingsText;
    public ImageView refreshButton;
    public NetworkCheckTask networkCheckTask;
    public Timer initialTimer;
    /**
     * Created once with the activity and shared by startPolling, handleConnectivity and
     * onBackPressed; a cancelled Timer accepts no new tasks, and schedule on it then throws
     * IllegalStateException.
     */
    public Timer pollTimer = new Timer();
    public RelativeLayout noNetLayout;

    static {
        // Runs once at class load, before any instance exists, and turns on AppCompat loading of
        // vector drawables from resources for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public final void scheduleNetworkCheck() {
        try {
            initialTimer = new Timer();
            networkCheckTask = new NetworkCheckTask();
            // A zero delay runs the task at once, but on the timer's own thread, not the UI
            // thread.
            initialTimer.schedule(networkCheckTask, 0);
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The argument is not read; the check uses this activity's ConnectivityManager. Returns true
     * only for an active network that reports connected, and false when there is none or when
     * anything throws.
     */
    public final boolean isNetworkConnected(SplashScreenActivity splashScreenActivity) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnected());
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return false;
    }

    public final void openSplashActivity() {
        try {
            // Starts SplashActivity and then finishes this one, so back from there does not return
            // to this screen.
            startActivity(new Intent(context, SplashActivity.class));
            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            finish();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public final void handleConnectivity() {
        try {
            // Checks again instead of trusting the caller, so a drop between the caller's check
            // and this call shows the no-network view instead of moving on.
            if (isNetworkConnected(SplashScreenActivity.this)) {
                // Stops the two-second poll before leaving, so no further checks run against a
                // finished activity.
                pollTimer.cancel();
                openSplashActivity();
            } else {
                noNetLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public void startPolling() {
        try {
            // Created on the thread that calls startPolling, which is the UI thread via
            // runOnUiThread, so posted runnables touch views on that thread.
            final Handler handler = new Handler();
            TimerTask timerTask = new TimerTask() {
                @Override public void run() {
                    handler.post(new Runnable() {
                        @Override public void run() {
                            try {
                                handleConnectivity();
                            } catch (Exception e) {
                                Crashlytics.log(TAG);
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };

            // Runs first with no delay, then every 2000 ms; each tick only posts to the handler,
            // and handleConnectivity does the work.
            pollTimer.schedule(timerTask, 0, 2000);
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before setContentView, and the order here keeps that.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Writes the logkey string resource into the shared AppConfig.selectedBankName on each
        // launch.
        AppConfig.selectedBankName = getApplicationContext().getResources().getString(R.string.logkey);

        ///////////////  Initializing and creating an ImageLoader instance.  ////////////////
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The ImageLoader singleton is initialised at most once per process; a later launch finds
        // it inited and skips this.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        // Volley debug logging and image loader logging both follow AppConfig.offlineMode.
        VolleyLog.DEBUG = AppConfig.offlineMode;
        L.writeLogs(AppConfig.offlineMode);

        setContentView(R.layout.activity_splash);
        context = SplashScreenActivity.this;

        // Found before scheduleNetworkCheck, since the task's UI branch sets this view's
        // visibility.
        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_connection_view);

        scheduleNetworkCheck();

        settingsText = (TextView) findViewById(R.id.setting_internet);
        settingsText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showSettingsDialog();
            }
        });

        refreshButton = (ImageView) findViewById(R.id.refersh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                retryConnection();
            }
        });
    }

    public final void showSettingsDialog() {
        try {
            // Create AlertDialog
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreenActivity.this);

            // Setting Dialog Title
            alertDialog.setTitle(getApplicationContext().getResources().getString(R.string.setting));

            // Setting Dialog Message
            alertDialog.setMessage(getApplicationContext().getResources().getString(R.string.setting_enable));

            // On pressing Settings button
            alertDialog.setPositiveButton(getApplicationContext().getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
                // Opens the general system settings screen, not a network-specific one.
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            });

            // Showing Alert Message
            alertDialog.show();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override public void onResume() {
        super.onResume();
    }

    public void onClick(View v) {}

    public void retryConnection() {
        try {
            // Shows a centered short toast when still offline; otherwise handleConnectivity checks
            // once more and moves on.
            if (isNetworkConnected(this)) {
                handleConnectivity();
            } else {
                Toast toast = Toast.makeText(context, getApplicationContext().getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public class NetworkCheckTask extends TimerTask {

        @Override public void run() {
            try {
                // Cancelling its own timer inside run lets this one-shot task finish and then
                // stops that timer's thread.
                initialTimer.cancel();

                SplashScreenActivity.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // Being offline at launch shows the view and starts polling; this is the
                        // only place polling begins.
                        if (isNetworkConnected(SplashScreenActivity.this)) {
                            handleConnectivity();
                        } else {
                            noNetLayout.setVisibility(View.VISIBLE);
                            startPolling();
                        }
                    }
                });
            } catch (Exception e) {
                Crashlytics.log(TAG);
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    @Override public void onBackPressed() {
        // Stops polling before finishing, so the timer thread does not keep posting checks.
        pollTimer.cancel();
        finish();
    }
}
