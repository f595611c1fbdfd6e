/*
 * A profile screen that fills a form from the stored SessionStore values, lets the user photograph
 * or pick images of the Aadhaar and PAN cards, and posts the edited profile and images to the
 * update-profile endpoint. onCreate sets up the form and puts touch listeners on the right-hand
 * icon of each card field; those open an image chooser with request code 101 or 102, and
 * onActivityResult turns the returned image into aadhaarBitmap or panBitmap. The save button runs
 * a chain of validators chosen by which card fields are still editable and by a session flag, then
 * calls submitProfile. Server replies arrive in onResult through ResponseListener: "UPDATE" starts
 * fetchProfile, and "SUCCESS" reloads every field from the session. fileUri is shared between the
 * chooser and the result handler and is kept across recreation through the saved instance state.
 */
package com.melvania.activity;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AlertDialog;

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
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.melvania.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import dialog.MessageDialog;
import app.api.LoginHandler;
import app.api.UpdateStatusHandler;
import config.AppConfig;
import config.AppInitializer;
import config.NetworkUtils;
import app.core.util.ImageLoader;
import app.listener.ActionCallback;
import app.listener.ResponseListener;
import app.session.SessionStore;
import app.core.validation.FieldValidator;
import crash.report.ErrorLogger;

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
 * The activity is its own click listener and its own ResponseListener, so button clicks and
 * network replies both come back to methods on this instance.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    public static final String TAG = ProfileActivity.class.getSimpleName();
    /**
     * Set to this in onCreate and passed to UpdateStatusHandler and LoginHandler so their replies
     * reach onResult.
     */
    public ResponseListener responseListener;
    public CoordinatorLayout coordinatorLayout;
    public Toolbar toolbar;
    public TextInputLayout firstNameLayout, lastNameLayout, dobLayout, emailLayout, aadhaarLayout, panLayout;
    public EditText firstNameEdit, lastNameEdit, gstinEdit, usernameEdit, numberEdit, emailEdit, aadhaarEdit, panEdit;
    public EditText dobEdit;
    public TextView aadhaarAttachmentView, panAttachmentView, skipButton;
    public Context context;
    public SessionStore userSession;
    public ProgressDialog progressDialog;
    /**
     * Used only by validateDob, through its isValid method, to check the date-of-birth text.
     */
    public AppInitializer dobValidator;
    /**
     * Read from AppConfig.progressDialogDmr and may be null; onResult invokes it after a "SUCCESS"
     * reply only when it is non-null.
     */
    public ActionCallback profileCallback;
    /**
     * Read from the intent extra stored under AppConfig.panCardKey. When true, onCreate skips the
     * first fetch, the "UPDATE" success dialog is suppressed, and a "SUCCESS" reply moves on to
     * CustomActivity.
     */
    public boolean finishOnSave = false;
    /**
     * Null until onActivityResult decodes an image; these are the images submitProfile sends and
     * the ones validateAadhaarImage and validatePanImage require.
     */
    public Bitmap aadhaarBitmap = null, panBitmap = null;
    /**
     * Set by buildImageChooser to the FileProvider URI the camera writes to; read back in
     * onActivityResult when the camera returns no data URI.
     */
    public Uri fileUri; // file url to store image
    /**
     * Holds the image view of whichever preview dialog was shown most recently; both preview
     * methods overwrite it.
     */
    public ImageView dialogImageView;

    static {
        // global setting of the compat library
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Builds the form in one pass: views are bound, each card field is locked or unlocked from its
     * session flag, the text watchers and touch listeners are attached, and the button click
     * listeners are registered last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden; focusAndShowKeyboard switches the mode to visible once a
        // validator fails.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_profile);
        context = this;
        responseListener = this;
        profileCallback = AppConfig.progressDialogDmr;
        userSession = new SessionStore(getApplicationContext());
        dobValidator = new AppInitializer(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is running; onResult
        // dismisses it.
        progressDialog.setCancelable(false);
        coordinatorLayout = findViewById(R.id.coordinatorprofile);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.profile));
        // hand the toolbar to the base activity
        setSupportActionBar(toolbar);
        // The back arrow goes through onBackPressed, which simply finishes the activity.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        aadhaarLayout = findViewById(R.id.input_layout_aadhaar);
        panLayout = findViewById(R.id.input_layout_pancard);
        final TextInputLayout gstinLayout = findViewById(R.id.input_layout_gstin);
        final TextInputLayout usernameLayout = findViewById(R.id.input_layout_username);
        final TextInputLayout numberLayout = findViewById(R.id.input_layout_number);
        emailLayout = findViewById(R.id.input_layout_email);
        firstNameLayout = findViewById(R.id.input_layout_first);
        lastNameLayout = findViewById(R.id.input_layout_last);
        dobLayout = findViewById(R.id.input_layout_dbo);
        aadhaarEdit = findViewById(R.id.input_aadhaar);
        panEdit = findViewById(R.id.input_pancard);
        gstinEdit = findViewById(R.id.input_gstin);
        aadhaarAttachmentView = findViewById(R.id.view_attachment_aadhaar);
        panAttachmentView = findViewById(R.id.view_attachment_pan);

        skipButton = findViewById(R.id.btn_skip);

        if (userSession.getAllowGstSkip().equals("true")) {
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }

        aadhaarEdit.setText(userSession.getAadhaarNumber());
        // A verified Aadhaar is locked with a check icon, and its attachment view appears only
        // when the stored server file path is longer than one character, so an empty path hides
        // it.
        if (userSession.getAadhaarVerified().equals("true")) {
            aadhaarEdit.setFocusableInTouchMode(false);
            aadhaarEdit.setClickable(false);
            aadhaarEdit.setEnabled(false);
            aadhaarEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
            if (userSession.getAadhaarFilePath().length() > 1) {
                aadhaarAttachmentView.setVisibility(View.VISIBLE);
            } else {
                aadhaarAttachmentView.setVisibility(View.INVISIBLE);
            }
        } else {
            // An unverified Aadhaar stays editable. On a fresh activity aadhaarBitmap is still
            // null, so this branch hides the attachment view here; the same code in onResult can
            // show it.
            aadhaarEdit.setFocusableInTouchMode(true);
            aadhaarEdit.setClickable(true);
            aadhaarEdit.setEnabled(true);
            if (aadhaarBitmap != null) {
                aadhaarAttachmentView.setVisibility(View.VISIBLE);
            } else {
                aadhaarAttachmentView.setVisibility(View.INVISIBLE);
            }
            // A stored 12-character number gets the active attachment icon; anything else gets the
            // transparent one. Both set the right drawable slot, which the touch listener
            // measures, so every branch sets a right drawable.
            if (userSession.getAadhaarNumber().length() == 12) {
                aadhaarEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
            } else {
                aadhaarEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
            }
        }

        panEdit.setText(userSession.getPanCard());
        // Same locking rules as the Aadhaar block above, applied to the PAN field and its
        // attachment view.
        if (userSession.getPanVerified().equals("true")) {
            panEdit.setFocusableInTouchMode(false);
            panEdit.setClickable(false);
            panEdit.setEnabled(false);
            panEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
            if (userSession.getPanCardFilePath().length() > 1) {
                panAttachmentView.setVisibility(View.VISIBLE);
            } else {
                panAttachmentView.setVisibility(View.INVISIBLE);
            }
        } else {
            panEdit.setFocusableInTouchMode(true);
            panEdit.setClickable(true);
            panEdit.setEnabled(true);
            if (panBitmap != null) {
                panAttachmentView.setVisibility(View.VISIBLE);
            } else {
                panAttachmentView.setVisibility(View.INVISIBLE);
            }
            // A 10-character stored PAN shows the active attachment icon, otherwise the
            // transparent placeholder keeps the right slot filled.
            if (userSession.getPanCard().length() == 10) {
                panEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
            } else {
                panEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
            }
        }

        gstinEdit.setText(userSession.getGstin());
        // GSTIN has no image attachment, so it only switches between a locked field with a check
        // icon and an editable one with the transparent icon.
        if (userSession.getGstinVerified().equals("true")) {
            gstinEdit.setFocusableInTouchMode(false);
            gstinEdit.setClickable(false);
            gstinEdit.setEnabled(false);
            gstinEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
        } else {
            gstinEdit.setFocusableInTouchMode(true);
            gstinEdit.setClickable(true);
            gstinEdit.setEnabled(true);
            gstinEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
        }

        usernameEdit = findViewById(R.id.input_username);
        // The username and number fields are read-only displays; note that numberEdit is also
        // filled from getUserName.
        usernameEdit.setEnabled(false);
        usernameEdit.setCursorVisible(false);
        usernameEdit.setText(userSession.getUserName());

        numberEdit = findViewById(R.id.input_number);
        numberEdit.setCursorVisible(false);
        numberEdit.setEnabled(false);
        numberEdit.setText(userSession.getUserName());

        emailEdit = findViewById(R.id.input_email);
        emailEdit.setText(userSession.getUserEmail());

        firstNameEdit = findViewById(R.id.input_first);
        firstNameEdit.setText(userSession.getFirstName());

        lastNameEdit = findViewById(R.id.input_last);
        lastNameEdit.setText(userSession.getLastName());

        dobEdit = findViewById(R.id.input_dbo);
        dobEdit.setText(userSession.getDateOfBirth());

        // The watchers are attached after the initial setText calls above, so filling the form
        // here does not trigger their validation; the setText calls in onResult do.
        aadhaarEdit.addTextChangedListener(new InputWatcher(aadhaarEdit));
        panEdit.addTextChangedListener(new InputWatcher(panEdit));

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The extra is unboxed into a boolean, so the key must hold a Boolean when extras
                // are present; any exception here skips the rest of the try block.
                finishOnSave = (Boolean) extras.get(AppConfig.panCardKey);
            }
            // Outside the finish-on-save flow the profile is refreshed from the server right away
            // and the skip button is hidden whatever the session flag said.
            if (!finishOnSave) {
                fetchProfile();
                skipButton.setVisibility(View.GONE);
            }
            aadhaarEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A tap counts only if its raw X lies within the width of the right-hand
                        // drawable from the field's right edge; for example with getRight 1000 and
                        // an icon 48 wide, taps at 952 or more open the picker.
                        if (event.getRawX() >= (getAadhaarField(ProfileActivity.this).getRight() - ((getAadhaarField(ProfileActivity.this)).getCompoundDrawables()[2].getBounds().width()))) {
                            // isAadhaarValid runs the full field validator, so a bad number shows
                            // its error and keeps focus instead of opening the picker. If
                            // permissions are missing, checkPermissions asks for them and nothing
                            // opens on this tap.
                            if (isAadhaarValid(ProfileActivity.this)) {
                                if (arePermissionsGranted(ProfileActivity.this)) {
                                    // With a camera, the combined chooser from buildImageChooser
                                    // is used; without one, a plain gallery pick is launched. Both
                                    // use request code 101 so onActivityResult stores the result
                                    // as the Aadhaar image.
                                    if (isCameraAvailable(ProfileActivity.this)) {
                                        startActivityForResult(buildImageChooser(ProfileActivity.this), 101);
                                    } else {
                                        Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(pictureActionIntent, 101);
                                    }
                                }
                                // Returning true consumes the release on the icon so the field
                                // does not also handle it; every other touch returns false and
                                // editing works normally.
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });

            panEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Same icon hit test as the Aadhaar listener, but the result comes back
                        // with request code 102 and is stored as the PAN image.
                        if (event.getRawX() >= (getPanField(ProfileActivity.this).getRight() - ((getPanField(ProfileActivity.this)).getCompoundDrawables()[2].getBounds().width()))) {
                            if (isPanValid(ProfileActivity.this)) {
                                if (arePermissionsGranted(ProfileActivity.this)) {
                                    if (isCameraAvailable(ProfileActivity.this)) {
                                        startActivityForResult(buildImageChooser(ProfileActivity.this), 102);
                                    } else {
                                        Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(pictureActionIntent, 102);
                                    }
                                }
                                // Consumes the tap on the PAN icon once the number is valid, even
                                // when the permission request prevented the picker from opening.
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }

        // These registrations sit after the try block, so the buttons still work even if reading
        // the extras or attaching the touch listeners threw.
        findViewById(R.id.view_attachment_aadhaar).setOnClickListener(this);
        findViewById(R.id.view_attachment_pan).setOnClickListener(this);
        findViewById(R.id.btn_reg).setOnClickListener(this);
        findViewById(R.id.btn_skip).setOnClickListener(this);
    }

    /**
     * Static accessors that take the activity as an argument; the anonymous listeners and
     * InputWatcher reach the fields and validators through them.
     */
    public static EditText getAadhaarField(ProfileActivity profileActivity) {
        return profileActivity.aadhaarEdit;
    }

    public static boolean isAadhaarValid(ProfileActivity profileActivity) {
        return profileActivity.validateAadhaarField();
    }

    public static boolean arePermissionsGranted(ProfileActivity profileActivity) {
        return profileActivity.checkPermissions();
    }

    public static boolean isCameraAvailable(ProfileActivity profileActivity) {
        return profileActivity.hasCamera();
    }

    public static EditText getPanField(ProfileActivity profileActivity) {
        return profileActivity.panEdit;
    }

    public static boolean isPanValid(ProfileActivity profileActivity) {
        return profileActivity.validatePanField();
    }

    public static TextInputLayout getAadhaarLayout(ProfileActivity profileActivity) {
        return profileActivity.aadhaarLayout;
    }

    public static TextInputLayout getPanLayout(ProfileActivity profileActivity) {
        return profileActivity.panLayout;
    }

    /**
     * The authority is the package name plus ".fileprovider", which must match the FileProvider
     * authority declared for the app, or getUriForFile rejects the file.
     */
    public Uri createImageUri(int type) {
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", createImageFile(this, type));
    }

    /**
     * Builds, but does not create on disk, a file in the ".recharge/Images" folder under the app's
     * internal files directory. It returns null when the folder cannot be made, when type is
     * anything other than 1, or when an exception is caught.
     */
    public static File createImageFile(Context context, int type) {
        File imageFile = null;
        try {
            File imagePath = new File(context.getFilesDir().getPath(), ".recharge/Images");
            if (!imagePath.exists()) {
                if (!imagePath.mkdirs()) {
                    ErrorLogger.log(new Exception(AppConfig.uploadDirErrorMessage));
                    // Logcat output for the folder failure happens only in offline mode; the
                    // exception is always sent to ErrorLogger.
                    if (AppConfig.offlineMode)
                        Log.d(TAG, AppConfig.uploadDirErrorMessage);

                    return null;
                }
            }
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            // The name is a yyyyMMdd_HHmmss timestamp followed by AppConfig.imageExtJpg, so two
            // calls within the same second yield the same path.
            if (type == 1) {
                imageFile = new File(imagePath.getPath() + File.separator + timeStamp + AppConfig.imageExtJpg);
            }

        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);

        }
        return imageFile;
    }

    /**
     * Has a side effect: it replaces fileUri with a new capture target before building the
     * chooser. Gallery apps are listed first and camera apps after them, the last entry becomes
     * the chooser's main target, and the rest become initial intents. For example, with 2 gallery
     * apps and 1 camera app the list has 3 entries, index 2 (the camera) is the target and the two
     * gallery intents are shown beside it. When nothing resolves it returns null.
     */
    public Intent buildImageChooser(Context context) {
        final Intent mainIntent;
        fileUri = createImageUri(1);
        List<Intent> cameraIntents = new ArrayList<>();
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write into fileUri, and the grant flags let the camera app
        // write to that FileProvider URI; the copies made in addResolvedIntents carry these extras
        // and flags along.
        captureIntent.putExtra("return-data", true);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The order of these two calls decides the main target: camera apps are added last, so one
        // of them becomes the target whenever any camera app resolves.
        cameraIntents = addResolvedIntents(context, cameraIntents, galleryIntent);
        cameraIntents = addResolvedIntents(context, cameraIntents, captureIntent);
        // Pick the last one of the intents and remove it from the list
        int count = cameraIntents.size();
        if (count > 0) {
            mainIntent = Intent.createChooser(cameraIntents.remove(count - 1), context.getString(R.string.app_name));
        } else {
            mainIntent = null;
        }
        // Tack the remaining intents as initial intents
        if (mainIntent != null)
            mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        return mainIntent;
    }

    // Iterate the intents and add resolved intents to a list containing all intents
    public final List<Intent> addResolvedIntents(Context context, List<Intent> initialIntent, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo resInfo : resolveInfoList) {
            String packageName = resInfo.activityInfo.packageName;
            Intent intentClone = new Intent(intent);
            intentClone.setPackage(packageName);
            initialIntent.add(intentClone);
            Log.d(TAG, "Intent: " + intent.getAction() + " package: " + packageName);
        }
        return initialIntent;
    }

    /**
     * Shows a chosen bitmap in the shared image-dialog layout, with no buttons; it is closed the
     * usual way for an alert dialog.
     */
    public final void showImageDialog(Bitmap cameraImage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.alert_dialog_img, null);
        dialogImageView = dialogView.findViewById(R.id.dialog_imageview);
        dialogImageView.setImageBitmap(cameraImage);
        builder.setView(dialogView);
        builder.show();
    }

    /**
     * Runs only when NetworkUtils reports a connection; otherwise it shows the network dialog and
     * never opens the progress dialog. The request goes to AppConfig.updateProfileUrl and its
     * outcome is delivered to onResult.
     */
    public final void submitProfile(final Bitmap aadhaarCopy, final Bitmap panCopy) {
        try {
            boolean connected = NetworkUtils.connectivityChecker.isConnected(getApplicationContext());
            if (connected) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                // encodeBitmap returns an empty string for a null bitmap, so both image keys are
                // always sent, possibly empty, even when a card field is locked.
                String aadhaarImage = encodeBitmap(aadhaarCopy);
                String panImage = encodeBitmap(panCopy);
                Map<String, String> params = new HashMap<>();
                // All text values are trimmed before sending; the API token from the session
                // identifies the user on this request.
                params.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                params.put(AppConfig.firstNameKey, firstNameEdit.getText().toString().trim());
                params.put(AppConfig.lastNameKey, lastNameEdit.getText().toString().trim());
                params.put(AppConfig.emailKey, emailEdit.getText().toString().trim());
                params.put(AppConfig.dobKey, dobEdit.getText().toString().trim());
                params.put(AppConfig.aadhaarNumberKey, aadhaarEdit.getText().toString().trim());
                params.put(AppConfig.panCardKey, panEdit.getText().toString().trim());
                params.put(AppConfig.gstinKey, gstinEdit.getText().toString().trim());
                params.put(AppConfig.aadhaarCopyKey, aadhaarImage);
                params.put(AppConfig.panCopyKey, panImage);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                UpdateStatusHandler.getInstance(getApplicationContext()).sendUpdateRequest(responseListener, AppConfig.updateProfileUrl, params);

            } else {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitle(getString(R.string.oops));
                dialog.setMessage(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();

        }
    }

    /**
     * Switches the soft input mode only when the view actually takes focus; no other method here
     * switches it back to hidden.
     */
    public final void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Below API 23 it returns true straight away. On newer versions the first missing permission,
     * storage then camera, triggers a toast, a request for both with code 1, and a false result;
     * the user has to tap the icon again after granting.
     */
    public final boolean checkPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, getString(R.string.sd), Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this,
                            new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"},
                            1);
                    return false;
                }
                if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, getString(R.string.sd), Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this,
                            new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"},
                            1);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e);
            return false;
        }
    }

    /**
     * Checks the system feature for a camera, which decides between the chooser and a plain
     * gallery pick.
     */
    public final boolean hasCamera() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Code 101 fills aadhaarBitmap and 102 fills panBitmap. A data URI means a gallery or an app
     * that returned a URI; RESULT_OK with no URI means the camera wrote to fileUri; any other
     * result shows a toast and keeps any earlier bitmap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case 101:
                    if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                        Uri selectedImage = data.getData();
                        try {
                            aadhaarBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                            // Every image ends up exactly 700x500 without keeping its aspect
                            // ratio, and with filtering off.
                            aadhaarBitmap = Bitmap.createScaledBitmap(aadhaarBitmap, 700, 500, false);
                            if (aadhaarBitmap != null) {
                                aadhaarAttachmentView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorLogger.log(e);
                        }
                    } else if (resultCode == RESULT_OK) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inSampleSize 8 decodes at one eighth of each dimension; a 4000x3000
                            // photo is read as 500x375 and then stretched to 700x500.
                            options.inSampleSize = 8;
                            InputStream photo = getContentResolver().openInputStream(fileUri);
                            aadhaarBitmap = BitmapFactory.decodeStream(photo, null, options);
                            photo.close();
                            // The temporary capture file is deleted once decoded, so fileUri no
                            // longer points at any content until buildImageChooser makes a new
                            // one.
                            getContentResolver().delete(fileUri, null, null);
                            aadhaarBitmap = Bitmap.createScaledBitmap(aadhaarBitmap, 700, 500, false);
                            if (aadhaarBitmap != null) {
                                aadhaarAttachmentView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorLogger.log(e);
                        }
                    } else {
                        // Cancelling the picker also lands here and shows the generic retry toast.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_try), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 102:
                    if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                        Uri selectedImage = data.getData();
                        try {
                            // Same gallery path as case 101, storing the result in panBitmap and
                            // showing the PAN attachment view.
                            panBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                            panBitmap = Bitmap.createScaledBitmap(panBitmap, 700, 500, false);
                            if (panBitmap != null) {
                                panAttachmentView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorLogger.log(e);
                        }
                    } else if (resultCode == RESULT_OK) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Same camera path as case 101: decode at one eighth, close, delete
                            // the capture file, then scale to 700x500.
                            options.inSampleSize = 8;
                            InputStream photo = getContentResolver().openInputStream(fileUri);
                            panBitmap = BitmapFactory.decodeStream(photo, null, options);
                            photo.close();
                            getContentResolver().delete(fileUri, null, null);
                            panBitmap = Bitmap.createScaledBitmap(panBitmap, 700, 500, false);
                            if (panBitmap != null) {
                                panAttachmentView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorLogger.log(e);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_try), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * Back simply finishes this screen; nothing is saved.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The bitmaps are copied into locals once, so every branch below sees the same images.
     */
    @Override
    public void onClick(View v) {
        try {
            Bitmap aadhaarImage = aadhaarBitmap;
            Bitmap panImage = panBitmap;
            switch (v.getId()) {
                case R.id.view_attachment_aadhaar:
                    // A freshly chosen image takes priority; otherwise the server copy is loaded
                    // from AppConfig.siteUrl plus the stored file path.
                    if (aadhaarImage != null) {
                        showImageDialog(aadhaarImage);
                    } else {
                        String imageUrl = AppConfig.siteUrl + userSession.getAadhaarFilePath();
                        showImageFromUrl(imageUrl);
                    }
                    break;
                case R.id.view_attachment_pan:
                    if (panImage != null) {
                        showImageDialog(panImage);
                    } else {
                        String imageUrl = AppConfig.siteUrl + userSession.getPanCardFilePath();
                        showImageFromUrl(imageUrl);
                    }
                    break;
                // A card field counts as editable only when it is clickable, enabled and focusable
                // in touch mode together, which is the unverified state set in onCreate and
                // onResult. Each chain uses short-circuit ||, so only the first failing validator
                // runs, shows its error and takes focus, in the order Aadhaar number, Aadhaar
                // image, PAN number, PAN image, first name, last name, email, date of birth.
                case R.id.btn_reg:
                    if (aadhaarEdit.isClickable() && aadhaarEdit.isEnabled() && aadhaarEdit.isFocusableInTouchMode()) {
                        if (panEdit.isClickable() && panEdit.isEnabled() && panEdit.isFocusableInTouchMode()) {
                            // When the session flag is "true" and both cards are editable, both
                            // cards and their images are mandatory.
                            if (userSession.getAadhaarAndPanValidation().equals("true")) {
                                if (!validateAadhaarField() || !validateAadhaarImage() || !validatePanField() || !validatePanImage() || !validateFirstName() || !validateLastName() || !validateEmail() || !validateDob())
                                    return;
                                submitProfile(aadhaarImage, panImage);
                            } else {
                                if (userSession.getAadhaarAndPanValidation().equals("false")) {
                                    if (aadhaarEdit.getText().toString().trim().length() > 0) {
                                        if (panEdit.getText().toString().trim().length() > 0) {
                                            if (!validateAadhaarField() || !validateAadhaarImage() || !validatePanField() || !validatePanImage() || !validateFirstName() || !validateLastName() || !validateEmail() || !validateDob())
                                                return;
                                            submitProfile(aadhaarImage, panImage);
                                        } else {
                                            if (!validateAadhaarField() || !validateAadhaarImage() || !validateFirstName() || !validateLastName() || !validateEmail() || !validateDob())
                                                return;
                                            submitProfile(aadhaarImage, panImage);
                                        }
                                    } else {
                                        if (panEdit.getText().toString().trim().length() > 0) {
                                            if (!validatePanField() || !validatePanImage() || !validateFirstName() || !validateLastName() || !validateEmail() || !validateDob())
                                                return;
                                            submitProfile(aadhaarImage, panImage);
                                        } else {
                                            // When neither card was typed, the full chain runs, so
                                            // the empty Aadhaar fails first and asks for it.
                                            if (!validateAadhaarField() || !validateAadhaarImage() || !validatePanField() || !validatePanImage() || !validateFirstName() || !validateLastName() || !validateEmail() || !validateDob())
                                                return;
                                            submitProfile(aadhaarImage, panImage);
                                        }
                                    }
                                } else {
                                    // Any flag value other than "true" or "false" falls back to
                                    // requiring both cards.
                                    if (!validateAadhaarField() || !validateAadhaarImage() || !validatePanField() || !validatePanImage() || !validateFirstName() || !validateLastName() || !validateEmail() || !validateDob())
                                        return;
                                    submitProfile(aadhaarImage, panImage);
                                }
                            }
                        } else {
                            // Only the Aadhaar is editable here: the flag "true" requires it and
                            // its image, otherwise only the personal fields are checked.
                            if (userSession.getAadhaarAndPanValidation().equals("true")) {
                                if (!validateAadhaarField() || !validateAadhaarImage() || !validateFirstName() || !validateLastName() || !validateEmail() || !validateDob())
                                    return;
                                submitProfile(aadhaarImage, panImage);
                            } else {
                                if (!validateFirstName() || !validateLastName() || !validateEmail() || !validateDob())
                                    return;
                                submitProfile(aadhaarImage, panImage);
                            }
                        }
                    } else {
                        // Only the PAN is editable here: the flag "true" requires it and its
                        // image, otherwise only the personal fields are checked.
                        if (panEdit.isClickable() && panEdit.isEnabled() && panEdit.isFocusableInTouchMode()) {
                            if (userSession.getAadhaarAndPanValidation().equals("true")) {
                                if (!validatePanField() || !validatePanImage() || !validateFirstName() || !validateLastName() || !validateEmail() || !validateDob())
                                    return;
                                submitProfile(aadhaarImage, panImage);
                            } else {
                                if (!validateFirstName() || !validateLastName() || !validateEmail() || !validateDob())
                                    return;
                                submitProfile(aadhaarImage, panImage);
                            }
                        } else {
                            // Both cards are locked, so only the four personal fields are
                            // validated.
                            if (!validateFirstName() || !validateLastName() || !validateEmail() || !validateDob())
                                return;
                            submitProfile(aadhaarImage, panImage);
                        }
                    }
                    break;
                case R.id.btn_skip:
                    // Skip leaves without saving, going on to CustomActivity and removing this
                    // screen from the back stack.
                    startActivity(new Intent(this, CustomActivity.class));
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);

        }
    }

    /**
     * Both permissions start as granted and are then overwritten by the returned results, so a
     * permission missing from the arrays, including the empty arrays of an interrupted request,
     * counts as granted and shows no snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            try {
                Map<String, Integer> perms = new HashMap<>();
                perms.put("android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
                perms.put("android.permission.CAMERA", PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Denying either permission shows an indefinite snackbar whose action opens this
                // app's system settings page, where the user can grant access by hand.
                if (perms.get("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ||
                        perms.get("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.deny), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("Show", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }
                    });
                    snackbar.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Restores the capture target so a recreated activity can still read and delete the camera
     * photo in onActivityResult.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // get the file url
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the file url in the bundle
        outState.putParcelable("file_uri", fileUri);
    }

    /**
     * Same dialog as showImageDialog, but the image is loaded from the URL through
     * ImageLoader.load.
     */
    public final void showImageFromUrl(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.alert_dialog_img, null);
        dialogImageView = dialogView.findViewById(R.id.dialog_imageview);
        ImageLoader.load(dialogImageView,url,null);
        builder.setView(dialogView);
        builder.show();
    }

    /**
     * JPEG at quality 80, then Base64 with the DEFAULT flag, which wraps its output with line
     * breaks. A null bitmap or a caught failure yields an empty string.
     */
    public String encodeBitmap(Bitmap bitmap) {
        String encodedBitmap = "";
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayBitmapStream;
            byte[] b;
            try {
                byteArrayBitmapStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayBitmapStream);
                b = byteArrayBitmapStream.toByteArray();
                encodedBitmap = Base64.encodeToString(b, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(TAG);
                ErrorLogger.log(e);
            }
        }
        return encodedBitmap;
    }

    /**
     * The isShowing guards make repeated show or dismiss calls harmless.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public final void dismissProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * The progress dialog is dismissed first, whatever the reply. Replies are matched as exact
     * strings; "FAILED" uses dialog type 1, while "ERROR" and any unknown value use type 3. A null
     * response throws at equals and is only logged.
     */
    @Override
    public void onResult(String response, String message) {

        try {
            dismissProgress();
            MessageDialog errorDialog;
            if (response.equals("UPDATE")) {
                // An update reply triggers a login-based refresh, whose own reply comes back here;
                // the refresh shows no progress dialog.
                fetchProfile();
                if (!finishOnSave) {
                    MessageDialog successDialog = new MessageDialog(context, 2);
                    successDialog.setTitle(getString(R.string.success));
                    successDialog.setMessage(message);
                    successDialog.show();
                }
            } else if (response.equals("SUCCESS")) {
                // Every field is reloaded from the session, discarding unsaved edits, and each
                // card goes through the same locking rules as in onCreate.
                emailEdit.setText(userSession.getUserEmail());
                firstNameEdit.setText(userSession.getFirstName());
                lastNameEdit.setText(userSession.getLastName());
                dobEdit.setText(userSession.getDateOfBirth());

                // This setText fires InputWatcher, and the icon it chooses is then overwritten by
                // the locking branch below.
                aadhaarEdit.setText(userSession.getAadhaarNumber());

                if (userSession.getAadhaarVerified().equals("true")) {
                    aadhaarEdit.setFocusableInTouchMode(false);
                    aadhaarEdit.setClickable(false);
                    aadhaarEdit.setEnabled(false);
                    aadhaarEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                    if (userSession.getAadhaarFilePath().length() > 1) {
                        aadhaarAttachmentView.setVisibility(View.VISIBLE);
                    } else {
                        aadhaarAttachmentView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    aadhaarEdit.setFocusableInTouchMode(true);
                    aadhaarEdit.setClickable(true);
                    aadhaarEdit.setEnabled(true);
                    // A bitmap attached earlier in this session keeps the attachment view visible
                    // even after the refresh.
                    if (aadhaarBitmap != null) {
                        aadhaarAttachmentView.setVisibility(View.VISIBLE);
                    } else {
                        aadhaarAttachmentView.setVisibility(View.INVISIBLE);
                    }
                    if (userSession.getAadhaarNumber().length() == 12) {
                        aadhaarEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
                    } else {
                        aadhaarEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                    }
                }

                panEdit.setText(userSession.getPanCard());
                if (userSession.getPanVerified().equals("true")) {
                    panEdit.setFocusableInTouchMode(false);
                    panEdit.setClickable(false);
                    panEdit.setEnabled(false);
                    panEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                    if (userSession.getPanCardFilePath().length() > 1) {
                        panAttachmentView.setVisibility(View.VISIBLE);
                    } else {
                        panAttachmentView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    panEdit.setFocusableInTouchMode(true);
                    panEdit.setClickable(true);
                    panEdit.setEnabled(true);
                    if (panBitmap != null) {
                        panAttachmentView.setVisibility(View.VISIBLE);
                    } else {
                        panAttachmentView.setVisibility(View.INVISIBLE);
                    }
                    if (userSession.getPanCard().length() == 10) {
                        panEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
                    } else {
                        panEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                    }
                }

                gstinEdit.setText(userSession.getGstin());
                if (userSession.getGstinVerified().equals("true")) {
                    gstinEdit.setFocusableInTouchMode(false);
                    gstinEdit.setClickable(false);
                    gstinEdit.setEnabled(false);
                    gstinEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                } else {
                    gstinEdit.setFocusableInTouchMode(true);
                    gstinEdit.setClickable(true);
                    gstinEdit.setEnabled(true);
                    gstinEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                }

                if (profileCallback != null) {
                    // Runs only when a callback was configured, after the form has been refreshed.
                    profileCallback.onAction(userSession, null, "1", "2");

                }
                // In the finish-on-save flow a successful refresh moves straight on to
                // CustomActivity.
                if (finishOnSave) {
                    startActivity(new Intent(this, CustomActivity.class));
                    finish();
                }
            } else if (response.equals("FAILED")) {
                errorDialog = new MessageDialog(context, 1);
                errorDialog.setTitle(getString(R.string.oops));
                errorDialog.setMessage(message);
                errorDialog.show();
            } else if (response.equals("ERROR")) {
                errorDialog = new MessageDialog(context, 3);
                errorDialog.setTitle(getString(R.string.oops));
                errorDialog.setMessage(message);
                errorDialog.show();
            } else {
                errorDialog = new MessageDialog(context, 3);
                errorDialog.setTitle(getString(R.string.oops));
                errorDialog.setMessage(message);
                errorDialog.show();
            }

        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the profile by sending a login request with the stored username, password, device
     * id and registration id; the reply goes to onResult like any other. Offline, it only shows
     * the network dialog.
     */
    public final void fetchProfile() {
        try {
            if (NetworkUtils.connectivityChecker.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.uidKey, userSession.getUserName());
                params.put(AppConfig.pwdKey, userSession.getUserPassword());
                params.put(AppConfig.ipKey, userSession.getDeviceId());
                params.put(AppConfig.regIdKey, userSession.getRegId());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                LoginHandler.getInstance(context).login(responseListener, userSession.getUserName(), userSession.getUserPassword(), true, AppConfig.loginUrl, params);
            } else {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitle(getString(R.string.oops));
                dialog.setMessage(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
    }

    /**
     * Each validator below follows the same pattern: on failure it sets the layout error, focuses
     * the field and returns false; on success it turns the error off.
     */
    public final boolean validateEmail() {
        String email = emailEdit.getText().toString().trim();
        if (email.isEmpty() || !isValidEmail(email)) {
            emailLayout.setError(getString(R.string.err_v_msg_email));
            focusAndShowKeyboard(emailEdit);
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Empty text fails; otherwise the whole string must match the platform email address pattern.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public final boolean validateFirstName() {
        if (firstNameEdit.getText().toString().trim().length() < 1) {
            firstNameLayout.setError(getString(R.string.err_msg_firsttname));
            focusAndShowKeyboard(firstNameEdit);
            return false;
        } else {
            firstNameLayout.setErrorEnabled(false);
        }
        return true;
    }

    public final boolean validateLastName() {
        if (lastNameEdit.getText().toString().trim().length() < 1) {
            lastNameLayout.setError(getString(R.string.err_msg_lastname));
            focusAndShowKeyboard(lastNameEdit);
            return false;
        } else {
            lastNameLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * An empty value gets the "required" message; a value rejected by FieldValidator, or shorter
     * than 12 characters, gets the "invalid" message instead.
     */
    public final boolean validateAadhaarField() {
        if (aadhaarEdit.getText().toString().trim().length() < 1) {
            aadhaarLayout.setError(getString(R.string.err_msg_aadhaar));
            focusAndShowKeyboard(aadhaarEdit);
            return false;
        } else if (!FieldValidator.isValidAadhaar(aadhaarEdit.getText().toString().trim()) || aadhaarEdit.getText().toString().trim().length() < 12) {
            aadhaarLayout.setError(getString(R.string.err_msg_v_aadhaar));
            focusAndShowKeyboard(aadhaarEdit);
            return false;
        } else {
            aadhaarLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Shares aadhaarLayout with the number check, so passing clears any number error and failing
     * replaces it with the image message.
     */
    public final boolean validateAadhaarImage() {
        if (aadhaarBitmap == null) {
            aadhaarLayout.setError(getString(R.string.err_msg_aadhaar_img));
            focusAndShowKeyboard(aadhaarEdit);
            return false;
        } else {
            aadhaarLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Only FieldValidator.isValidPan checks the format here; this method checks no length of its
     * own.
     */
    public final boolean validatePanField() {
        if (panEdit.getText().toString().trim().length() < 1) {
            panLayout.setError(getString(R.string.err_msg_pan));
            focusAndShowKeyboard(panEdit);
            return false;
        } else if (!FieldValidator.isValidPan(panEdit.getText().toString().trim())) {
            panLayout.setError(getString(R.string.err_msg_v_pan));
            focusAndShowKeyboard(panEdit);
            return false;
        } else {
            panLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Uses panLayout, so a missing image error replaces any PAN number error shown there.
     */
    public final boolean validatePanImage() {
        if (panBitmap == null) {
            panLayout.setError(getString(R.string.err_msg_pan_img));
            focusAndShowKeyboard(panEdit);
            return false;
        } else {
            panLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * A date must be at least 10 characters long before AppInitializer.isValid is consulted;
     * shorter text fails at once with the date-of-birth message.
     */
    public final boolean validateDob() {
        if (dobEdit.getText().toString().trim().length() < 1) {
            dobLayout.setError(getString(R.string.err_msg_date));
            focusAndShowKeyboard(dobEdit);
            return false;
        } else if (dobEdit.getText().toString().trim().length() <= 9 || !dobValidator.isValid(dobEdit.getText().toString().trim())) {
            dobLayout.setError(getString(R.string.err_msg_datedob));
            focusAndShowKeyboard(dobEdit);
            return false;
        } else {
            dobLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * One watcher class serves both card fields and picks its behaviour by the id of the view it
     * was built with; only onTextChanged does any work.
     */
    public class InputWatcher implements TextWatcher {
        public View watchedView;

        public InputWatcher(View view) {
            watchedView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (watchedView.getId()) {
                case R.id.input_aadhaar:
                    try {
                        // Clearing the field removes its error; otherwise an empty PAN field also
                        // has its error cleared, so the two cards do not block each other while
                        // typing.
                        if (getAadhaarField(ProfileActivity.this).getText().toString().trim().length() == 0) {
                            getAadhaarLayout(ProfileActivity.this).setErrorEnabled(false);
                        } else {
                            if (getPanField(ProfileActivity.this).getText().toString().trim().length() == 0) {
                                getPanLayout(ProfileActivity.this).setErrorEnabled(false);
                            }
                            // The full validator runs on every keystroke, so a partial number such
                            // as "1234" shows the invalid message and takes focus until it becomes
                            // valid.
                            if (isAadhaarValid(ProfileActivity.this)) {
                                // A valid number shows the active icon only while the field is
                                // editable; otherwise the transparent icon is used.
                                if (getAadhaarField(ProfileActivity.this).isClickable() && getAadhaarField(ProfileActivity.this).isEnabled() && getAadhaarField(ProfileActivity.this).isFocusableInTouchMode()) {
                                    getAadhaarField(ProfileActivity.this).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);

                                } else {
                                    getAadhaarField(ProfileActivity.this).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                                }

                            } else {
                                getAadhaarField(ProfileActivity.this).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.log(e);
                    }
                    break;

                case R.id.input_pancard:
                    try {
                        // Mirrors the Aadhaar case: an empty PAN clears its own error, otherwise
                        // an empty Aadhaar field has its error cleared.
                        if (getPanField(ProfileActivity.this).getText().toString().trim().length() == 0) {
                            getPanLayout(ProfileActivity.this).setErrorEnabled(false);
                        } else {
                            if (getAadhaarField(ProfileActivity.this).getText().toString().trim().length() == 0) {
                                getAadhaarLayout(ProfileActivity.this).setErrorEnabled(false);
                            }
                            // The PAN is validated on each change, and the active icon appears
                            // only once it is valid and the field is editable.
                            if (isPanValid(ProfileActivity.this)) {

                                if (getPanField(ProfileActivity.this).isClickable() && getPanField(ProfileActivity.this).isEnabled() && getPanField(ProfileActivity.this).isFocusableInTouchMode()) {
                                    getPanField(ProfileActivity.this).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
                                } else {
                                    getPanField(ProfileActivity.this).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                                }
                            } else {
                                getPanField(ProfileActivity.this).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.log(e);
                    }
                    break;

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
