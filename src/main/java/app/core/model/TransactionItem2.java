/*
 * Holds one transaction record as strings. It keeps the user, the number, the amount and amount
 * charged, a status, the provider name and type, three separate ids and a timestamp. Nothing is
 * parsed or checked, so amounts and times keep whatever text they were given.
 */
package app.core.model;

public class TransactionItem2 {

    private String username;

    /**
     * This field is separate from username. setUname writes only this field, and getUsername never
     * reads it.
     */
    private String uname;

    /**
     * Kept apart from amount, so the two can differ. Nothing here computes one from the other.
     */
    private String amountCharged;

    private String number;

    private String amount;

    private String status;

    private String providerName;

    private String providerType;

    /**
     * operatorTxnId, requestId and txnId are three independent identifiers, and none is derived
     * from another.
     */
    private String operatorTxnId;

    /**
     * Stored as text, so ordering records by it depends on the string's format rather than on a
     * date type.
     */
    private String timestamp;

    private String requestId;

    private String txnId;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getAmountCharged() {
        return amountCharged;
    }

    public void setAmountCharged(String amountCharged) {
        this.amountCharged = amountCharged;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderType() {
        return providerType;
    }

    public void setProviderType(String providerType) {
        this.providerType = providerType;
    }

    public String getOperatorTxnId() {
        return operatorTxnId;
    }

    public void setOperatorTxnId(String operatorTxnId) {
        this.operatorTxnId = operatorTxnId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }
}
