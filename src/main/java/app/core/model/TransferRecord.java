package app.core.model;

public class TransferRecord {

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
}
