/*
 * Plain holder for one payment request row: who asked (username and name), how it is paid (payment
 * mode name and id, bank name and id, account number), when, of what type, and for how much. Every
 * field is a String that starts as null and holds exactly what its setter was given; nothing is
 * parsed or checked.
 */
package core.app.model;

public class PaymentRequest {

    private String requestId;

    private String username;

    private String name;

    /**
     * The mode's name and its id are set separately, and nothing here keeps the two consistent, so
     * callers must set both.
     */
    private String paymentMode;

    private String paymentModeId;

    private String time;

    private String type;

    /**
     * The amount stays text, so a caller that needs a number must parse it and handle bad input
     * itself.
     */
    private String amount;

    /**
     * As with the payment mode, bankId and bank are set independently of each other.
     */
    private String bankId;

    private String bank;

    private String accountNumber;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getPaymentModeId() {
        return paymentModeId;
    }

    public void setPaymentModeId(String paymentModeId) {
        this.paymentModeId = paymentModeId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
}
