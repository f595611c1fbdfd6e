/*
 * Holds one key/value pair of strings. getKey and getValue return whatever setKey, setValue or a
 * direct field write last stored.
 */
package app.model.transfer;

import com.app.model.BaseModel;

public class TransferSummary extends BaseModel {

    /**
     * Unlike the other transfer models, both fields start as null rather than as empty strings.
     */
    public String key;
    public String value;

    public String getKey() {
        return key;
    }

    public void setSource(String source) {
    }

    public String getValue() {

        return value;
    }

    public void setTarget(String target) {
    }

    public void setLabel(String label) {
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setNote(String note) {
    }
}
