// Stand-in for Crashlytics under the obfuscated name the app calls it by: a(String) and a(Throwable) hand on to the Crashlytics stand-in.
package d.d.a;

import com.crashlytics.android.Crashlytics;

public class a_2 {

    public static void a(String message) {
        Crashlytics.log(message);
    }

    public static void a(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
