/*
 * Collects KYC details and shows the stored KYC status. onCreate fills the Aadhaar number, status
 * and remark from the session and connects the image views and the submit button to onClick.
 * Tapping an image opens the gallery with that image's index as the request code, and
 * onActivityResult stores the scaled pick at the same index. Submitting validates the Aadhaar
 * number, then uploadKyc sends it with every document encoded. An UPDATE reply starts
 * fetchProfile, whose SUCCESS reply makes showStatus reread the session.
 */
package com.melvania.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.melvania.R;

import app.api.LoginHandler;
import app.api.UpdateStatusHandler;
import app.core.validation.FieldValidator;
import app.listener.ResponseListener;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

// Agent KYC: the Aadhaar number and five document images, uploaded to updateKycUrl.
public class KycActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = KycActivity.class.getSimpleName();
    /**
     * An index here, in IMAGE_KEYS and in documents refers to the same document, and it also
     * serves as the gallery request code. All three must keep the same order and length.
     */
    public static final int[] IMAGE_IDS = {R.id.img_aadhaar_front, R.id.img_aadhaar_back, R.id.img_pancard, R.id.img_profile, R.id.img_shop};
    /**
     * Key i carries the image picked through view i.
     */
    public static final String[] IMAGE_KEYS = {AppConfig.aadhaarCopyFrontKey, AppConfig.aadhaarCopyBackKey, AppConfig.panCardKey2,
            AppConfig.profileImageKey, AppConfig.shopImageKey};

    public Context context;
    public Toolbar toolbar;
    public ProgressDialog progressDialog;
    public SessionStore userSession;
    public TextView statusText, remarkText;
    public TextInputLayout aadhaarLayout;
    public EditText aadhaarInput;
    /**
     * Holds the picked images by index. A slot stays null until an image is chosen.
     */
    public Bitmap[] documents = new Bitmap[IMAGE_IDS.length];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc);
        context = this;
        userSession = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_nav_kyc));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        statusText = (TextView) findViewById(R.id.kyc_status);
        remarkText = (TextView) findViewById(R.id.kyc_remark);
        aadhaarLayout = (TextInputLayout) findViewById(R.id.input_layout_aadhaar);
        aadhaarInput = (EditText) findViewById(R.id.input_aadhaar);
        aadhaarInput.setText(userSession.getAadhaarNumberKyc());
        showStatus();
        for (int id : IMAGE_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.btn_kyc).setOnClickListener(this);
    }

    /**
     * Reads only the session, so it shows new values only after the session has been updated.
     */
    public final void showStatus() {
        statusText.setText(getString(R.string.kyc_status, userSession.getKycStatus()));
        remarkText.setText(getString(R.string.kyc_remark, userSession.getKycRemark()));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_kyc) {
            // Only the Aadhaar number is checked; missing images do not block the upload.
            if (!FieldValidator.isValidAadhaar(aadhaarInput.getText().toString().trim())) {
                aadhaarLayout.setError(getString(R.string.err_msg_v_aadhaar));
                return;
            }
            aadhaarLayout.setErrorEnabled(false);
            uploadKyc();
            return;
        }
        // Any other clicked view is matched against the image ids. For example, the pancard view
        // at index 2 opens the gallery with request code 2.
        for (int i = 0; i < IMAGE_IDS.length; i++) {
            if (view.getId() == IMAGE_IDS[i]) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), i);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled pick, an empty result or an out-of-range request code is ignored, and
            // the slot keeps its earlier image.
            if (resultCode == RESULT_OK && data != null && data.getData() != null && requestCode < IMAGE_IDS.length) {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                // Scaled to exactly 700 by 500 pixels without filtering, whatever the original
                // aspect ratio.
                documents[requestCode] = Bitmap.createScaledBitmap(bitmap, 700, 500, false);
                ((ImageView) findViewById(IMAGE_IDS[requestCode])).setImageBitmap(documents[requestCode]);
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Compresses to JPEG at quality 80, then applies Base64 with the default flags, which wrap the
     * output with line breaks.
     */
    public String encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            // An unpicked slot becomes an empty string, so every image key is still sent.
            return "";
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    public final void uploadKyc() {
        try {
            if (NetworkUtils.connectivityChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                progressDialog.show();
                Map<String, String> parameters = new HashMap<>();
                parameters.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                parameters.put(AppConfig.aadhaarNumberKey3, aadhaarInput.getText().toString().trim());
                for (int i = 0; i < IMAGE_KEYS.length; i++) {
                    parameters.put(IMAGE_KEYS[i], encodeBitmap(documents[i]));
                }
                parameters.put(AppConfig.formatKey, AppConfig.jsonKey);
                UpdateStatusHandler.getInstance(getApplicationContext()).sendUpdateRequest(this, AppConfig.updateKycUrl, parameters);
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

    // Re-reads the login, which carries the KYC status and remark
    public final void fetchProfile() {
        // Sends the stored username, password, device id and registration id. The login call also
        // receives the username and password directly.
        Map<String, String> params = new HashMap<>();
        params.put(AppConfig.uidKey, userSession.getUserName());
        params.put(AppConfig.pwdKey, userSession.getUserPassword());
        params.put(AppConfig.ipKey, userSession.getDeviceId());
        params.put(AppConfig.regIdKey, userSession.getRegId());
        params.put(AppConfig.formatKey, AppConfig.jsonKey);
        LoginHandler.getInstance(context).login(this, userSession.getUserName(), userSession.getUserPassword(), true, AppConfig.loginUrl, params);
    }

    @Override
    public void onResult(String task, String message) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // SUCCESS is the reply to fetchProfile. It refreshes the status lines and shows no alert.
        if (task.equals("SUCCESS")) {
            showStatus();
            return;
        }
        SweetAlertDialog dialog;
        if (task.equals("UPDATE")) {
            // Started before the success alert appears, so the status refresh can arrive while
            // that alert is still open.
            fetchProfile();
            dialog = new SweetAlertDialog(context, 2);
            dialog.setTitleText(getString(R.string.success));
        } else {
            // FAILED gets one alert kind and any other tag gets another, both under the oops
            // title.
            dialog = new SweetAlertDialog(context, task.equals("FAILED") ? 1 : 3);
            dialog.setTitleText(getString(R.string.oops));
        }
        dialog.setContentText(message);
        dialog.show();
    }
}
