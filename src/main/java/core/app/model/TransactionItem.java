/*
 * Plain holder for one transaction row: provider, mobile number, amount, status, time, refund
 * fields and three kinds of id. All values are Strings kept exactly as set, null until a setter
 * runs.
 */
package core.app.model;

public class TransactionItem {

    private String provider;

    private String mobile;

    private String amount;

    /**
     * The operator's transaction id, the request id and the transId are three separate values,
     * each with its own setter; none is derived from another.
     */
    private String operatorTransactionId;

    /**
     * The status is stored as given text; nothing here maps or checks it.
     */
    private String status;

    private String time;

    /**
     * The refund fields are strings rather than booleans, so they hold whatever text the caller
     * set.
     */
    private String refundRequest;

    private String refundProcessed;

    private String requestId;

    private String transId;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOperatorTransactionId() {
        return operatorTransactionId;
    }

    public void setOperatorTransactionId(String operatorTransactionId) {
        this.operatorTransactionId = operatorTransactionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setRefundRequest(String refundRequest) {
        this.refundRequest = refundRequest;
    }

    public void setRefundProcessed(String refundProcessed) {
        this.refundProcessed = refundProcessed;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }
}
