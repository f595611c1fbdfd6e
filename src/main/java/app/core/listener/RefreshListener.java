/*
 * Callback with one method taking an action, a title and a message, all as strings.
 */
package app.core.listener;

public interface RefreshListener {

    public void onRefresh(String action, String title, String message);

}
