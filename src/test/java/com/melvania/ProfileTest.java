/*
 * Robolectric tests for the profile and account screens against the stub server. Each test starts
 * from reset singletons, logs in through this class's login wrapper or a dashboard helper, and
 * opens a screen. It then drives the screen's fields and buttons and checks the errors, alerts and
 * session values that follow. login installs a lambda in the static AppConfig.progressDialogDmr
 * slot that counts calls in refreshes, and tearDown clears that slot and two others so later tests
 * do not call into this instance. The photo helpers answer the gallery or camera request a screen
 * started, either by registering image bytes with the content resolver or by writing them through
 * the Uri the screen handed out; IpayTest reuses offerCamera and takePhoto.
 */
package com.melvania;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.melvania.activity.AboutUsActivity;
import com.melvania.activity.BankDetailsActivity;
import com.melvania.activity.ChangePasswordActivity;
import com.melvania.activity.ContactUsActivity;
import com.melvania.activity.CustomActivity;
import com.melvania.activity.DthTollfreeActivity;
import com.melvania.activity.ExpandableSocialListViewActivity;
import com.melvania.activity.FeedbackActivity;
import com.melvania.activity.KycActivity;
import com.melvania.activity.LoginActivity;
import com.melvania.activity.MainProfileActivity;
import com.melvania.activity.NotificationsActivity;
import com.melvania.activity.ProfileActivity;
import com.melvania.activity.ReportServicesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.api.AppConfigLoader;
import app.session.SessionStore;
import cn.pedant.SweetAlert.SweetAlertDialog;
import config.AppConfig;

