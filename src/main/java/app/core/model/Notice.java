/*
 * Plain bean holding a message and its type, with a getter and setter for each.
 */
package app.core.model;

public class Notice {

    private String message;

    private String type;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
