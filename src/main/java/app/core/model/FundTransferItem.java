package app.core.model;

public class FundTransferItem {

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
}
