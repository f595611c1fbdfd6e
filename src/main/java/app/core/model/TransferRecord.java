/*
 * Holds one transfer ledger row as strings: balance, credit, debit, info, mode, a name and a
 * username, a time and a transaction id. Each setter only stores its argument, so every value,
 * including null, is read back exactly as given.
 */
package app.core.model;

public class TransferRecord {

    /**
     * Balance, credit and debit are set independently, so the class never derives the balance from
     * the other two.
     */
    private String balance;

    private String credit;

    private String debit;

    private String info;

    private String mode;

    private String name;

    private String time;

    private String txnId;

    private String username;

    public String getBalance() {
        return balance;
    }

    public String getCredit() {
        return credit;
    }

    public String getDebit() {
        return debit;
    }

    public String getInfo() {
        return info;
    }

    public String getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getTxnId() {
        return txnId;
    }

    public String getUsername() {
        return username;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
