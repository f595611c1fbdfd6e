/*
 * Carries one beneficiary record as eleven private string fields. Eight of them have a getter and
 * a setter, while bankBranch, bankCity and beneficiaryType have setters only. This type is
 * separate from the Beneficiary classes in app.main.beneficiary.model and app.transfer.model, so
 * an import must name the right package.
 */
package app.core.api.model;

public class Beneficiary {

    private String nickname;

    private String bankName;

    private String accountNumber;

    private String ifsc;

    private String bankBranch;

    private String bankCity;

    private String beneficiaryType;

    /**
     * Stored as plain text; BeneficiaryAck and ProviderItem hold a value of the same name in the
     * same string form.
     */
    private String beneficiaryCode;

    private String status;

    private String ref;

    /**
     * Setters store whatever they are given, including null, without checks.
     */
    private String orgAckNo;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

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

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public void setBankCity(String bankCity) {
        this.bankCity = bankCity;
    }

    public void setBeneficiaryType(String beneficiaryType) {
        this.beneficiaryType = beneficiaryType;
    }

    public String getBeneficiaryCode() {
        return beneficiaryCode;
    }

    public void setBeneficiaryCode(String beneficiaryCode) {
        this.beneficiaryCode = beneficiaryCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getOrgAckNo() {
        return orgAckNo;
    }

    public void setOrgAckNo(String orgAckNo) {
        this.orgAckNo = orgAckNo;
    }
}
