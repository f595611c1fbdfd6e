/*
 * Groups one shared ConnectivityChecker, reachable under five field names, with DateValidator, the
 * strict date check that AppInitializer's isValid and isValidDate call.
 */
package config;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class NetworkUtils {

    public static final ConnectivityChecker ConnectivityChecker = new ConnectivityChecker();
    /**
     * Every alias holds the same object, and ConnectivityChecker's methods are static, so the
     * instance holds no state.
     */
    public static final ConnectivityChecker connectivityChecker = ConnectivityChecker, instance = ConnectivityChecker,
            Companion = ConnectivityChecker, INSTANCE = ConnectivityChecker;

    public static class DateValidator {

        // The app's date fields hold AppConfig.dateFormatDmy, the RBL birth date AppConfig.dateFormatYmd.
        public static boolean isValid(String date) {
            if (date == null || !date.matches("\\d{2}-\\d{2}-\\d{4}|\\d{4}-\\d{2}-\\d{2}")) return false;
            // The character at index 2 picks the pattern: "12-05-2021" has '-' there and gets the
            // day-first format, while "2021-05-12" has '2' and gets the year-first one.
            SimpleDateFormat format = new SimpleDateFormat(date.charAt(2) == '-' ? AppConfig.dateFormatDmy : AppConfig.dateFormatYmd, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            // Non-lenient parsing rejects impossible dates, and the index check requires the whole
            // string to be consumed.
            return format.parse(date, position) != null && position.getIndex() == date.length();
        }

        public static boolean isValidDate(String date) {
            return isValid(date);
        }
    }
}
