/*
 * Holds one past transfer to a bank account as strings. It keeps the account, IFSC, bank, amount,
 * status, time, a transaction id, an opTxn value and an ipay id.
 */
package app.main.beneficiary.model;

public class HistoryItem {

    private String accountNumber;

    private String ifsc;

    private String bankName;

    /**
     * opTxn, transactionId and ipayId are stored independently, and none is derived from another.
     */
    private String opTxn;

    private String status;

    /**
     * Kept as text, so totals over a history need a parse by the caller.
     */
    private String amount;

    /**
     * A string, so any sorting by time depends on the text's format.
     */
    private String timestamp;

    private String transactionId;

    private String ipayId;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setOpTxn(String opTxn) {
        this.opTxn = opTxn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setIpayId(String ipayId) {
        this.ipayId = ipayId;
    }
}
