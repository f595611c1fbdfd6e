/*
 * Carries the outcome of a transfer as a message, a reference and a status, each starting as an
 * empty string and changed through its setter or the public field.
 */
package app.model.transfer;

import com.app.model.BaseModel;

public class TransferReceipt extends BaseModel {

    public String message = "";
    public String getMessage() {

        return message;
    }


    public void setDescription(String description) {
    }


    public String getReference() {
        return reference;
    }


    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }


    public TransferReceipt() {

    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setTimestamp(String timestamp) {

    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * These fields sit below the accessors, but Java runs their initializers before the
     * constructor body, so getReference and getStatus return "" on a new instance.
     */
    public String reference = "";

    public String status = "";

}
