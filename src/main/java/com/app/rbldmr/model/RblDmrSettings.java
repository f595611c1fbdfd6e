/*
 * Holds transfer settings as text: a name, minimum and maximum amounts, and two messages.
 * ApiClient fills one from a reply's settings object. The amounts stay strings, so callers must
 * parse them before comparing them. The fields are public as well as settable.
 */
package com.app.rbldmr.model;

public class RblDmrSettings {

    public String name;

    public String minAmt;

    public String maxAmt;

    public String displayMessage;

    public String validationMessage;

    public void setName(String name) {
        this.name = name;
    }

    public String getMinAmt() {
        return minAmt;
    }

    public void setMinAmt(String minAmt) {
        this.minAmt = minAmt;
    }

    public String getMaxAmt() {
        return maxAmt;
    }

    public void setMaxAmt(String maxAmt) {
        this.maxAmt = maxAmt;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public String getValidationMessage() {
        return validationMessage;
    }

    public void setValidationMessage(String validationMessage) {
        this.validationMessage = validationMessage;
    }

}
