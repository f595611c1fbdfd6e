package d.d.a;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for Crashlytics under the obfuscated name the app calls it by (a(String) = log,
 * a(Throwable) = logException): hands on to the Crashlytics stand-in.
 */
public class a_2 {

    public static void a(String message) {
        Crashlytics.log(message);
    }

    public static void a(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
