/*
 * Drives the login-related screens under Robolectric with seeded accounts, asserting on the
 * dialogs, errors and next activities the app produces. Most tests build the login screen with
 * loginScreen, fill it with typeAndLogin and follow the started intent with
 * TestSupport.nextStarted and open. setUp resets shared singletons before every test. Tests that
 * change the static AppConfig fields restore them or depend on the change. The static helpers
 * dialogText, postedNotification and assertOpensNotifications check alerts and notifications;
 * dialogText is also used by ProfileTest.
 */
package com.melvania;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import com.android.volley.AuthFailureError;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.melvania.activity.CustomActivity;
import com.melvania.activity.ForgotActivity;
import com.melvania.activity.LoginActivity;
import com.melvania.activity.NotificationsActivity;
import com.melvania.activity.OTPActivity;
import com.melvania.activity.ProfileActivity;
import com.melvania.activity.RegisterActivity;
import com.melvania.service.MyFirebaseMessagingService;
import com.melvania.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.api.LoginHandler;
import app.core.data.AppData;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import cn.pedant.SweetAlert.SweetAlertDialog;
import config.AppConfig;
import java.util.ArrayList;
import java.util.List;

import static com.melvania.TestSupport.nextStarted;
import static com.melvania.TestSupport.open;
import static com.melvania.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, login OTP, forgot password, register, auto-login at start and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Granted by loginScreen only after the login button is clickable, so they are in place before
     * any test presses it.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Before
    public void setUp() {
        // Runs before each test so that one test's login, settings or queued requests do not carry
        // into the next.
        TestSupport.resetSingletons();
    }

    static String dialogText() {
        // getLatestDialog is the most recently shown dialog. The wait passes at once if an earlier
        // SweetAlertDialog is still the latest, so a caller expecting a second message wraps
        // dialogText in its own wait.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText();
    }

    /** The login screen once its configuration has arrived (its buttons are clickable). */
    static LoginActivity loginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button button = login.findViewById(R.id.btn_login);
        // The button only becomes clickable once the screen is ready; typing earlier would press a
        // disabled button.
        TestSupport.waitFor(button::isClickable);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return login;
    }

    /** Types the user id and password on the login screen and presses "login". */
    static void typeAndLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.input_username)).setText(user);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        // Pressing login runs the screen's field checks first; the tests then read either field
        // errors, a dialog or a started activity.
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The dashboard CustomActivity opens; if it first loads the operators it restarts itself. */
    static CustomActivity dashboard(Intent intent) {
        // Read before opening the dashboard, because the dashboard clears the flag when it loads
        // the operators, as the first test asserts.
        boolean loadsOperators = AppConfig.needsRefresh;
        CustomActivity dashboard = open(CustomActivity.class, intent);
        if (loadsOperators) {
            // The restarted dashboard is the activity the first one started next, built from that
            // intent.
            dashboard = open(CustomActivity.class, nextStarted(dashboard));
        }
        return dashboard;
    }

    @Test
    public void logInOpensTheDashboardWithTheServersAnswer() {
        // Forcing the refresh makes the dashboard load the operators and restart, so the
        // operatorFields check below covers that path.
        AppConfig.needsRefresh = true;
        LoginActivity login = loginScreen();
        typeAndLogin(login, "9876500041", "dash@123");
        Intent next = nextStarted(login);
        // A successful login finishes the login screen after starting the dashboard, so Back
        // cannot return to it.
        assertTrue(login.isFinishing());

        CustomActivity dashboard = dashboard(next);
        SessionStore session = new SessionStore(dashboard);
        assertFalse(AppConfig.needsRefresh);
        assertTrue(AppData.operatorFields.size() > 0);
        // The site settings arrive after the dashboard opens, so the test waits for the saved
        // website before reading the screen's texts.
        TestSupport.waitFor(() -> "Melvania Pay".equals(session.getWebsite()));

        assertEquals("Kiran Patil", text(dashboard, R.id.name));
        // The balances print the number as it stands, e.g. 3150.5, while the last recharge amount
        // below shows two decimals.
        assertEquals("Main ₹ 3150.5", text(dashboard, R.id.bal));
        assertEquals("DMR ₹ 420.0", text(dashboard, R.id.dmr_bal));
        assertTrue(text(dashboard, R.id.marqueetext).contains("Recharges and bill payments are live."));
        assertEquals("Airtel", text(dashboard, R.id.recharge_provider));
        assertEquals("9812345678", text(dashboard, R.id.recharge_mn));
        assertEquals("₹ 199.00", text(dashboard, R.id.recharge_amount));
        assertEquals("SUCCESS", text(dashboard, R.id.recharge_status));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = loginScreen();
        typeAndLogin(login, "9876500041", "wrong");
        assertEquals("Invalid username or password", dialogText());
        // A failed login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aLoginThatGetsNoAnswerSaysSo() {
        LoginActivity login = loginScreen();
        String url = AppConfig.loginUrl;
        // Inserting port 1 after the host ending in ".example" makes the request fail to connect.
        // A URL without that substring would be left unchanged.
        AppConfig.loginUrl = url.replace(".example/", ".example:1/"); // nothing listens on that port
        try {
            typeAndLogin(login, "9876500041", "dash@123");
            assertEquals(AppConfig.internalServerErrorText, dialogText());
        } finally {
            // AppConfig fields are static and shared by every test, so the URL is put back even
            // when an assertion fails.
            AppConfig.loginUrl = url;
        }
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndSendNothing() {
        LoginActivity login = loginScreen();
        // An empty user id is checked first; the second call fills it and leaves the password
        // empty to reach the password check.
        typeAndLogin(login, "", "ret@123");
        assertEquals(login.getString(R.string.err_msg_usernamep), text(login, R.id.errorinputUserName));
        typeAndLogin(login, "9876500001", "");
        assertEquals(login.getString(R.string.err_msg_password), text(login, R.id.errorinputPassword));
        long answered = System.currentTimeMillis() + 1000; // time for an answer, had anything been sent
        // Waits one wall-clock second so that any request that had been sent would have had time
        // to show a dialog or open a screen.
        TestSupport.waitFor(() -> System.currentTimeMillis() > answered);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void otpUserVerifiesTheTextedOtp() throws Exception {
        LoginActivity login = loginScreen();
        typeAndLogin(login, "9876500042", "otp@456");
        OTPActivity otp = open(OTPActivity.class, nextStarted(login));
        EditText field = otp.findViewById(R.id.input_otp);

        otp.findViewById(R.id.btn_otp).performClick();
        // An empty OTP is refused on the screen itself, as an error on its input layout.
        assertEquals(otp.getString(R.string.err_msg_otp), ((TextInputLayout) otp.findViewById(R.id.input_layout_otp)).getError());

        field.setText("000000");
        otp.findViewById(R.id.btn_otp).performClick();
        // A wrong code reaches the server, which answers with its own message in a dialog.
        assertEquals("Invalid OTP", dialogText());

        // TestSupport.lastSms returns the code last texted to this user under the LOGINOTP tag, so
        // the test uses the real code.
        field.setText(TestSupport.lastSms("9876500042", "LOGINOTP"));
        otp.findViewById(R.id.btn_otp).performClick();
        assertEquals(CustomActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
        // A verified OTP stores the user's details in the session before the dashboard opens.
        assertEquals("Meena", new SessionStore(otp).getFirstName());
    }

    @Test
    public void forgotPasswordTextsANewOneToKnownUsersOnly() throws Exception {
        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        EditText user = forgot.findViewById(R.id.input_username);
        user.setText("9999999999");
        forgot.findViewById(R.id.btn_forgot).performClick();
        // An unknown number gets the server's message naming that number.
        assertEquals("No account found for 9999999999", dialogText());

        user.setText("9876500043");
        forgot.findViewById(R.id.btn_forgot).performClick();
        // The earlier dialog may still be the latest one, so the wait repeats dialogText until the
        // success text replaces it.
        TestSupport.waitFor(() -> forgot.getString(R.string.password_send).equals(dialogText()));
        assertEquals("FAILED", TestSupport.login("9876500043", "fgt@123"));
        // The old password now fails and only the texted one logs in.
        assertEquals("SUCCESS", TestSupport.login("9876500043", TestSupport.lastSms("9876500043", "PASSWORD")));
    }

    @Test
    public void registeredUserCanLogIn() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_reg).performClick();
        RegisterActivity register = open(RegisterActivity.class, nextStarted(login));
        ((EditText) register.findViewById(R.id.input_reg_name)).setText("Pooja Iyer");
        ((EditText) register.findViewById(R.id.input_reg_mobile)).setText("9876500046");
        ((EditText) register.findViewById(R.id.input_reg_email)).setText("pooja.iyer@mail.example");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("Registration successful. Your password has been sent to 9876500046", dialogText());

        assertEquals("SUCCESS", TestSupport.login("9876500046", TestSupport.lastSms("9876500046", "PASSWORD")));
        // The login above fills the session, which the register screen's context reads back.
        assertEquals("Pooja", new SessionStore(register).getFirstName());

        register.findViewById(R.id.btn_register).performClick();
        // Submitting the same details again is refused; the wait skips past the success dialog
        // still on screen.
        TestSupport.waitFor(() -> dialogText().contains("already registered"));
    }

    @Test
    public void savedLoginLogsInAgainAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = loginScreen();
        ((CheckBox) login.findViewById(R.id.remember)).setChecked(true);
        typeAndLogin(login, "9876500041", "dash@123");
        assertEquals(CustomActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        SessionStore session = new SessionStore(app);
        String token = session.getUserApiToken();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(CustomActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // A different token shows the splash screen ran a new login rather than reusing the saved
        // session.
        assertNotEquals(token, session.getUserApiToken());
    }

    @Test
    public void startOpensTheOtpOrProfileScreenWhereItsCodeRoutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = loginScreen();
        typeAndLogin(login, "9876500042", "otp@456");
        OTPActivity otp = open(OTPActivity.class, nextStarted(login));
        ((EditText) otp.findViewById(R.id.input_otp)).setText(TestSupport.lastSms("9876500042", "LOGINOTP"));
        otp.findViewById(R.id.btn_otp).performClick();
        // Consumes the dashboard intent so it does not stay queued on the OTP screen.
        nextStarted(otp);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The saved login of an OTP user sends the splash screen back to the OTP screen.
        assertEquals(OTPActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        // A user without Aadhaar and PAN, while the saved settings force GST details.
        assertEquals("SUCCESS", TestSupport.login("9876500045", "gst@123"));
        TestSupport.waitFor(() -> "Melvania Pay".equals(new SessionStore(app).getWebsite()));
        // commit writes synchronously, so the splash screen built next reads both flags as "true".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("CHECKGST", "true").putString("FORCEGST", "true").commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // The pan-card extra opens the profile screen in its mandatory mode, the mode in which
        // ProfileTest checks the skip button.
        assertTrue(next.getBooleanExtra(AppConfig.panCardKey, false));
    }

    static Notification postedNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected. The second push message in the test below also
        // expects one, so it must replace the first rather than add another.
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    static void assertOpensNotifications(Notification notification, String title, String body) {
        assertEquals(title, shadowOf(notification).getContentTitle().toString());
        assertEquals(body, shadowOf(notification).getContentText().toString());
        // The shadow of the content PendingIntent exposes the intent it wraps, so the test checks
        // where a tap on the notification leads.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(body, intent.getStringExtra("body"));
    }

    @Test
    public void pushMessagesPostANotificationThatOpensNotifications() {
        Bundle payload = new Bundle();
        // The gcm.n.* keys make RemoteMessage carry a notification part with this title and body,
        // as a notification push would.
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.title", "Cashback");
        payload.putString("gcm.n.body", "2% back on DTH today");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(payload));
        assertOpensNotifications(postedNotification(), "Cashback", "2% back on DTH today");

        // A data-only message, carrying title and body in its data map, must produce the same kind
        // of notification.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Wallet").addData("body", "Your wallet was credited").build());
        assertOpensNotifications(postedNotification(), "Wallet", "Your wallet was credited");
    }

    @Test
    public void newTokenIsTheRegIdTheLoginSends() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-123");
        assertEquals("token-123", new SessionStore(RuntimeEnvironment.getApplication()).getRegId());
        // The token is saved both in the session and under regId in the ah_firebase preferences.
        assertEquals("token-123", RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
        List<String> sent = new ArrayList<>();
        // The listener records the body of every request the shared Volley queue finishes. getBody
        // declares AuthFailureError, so the lambda rethrows it as an AssertionError.
        RequestQueueProvider.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().addRequestFinishedListener(request -> {
            try { sent.add(new String(request.getBody())); } catch (AuthFailureError e) { throw new AssertionError(e); }
        });
        LoginActivity login = loginScreen();
        typeAndLogin(login, "9876500041", "dash@123");
        nextStarted(login);
        // The login request's form body carries the saved token as its regid field.
        assertTrue(sent.toString().contains("regid=token-123"));
        // The login handler's debug text must not contain the password that was sent.
        assertFalse(LoginHandler.instance.debugInfo.contains("dash@123"));
    }
}
