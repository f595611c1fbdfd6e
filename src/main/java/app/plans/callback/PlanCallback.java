/*
 * Declares one callback that reports an outcome as three strings.
 */
package app.plans.callback;

public interface PlanCallback {

    public void onResult(String status, String message, String type);

}
