/*
 * Holds one bank's name and IFSC; AddBeneficiaryFragment lists the names and copies the IFSC of
 * the bank that is picked.
 */
package app.payment.model;

public class BankInfo {

    private String bankName;

    private String ifsc;

    public String getBankName() {
        return bankName;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }
}
