/*
 * Holds one option for an operator's extra input field: a provider code, a display name and a
 * value. getOperatorCode and getOpCode are two names for the provider code, and getValue and
 * getCode are two names for the value.
 */
package app.core.model;

public class FieldOneOption {

    private String providerCode;

    private String name;

    private String value;

    public String getOperatorCode() {
        return providerCode;
    }

    public String getOpCode() {
        return providerCode;
    }

    public void setProviderCode(String providerCode) {
        this.providerCode = providerCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getCode() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
