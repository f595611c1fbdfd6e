/*
 * Sends a free-text feedback message. onCreate wires the toolbar and connects the submit button to
 * onClick. onClick rejects a message that is blank after trimming and otherwise calls
 * sendFeedback. When the device is online, sendFeedback posts the API token and the trimmed
 * message to the feedback URL through StatusApi. onResult closes the progress dialog and shows an
 * alert whose kind depends on the task; only SUCCESS clears the input.
 */
package com.melvania.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.melvania.R;

import app.api.StatusApi;
import app.listener.ResponseListener;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = FeedbackActivity.class.getSimpleName();
    public Context context;
    public Toolbar toolbar;
    public ProgressDialog progressDialog;
    public SessionStore userSession;
    public TextInputLayout feedbackLayout;
    public EditText feedbackInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        context = this;
        userSession = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        // Not cancellable; onResult is what closes it.
        progressDialog.setCancelable(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.feedbackTitle);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        feedbackLayout = (TextInputLayout) findViewById(R.id.input_layout_feedback);
        feedbackInput = (EditText) findViewById(R.id.input_feedback);
        findViewById(R.id.btn_feedback).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_feedback) {
            // A message of only spaces trims to empty and is rejected before any network call.
            if (feedbackInput.getText().toString().trim().length() < 1) {
                feedbackLayout.setError(getString(R.string.err_msg_feedback));
                return;
            }
            // An earlier error is cleared only after the text passes the check.
            feedbackLayout.setErrorEnabled(false);
            sendFeedback(feedbackInput.getText().toString().trim());
        }
    }

    public final void sendFeedback(String message) {
        try {
            // When offline, a warning replaces the request and the progress dialog is never shown.
            if (NetworkUtils.connectivityChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                progressDialog.show();
                Map<String, String> parameters = new HashMap<>();
                parameters.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                parameters.put(AppConfig.messageKey, message);
                parameters.put(AppConfig.formatKey, AppConfig.jsonKey);
                StatusApi.getInstance(context).requestStatus(this, AppConfig.feedbackUrl, parameters);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            // Exceptions are logged with the screen tag and swallowed.
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String task, String message) {
        // Dismissed first so that the result alert replaces it for every outcome.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        SweetAlertDialog dialog;
        if (task.equals("SUCCESS")) {
            // The input is cleared only on SUCCESS, so the text stays available for a retry after
            // any failure.
            feedbackInput.setText("");
            dialog = new SweetAlertDialog(context, 2);
            dialog.setTitleText(getString(R.string.success));
        } else {
            // FAILED gets one alert kind and any other non-success task gets another. Both use the
            // oops title.
            dialog = new SweetAlertDialog(context, task.equals("FAILED") ? 1 : 3);
            dialog.setTitleText(getString(R.string.oops));
        }
        // The message from the result is shown as received for every outcome.
        dialog.setContentText(message);
        dialog.show();
    }
}
