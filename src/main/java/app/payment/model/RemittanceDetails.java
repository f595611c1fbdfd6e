/*
 * Holds a beneficiary's bank details for a remittance: name, account number, IFSC, bank, branch,
 * address, state and city, plus a message. It is a plain bean with a getter and setter for each
 * field and no checks.
 */
package app.payment.model;

/**
 * Every value is a string, so account numbers and IFSC codes keep leading zeros and letters
 * exactly as set.
 */
public class RemittanceDetails {

    /**
     * The message is stored beside the bank details; nothing here ties the two together.
     */
    private String message;

    private String beneficiaryName;

    private String accountNo;

    private String ifsc;

    private String bankName;

    private String branchName;

    private String address;

    private String state;

    private String city;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public void setBeneficiaryName(String beneficiaryName) {
        this.beneficiaryName = beneficiaryName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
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

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
