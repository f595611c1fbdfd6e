/*
 * Holds one bill as eleven private strings, filled by BillRequestSender from the bill lookup
 * response and read back through getters. Two getters are aliases: getAmount returns the same
 * billAmount as getBillAmount, and getMaxAmount returns the same maxBillAmount as
 * getMaxBillAmount. Code using either name therefore sees one value.
 */
package app.core.model;

public class BillDetail {

    private String customerName;

    private String billNumber;

    private String billAmount;

    private String billDate;

    private String billPeriod;

    private String dueDate;

    private String maxBillAmount;

    /**
     * Filled from the response's message key. BillRequestSender keeps it here but hands the
     * listener the status key instead.
     */
    private String message;

    private String billStatus;

    /**
     * Kept exactly as sent in acceptpayment, like acceptPartPayment; no conversion to a boolean
     * happens here.
     */
    private String acceptPayment;

    private String acceptPartPayment;

    public String getCustomerName() {
        return customerName;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public String getBillAmount() {
        return billAmount;
    }

    /**
     * Alias of getBillAmount; both read billAmount, so one setBillAmount call changes what each
     * returns.
     */
    public String getAmount() {
        return billAmount;
    }

    public String getBillDate() {
        return billDate;
    }

    public String getBillPeriod() {
        return billPeriod;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getMaxBillAmount() {
        return maxBillAmount;
    }

    /**
     * Alias of getMaxBillAmount, backed by the same field.
     */
    public String getMaxAmount() {
        return maxBillAmount;
    }

    public String getMessage() {
        return message;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public String getAcceptPayment() {
        return acceptPayment;
    }

    public String getAcceptPartPayment() {
        return acceptPartPayment;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public void setBillPeriod(String billPeriod) {
        this.billPeriod = billPeriod;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setMaxBillAmount(String maxBillAmount) {
        this.maxBillAmount = maxBillAmount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public void setAcceptPayment(String acceptPayment) {
        this.acceptPayment = acceptPayment;
    }

    public void setAcceptPartPayment(String acceptPartPayment) {
        this.acceptPartPayment = acceptPartPayment;
    }
}
