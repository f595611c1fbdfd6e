/*
 * Holds one bank account: an id, the bank name, the account name and number, the branch name and
 * the IFSC, each as text with a setter and a getter. The account number stays a String, so leading
 * zeros survive. Nothing here checks that the IFSC or the number is well formed.
 */
package com.app.model;

public class BankAccount {

    private String id;

    private String bankName;

    private String accountName;

    private String accountNumber;

    private String branchName;

    private String ifsc;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getIfsc() {
        return ifsc;
    }
}
