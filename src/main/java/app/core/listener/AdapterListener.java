/*
 * Callback interface with one method that receives a Transaction, the row type ApiClient builds
 * from history pages.
 */
package app.core.listener;

import app.main.model.Transaction;

public interface AdapterListener {

    public void onTransaction(Transaction transaction);

}
