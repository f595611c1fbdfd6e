/*
 * Two static format checks built on full-string regex matches. Null input returns false instead of
 * throwing.
 */
package app.core.validation;

public class FieldValidator {

    public static boolean isValidAadhaar(String aadhaar) {
        // matches tests the whole string, so any space fails. For example, 234567890123 passes and
        // 123456789012 fails on its first digit.
        return aadhaar != null && aadhaar.matches("[2-9][0-9]{11}");
    }

    public static boolean isValidPan(String pan) {
        // Five capitals, four digits and one capital. For example, ABCDE1234F passes, while
        // lowercase letters or a wrong length fail.
        return pan != null && pan.matches("[A-Z]{5}[0-9]{4}[A-Z]");
    }
}
