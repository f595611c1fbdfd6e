/*
 * Shows the support contact details cached in the session store and refreshes them from the
 * settings endpoint. onCreate fills the text views from SessionStore first, then
 * requestSupportInfo sends a request through AppConfigLoader with this activity as listener. A
 * "SET" reply in onResult re-reads the same session values into the views, while other replies
 * show an alert. A customer-care button places a direct phone call to the session's support
 * number, but only when the CALL_PHONE permission is already granted.
 */
package com.melvania.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.melvania.R;

import app.session.SessionStore;
import app.listener.ResponseListener;
import app.api.AppConfigLoader;
import config.AppConfig;
import config.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class ContactUsActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = ContactUsActivity.class.getSimpleName();
    public Context context;
    public Toolbar toolbar;
    public TextView customerCareNoText, supportHourText, supportEmailText, supportAddressText, supportMoreText, customerCareDthText;
    public ProgressDialog progressDialog;
    public SessionStore userSession;
    public ResponseListener responseListener;

    static {
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // can use vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_contactus);
        context = this;
        responseListener = this;
        // The session store uses the application context, while dialogs and the permission check
        // use the activity itself.
        userSession = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.contactUsTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        customerCareNoText = (TextView) findViewById(R.id.customer_care_no);
        customerCareNoText.setText(userSession.getContact());
        supportHourText = (TextView) findViewById(R.id.support_hour);
        supportHourText.setText(userSession.getHours());
        supportEmailText = (TextView) findViewById(R.id.support_email);
        supportEmailText.setText(userSession.getEmail());
        supportAddressText = (TextView) findViewById(R.id.support_address);
        supportAddressText.setText(userSession.getAddress());
        customerCareDthText = (TextView) findViewById(R.id.customer_care_dth);
        customerCareDthText.setText(userSession.getSupportCall());
        supportMoreText = (TextView) findViewById(R.id.support_more);
        // Joins the website name and support email into a fixed message; onResult builds the same
        // text again after a refresh.
        supportMoreText.setText("Welcome To " + userSession.getWebsite() + "\nMoreover, if you still have any questions and/or comments, or if you wish to contact us for any suggestions or ask for some help, simply email us on " + userSession.getEmail());
        // The views are already filled from cached values, so the screen shows something even if
        // the request fails or the device is offline.
        requestSupportInfo();
        // Hides the call button when the stored number has fewer than five characters, e.g. an
        // empty string or "1234"; the listener is still attached, but a gone view cannot be
        // tapped.
        if (userSession.getSupportCall().length() < 5) {
            findViewById(R.id.btn_customer).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_customer).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btn_customer) {
                if (checkCallPermission()) {
                    String number = userSession.getSupportCall();
                    // Only numbers longer than five characters are dialed; shorter ones fall
                    // through with no message.
                    if (number.length() > 5) {
                        // ACTION_CALL dials at once instead of opening the dialer, which is why
                        // CALL_PHONE must be granted first.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + userSession.getSupportCall()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public final boolean checkCallPermission() {
        try {
            // Runtime permissions apply only from API 23; older versions skip the check and return
            // true. Without the grant the method only shows a toast and returns false; it never
            // asks for the permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, context.getString(R.string.call), Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
            // An exception also returns false, so no call is attempted.
            return false;
        }
        return true;
    }


    @Override
    public void onResult(String responseType, String connectionResponse) {
        try {
            hideProgress();
            // On "SET" the views are looked up again and refilled from the session store rather
            // than from connectionResponse.
            if (responseType.equals("SET")) {
                customerCareNoText = (TextView) findViewById(R.id.customer_care_no);
                customerCareNoText.setText(userSession.getContact());
                supportHourText = (TextView) findViewById(R.id.support_hour);
                supportHourText.setText(userSession.getHours());
                supportEmailText = (TextView) findViewById(R.id.support_email);
                supportEmailText.setText(userSession.getEmail());
                supportAddressText = (TextView) findViewById(R.id.support_address);
                supportAddressText.setText(userSession.getAddress());
                supportMoreText = (TextView) findViewById(R.id.support_more);
                supportMoreText.setText("Welcome To " + userSession.getWebsite() + "\nMoreover, if you still have any questions and/or comments, or if you wish to contact us for any suggestions or ask for some help, simply email us on " + userSession.getEmail());
            } else if (responseType.equals("SUCCESS")) {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 2);
                dialog.setTitleText(getString(R.string.success));
                dialog.setContentText(connectionResponse);
                dialog.show();
            } else if (responseType.equals("FAILED")) {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 1);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(connectionResponse);
                dialog.show();
            } else if (responseType.equals("ERROR")) {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(connectionResponse);
                dialog.show();
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(connectionResponse);
                dialog.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only when the dialog is showing, so calling it when nothing was shown does
     * nothing.
     */
    public final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    public final void requestSupportInfo() {
        try {
            // Offline, no request is sent and the cached values stay on screen under a network
            // alert.
            if (NetworkUtils.connectivityChecker.isConnected(context)) {
                Map<String, String> parameters = new HashMap<>();
                parameters.put(AppConfig.formatKey, AppConfig.jsonKey);
                // Only the format parameter is sent, with no token; the reply comes back to
                // onResult through responseListener.
                AppConfigLoader.getInstance(context).sendRequest(responseListener, AppConfig.getSettingsUrl, parameters);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
