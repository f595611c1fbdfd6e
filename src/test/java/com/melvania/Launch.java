/*
 * Walks the app from its launcher screen under Robolectric and prints the visible text of each
 * activity it reaches. start builds each activity from the intent the previous one started, and
 * next waits for that intent. show and collect turn a screen's view tree into printed lines. At
 * the login screen it types fixed credentials and clicks login. The walk ends once a screen starts
 * nothing within eight seconds.
 */
package com.melvania;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvania.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: opens the launcher activity and prints what each screen it reaches shows,
 * logging in as the seeded retailer at the login screen. Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // Granting these before the first activity is built means any permission check made while
        // it is created already sees them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        show(screen);
        Intent next;
        while ((next = next(screen)) != null) {
            // The started intent names its target only by class name, so the class is loaded by
            // reflection; passing the intent itself lets the new screen read its extras.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Advancing the main looper's clock by one second runs messages the new screen posted
            // with delays up to that long.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Only the login screen has this button, so its presence selects the branch that logs
            // in.
            if (screen.findViewById(R.id.btn_login) != null) {
                Button login = screen.findViewById(R.id.btn_login);
                TestSupport.waitFor(login::isClickable);
                show(screen);
                ((EditText) screen.findViewById(R.id.input_username)).setText("9876500001");
                ((EditText) screen.findViewById(R.id.input_password)).setText("ret@123");
                System.out.println("(logging in as 9876500001)");
                // The click only starts the login; the next call to next picks up whichever screen
                // it opens.
                login.performClick();
            } else {
                show(screen);
            }
        }
    }

    /** The next screen this one opens, or null when it opens none within 8 seconds. */
    private static Intent next(Activity screen) {
        long end = System.currentTimeMillis() + 8000;
        // peekNextStartedActivity leaves the intent queued. Each round runs the main looper's
        // pending tasks, then sleeps 20 ms of real time so other threads can post theirs.
        while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return null;
            }
        }
        // getNextStartedActivity removes the intent from the queue; it is still null if the
        // deadline passed.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void show(Activity screen) {
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        System.out.println("== " + screen.getClass().getSimpleName() + text);
    }

    private static void collect(View view, StringBuilder text) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons and edit fields are TextViews too; an empty one contributes its hint
            // instead, and one with neither adds nothing.
            CharSequence shown = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (shown != null && shown.length() > 0) {
                text.append("\n   ").append(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
