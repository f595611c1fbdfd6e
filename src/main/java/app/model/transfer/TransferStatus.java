/*
 * Exposes a transfer's message, code and reference through getters only. Values change only
 * through direct writes to the public fields.
 */
package app.model.transfer;

import com.app.model.BaseModel;

public class TransferStatus extends BaseModel {

    public String message = "";

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    public String getReference() {
        return reference;
    }

    /**
     * The code starts as the text "0", not as an empty string.
     */
    public String code = "0";

    public String reference = "";

}
