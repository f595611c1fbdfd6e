/*
 * Holds one payment request as strings: its prid, amount, payment mode and mode id, payment info,
 * date-time, type and status. Setters store their argument unchanged.
 */
package app.main.model;

public class PaymentRequest2 {

    private String prid;

    /**
     * Text as given, with no number check, so any comparison or sum needs a parse first.
     */
    private String amt;

    private String paymentMode;

    /**
     * Set separately from paymentMode, so nothing here keeps the mode name and its id in step.
     */
    private String paymentModeId;

    private String paymentInfo;

    /**
     * A string rather than a date type, so ordering requests by it depends on its format.
     */
    private String dateTime;

    private String type;

    private String status;

    public String getPrid() {
        return prid;
    }

    public void setPrid(String prid) {
        this.prid = prid;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setPaymentModeId(String paymentModeId) {
        this.paymentModeId = paymentModeId;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
