/*
 * Holds one message as three strings (id, text and date) that can be read and written either
 * directly through public fields or through matching getters and setters.
 */
package app.messages.model;

public class MessageItem {

    public String id;

    /**
     * A new item starts with this text and an empty date, while id starts as null until set.
     */
    public String message = "Hello";

    public String date = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
