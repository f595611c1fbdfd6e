/*
 * Shows a splash screen, makes sure the phone-state, contacts and call permissions are granted,
 * and then either logs in with stored credentials or opens the login screen after a delay.
 * onCreate loads an optional background image and the version label, then checks permissions on
 * API 23 and above; a missing permission triggers a request whose answer is handled in
 * onRequestPermissionsResult. With permissions in place and a stored login session,
 * requestUserLogin sends the saved credentials, and onResult routes to the profile, main or OTP
 * screen. Otherwise RedirectTask, scheduled on splashTimer, opens LoginActivity. splashTimer is
 * shared by onCreate, RedirectTask and onDestroy, which cancels it.
 */
package com.melvania.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melvania.R;
import com.melvania.activity.CustomActivity;
import com.melvania.activity.LoginActivity;
import com.melvania.activity.OTPActivity;
import com.melvania.activity.ProfileActivity;
import com.melvania.font.RobotoTextView;
import com.google.android.material.snackbar.Snackbar;

import com.crashlytics.android.Crashlytics;
import app.listener.ResponseListener;
import app.api.LoginHandler;
import app.core.util.ImageLoader;
import android.animation.ObjectAnimator;

import cn.pedant.SweetAlert.SweetAlertDialog;

import app.session.SessionStore;
import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,ResponseListener{

    public static final String LOG_TAG = SplashActivity.class.getSimpleName();
    public Context context;
    public ObjectAnimator loadingAnimator;
    public ImageView logoView,backgroundImage;
    public TextView loadingText;
    public CoordinatorLayout rootLayout;
    public SessionStore sessionManager;
    public AppInitializer deviceHelper;
    public RobotoTextView versionText;
    public ResponseListener responseListener;
    public RedirectTask redirectTask;
    /**
     * Replaced by a new Timer in onCreate before any task is scheduled; onDestroy and RedirectTask
     * cancel whichever instance is current.
     */
    public Timer splashTimer=new Timer();

    public static Timer getSplashTimer(SplashActivity splashActivity) {
        return splashActivity.splashTimer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, which is why these
        // lines run before the layout is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_android_loading);
        context=this;
        responseListener=this;
        sessionManager=new SessionStore(getApplicationContext());
        deviceHelper=new AppInitializer(getApplicationContext());
        rootLayout = (CoordinatorLayout)findViewById(R.id.coordinator1);
        backgroundImage = (ImageView)findViewById(R.id.ken_burns_images);


        try {
            // The flag is compared with the string "true"; a null flag throws, and the catch below
            // leaves the layout's default background in place.
            if(sessionManager.getImageFlag().equals("true")) {


                // Loads only when the stored image path is non-null, non-empty and not "NO"; the
                // path is appended to AppConfig.siteUrl, so a stored "a.png" is fetched from
                // siteUrl followed by a.png.
                if(sessionManager.getImgStatus()!=null && !sessionManager.getImgStatus().equals("") && !sessionManager.getImgStatus().equals("NO")) {
                    if(sessionManager.getImgStatus()!=null) {

                        String img_path = AppConfig.siteUrl+sessionManager.getImgStatus();
                        ImageLoader.load(backgroundImage,img_path,null);
                    }
                }
            }
        } catch (Exception ex) {
            Crashlytics.log(LOG_TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }

        logoView = (ImageView)findViewById(R.id.logo);
        loadingText = (TextView)findViewById(R.id.loading);
        versionText = (RobotoTextView)findViewById(R.id.splash_version);
        try {
            // Reads this app's own versionName; on failure the label keeps the text from the
            // layout.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText(AppConfig.versionPrefix + pInfo.versionName);
        }catch (Exception ex)
        {
            Crashlytics.log(LOG_TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        splashTimer=new Timer();
        redirectTask=new RedirectTask();
        try {
            // Runtime checks apply only from API 23, where permissions are granted at run time;
            // older versions go straight to the login decision.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            {
                // The checks form an else-if chain, but each failing branch requests all three
                // permissions together under request code 1, which onRequestPermissionsResult
                // matches.
                if(ContextCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED)
                {
                    // The indefinite snackbar stays on screen, and no timer is scheduled in these
                    // branches, so the screen waits for the permission answer.
                    Snackbar.make(rootLayout,getString(R.string.permission),Snackbar.LENGTH_INDEFINITE).show();
                    ActivityCompat.requestPermissions(SplashActivity.this,new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_CONTACTS,Manifest.permission.CALL_PHONE},1);
                }
                else if(ContextCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.READ_CONTACTS)!=PackageManager.PERMISSION_GRANTED)
                {
                    Snackbar.make(rootLayout,getString(R.string.permission),Snackbar.LENGTH_INDEFINITE).show();
                    ActivityCompat.requestPermissions(SplashActivity.this,new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_CONTACTS,Manifest.permission.CALL_PHONE},1);
                }
                else if(ContextCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.CALL_PHONE)!=PackageManager.PERMISSION_GRANTED)
                {
                    Snackbar.make(rootLayout,getString(R.string.permission),Snackbar.LENGTH_INDEFINITE).show();
                    ActivityCompat.requestPermissions(SplashActivity.this,new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_CONTACTS,Manifest.permission.CALL_PHONE},1);
                }else {
                    // Login from storage runs only when a device id is stored and is not "0", the
                    // login flag equals "login" and hasValidUrls holds; otherwise the timer opens
                    // the login screen after AppConfig.maxLimit milliseconds.
                    if (sessionManager.getDeviceId() != null && !sessionManager.getDeviceId().equals("0") && sessionManager.getUserLogin() != null && sessionManager.getUserLogin().length() > 0 && sessionManager.getUserLogin().equals("login") && sessionManager.hasValidUrls()) {
                        // The device id is rebuilt as user name plus device identifier, so user
                        // "abc" and identifier "XYZ" give "abcXYZ"; it is stored before
                        // requestUserLogin reads it back as a request parameter.
                        String deviceId = sessionManager.getUserName() + deviceHelper.getDeviceIdentifier(context);
                        sessionManager.setDeviceId(deviceId);
                        requestUserLogin();
                        // No timer is scheduled on this path, so the splash leaves only through
                        // onResult.
                        startIntroAnimations();
                    } else {
                        splashTimer.schedule(redirectTask, AppConfig.maxLimit);
                        startLoadingAnimations();

                    }

                }
            }else
            {
                if (sessionManager.getDeviceId() != null && !sessionManager.getDeviceId().equals("0") && sessionManager.getUserLogin() != null && sessionManager.getUserLogin().length() > 0 && sessionManager.getUserLogin().equals("login") && sessionManager.hasValidUrls()) {
                    String deviceId = sessionManager.getUserName() + deviceHelper.getDeviceIdentifier(context);
                    sessionManager.setDeviceId(deviceId);
                    requestUserLogin();
                    startIntroAnimations();
                } else {
                    splashTimer.schedule(redirectTask, AppConfig.maxLimit);
                    startLoadingAnimations();

                }

            }

        }catch (Exception ex)
        {
            // Any exception during the checks falls back to the timed redirect to the login
            // screen.
            splashTimer.schedule(redirectTask,AppConfig.maxLimit);
            startLoadingAnimations();
            Crashlytics.log(LOG_TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }



    }


    @Override
    public void onResult(String status, String message) {
        try{
            if(status.equals("SUCCESS"))
            {
                // Profile data is checked only when both GST flags equal the string "true";
                // otherwise the user goes straight to CustomActivity.
                if(sessionManager.getCheckGst().equals("true") && sessionManager.getForceGst().equals("true")) {

                    if(sessionManager.getAadhaarAndPanValidation().equals("true")){

                        // With Aadhaar/PAN validation on, an empty Aadhaar number or an empty PAN
                        // opens ProfileActivity with panCardKey set to true.
                        if (sessionManager.getAadhaarNumber().equals("") || (sessionManager.getAadhaarNumber().length() < 1)
                                || (sessionManager.getPanCard().length() < 1) || (sessionManager.getPanCard().equals(""))) {

                            Intent intent = new Intent(context, ProfileActivity.class);
                            intent.putExtra(AppConfig.panCardKey, true);
                            ((Activity) context).startActivity(intent);
                            finish();
                            ((Activity) (context)).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            // The return skips the finish at the end of the SUCCESS branch, since
                            // this branch has already finished the activity.
                            return;
                        } else {
                            startActivity(new Intent(this, CustomActivity.class));
                        }

                    }else{
                        // Here every condition must hold, so ProfileActivity opens only when both
                        // the Aadhaar number and the PAN are empty.
                        if ((sessionManager.getAadhaarNumber().equals("")) && (sessionManager.getAadhaarNumber().length() < 1)
                                && (sessionManager.getPanCard().length() < 1) && (sessionManager.getPanCard().equals(""))) {

                            Intent intent = new Intent(context, ProfileActivity.class);
                            intent.putExtra(AppConfig.panCardKey, true);
                            ((Activity) context).startActivity(intent);
                            finish();
                            ((Activity) (context)).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            return;
                        } else {
                            startActivity(new Intent(this, CustomActivity.class));
                        }
                    }

                }else {

                    startActivity(new Intent(this,CustomActivity.class));
                }
                // Finishes the splash after CustomActivity starts so back does not return here.
                finish();
            }
            else if(status.equals("LOGINOTP"))
            {
                startActivity(new Intent(this, OTPActivity.class));
                finish();
                overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
            } else if(status.equals("FAILED") || status.equals("ERROR")){
                openLoginScreen();
            }

        }catch (Exception ex)
        {
            Crashlytics.log(LOG_TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
            // Any failure while routing falls back to the login screen.
            openLoginScreen();
        }
    }


    /**
     * Runs the logo slide and the loading-text fade on the path that logs in from storage.
     */
    public final void startIntroAnimations(){
        try {
            animateLogo();
            fadeInLoading();
        }catch (Exception ex)
        {
            Crashlytics.log(LOG_TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Runs the same two effects on the timed-redirect path.
     */
    public final void startLoadingAnimations()
    {
        try{
            replayLogoAnimation();
            fadeInLoadingText();
        }catch (Exception ex)
        {
            Crashlytics.log(LOG_TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }


    public final void animateLogo(){
        try {
            Animation logoAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_top_to_center);
            this.logoView.startAnimation(logoAnimation);
        }catch (Exception ex)
        {
            Crashlytics.log(LOG_TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    public final void fadeInLoading()
    {
        try {
            // Fades the loading text from transparent to opaque over 1700 ms after a 500 ms delay,
            // so it is fully visible 2200 ms after start.
            loadingAnimator = ObjectAnimator.ofFloat(loadingText,
                    "alpha", 0f, 1f);
            loadingAnimator.setDuration(1700);
            loadingAnimator.setStartDelay(500);
            loadingAnimator.start();
        }catch (Exception ex)
        {
            Crashlytics.log(LOG_TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    public final void fadeInLoadingText()
    {
        try {
            loadingAnimator = ObjectAnimator.ofFloat(loadingText,
                    "alpha", 0f, 1f);
            loadingAnimator.setDuration(1700);
            loadingAnimator.setStartDelay(500);
            loadingAnimator.start();
        }catch (Exception ex)
        {
            Crashlytics.log(LOG_TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    public final void replayLogoAnimation()
    {
        try {
            Animation logoAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_top_to_center);
            this.logoView.startAnimation(logoAnimation);
        }catch (Exception ex)
        {
            Crashlytics.log(LOG_TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending RedirectTask from opening the login screen after this
        // activity is destroyed.
        splashTimer.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the code used in onCreate, is handled.
        if (requestCode == 1) {
            try {
                // Each permission is seeded with 0 so that get never returns null for the three
                // checked keys; since 0 equals PERMISSION_GRANTED, a permission absent from the
                // result arrays counts as granted.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.READ_PHONE_STATE, 0);
                perms.put(Manifest.permission.CALL_PHONE, 0);
                perms.put(Manifest.permission.READ_CONTACTS, 0);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    // With all three granted, the app opens the login screen directly rather than
                    // trying a login from storage.
                    openLoginScreen();
                } else {
                    // On denial the user stays here, and the indefinite snackbar's action opens
                    // this app's page in the system settings.
                    Snackbar snackbar = Snackbar.make(rootLayout,getString(R.string.deny),Snackbar.LENGTH_INDEFINITE)
                            .setAction("Show", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }
                            });
                    snackbar.show();
                }
            }catch (Exception ex)
            {
                Crashlytics.log(LOG_TAG);
                Crashlytics.logException(ex);
                ex.printStackTrace();
            }

        }

    }

    public final void requestUserLogin()
    {
        try {
            // Uses the application context for the connectivity check and the login handler; the
            // response reaches this activity through responseListener.
            if (NetworkUtils.connectivityChecker.isConnected(getApplicationContext())) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.uidKey, sessionManager.getUserName());
                params.put(AppConfig.pwdKey, sessionManager.getUserPassword());
                params.put(AppConfig.ipKey, sessionManager.getDeviceId());
                params.put(AppConfig.regIdKey, sessionManager.getRegId());
                params.put(AppConfig.regIdKey, sessionManager.getRegId());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                LoginHandler.getInstance(getApplicationContext()).login(responseListener, sessionManager.getUserName(), sessionManager.getUserPassword(), true, AppConfig.loginUrl, params);
            } else {
                // When offline, only a dialog appears and no timer is scheduled, so the splash
                // stays until the user leaves it.
                SweetAlertDialog messageDialog = new SweetAlertDialog(context, 3);
                messageDialog.setTitleText(getString(R.string.oops));
                messageDialog.setContentText(getString(R.string.network_conn));
                messageDialog.show();
            }
        }catch (Exception ex)
        {
            Crashlytics.log(LOG_TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    public void openLoginScreen()
    {
        try {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            ((Activity) context).finish();
            ((Activity) (context)).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
        }catch (Exception ex)
        {
            Crashlytics.log(LOG_TAG);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Scheduled once with delay AppConfig.maxLimit; a TimerTask runs on the timer's background
     * thread, so it switches to the UI thread before starting activities.
     */
    public class RedirectTask extends TimerTask{

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancelling here releases the timer thread; onDestroy cancels it again, and
                    // Timer allows repeated cancel calls.
                    splashTimer.cancel();
                    openLoginScreen();
                }
            });
        }
    }
}
