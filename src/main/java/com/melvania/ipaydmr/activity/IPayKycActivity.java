/*
 * Runs a two-step KYC form. The continue button checks the prefilled customer field and the
 * Aadhaar field, and sendOtp posts them with the session API token. When onResult gets the "SEND"
 * or "KYC" tag, it reveals the OTP field, the image picker and the submit button. A camera or
 * gallery chooser started with PICK_IMAGE fills the shared aadhaarImage field in onActivityResult,
 * and submitKyc sends that image Base64-encoded with the OTP. fileUri links createCameraIntent to
 * onActivityResult and is kept across activity recreation by the saved-state callbacks.
 */
package com.melvania.ipaydmr.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.melvania.R;

import crash.report.ErrorLogger;
import app.beneficiary.network.KycStatusRequest;
import app.beneficiary.network.StatusRequester;
import config.AppConfig;
import config.NetworkUtils;
import app.listener.ResponseListener;
import app.session.SessionStore;

import dialog.MessageDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own click listener and its own response listener; onCreate stores itself in
 * listener, which is handed to the request classes so their replies come back to onResult.
 */
public class IPayKycActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Passed to ErrorLogger.log in catch blocks and used as the Logcat tag.
     */
    public static final String TAG = IPayKycActivity.class.getSimpleName();
    /**
     * Single request code for both the camera and the gallery chooser; onActivityResult tells them
     * apart by whether the returned Intent carries a data URI.
     */
    private static final int PICK_IMAGE = 102;
    /**
     * Content URI of the file the camera app is asked to write into; set by createCameraIntent and
     * createGalleryIntent, read by the camera branch of onActivityResult, and saved under
     * "file_uri" so it survives recreation.
     */
    public Uri fileUri;
    /**
     * Set to this in onCreate; every dialog, toast and request below uses it, so none may run
     * before onCreate.
     */
    public Context context;

    public EditText usernameInput, aadhaarInput, otpInput;
    public TextView usernameError, aadhaarError, otpError;
    public Toolbar toolbar;
    public SessionStore session;
    public ImageView aadhaarFrontPhoto;
    /**
     * Stays null until a picture is decoded; validateImage blocks submission while it is null, and
     * submitKyc encodes whatever bitmap is here.
     */
    public Bitmap aadhaarImage = null;

    public ProgressDialog progressDialog;
    /**
     * Receives the request replies; set to this in onCreate before any request can be sent.
     */
    public ResponseListener listener;

    static {
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // can resolve vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Creates the directory ".recharge/Images" under the app's internal files directory if needed
     * and returns a File named from the current time in yyyyMMdd_HHmmss form plus
     * AppConfig.imageExtJpg. It returns null when the directory cannot be made, when anything
     * throws, or when type is not MINI_KIND. Two calls in the same second yield the same name.
     */
    public static File createImageFile(Context context, int type) {
        File mediaFile = null;
        try {

            File mediaStorageDir = new File(context.getFilesDir().getPath(), ".recharge/Images");
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    ErrorLogger.logException(new Exception(AppConfig.uploadDirErrorMessage));
                    // The failure is always sent to ErrorLogger; it is also written to Logcat only
                    // when AppConfig.offlineMode is set.
                    if (AppConfig.offlineMode) {
                        Log.d(TAG, AppConfig.uploadDirErrorMessage);
                    }
                    return null;
                }
            }

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            // Only MINI_KIND builds a file; any other type leaves mediaFile null and null is
            // returned.
            if (type == MediaStore.Video.Thumbnails.MINI_KIND) {
                mediaFile =
                        new File(mediaStorageDir.getPath() + File.separator
                                + timeStamp + AppConfig.imageExtJpg);
            }

        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            return null;
        }
        return mediaFile;
    }

    /**
     * Builds a camera chooser whose apps write into a fresh file. fileUri is assigned first so
     * onActivityResult can later read the photo from it. It returns null if no camera app resolves
     * or if building the URI or intents throws.
     */
    public Intent createCameraIntent(Context context) {
        Intent cameraIntent = null;
        try {
            fileUri = getOutputUri(MediaStore.Video.Thumbnails.MINI_KIND);
            List<Intent> cameraIntents = new ArrayList<Intent>();
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra("return-data", true);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // The grant flags let the chosen camera app write to this app's FileProvider URI;
            // without them the capture cannot store the photo at fileUri.
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            addResolvedIntents(context, cameraIntents, captureIntent);
            if (cameraIntents.size() > 0) {
                // The last resolved intent becomes the chooser's main target and the rest go in
                // EXTRA_INITIAL_INTENTS. For example, three camera apps give one main target plus
                // two initial intents. Removing it first keeps it from being listed twice.
                cameraIntent = Intent.createChooser(cameraIntents.remove(cameraIntents.size() - 1), context.getString(R.string.app_name));
                cameraIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }
        return cameraIntent;
    }

    /**
     * Compresses the bitmap as JPEG at quality 80 and Base64-encodes the bytes with NO_WRAP, so
     * the form value has no line breaks. It returns an empty string for a null bitmap or when
     * compression or encoding throws.
     */
    public String encodeImage(Bitmap bm) {
        String encImage = "";
        try {
            if (bm != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                byte[] b = baos.toByteArray();
                encImage = Base64.encodeToString(b, Base64.NO_WRAP).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
        }
        return encImage;
    }

    /**
     * For each activity that can handle captureIntent, appends a copy pinned to that activity's
     * package, so the chooser lists each app explicitly. It appends to the caller's list and
     * returns that same list; an empty query leaves the list unchanged.
     */
    public final List<Intent> addResolvedIntents(Context context, List<Intent> cameraIntents, Intent captureIntent) {
        PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        try {
            for (final ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                intent.setPackage(packageName);
                cameraIntents.add(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }
        return cameraIntents;
    }

    /**
     * Changes the window's soft-input mode to always visible only when the view actually takes
     * focus. onCreate calls it on the toolbar, and each validator calls it on the field that
     * failed.
     */
    public final void requestFocusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Handles every reply from sendOtp and submitKyc. It first dismisses the progress dialog so
     * the screen is not left blocked. It then picks a dialog from the tag: "SEND" and "KYC" both
     * switch the form to its second stage and show a type-2 success dialog with the response text;
     * any other tag shows a type-3 dialog under the oops title. A null tag throws into the catch
     * block, and then no dialog is shown.
     */
    @Override
    public void onResult(String tag, String response) {
        try {
            dismissProgress();
            MessageDialog successMessage;
            if (tag.equals("SEND")) {
                findViewById(R.id.btn_continue).setVisibility(View.GONE);
                findViewById(R.id.layout_otp).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_aadhar_img).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_submit).setVisibility(View.VISIBLE);
                successMessage = new MessageDialog(context, 2);
                successMessage.setTitleText(context.getResources().getString(R.string.success));
                successMessage.setContentText(response);
            } else if (tag.equals("KYC")) {
                findViewById(R.id.btn_continue).setVisibility(View.GONE);
                findViewById(R.id.layout_otp).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_aadhar_img).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_submit).setVisibility(View.VISIBLE);
                successMessage = new MessageDialog(context, 2);
                successMessage.setTitleText(context.getResources().getString(R.string.success));
                successMessage.setContentText(response);
                // Only the "KYC" success confirms onward: it opens IPayTabsActivity and finishes
                // this activity, so Back does not return to the finished form.
                successMessage.setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                    @Override
                    public void onClick(MessageDialog messageDialog) {
                        startActivity(new Intent(context, IPayTabsActivity.class));
                        ((Activity) context).finish();
                    }
                });
            } else {
                successMessage = new MessageDialog(context, 3);
                successMessage.setTitleText(context.getResources().getString(R.string.oops));
                successMessage.setContentText(response);
            }
            successMessage.show();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }
    }

    /**
     * Sends the final KYC form only when NetworkUtils reports a connection; otherwise it shows the
     * network error dialog and sends nothing. The progress dialog it shows stays up until onResult
     * dismisses it. The mobile number comes from the session rather than usernameInput. An empty
     * encodedImage is still sent if the bitmap could not be encoded.
     */
    public final void submitKyc(String aadhaar, String otp, Bitmap image) {
        try {

            if (NetworkUtils.connectivityChecker.isConnected(context)) {

                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();

                String encodedImage = encodeImage(image);
                // The file name joins the session name and customer with an underscore. For
                // example, name NAME and customer 9876543210 give NAME_9876543210 followed by
                // AppConfig.imageExtPng.
                String fname = session.getIpayName() + "_" + session.getIpayCustomer() + AppConfig.imageExtPng;

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.mobileNumberKey, session.getIpayCustomer());
                params.put(AppConfig.aadhaarNumberKey2, aadhaar);
                params.put("otp", otp);
                params.put(AppConfig.aadhaarCardKey, encodedImage);
                params.put(AppConfig.fileNameKey, fname);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // Goes through KycStatusRequest's shared instance to the validate URL, unlike
                // sendOtp, which uses StatusRequester.
                KycStatusRequest mInstance = KycStatusRequest.getInstance(context);
                mInstance.sendRequest(listener, AppConfig.ipayKycRemitterValidateUrl, params);
            } else {
                MessageDialog networkMessage = new MessageDialog(context, 3);
                networkMessage.setTitleText(getString(R.string.oops));
                networkMessage.setContentText(getString(R.string.network_conn));
                networkMessage.show();
            }

        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a chooser over every app that handles ACTION_PICK on external images, with the last
     * one as the main target as in createCameraIntent. It also resets fileUri to a newly created
     * file and returns null if nothing resolves or anything throws.
     */
    public Intent createGalleryIntent(Context context) {
        Intent cameraFolderIntent = null;
        try {
            fileUri = getOutputUri(MediaStore.Video.Thumbnails.MINI_KIND);
            List<Intent> cameraIntents = new ArrayList<Intent>();
            Intent captureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            addResolvedIntents(context, cameraIntents, captureIntent);
            if (cameraIntents.size() > 0) {
                cameraFolderIntent = Intent.createChooser(cameraIntents.remove(cameraIntents.size() - 1), context.getString(R.string.app_name));
                cameraFolderIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }
        return cameraFolderIntent;
    }

    /**
     * First step of the form, called only after the customer and Aadhaar fields validate. It is
     * gated on connectivity like submitKyc and posts the token, the session customer, the Aadhaar
     * number and the format to AppConfig.ipayKycRemitterUrl. The reply arrives in onResult through
     * listener.
     */
    public final void sendOtp(String aadhaar) {
        try {

            if (NetworkUtils.connectivityChecker.isConnected(context)) {

                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.mobileNumberKey, session.getIpayCustomer());
                params.put(AppConfig.aadhaarNumberKey2, aadhaar);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                StatusRequester mInstance = StatusRequester.getInstance(context);
                mInstance.send(listener, AppConfig.ipayKycRemitterUrl, params);
            } else {
                MessageDialog networkMessage = new MessageDialog(context, 3);
                networkMessage.setTitleText(getString(R.string.oops));
                networkMessage.setContentText(getString(R.string.network_conn));
                networkMessage.show();
            }

        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Wraps the file from createImageFile in a FileProvider content URI whose authority is the
     * package name plus ".fileprovider"; that authority has to match a provider declared for the
     * app.
     */
    public Uri getOutputUri(int type) {
        File imageFile = createImageFile(this, type);
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
    }

    /**
     * On API 23 and later, checks storage and then camera. If either is missing, it shows a toast,
     * requests both together with request code 1 and returns false, so the current tap starts no
     * picker; a later tap checks again. Below API 23 it returns true without checking. Any
     * exception also yields false.
     */
    public final boolean checkPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
                String cameraPermission = Manifest.permission.CAMERA;
                int grant1 = ContextCompat.checkSelfPermission(context, storagePermission);
                if (grant1 != PackageManager.PERMISSION_GRANTED) {
                    String[] permission_list = new String[2];
                    permission_list[0] = storagePermission;
                    permission_list[1] = cameraPermission;
                    Toast.makeText(context, getString(R.string.sd), Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, permission_list, 1);
                    return false;
                }
                int grant2 = ContextCompat.checkSelfPermission(context, cameraPermission);
                if (grant2 != PackageManager.PERMISSION_GRANTED) {
                    String[] permission_list = new String[2];
                    permission_list[0] = storagePermission;
                    permission_list[1] = cameraPermission;
                    Toast.makeText(context, getString(R.string.sd), Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, permission_list, 1);
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
            return false;
        }
        return true;
    }

    /**
     * The isShowing guard lets onResult call this even when no dialog was shown.
     */
    public final void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reports FEATURE_CAMERA from the package manager; onClick falls back to a plain gallery pick
     * when it is false, and an exception also counts as no camera.
     */
    public final boolean hasCamera() {
        try {
            return getApplicationContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }
        return false;
    }

    /**
     * Only PICK_IMAGE is handled; any other request code, or a cancelled pick, shows a toast. A
     * result with a data URI is read as a gallery image. An OK result without one is read from
     * fileUri, the file the camera was told to write. Both paths resize to 700x500 without keeping
     * the aspect ratio or filtering, then show the bitmap in aadhaarFrontPhoto.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == PICK_IMAGE) {
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    try {
                        // Loads the picked image at full resolution before it is scaled down to
                        // 700x500.
                        aadhaarImage = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        aadhaarImage = Bitmap.createScaledBitmap(aadhaarImage, 700, 500, false);
                        if (aadhaarImage != null) {
                            aadhaarFrontPhoto.setVisibility(View.VISIBLE);
                            aadhaarFrontPhoto.setImageBitmap(aadhaarImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.logException(e);
                    }
                } else if (resultCode == RESULT_OK) {

                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at one eighth of the width and height; a 4000x3000 photo comes
                        // out as 500x375, which is then stretched to 700x500.
                        options.inSampleSize = 8;
                        InputStream photo = getContentResolver().openInputStream(fileUri);
                        aadhaarImage = BitmapFactory.decodeStream(photo, null, options);
                        photo.close();
                        // Removes the camera's file once the stream is closed, so only the
                        // in-memory bitmap remains.
                        getContentResolver().delete(fileUri, null, null);
                        aadhaarImage = Bitmap.createScaledBitmap(aadhaarImage, 700, 500, false);
                        if (aadhaarImage != null) {
                            aadhaarFrontPhoto.setVisibility(View.VISIBLE);
                            aadhaarFrontPhoto.setImageBitmap(aadhaarImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.logException(e);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_try), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_try), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }
    }

    /**
     * Routes taps on the two form buttons and the two picker buttons. Both picker buttons need
     * permissions first, and both start their chooser with PICK_IMAGE so onActivityResult sees a
     * single code. Without a camera feature, both fall back to the same plain gallery pick.
     */
    @Override
    public void onClick(View view) {
        Intent pictureChooserIntent;
        try {
            switch (view.getId()) {
                case R.id.btn_continue:
                    try {
                        // The && chain stops at the first failing validator, so only that field
                        // shows its error and takes focus.
                        if (validateUsernameInput() && validateAadhaarInput()) {
                            sendOtp(aadhaarInput.getText().toString().trim());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_submit:
                    try {
                        // Submission rechecks all fields plus the picked image; validateImage runs
                        // last, so its toast appears only when every text field is valid.
                        if (validateUsernameInput() && validateAadhaarInput() && validateOtpInput() && validateImage()) {
                            submitKyc(aadhaarInput.getText().toString().trim(), otpInput.getText().toString().trim(), aadhaarImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.camera2:
                    if (checkPermissions()) {
                        if (hasCamera()) {
                            pictureChooserIntent = createCameraIntent(context);
                        } else {
                            pictureChooserIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        }
                        startActivityForResult(pictureChooserIntent, PICK_IMAGE);
                    }
                    break;
                case R.id.gallery2:
                    if (checkPermissions()) {
                        if (hasCamera()) {
                            pictureChooserIntent = createGalleryIntent(context);
                        } else {
                            pictureChooserIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        }
                        startActivityForResult(pictureChooserIntent, PICK_IMAGE);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, but the later requestFocusAndShowKeyboard call on the
        // toolbar switches the window to always visible if the toolbar accepts focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ipay_kyc);

        context = this;
        listener = this;

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        session = new SessionStore(getApplicationContext());

        toolbar.setTitle(session.getIpayName() + " ( " + "KYC" + " )");

        requestFocusAndShowKeyboard(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        usernameInput = (EditText) findViewById(R.id.input_username);
        // The customer number is filled in before the watchers are attached, so this setText does
        // not run validation at startup.
        usernameInput.setText(session.getIpayCustomer());
        usernameError = (TextView) findViewById(R.id.errorinputUserName);

        aadhaarInput = (EditText) findViewById(R.id.input_aadhaar);
        aadhaarError = (TextView) findViewById(R.id.errorinputaadhaar);

        otpInput = (EditText) findViewById(R.id.input_otp);
        findViewById(R.id.layout_otp).setVisibility(View.GONE);
        otpError = (TextView) findViewById(R.id.errorinputotp);

        findViewById(R.id.layout_aadhar_img).setVisibility(View.GONE);
        aadhaarFrontPhoto = findViewById(R.id.aadhaar_front_photo);

        // Each field gets its own InputWatcher, which checks which view it belongs to in order to
        // pick the validator.
        usernameInput.addTextChangedListener(new InputWatcher(usernameInput));
        aadhaarInput.addTextChangedListener(new InputWatcher(aadhaarInput));
        otpInput.addTextChangedListener(new InputWatcher(otpInput));

        findViewById(R.id.camera2).setOnClickListener(this);
        findViewById(R.id.gallery2).setOnClickListener(this);

        findViewById(R.id.btn_continue).setOnClickListener(this);
        findViewById(R.id.btn_continue).setVisibility(View.VISIBLE);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_submit).setVisibility(View.GONE);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera output URI, so a photo taken while the activity was recreated can
        // still be read from the right file.
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves fileUri under the same "file_uri" key that onRestoreInstanceState reads.
        outState.putParcelable("file_uri", fileUri);
    }

    /**
     * Rechecks its field after each edit. An empty field only hides the error, so clearing a field
     * does not show a required message; a non-empty field reruns the matching validator, which
     * shows or hides the error and may move focus.
     */
    public class InputWatcher implements TextWatcher {

        // sending view from where TextWatcher is invoked
        public View view;

        public InputWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                switch (view.getId()) {
                    case R.id.input_username:
                        if (usernameInput.getText().toString().trim().isEmpty()) {
                            usernameError.setVisibility(View.GONE);
                        } else {
                            validateUsernameInput();
                        }
                        break;
                    case R.id.input_aadhaar:
                        if (aadhaarInput.getText().toString().trim().isEmpty()) {
                            aadhaarError.setVisibility(View.GONE);
                        } else {
                            validateAadhaarInput();
                        }
                        break;
                    case R.id.input_otp:
                        if (otpInput.getText().toString().trim().isEmpty()) {
                            otpError.setVisibility(View.GONE);
                        } else {
                            validateOtpInput();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * The isShowing guard keeps repeated taps from showing the dialog twice.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    /**
     * Checks only the trimmed length: 0 characters shows the required message, 1 to 11 shows the
     * invalid message, and 12 or more passes, with no upper bound or digit check. For example,
     * "1234 5678 901" has 13 trimmed characters and passes.
     */
    public final boolean validateAadhaarInput() {
        if (aadhaarInput.getText().toString().trim().length() < 1) {
            aadhaarError.setText(getString(R.string.err_msg_aadhaar));
            aadhaarError.setVisibility(View.VISIBLE);
            requestFocusAndShowKeyboard(aadhaarInput);
            return false;
        } else if (aadhaarInput.getText().toString().trim().length() < 12) {
            aadhaarError.setText(getString(R.string.err_msg_v_aadhaar));
            aadhaarError.setVisibility(View.VISIBLE);
            requestFocusAndShowKeyboard(aadhaarInput);
            return false;
        } else {
            aadhaarError.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Shows a toast instead of a field error when no picture has been decoded yet.
     */
    public final boolean validateImage() {
        if (aadhaarImage == null) {
            Toast.makeText(context, getString(R.string.err_msg_aadhaar_img), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Only requires a non-empty trimmed OTP; there is no length or digit check. Exceptions count
     * as failure.
     */
    public final boolean validateOtpInput() {
        try {
            if (otpInput.getText().toString().trim().length() < 1) {
                otpError.setText(getString(R.string.err_msg_otp));
                otpError.setVisibility(View.VISIBLE);
                requestFocusAndShowKeyboard(otpInput);
                return false;
            } else {
                otpError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Checks the trimmed length: 0 shows the required message, 1 to 9 shows the invalid message,
     * and 10 or more passes. For example, 987654321 (9 characters) fails and 9876543210 (10
     * characters) passes.
     */
    public final boolean validateUsernameInput() {
        try {
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameError.setText(getString(R.string.err_msg_number));
                usernameError.setVisibility(View.VISIBLE);
                requestFocusAndShowKeyboard(usernameInput);
                return false;
            } else if (usernameInput.getText().toString().trim().length() <= 9) {
                usernameError.setText(getString(R.string.err_v_msg_number));
                usernameError.setVisibility(View.VISIBLE);
                requestFocusAndShowKeyboard(usernameInput);
                return false;
            } else {
                usernameError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
            return false;
        }
        return true;
    }
}
