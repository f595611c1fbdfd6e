/*
 * A callback that takes a status tag and a message. Callers here branch on the tag, such as
 * SUCCESS, PK or ELSE.
 */
package app.listener;

public interface ResponseListener {

    public void onResult(String status, String message);

}
