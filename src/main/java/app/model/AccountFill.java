/*
 * Carries one account entry (id, credit, debit, balance, summary, timestamp) as plain text, with a
 * setter and a getter for each field. Nothing here relates the amounts, so the balance is never
 * worked out from credit and debit, and unset fields read back as null.
 */
package app.model;

public class AccountFill {

    private String id;

    private String credit;

    private String debit;

    private String balance;

    private String summary;

    private String timestamp;

    public void setId(String id) {
        this.id = id;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public String getCredit() {
        return credit;
    }

    public String getDebit() {
        return debit;
    }

    public String getBalance() {
        return balance;
    }

    public String getSummary() {
        return summary;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
