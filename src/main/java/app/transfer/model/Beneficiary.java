/*
 * Holds one beneficiary's nickname, bene code, account number, account type, IFSC and bank name,
 * all as text, with a getter and a setter for each. Because the account number is a String, it
 * keeps leading zeros and long runs of digits that a numeric type would lose or overflow. Nothing
 * here validates any field.
 */
package app.transfer.model;

public class Beneficiary {

    private String nickname;

    private String beneCode;

    private String accountNumber;

    private String accountType;

    private String ifsc;

    private String bankName;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBeneCode() {
        return beneCode;
    }

    public void setBeneCode(String beneCode) {
        this.beneCode = beneCode;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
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
}
