/*
 * A callback that receives the session store, a parsed ApiResponse, a status and a message in one
 * call.
 */
package app.listener;

import app.core.model.ApiResponse;
import app.session.SessionStore;

public interface ActionCallback {

    public void onAction(SessionStore session, ApiResponse response, String status, String message);

}
