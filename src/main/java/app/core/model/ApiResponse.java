/*
 * Holds one parsed API reply as seven public string fields with accessors. reqId and mobileNumber
 * have setters only, while the other five have both getters and setters. Because the fields are
 * public, they can also be read and written directly.
 */
package app.core.model;

public class ApiResponse {

    public String reqId;
    public String status;
    public String message;
    public String balance;
    public String mobileNumber;
    /**
     * A single string; any nested structure has to stay encoded inside it.
     */
    public String data;
    public String code;

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
