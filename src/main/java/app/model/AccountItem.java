/*
 * Holds one downline account for listing: UserAdapter shows its user name, name and balance, and
 * matches its filter text against the user name and name. All values are text.
 */
package app.model;

public class AccountItem {

    private String username;

    private String name;

    private String balance;

    private String userId;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getBalance() {
        return balance;
    }
}
