// Stand-in for the BHIM UPI SDK's order response model; LoadMoneyActivity only receives it in a callback.
package com.bhimapp.upisdk.model;

public class OrderUpiResponse {
}
