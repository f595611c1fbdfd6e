/*
 * Drives the login screen: it reads the username and password, checks them, makes sure the phone,
 * contact, call and location permissions are granted, and hands the credentials to LoginHandler
 * with this activity as the listener. onResult then turns the result code into the next screen or
 * an error dialog. Before login is allowed, onCreate checks whether the session holds valid
 * service URLs; if it does not, Firebase Remote Config is fetched first and the buttons stay
 * disabled until the URLs arrive. A reverse-geocoded device address and the Firebase instance
 * token are stored in SessionStore so that performLogin can send them with the credentials.
 * Request code 1 is shared by the permission prompt and the location-settings screen, and both
 * paths return to updateAddress.
 */
package com.melvania.activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.melvania.R;
import app.api.AppConfigFetcher;
import app.api.LoginHandler;
import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;
import app.core.data.AppData;
import app.listener.ResponseListener;
import com.melvania.location.GpsTracker;
import com.melvania.model.RequestQueueModel;
import app.session.SessionStore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own click listener, response listener and permission callback, so every button,
 * network reply and permission answer comes back to methods of this one instance.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Static, so the double-press window is measured across instances of the screen, not reset
     * when a new one is created.
     */
    public static long lastBackPressTime;
    /**
     * Holds this same instance; it is the listener object passed to LoginHandler and
     * AppConfigFetcher.
     */
    private ResponseListener responseListener;
    private EditText usernameInput, passwordInput;
    private TextView usernameError, passwordError, showHideText, eyeIcon;
    private CoordinatorLayout coordinatorLayout;
    private ProgressDialog progressDialog;
    private SessionStore session;
    private AppInitializer deviceHelper;
    private Context context;
    /**
     * Follows the remember checkbox and is passed to LoginHandler.login as its remember flag.
     */
    private boolean rememberMe = false;
    /**
     * Holds the literal "address" until a real address is resolved; updateAddress compares against
     * that literal to tell "no address" from a real one.
     */
    private String address = "address";
    private ImageView logo;
    private TextView logoText;
    private Button loginButton;
    private RequestQueueModel requestQueue;
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Asks the platform Geocoder for at most one result and joins all of its address lines, each
     * followed by a newline. The "address" placeholder is returned when the lookup throws,
     * including when an empty result list makes get(0) fail. A result with no address lines makes
     * the loop run zero times, which yields an empty string rather than the placeholder.
     */
    private String reverseGeocode(Context context, double latitude, double longitude) {
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
        List<Address> address = null;
        String Address1 = "address";
        try {
            address = geoCoder.getFromLocation(latitude, longitude, 1);
            if (address != null) {
                Address location = address.get(0);
                StringBuilder strBuilderAddress = new StringBuilder("");

                for (int i = 0; i <= location.getMaxAddressLineIndex(); i++) {
                    strBuilderAddress.append(location.getAddressLine(i)).append("\n");
                }
                Address1 = strBuilderAddress.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Address1;
    }

    /**
     * Sets the window to keep the soft keyboard visible only when the view actually accepted
     * focus.
     */
    private void requestFocusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Handles the result codes sent to this listener. The progress dialog is dismissed first so
     * that it never stays over a dialog or a new screen. A null result throws on equals, and that
     * exception is only logged.
     */
    @Override
    public void onResult(String result, String userMessage) {
        try {
            dismissProgress();
            if (result.equals("SUCCESS")) {
                // Both session flags must be the string "true"; otherwise a successful login goes
                // straight to CustomActivity.
                if (session.getCheckGst().equals("true") && session.getForceGst().equals("true")) {
                    // Missing profile details send the user to the profile screen first
                    if (session.getAadhaarAndPanValidation().equals("true")) {
                        // With strict validation, one blank value is enough: for example a stored
                        // Aadhaar number with an empty PAN still opens the profile screen.
                        if (session.getAadhaarNumber().equals("") || session.getAadhaarNumber().length() < 1 ||
                                session.getPanCard().length() < 1 ||
                                session.getPanCard().equals("")) {

                            // The extra marks the profile screen as opened for the PAN/Aadhaar
                            // requirement. finish and return skip the finish call after the
                            // branches.
                            Intent intent = new Intent(context, ProfileActivity.class);
                            intent.putExtra(AppConfig.panCardKey, true);
                            ((Activity) context).startActivity(intent);
                            finish();
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            return;
                        } else {
                            Intent intent = new Intent(LoginActivity.this, CustomActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // Without strict validation, the profile screen is opened only when both
                        // the Aadhaar number and the PAN are empty. The same example (Aadhaar set,
                        // PAN empty) goes to CustomActivity here.
                        if (session.getAadhaarNumber().equals("") && session.getAadhaarNumber().length() < 1 &&
                                session.getPanCard().length() < 1 &&
                                session.getPanCard().equals("")) {

                            Intent intent = new Intent(context, ProfileActivity.class);
                            intent.putExtra(AppConfig.panCardKey, true);
                            ((Activity) context).startActivity(intent);
                            finish();
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            return;
                        } else {
                            Intent intent = new Intent(LoginActivity.this, CustomActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    Intent intent = new Intent(LoginActivity.this, CustomActivity.class);
                    startActivity(intent);
                }
                // Closes the login screen behind whichever screen was just started.
                finish();
            } else if (result.equals("LOGINOTP")) {
                // The server asked for a one-time password, so the OTP screen replaces this one.
                Intent intent = new Intent(LoginActivity.this, OTPActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else if (result.equals("FAILED")) {
                // FAILED and ERROR both show the server's message, each with its own dialog type.
                // Any other code shows the generic server string instead.
                SweetAlertDialog errorDialog = new SweetAlertDialog(context, 1);
                errorDialog.setTitleText(getString(R.string.oops));
                errorDialog.setContentText(userMessage);
                errorDialog.show();
            } else if (result.equals("ERROR")) {
                SweetAlertDialog errorDialog = new SweetAlertDialog(context, 3);
                errorDialog.setTitleText(getString(R.string.oops));
                errorDialog.setContentText(userMessage);
                errorDialog.show();
            } else {
                SweetAlertDialog errorDialog = new SweetAlertDialog(context, 3);
                errorDialog.setTitleText(getString(R.string.oops));
                errorDialog.setContentText(getString(R.string.server));
                errorDialog.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Plays slide_lefttime on the logo image. A failure to load the animation is logged and never
     * reaches onCreate.
     */
    public void startUsernameAnimation() {
        try {
            Animation slideUpAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.slide_lefttime);
            logo.startAnimation(slideUpAnimation);
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Plays slide_righttime on the logo caption in the same way as the logo animation.
     */
    public void startPasswordAnimation() {
        try {
            Animation slideDownAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.slide_righttime);
            logoText.startAnimation(slideDownAnimation);
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when all five permissions are held, or on versions below Marshmallow where
     * they are granted at install time. If any one is missing, all five are requested together
     * with request code 1 and false is returned, so the caller stops. The answer then arrives in
     * onRequestPermissionsResult. An exception also returns false.
     */
    private boolean checkPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int PhoneStatePermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE);
                int ContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
                int CallLogsPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE);
                int LocPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                int LocCoarsePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);

                if (PhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE,
                                    android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.CALL_PHONE,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                    return false;
                } else if (ContactsPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE,
                                    android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.CALL_PHONE,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                    return false;
                } else if (CallLogsPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE,
                                    android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.CALL_PHONE,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                    return false;
                } else if (LocPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE,
                                    android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.CALL_PHONE,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                    return false;
                } else if (LocCoarsePermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE,
                                    android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.CALL_PHONE,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                    return false;
                } else
                    return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Code 1 is the return from the location settings screen opened by showGpsDialog. The address
     * lookup is retried whatever the result code is, because the user may have turned GPS on
     * there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                try {
                    updateAddress();
                } catch (Exception e) {
                    Crashlytics.log(TAG);
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * For example, a first press at time 10000 ms only shows the snackbar. A second press at 11500
     * ms exits because 12000 > 11500, while a second press at 12500 ms shows the snackbar again.
     */
    @Override
    public void onBackPressed() {
        try {
            // Leave only when back is pressed twice within two seconds
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                Snackbar.make(coordinatorLayout,
                        getString(R.string.exit), Snackbar.LENGTH_LONG).show();
            }
            // Updated on every press, so each ignored press starts a new two-second window.
            lastBackPressTime = System.currentTimeMillis();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Dispatches the four registered buttons by view id. Any exception is logged instead of
     * crashing the screen.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_login:
                    // Short-circuit order matters: the permission prompt only appears once both
                    // fields have passed validation, and an empty field never triggers it.
                    if (validateUsername() && validatePassword() && checkPermissions()) {
                        // The device id stored for the login request is the trimmed username
                        // followed by the device key from AppInitializer. performLogin reads it
                        // back from the session, so it must be set first.
                        session.setDeviceId(usernameInput.getText().toString().trim() + deviceHelper.getDeviceKey(context));
                        performLogin();
                        // The keyboard is hidden after the request starts so that it does not
                        // cover the progress dialog.
                        InputMethodManager imgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imgr.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                    break;
                case R.id.btn_forgot:
                    startActivity(new Intent(context, ForgotActivity.class));
                    ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    break;
                case R.id.btn_reg:
                    startActivity(new Intent(context, RegisterActivity.class));
                    ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    break;
                // passwordVisible true means the text is currently masked. Each press flips the
                // input type, the label and the colours together, and the flag always records the
                // new state.
                case R.id.show_hide_pw:
                    if (passwordVisible) {
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // The typeface and the cursor position are set again after the input type
                        // change, so the field keeps its bold style and the cursor stays at the
                        // end of the text.
                        passwordInput.setTypeface(null, Typeface.BOLD);
                        passwordInput.setSelection(passwordInput.getText().length());
                        passwordVisible = false;
                        showHideText.setText(hideLabel);
                        showHideText.setTextColor(Color.BLACK);
                        eyeIcon.setTextColor(Color.BLACK);
                    } else {
                        // The password variation is combined with the text class by addition; this
                        // works because the two flags use separate bits.
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT);
                        passwordInput.setTypeface(null, Typeface.BOLD);
                        passwordInput.setSelection(passwordInput.getText().length());
                        passwordVisible = true;
                        showHideText.setText(showLabel);
                        // Greyed label and icon mark that the password is hidden and can be shown.
                        showHideText.setTextColor(Color.parseColor("#40000000"));
                        eyeIcon.setTextColor(Color.parseColor("#40000000"));
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    /**
     * Sets up the screen and resets per-login state. A new RequestQueueModel is published through
     * AppData, and the login OTP session is saved with the logout action and zero codes, so no
     * earlier OTP state carries over.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_login);
        context = this;
        responseListener = this;
        // Global login options are reset here so that values left by an earlier session do not
        // apply to a new login.
        AppConfig.selectedCircle = null;
        AppConfig.keepSignedIn = true;
        session = new SessionStore(getApplicationContext());
        deviceHelper = new AppInitializer(getApplicationContext());
        session.saveLoginOtpSession(AppConfig.logoutAction, AppConfig.zeroCode, AppConfig.zeroCode);
        requestQueue = new RequestQueueModel();
        AppData.requestQueueModel = requestQueue;
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the user cannot dismiss it while a login request is running; onResult
        // dismisses it.
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator2);
        usernameInput = (EditText) findViewById(R.id.input_username);
        usernameError = (TextView) findViewById(R.id.errorinputUserName);
        passwordInput = (EditText) findViewById(R.id.input_password);
        passwordError = (TextView) findViewById(R.id.errorinputPassword);
        logo = (ImageView) findViewById(R.id.logo);
        logoText = (TextView) findViewById(R.id.logo_text);
        loginButton = (Button) findViewById(R.id.btn_login);
        showHideText = (TextView) findViewById(R.id.show_hide);
        eyeIcon = (TextView) findViewById(R.id.eye);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.show_hide_pw).setOnClickListener(this);
        findViewById(R.id.btn_forgot).setOnClickListener(this);
        findViewById(R.id.btn_reg).setOnClickListener(this);
        CheckBox checkBox1 = (CheckBox) findViewById(R.id.remember);
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rememberMe = isChecked;
            }
        });
        // The address is looked up only while the session still holds the placeholder and offline
        // mode is off, so a resolved address is not fetched again on each launch.
        if (session.getDeviceLocation().equals("address") && !AppConfig.offlineMode) {
            updateAddress();
        }
        try {
            // Login stays disabled until the service URLs are known
            if (!session.hasValidUrls()) {
                // The caption changes to the fetching text and all three buttons stop taking
                // clicks. fetchRemoteConfig restores them once valid URLs are saved.
                loginButton.setText(((android.content.Context) context).getResources().getString(R.string.fetching));
                loginButton.setClickable(false);
                findViewById(R.id.btn_forgot).setClickable(false);
                findViewById(R.id.btn_reg).setClickable(false);
                setupRemoteConfig();
            } else {
                // With stored URLs already valid, the Remote Config step is skipped and the server
                // settings are requested directly.
                fetchServerConfig();
            }
            // The Firebase instance token is stored as the registration id that performLogin sends
            // with the login. If the task fails, nothing is stored, and the token or failure is
            // logged only in offline mode.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        String msg = task.getException().getMessage();
                        if (AppConfig.offlineMode) {
                            Log.w("TOKEN Failed", task.getException());
                        }
                    } else {
                        String token = task.getResult().getToken();
                        if (AppConfig.offlineMode) {
                            Log.e("TOKEN", token);
                        }
                        session.setRegId(token);
                    }
                }
            });
            startUsernameAnimation();
            startPasswordAnimation();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
        // Live validation is attached last, after the session and views it uses have been set up.
        usernameInput.addTextChangedListener(new FieldTextWatcher(usernameInput));
        passwordInput.addTextChangedListener(new FieldTextWatcher(passwordInput));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Presets all five permissions to 0, which equals PERMISSION_GRANTED, and then overwrites them
     * with the returned results. A permission missing from the returned arrays therefore counts as
     * granted. When all five are granted and no address is stored yet, the lookup runs. Otherwise
     * an indefinite snackbar offers to open this app's system settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                try {
                    Map<String, Integer> perms = new HashMap<>();
                    perms.put(android.Manifest.permission.READ_PHONE_STATE, 0);
                    perms.put(android.Manifest.permission.READ_CONTACTS, 0);
                    perms.put(android.Manifest.permission.CALL_PHONE, 0);
                    perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, 0);
                    perms.put(android.Manifest.permission.ACCESS_COARSE_LOCATION, 0);

                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (session.getDeviceLocation().equals("address")) {
                            updateAddress();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.deny), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("Show", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        });
                        snackbar.show();
                    }
                } catch (Exception e) {
                    Crashlytics.log(TAG);
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Fetches Remote Config, using a cache lifetime of zero in developer mode so that each call
     * goes to the server. The completion handler reads the values whether or not the fetch
     * succeeded, so a failed fetch stores the defaults or the values already active. The buttons
     * are then enabled and server settings fetched only if the saved URLs are valid; otherwise a
     * retry message stays on the disabled login button.
     */
    private void fetchRemoteConfig() {
        try {
            long cacheExpiration = AppConfig.cacheDurationSeconds;
            // Developer mode fetches without using the cache
            if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                cacheExpiration = 0;
            }
            remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        // Only a successful fetch is activated. A failure is reported as an
                        // exception whose message is the version key.
                        remoteConfig.activateFetched();
                    } else {
                        Crashlytics.logException(new Exception(AppConfig.versionKey));
                    }
                    session.saveUrlsFromJson(remoteConfig.getString(AppConfig.mplanUrlKey));
                    session.setMplanCircle(remoteConfig.getString(AppConfig.mplanCircleKey));
                    session.setMplanOp(remoteConfig.getString(AppConfig.mplanOpKey));
                    session.setMplanDthOp(remoteConfig.getString(AppConfig.mplanDthOpKey));
                    if (session.hasValidUrls()) {
                        loginButton.setText(((android.content.Context) context).getResources().getString(R.string.btn_login));
                        loginButton.setClickable(true);
                        findViewById(R.id.btn_forgot).setClickable(true);
                        findViewById(R.id.btn_reg).setClickable(true);
                        fetchServerConfig();
                    } else {
                        loginButton.setText(((android.content.Context) context).getResources().getString(R.string.something_try));
                        loginButton.setClickable(false);
                        findViewById(R.id.btn_forgot).setClickable(false);
                        findViewById(R.id.btn_reg).setClickable(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    /**
     * Runs only when every permission is held and a network is available; otherwise it returns
     * without changing anything. With a usable GPS fix, the geocoded address is stored as the
     * device location. Without one, the placeholder is kept and the GPS dialog asks the user to
     * turn location on. Any exception also resets the cached address to the placeholder.
     */
    private void updateAddress() {
        try {
            if (checkPermissions()) {
                GpsTracker GPS = new GpsTracker(this);
                if (NetworkUtils.instance.isNetworkAvailable(this)) {
                    if (GPS.canGetLocation()) {
                        address = reverseGeocode(this, GPS.getLatitude(), GPS.getLongitude());
                        if (address.equals("address")) {
                            session.setDeviceLocation("address");
                        } else {
                            session.setDeviceLocation(address);
                        }
                        if (AppConfig.offlineMode) {
                            Log.e("address", address);
                        }
                    } else {
                        address = "address";
                        showGpsDialog();
                    }
                }
            }
        } catch (Exception e) {
            address = "address";
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Label text for the password toggle; hideLabel is shown while the password is visible.
     */
    private String showLabel = "Show";
    private String hideLabel = "Hide";
    /**
     * Starts true, matching the masked password field, so the first press reveals the password.
     */
    private boolean passwordVisible = true;

    /**
     * One instance per field; the stored view's id selects which field's rules run after each
     * change.
     */
    private class FieldTextWatcher implements TextWatcher {
        private View watchedView;

        FieldTextWatcher(View view) {
            watchedView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }


        @Override
        public void afterTextChanged(Editable s) {
            try {
                switch (watchedView.getId()) {
                    // A non-empty username is validated as the user types. At exactly 10 trimmed
                    // characters focus moves to the password field; at any other length it stays
                    // on the username. An emptied field only hides its error and does not show a
                    // new one.
                    case R.id.input_username:
                        if (!usernameInput.getText().toString().trim().isEmpty()) {
                            validateUsername();
                            if (usernameInput.getText().toString().trim().length() == 10) {
                                requestFocusAndShowKeyboard(passwordInput);
                            } else {
                                requestFocusAndShowKeyboard(usernameInput);
                            }
                        } else {
                            usernameError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_password:
                        // A non-empty password is checked as the user types. Clearing the field
                        // hides the error rather than showing one.
                        if (!passwordInput.getText().toString().trim().isEmpty()) {
                            validatePassword();
                        } else {
                            passwordError.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Checks isShowing first, so calls with no dialog open, such as a settings reply, do nothing.
     */
    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Developer mode follows AppConfig.offlineMode. The defaults are the values already in the
     * session, so a failed or empty fetch keeps the stored URLs and plan settings. Without a
     * network, only a toast is shown and the buttons stay disabled with the fetching caption.
     */
    private void setupRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder configBuilder = new FirebaseRemoteConfigSettings.Builder();
            configBuilder.setDeveloperModeEnabled(AppConfig.offlineMode);
            FirebaseRemoteConfigSettings configSettings = configBuilder.build();
            remoteConfig.setConfigSettings(configSettings);
            Map<String, Object> configDefaults = new HashMap<>();
            configDefaults.put(AppConfig.mplanUrlKey, session.getMplanUrl());
            configDefaults.put(AppConfig.mplanCircleKey, session.getMplanCircle());
            configDefaults.put(AppConfig.mplanOpKey, session.getMplanOp());
            configDefaults.put(AppConfig.mplanDthOpKey, session.getMplanDthOp());
            remoteConfig.setDefaults(configDefaults);
            if (NetworkUtils.instance.isNetworkAvailable(context)) {
                fetchRemoteConfig();

            } else {
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.network_conn), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    /**
     * Guarded so that repeated login taps do not show the dialog twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Not cancelable, so the only way out is the settings button. That button opens the location
     * settings with request code 1, and onActivityResult retries the address lookup when the user
     * returns.
     */
    private void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getApplicationContext().getResources().getString(R.string.gpssetting));
        builder.setMessage(getApplicationContext().getResources().getString(R.string.gps_enable));
        builder.setCancelable(false);
        builder.setPositiveButton(getApplicationContext().getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1);
            }
        });
        builder.show();
    }

    /**
     * Sends the trimmed credentials, the session's device id, location and registration id, and
     * the JSON format flag to LoginHandler, together with the remember flag and the login URL. The
     * progress dialog is shown before the request and dismissed in onResult. Without a network, an
     * error dialog appears and no request or progress dialog starts.
     */
    private void performLogin() {
        try {
            if (NetworkUtils.instance.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                Map<String, String> map = new HashMap<>();
                map.put(AppConfig.uidKey, usernameInput.getText().toString().trim());
                map.put(AppConfig.pwdKey, passwordInput.getText().toString().trim());
                map.put(AppConfig.ipKey, session.getDeviceId());
                map.put(AppConfig.locationKey, session.getDeviceLocation());
                map.put(AppConfig.regIdKey, session.getRegId());
                map.put(AppConfig.formatKey, AppConfig.jsonKey);
                LoginHandler.getInstance(getApplicationContext())
                        .login(responseListener, usernameInput.getText().toString().trim(), passwordInput.getText().toString().trim(), rememberMe, AppConfig.loginUrl, map);
            } else {
                SweetAlertDialog errorDialog = new SweetAlertDialog(context, 1);
                errorDialog.setTitleText(getString(R.string.oops));
                errorDialog.setContentText(getString(R.string.network_conn));
                errorDialog.show();
            }

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Requests server settings with only the format parameter and passes this activity as the
     * listener. No progress dialog is shown. Without a network, a dialog reports the missing
     * connection.
     */
    private void fetchServerConfig() {
        try {
            if (NetworkUtils.instance.isNetworkAvailable(context)) {
                Map<String, String> map = new HashMap<>();
                map.put(AppConfig.formatKey, AppConfig.jsonKey);
                AppConfigFetcher.getInstance(context).sendRequest(responseListener, AppConfig.getSettingsUrl, map);
            } else {
                SweetAlertDialog errorDialog = new SweetAlertDialog(context, 3);
                errorDialog.setTitleText(getString(R.string.oops));
                errorDialog.setContentText(getString(R.string.network_conn));
                errorDialog.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Only a password that is empty after trimming fails. The error is shown and the keyboard is
     * brought up on the password field.
     */
    private boolean validatePassword() {
        try {
            if (passwordInput.getText().toString().trim().length() < 1) {
                passwordError.setText(getString(R.string.err_msg_password));
                passwordError.setVisibility(View.VISIBLE);
                requestFocusAndShowKeyboard(passwordInput);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An empty trimmed username always fails. When the session flag is "true", 9 characters or
     * fewer fail, so "987654321" is rejected and a 10-character value passes. When the flag is
     * "false", is null, or holds any other value, any non-empty username passes and the error is
     * hidden. Each rejection shows the error text and returns focus to the username field.
     */
    private boolean validateUsername() {
        try {
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameError.setText(getString(R.string.err_msg_usernamep));
                usernameError.setVisibility(View.VISIBLE);
                requestFocusAndShowKeyboard(usernameInput);
                return false;
            } else if (session.getIsUserName() != null && session.getIsUserName().equals("true")) {
                if (usernameInput.getText().toString().trim().length() <= 9) {
                    usernameError.setText(getString(R.string.err_v_msg_name));
                    usernameError.setVisibility(View.VISIBLE);
                    requestFocusAndShowKeyboard(usernameInput);
                    return false;
                } else {
                    usernameError.setVisibility(View.GONE);
                    return true;
                }
            } else if (session.getIsUserName() != null && session.getIsUserName().equals("false")) {
                if (usernameInput.getText().toString().trim().length() < 1) {
                    usernameError.setText(getString(R.string.err_v_msg_name));
                    usernameError.setVisibility(View.VISIBLE);
                    requestFocusAndShowKeyboard(usernameInput);
                    return false;
                } else {
                    usernameError.setVisibility(View.GONE);
                    return true;
                }
            } else {
                usernameError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            return false;
        }
    }
}
