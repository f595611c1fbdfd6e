/*
 * A plain holder for one fund-transfer ledger row. It stores a balance, a credit, a debit, who
 * paid, payment info, a mode, a time and a transaction id, all as unparsed strings. getInfo,
 * getMode and getTime are second names for the payment info, mode and timestamp fields, so callers
 * using either naming read the same value.
 */
package app.core.model;

public class FundTransferItem {

    /**
     * Balance, credit and debit are independent strings, so the class never works out a balance
     * from the other two. Any arithmetic needs a parse by the caller.
     */
    private String balance;

    private String credit;

    private String debit;

    private String paymentBy;

    private String paymentInfo;

    private String paymentMode;

    private String timestamp;

    private String txnId;

    public String getBalance() {
        return balance;
    }

    public String getCredit() {
        return credit;
    }

    public String getDebit() {
        return debit;
    }

    public String getPaymentBy() {
        return paymentBy;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    /**
     * Reads the same field as getPaymentInfo, so setPaymentInfo changes what both return.
     */
    public String getInfo() {
        return paymentInfo;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getMode() {
        return paymentMode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTime() {
        return timestamp;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public void setPaymentBy(String paymentBy) {
        this.paymentBy = paymentBy;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}
