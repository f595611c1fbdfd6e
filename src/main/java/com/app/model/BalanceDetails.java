/*
 * Holds one user's balance summary as strings: opening balance, additions, transfers, old refunds,
 * commission, surcharge, recharge total, closing and expected closing balance, and a difference.
 * Most fields have a getter and a setter. roleName, expectedClosing and diff have setters only, so
 * they can be written but not read through this class.
 */
package com.app.model;

public class BalanceDetails {

    private String user;

    private String roleName;

    /**
     * Amounts are text, so no sums or comparisons happen here; callers must parse them before
     * arithmetic.
     */
    private String openingBalance;

    private String addBalance;

    private String balanceTransfer;

    private String addOldRefund;

    private String commission;

    private String surcharge;

    private String totalRecharge;

    private String closingBalance;

    private String expectedClosing;

    /**
     * Stored as given; this class does not compute it from closingBalance and expectedClosing.
     */
    private String diff;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getOpeningBalance() {
        return openingBalance;
    }

    public void setOpeningBalance(String openingBalance) {
        this.openingBalance = openingBalance;
    }

    public String getAddBalance() {
        return addBalance;
    }

    public void setAddBalance(String addBalance) {
        this.addBalance = addBalance;
    }

    public String getBalanceTransfer() {
        return balanceTransfer;
    }

    public void setBalanceTransfer(String balanceTransfer) {
        this.balanceTransfer = balanceTransfer;
    }

    public String getAddOldRefund() {
        return addOldRefund;
    }

    public void setAddOldRefund(String addOldRefund) {
        this.addOldRefund = addOldRefund;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(String surcharge) {
        this.surcharge = surcharge;
    }

    public String getTotalRecharge() {
        return totalRecharge;
    }

    public void setTotalRecharge(String totalRecharge) {
        this.totalRecharge = totalRecharge;
    }

    public String getClosingBalance() {
        return closingBalance;
    }

    public void setClosingBalance(String closingBalance) {
        this.closingBalance = closingBalance;
    }

    public void setExpectedClosing(String expectedClosing) {
        this.expectedClosing = expectedClosing;
    }

    public void setDiff(String diff) {
        this.diff = diff;
    }
}
