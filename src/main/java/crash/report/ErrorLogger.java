/*
 * Sends messages and throwables to Crashlytics; log(String) and logMessage record text, while
 * log(Throwable) and logException record an exception.
 */
package crash.report;

import com.crashlytics.android.Crashlytics;

public class ErrorLogger {

    public static void log(String message) {
        Crashlytics.log(message);
    }

    public static void log(Throwable throwable) {
        Crashlytics.logException(throwable);
    }

    public static void logException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }

    public static void logMessage(String message) {
        Crashlytics.log(message);
    }
}
