/*
 * Holds one payee as strings. It keeps an id, a nickname, a mobile, an account number, a bank
 * name, an IFSC, a status, an imps value, and the date, name and imps of the last success. Setters
 * store their argument as given, and the class checks no format or length.
 */
package app.main.beneficiary.model;

public class Beneficiary {

    private String beneficiaryId;

    private String nickname;

    /**
     * Kept as text, so leading zeros and any separators stay as they were given.
     */
    private String mobile;

    private String accountNumber;

    private String bankName;

    private String ifsc;

    /**
     * Free text, and nothing here maps it to a fixed set of values.
     */
    private String status;

    private String imps;

    /**
     * A string, not a date, so comparing two of them depends on the text's format.
     */
    private String lastSuccessDate;

    private String lastSuccessName;

    private String lastSuccessImps;

    public String getBeneficiaryId() {
        return beneficiaryId;
    }

    public void setBeneficiaryId(String beneficiaryId) {
        this.beneficiaryId = beneficiaryId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setImps(String imps) {
        this.imps = imps;
    }

    public void setLastSuccessDate(String lastSuccessDate) {
        this.lastSuccessDate = lastSuccessDate;
    }

    public void setLastSuccessName(String lastSuccessName) {
        this.lastSuccessName = lastSuccessName;
    }

    public void setLastSuccessImps(String lastSuccessImps) {
        this.lastSuccessImps = lastSuccessImps;
    }
}
