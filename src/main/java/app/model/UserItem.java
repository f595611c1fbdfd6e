/*
 * Holds a user's user name and name as text; unset values read back as null.
 */
package app.model;

public class UserItem {

    private String username;

    private String name;

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
