// Stand-in for the BHIM UPI SDK's payment callback (obfuscated d.c.a.g.b_2), implemented by LoadMoneyActivity.
package com.bhimapp.upisdk.listener;

import com.bhimapp.upisdk.model.OrderUpiResponse;
import com.bhimapp.upisdk.model.TransactionRes;

public interface UpiPaymentListener {

    void onOrderCreated(OrderUpiResponse orderUpiResponse);

    void onTransactionResponse(TransactionRes transactionRes);

    void onOrderFailed(String message);
}
