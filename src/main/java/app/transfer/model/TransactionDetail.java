/*
 * Holds one transfer's record as strings: the agent, mr and topup transaction IDs, date-time,
 * amount, status, reinitiate value, beneficiary account, original transaction ID and remark. It is
 * a plain bean with a getter and setter for each field and no checks.
 */
package app.transfer.model;

public class TransactionDetail {

    private String agentTransId;

    private String mrTransId;

    private String topupTransId;

    private String transDateTime;

    /**
     * The amount is text, so callers must parse it before any arithmetic; its format is not
     * checked.
     */
    private String amount;

    private String status;

    /**
     * Stored as plain text like every other field; no yes-or-no meaning is enforced here.
     */
    private String reinitiate;

    private String benefAccNo;

    /**
     * Kept separate from the three IDs above; nothing here links them.
     */
    private String originalTransId;

    private String remark;

    public String getAgentTransId() {
        return agentTransId;
    }

    public void setAgentTransId(String agentTransId) {
        this.agentTransId = agentTransId;
    }

    public String getMrTransId() {
        return mrTransId;
    }

    public void setMrTransId(String mrTransId) {
        this.mrTransId = mrTransId;
    }

    public String getTopupTransId() {
        return topupTransId;
    }

    public void setTopupTransId(String topupTransId) {
        this.topupTransId = topupTransId;
    }

    public String getTransDateTime() {
        return transDateTime;
    }

    public void setTransDateTime(String transDateTime) {
        this.transDateTime = transDateTime;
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

    public String getReinitiate() {
        return reinitiate;
    }

    public void setReinitiate(String reinitiate) {
        this.reinitiate = reinitiate;
    }

    public String getBenefAccNo() {
        return benefAccNo;
    }

    public void setBenefAccNo(String benefAccNo) {
        this.benefAccNo = benefAccNo;
    }

    public String getOriginalTransId() {
        return originalTransId;
    }

    public void setOriginalTransId(String originalTransId) {
        this.originalTransId = originalTransId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