import static com.melvania.TestSupport.nextStarted;
import static com.melvania.TestSupport.text;
import static com.melvania.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile and account screens: KYC and basic profile, password, contact us, notifications, agent KYC and the other menu screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Calls of the home screen's refresh callback, which the profile screens make after re-reading the login. */
    final AtomicInteger refreshes = new AtomicInteger();
    Application app;

    @Before
    public void setUp() {
        // Runs before anything else in the test, so no singleton state from an earlier test is
        // used by this one.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Granting these up front stops screens from prompting. CALL_PHONE lets the contact screen
        // start an ACTION_CALL directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
    }

    /** The home screen registers itself in these: leave none of ours to the tests after. */
    @After
    public void tearDown() {
        // This slot holds the counting lambda, which would otherwise keep this test instance
        // reachable and go on counting calls from later tests.
        AppConfig.progressDialogDmr = null;
        AppConfig.progressDialogExtra = null;
        AppConfig.appContext = null;
    }

    /** Logs in, then stands in for the home screen's refresh callback (the login clears the app's callback slots). */
    String login(String user, String password) {
        // Returns the server's status unchanged, for example SUCCESS or FAILED.
        String status = TestSupport.login(user, password);
        // The lambda ignores its four arguments and only counts. Tests then wait for a given
        // count, such as 1 after the profile screen opens and 2 after its update.
        AppConfig.progressDialogDmr = (session, response, tag, message) -> refreshes.incrementAndGet();
        return status;
    }

    /** Loads the site settings into the session through the app's AppConfigLoader. */
    void loadSettings() {
        // A one-element array lets the lambda record the tag; a plain local variable could not be
        // assigned inside it.
        String[] tag = new String[1];
        Map<String, String> params = new HashMap<>();
        params.put(AppConfig.formatKey, AppConfig.jsonKey);
        // The callback keeps only its first argument, the tag; the second is ignored.
        AppConfigLoader.getInstance(app).sendRequest((t, m) -> tag[0] = t, AppConfig.getSettingsUrl, params);
        TestSupport.waitFor(() -> tag[0] != null);
        // Only the tag "SET" counts as the settings being stored; any other tag fails the test.
        assertEquals("SET", tag[0]);
    }

    static <T extends Activity> T open(Class<T> type) {
        // Builds the screen from a plain intent with no extras, so it opens in its default mode;
        // setup() runs create through resume.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static CharSequence error(Activity screen, int layoutId) {
        // Returns the error shown on the TextInputLayout with this id, or null when no error is
        // set.
        return ((TextInputLayout) screen.findViewById(layoutId)).getError();
    }

    /** Answers the gallery the screen opened with a picked photo. */
    static void pickPhoto(Activity screen, String name) {
        // Takes the next activity the screen started for a result, so that has to be the gallery
        // pick; the assertion checks its action.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The name is appended to the media Uri, so each picked photo has its own Uri, e.g. ending
        // in /media/pan.
        Uri photo = Uri.parse("content://media/external/images/media/" + name);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 40 by 30 JPEG is encoded so the screen has image bytes it can decode.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(screen.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        // Delivers RESULT_OK with the photo's Uri as the data, as a gallery app would.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Gives the device a camera and a camera app. */
    static void offerCamera(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        // Registering an activity for ACTION_IMAGE_CAPTURE makes the capture intent resolve, so
        // the screen finds a camera app to launch.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Answers the camera the screen offered with a photo written through the Uri it handed on. */
    static void takePhoto(Activity screen) throws IOException {
        // The screen launches a chooser; its EXTRA_INTENT is the capture intent, which carries the
        // output Uri in EXTRA_OUTPUT.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri photo = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        // Writes a JPEG through the output Uri, as a camera app would, before answering.
        try (OutputStream out = screen.getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null because a camera returns its photo through the output Uri, not
        // in the intent.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        // Once the result has been handled, the Uri can no longer be opened for reading, so no
        // photo is left behind at it.
        assertThrows(FileNotFoundException.class, () -> screen.getContentResolver().openInputStream(photo));
    }

    /** Taps the attachment icon at the right end of a profile field. */
    static void tapAttachment(EditText field) {
        // Sends only an ACTION_UP, with no DOWN, at one pixel inside the field's right edge and
        // one pixel from its top, where the end icon lies.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getRight() - 1, 1, 0));
    }

    /** Logs in, opens the dashboard, its services menu and the menu entry with this id. */
    static <T extends Activity> T fromMenu(CustomActivity dashboard, int itemId, Class<T> type) {
        // The report button opens the services menu.
        dashboard.findViewById(R.id.report).performClick();
        ReportServicesActivity menu = TestSupport.open(ReportServicesActivity.class, nextStarted(dashboard));
        // HomeTest.click returns the intent the chosen grid entry started; the item id selects the
        // entry, for example 14 for the basic profile and 15 for the password change in the tests
        // below.
        return TestSupport.open(type, HomeTest.click(menu.findViewById(R.id.gridviewtabmore), itemId, menu));
    }

    @Test
    public void kycProfileSendsAadhaarAndPanWithTheirCopiesAndRereadsTheLogin() throws IOException {
        assertEquals("SUCCESS", login("9876500081", "kyc@181"));
        offerCamera(app);
        ProfileActivity profile = open(ProfileActivity.class);
        // Opening the profile re-reads the login, which makes one refresh call.
        TestSupport.waitFor(() -> refreshes.get() == 1);
        // Opened without the mandatory extra, the profile offers no skip button.
        assertEquals(View.GONE, profile.findViewById(R.id.btn_skip).getVisibility());

        type(profile, R.id.input_aadhaar, "234512341234");
        // The Aadhaar copy is taken with the camera; the PAN copy below comes from the gallery.
        tapAttachment(profile.aadhaarEdit);
        takePhoto(profile);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.view_attachment_aadhaar).getVisibility());
        // With the camera feature off, the attachment tap starts a gallery pick instead, which
        // pickPhoto confirms by its action.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        type(profile, R.id.input_pancard, "ABCDE1234F");
        tapAttachment(profile.panEdit);
        pickPhoto(profile, "pan");
        profile.findViewById(R.id.btn_reg).performClick();

        assertEquals("Profile updated successfully", LoginTest.dialogText());
        // The update re-reads the login and makes a second refresh call.
        TestSupport.waitFor(() -> refreshes.get() == 2);
        SessionStore session = new SessionStore(app);
        assertEquals("234512341234", session.getAadhaarNumber());
        // The server stores each copy under a path for this user, and the re-read login puts those
        // paths into the session.
        assertEquals("/uploads/9876500081/aadhaar.jpg", session.getAadhaarFilePath());
        assertEquals("/uploads/9876500081/pancard.jpg", session.getPanCardFilePath());
        assertEquals("ABCDE1234F", text(profile, R.id.input_pancard));
    }

    @Test
    public void mandatoryProfileOffersSkipOnlyWhenTheSiteAllowsIt() {
        assertEquals("SUCCESS", login("9876500081", "kyc@181"));
        loadSettings();
        // The panCardKey extra set to true opens the profile as mandatory; whether it offers skip
        // depends on the site settings loaded just before.
        Intent mandatory = new Intent(app, ProfileActivity.class).putExtra(AppConfig.panCardKey, true);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, mandatory).setup().get();
        View skip = profile.findViewById(R.id.btn_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        // Skipping goes to the dashboard and finishes the profile screen.
        assertEquals(CustomActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());

        SessionStore session = new SessionStore(app);
        // Saves the settings again with the same contact details but different flags; with these
        // flags a new mandatory profile no longer offers skip.
        session.saveUserSettings(session.getWebsite(), session.getContact(), session.getEmail(), session.getAddress(),
                session.getHours(), "false", "", "true", "true", "false", "false", "true", "", "", "", "", session.getSupportCall());
        profile = Robolectric.buildActivity(ProfileActivity.class, mandatory).setup().get();
        assertEquals(View.GONE, profile.findViewById(R.id.btn_skip).getVisibility());
    }

    @Test
    public void invalidProfileFieldsShowTheirErrors() {
        assertEquals("SUCCESS", login("9876500082", "prof@182"));
        ProfileActivity profile = open(ProfileActivity.class);
        // These errors appear as text is typed, without pressing a button.
        type(profile, R.id.input_aadhaar, "12345");
        assertEquals(profile.getString(R.string.err_msg_v_aadhaar), error(profile, R.id.input_layout_aadhaar));
        type(profile, R.id.input_pancard, "ABC12");
        assertEquals(profile.getString(R.string.err_msg_v_pan), error(profile, R.id.input_layout_pancard));

        MainProfileActivity basic = open(MainProfileActivity.class);
        // An email without a domain is refused only when the form is submitted.
        type(basic, R.id.input_email, "rahul.mehta");
        basic.findViewById(R.id.btn_reg).performClick();
        assertEquals(basic.getString(R.string.err_v_msg_email), error(basic, R.id.input_layout_email));
        type(basic, R.id.input_email, "rahul.mehta@mail.example");
        // The format is right but the date does not exist, so the date-of-birth error shows.
        type(basic, R.id.input_dbo, "31-02-1989");
        basic.findViewById(R.id.btn_reg).performClick();
        assertEquals(basic.getString(R.string.err_msg_datedob), error(basic, R.id.input_layout_dbo));
        // No dialog at all means neither invalid submit sent a request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void basicProfileUpdateChangesTheNextLogin() {
        MainProfileActivity basic = fromMenu(HomeTest.dashboardOf("9876500082", "prof@182"), 14, MainProfileActivity.class);
        assertEquals("Rahul", text(basic, R.id.input_first));
        type(basic, R.id.input_last, "Mehra");
        type(basic, R.id.input_email, "rahul.mehra@mail.example");
        type(basic, R.id.input_dbo, "30-10-1989");
        basic.findViewById(R.id.btn_reg).performClick();

        assertEquals("Profile updated successfully", LoginTest.dialogText());
        SessionStore session = new SessionStore(app);
        // The session picks up the new details after the update completes, so the test waits on
        // the email before checking the rest.
        TestSupport.waitFor(() -> session.getUserEmail().equals("rahul.mehra@mail.example"));
        assertEquals("Mehra", session.getLastName());
        assertEquals("30-10-1989", session.getDateOfBirth());
    }

    @Test
    public void changedPasswordLogsOutAndReplacesTheOldOne() {
        CustomActivity dashboard = HomeTest.dashboardOf("9876500083", "pass@183");
        ChangePasswordActivity change = fromMenu(dashboard, 15, ChangePasswordActivity.class);
        type(change, R.id.input_old, "pass@183");
        type(change, R.id.input_new, "pass@283");
        // The confirmation differs from the new password, so the form shows an error and sends
        // nothing.
        type(change, R.id.input_conf, "pass@238");
        change.findViewById(R.id.recharge).performClick();
        assertEquals(change.getString(R.string.err_msg_conf), error(change, R.id.input_layout_conf));

        type(change, R.id.input_conf, "pass@283");
        change.findViewById(R.id.recharge).performClick();
        // A successful change logs the agent out: the login screen starts, the session holds
        // "logout" and the token "00", and both screens finish.
        Intent next = nextStarted(change);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("logout", new SessionStore(app).getUserLogin());
        assertEquals("00", new SessionStore(app).getUserApiToken());
        assertTrue(change.isFinishing());
        assertTrue(dashboard.isFinishing());
        // From now on only the new password logs in.
        assertEquals("FAILED", login("9876500083", "pass@183"));
        assertEquals("SUCCESS", login("9876500083", "pass@283"));
    }

    @Test
    public void contactUsShowsTheSupportDetailsAndCallsSupport() {
        // The settings are loaded without any login, and the contact screen shows them.
        loadSettings();
        ContactUsActivity contact = open(ContactUsActivity.class);
        TestSupport.waitFor(() -> text(contact, R.id.support_email).equals("support@paymentsite.example"));
        assertEquals("+91 22 4000 1234", text(contact, R.id.customer_care_no));
        assertEquals("Mon-Sat 10:00 to 19:00", text(contact, R.id.support_hour));

        View call = contact.findViewById(R.id.btn_customer);
        assertEquals(View.VISIBLE, call.getVisibility());
        call.performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The tel Uri uses the displayed customer-care number with its spaces removed.
        assertEquals("tel:+912240001234", dial.getDataString());
    }

    @Test
    public void notificationsAreListedDeletedOneByOneAndCleared() {
        assertEquals("SUCCESS", login("9876500084", "note@184"));
        NotificationsActivity notifications = open(NotificationsActivity.class);
        RecyclerView list = notifications.findViewById(R.id.activity_listview);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // measure(0, 0) passes UNSPECIFIED specs; the layout at 480 by 800 then gives the first
        // rows their views.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Your payment request of Rs 2000.00 was approved",
                ((TextView) list.getChildAt(0).findViewById(R.id.text_msg)).getText().toString());
        assertEquals("15-01-2026 11:45 AM", ((TextView) list.getChildAt(0).findViewById(R.id.text_time)).getText().toString());

        // a tap on the row's delete icon goes through the list to the icon
        View delete = list.getChildAt(0).findViewById(R.id.ic_delete);
        assertNotNull(((ImageView) delete).getDrawable());
        // The icon's drawing rect is moved into the list's coordinates, so the touch travels
        // through the list's own dispatch to the row and then to the icon.
        Rect at = new Rect();
        delete.getDrawingRect(at);
        list.offsetDescendantRectToMyCoords(delete, at);
        Dialog before = ShadowDialog.getLatestDialog();
        // A DOWN followed 50 ms later by an UP at the same point makes a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        SweetAlertDialog confirm = TestSupport.alertAfter(before);
        assertEquals(notifications.getString(R.string.delete_notifications), confirm.getContentText());
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The row is removed after the delete request completes.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // After a new layout, the first row is a different notification.
        assertNotEquals("Your payment request of Rs 2000.00 was approved",
                ((TextView) list.getChildAt(0).findViewById(R.id.text_msg)).getText().toString());

        // Clearing removes every notification, and the adapter then reports no items.
        notifications.findViewById(R.id.btn_clear).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void agentKycShowsItsStatusAndUploadsTheMissingDocument() {
        assertEquals("SUCCESS", login("9876500085", "kyc@185"));
        KycActivity kyc = open(KycActivity.class);
        // The seeded status and remark are shown behind their labels, and the Aadhaar number is
        // prefilled.
        assertEquals("KYC Status : REJECTED", text(kyc, R.id.kyc_status));
        assertEquals("Remark : Shop photo is not clear, please upload it again", text(kyc, R.id.kyc_remark));
        assertEquals("234567890123", text(kyc, R.id.input_aadhaar));

        // A four-digit number is refused with the Aadhaar error when the form is submitted.
        type(kyc, R.id.input_aadhaar, "1234");
        kyc.findViewById(R.id.btn_kyc).performClick();
        assertEquals(kyc.getString(R.string.err_msg_v_aadhaar), error(kyc, R.id.input_layout_aadhaar));

        type(kyc, R.id.input_aadhaar, "234567890123");
        kyc.findViewById(R.id.btn_kyc).performClick();
        // With a valid number but no shop photo, the screen refuses the upload and names the
        // missing document.
        assertEquals("Shop photo is required", LoginTest.dialogText());

        kyc.findViewById(R.id.img_shop).performClick();
        pickPhoto(kyc, "shop");
        kyc.findViewById(R.id.btn_kyc).performClick();
        // Once the upload completes, the status view changes to pending.
        TestSupport.waitFor(() -> text(kyc, R.id.kyc_status).equals("KYC Status : PENDING"));
        assertEquals("KYC documents uploaded, verification pending", LoginTest.dialogText());
        assertEquals("/uploads/9876500085/shopimage.jpg", new SessionStore(app).getShopPicturePath());
    }

    @Test
    public void aboutUsAndTollfreeNumbersShowTheirText() {
        loadSettings();
        AboutUsActivity about = open(AboutUsActivity.class);
        // The about text and the version line come from the loaded settings and the screen.
        assertTrue(text(about, R.id.about_text).startsWith("Welcome To Melvania Pay"));
        assertEquals("Version 1.4", text(about, R.id.app_version));

        ListView numbers = open(DthTollfreeActivity.class).findViewById(R.id.tollfree_list);
        // The list holds four entries, each shown as a name and a number.
        assertEquals(4, numbers.getAdapter().getCount());
        assertEquals("Tata Play : 1800 208 6633", numbers.getAdapter().getItem(0));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsRefused() {
        assertEquals("SUCCESS", login("9876500082", "prof@182"));
        FeedbackActivity feedback = open(FeedbackActivity.class);
        feedback.findViewById(R.id.btn_feedback).performClick();
        assertEquals(feedback.getString(R.string.err_msg_feedback), error(feedback, R.id.input_layout_feedback));

        type(feedback, R.id.input_feedback, "Please add a monthly statement download.");
        feedback.findViewById(R.id.btn_feedback).performClick();
        assertTrue(LoginTest.dialogText().matches("Thank you, your feedback #\\d+ has been received"));
        assertEquals("", text(feedback, R.id.input_feedback));
    }

    @Test
    public void bankDetailsListTheBanks() {
        assertEquals("SUCCESS", login("9876500085", "kyc@185"));
        ListView banks = open(BankDetailsActivity.class).findViewById(R.id.bank_list);
        // The adapter is set only after the bank list loads.
        TestSupport.waitFor(() -> banks.getAdapter() != null);
        assertTrue(banks.getAdapter().getCount() > 0);
        // Each item is a map whose "account" value includes the IFSC label.
        assertTrue(((Map<?, ?>) banks.getAdapter().getItem(0)).get("account").toString().contains(AppConfig.bankIfscLabel));
    }

    @Test
    public void commissionListGroupsProvidersByTypeWithTheirSlabs() {
        assertEquals("SUCCESS", login("9876500081", "kyc@181"));
        ExpandableSocialListViewActivity screen = open(ExpandableSocialListViewActivity.class);
        android.widget.ExpandableListView list = screen.findViewById(R.id.commission_list);
        TestSupport.waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Three provider types. The count in each group's name matches its children; for example
        // "Prepaid (2)" has 2 children.
        assertEquals(3, adapter.getGroupCount());
        assertEquals("Prepaid (2)", ((Map<?, ?>) adapter.getGroup(0)).get("name"));
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("2.50 %", ((Map<?, ?>) adapter.getChild(0, 0)).get("detail"));
        assertEquals(1, adapter.getChildrenCount(1));
        // A slabbed provider joins its ranges with newlines: a flat amount for the lower range and
        // a percentage for the higher one.
        assertEquals("₹ 100 - ₹ 4999 : ₹ 5.00\n₹ 5000 - ₹ 50000 : 0.20 %", ((Map<?, ?>) adapter.getChild(2, 0)).get("detail"));
    }
}
