/*
 * Callback that delivers a status string, a message and the parsed ApiResponse together in a
 * single call.
 */
package app.core.listener;

import app.core.model.ApiResponse;

public interface ApiResponseListener {

    public void onResult(String status, String message, ApiResponse response);

}
