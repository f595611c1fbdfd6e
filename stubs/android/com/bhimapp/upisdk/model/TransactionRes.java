// Stand-in for the BHIM UPI SDK's transaction result model; only the getters LoadMoneyActivity calls.
package com.bhimapp.upisdk.model;

public class TransactionRes {

    private String status, statuscode;

    public String getStatus() {
        return status;
    }

    public String getStatuscode() {
        return statuscode;
    }

    @Override
    public String toString() {
        return "TransactionRes{statuscode=" + statuscode + ", status=" + status + "}";
    }
}
