// Stand-in for the BHIM UPI SDK's entry point (com.bhimapp.upisdk, obfuscated d.c.a.a_2 in LoadMoneyActivity).
// A payment SDK can't be had here, so no payment is ever made: every request is answered through the
// listener's onOrderFailed with a message that the payment was not completed, never with a success.
package com.bhimapp.upisdk;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.bhimapp.upisdk.listener.UpiPaymentListener;
import com.bhimapp.upisdk.model.OrderUpiRequest;

public class UpiSdk {

    public static void startPayment(Activity activity, UpiPaymentListener listener, OrderUpiRequest request, FragmentManager fragmentManager) {
        listener.onOrderFailed("UPI payment of Rs " + request.getAmt() + " was not completed: no UPI payment service is available.");
    }
}
