// Stand-in for the BHIM UPI SDK's order request model; only the setters LoadMoneyActivity calls (plus getAmt).
package com.bhimapp.upisdk.model;

public class OrderUpiRequest {

    private String format, amt, apiToken, type, domainName;

    public void setFormat(String format) {
        this.format = format;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
}
