/*
 * Carries one transaction row for display, every value held as text exactly as set, so amounts and
 * the date-time are never parsed or checked here. Besides the plain getters it offers two aliases
 * that read the same fields, so callers may use either name.
 */
package app.main.model;

public class Transaction {

    private String transactionId;

    private String dateTime;

    private String status;

    private String balance;

    private String deductionAmount;

    private String summary;

    private String actionLabel;

    public String getTransactionId() {
        return transactionId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getStatus() {
        return status;
    }

    public String getBalance() {
        return balance;
    }

    public String getDeductionAmount() {
        return deductionAmount;
    }

    /**
     * Alias of getDeductionAmount: it reads the same field, so both always agree.
     */
    public String getDeduction() {
        return deductionAmount;
    }

    public String getSummary() {
        return summary;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    /**
     * Alias of getActionLabel; it reads the same field, which only setActionLabel changes.
     */
    public String getAction() {
        return actionLabel;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setDeductionAmount(String deductionAmount) {
        this.deductionAmount = deductionAmount;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setActionLabel(String actionLabel) {
        this.actionLabel = actionLabel;
    }
}
