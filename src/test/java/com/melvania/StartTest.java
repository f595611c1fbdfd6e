/*
 * Checks the app's start-up chain under Robolectric. The launcher starts SplashActivity, which
 * starts LoginActivity. The login screen animates its logo and text and fetches configuration
 * until the session holds valid URLs and the website name. The second test removes the active
 * network, so the launcher shows its no-connection view and starts nothing. It then restores a
 * connected Wi-Fi network and expects the splash to start.
 */
package com.melvania;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melvania.activity.LoginActivity;
import com.melvania.activity.SplashScreenActivity;
import com.melvania.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.session.SessionStore;

import static com.melvania.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensSplashThenLoginWhichFetchesItsConfig() {
        Application app = RuntimeEnvironment.getApplication();
        // The phone-state, contacts and call permissions are granted before launching, so the
        // start-up screens run with them held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);

        Activity launcher = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent toSplash = nextStarted(launcher);
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        Intent toLogin = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        SessionStore session = new SessionStore(app);
        // No URLs before the login screen opens, which shows that the login screen is the one that
        // fetches them.
        assertFalse(session.hasValidUrls());
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertFalse(shadowOf((View) login.findViewById(R.id.logo)).getAnimations().isEmpty());
        assertFalse(shadowOf((View) login.findViewById(R.id.logo_text)).getAnimations().isEmpty());
        assertTrue(((ImageView) login.findViewById(R.id.logo)).getDrawable().getIntrinsicWidth() > 0);
        Button button = login.findViewById(R.id.btn_login);
        // The button is awaited until clickable, which marks the end of the configuration fetch;
        // the URLs are checked after that.
        TestSupport.waitFor(button::isClickable);
        assertEquals(login.getString(R.string.btn_login), button.getText().toString());
        assertTrue(session.hasValidUrls());
        TestSupport.waitFor(() -> "Melvania Pay".equals(session.getWebsite()));
    }

    @Test
    public void withoutNetworkTheLauncherWaitsForIt() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        Activity launcher = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        View noNet = launcher.findViewById(R.id.no_net_connection_view);
        TestSupport.waitFor(() -> noNet.getVisibility() == View.VISIBLE);
        // Nothing is started while offline.
        assertTrue(shadowOf(launcher).peekNextStartedActivity() == null);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The launcher picks up the restored network by itself, and nextStarted waits for it to
        // start the splash.
        assertEquals(SplashActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
    }
}
