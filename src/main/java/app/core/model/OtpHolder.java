/*
 * Carries a single one-time code string, which is read through getOtp.
 */
package app.core.model;

public class OtpHolder {

    private String otp;

    public String getOtp() {
        return otp;
    }
}
