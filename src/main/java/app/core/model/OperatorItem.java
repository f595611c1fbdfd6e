/*
 * Holds one provider entry: code, id, icon, name, an enable flag and a type, all as strings.
 * getCode and getName are second names for the provider code and name, and getImageUrl returns the
 * icon field.
 */
package app.core.model;

public class OperatorItem {

    private String providerCode;

    private String providerId;

    private String providerIcon;

    private String providerName;

    private String isEnable;

    private String providerType;

    public OperatorItem() {
    }

    /**
     * The name comes first and the code second, so swapped arguments store the code as the name.
     * Every other field stays null.
     */
    public OperatorItem(String providerName, String providerCode) {
        this.providerName = providerName;
        this.providerCode = providerCode;
    }

    public String getProviderCode() {
        return providerCode;
    }

    public String getCode() {
        return providerCode;
    }

    public void setProviderCode(String providerCode) {
        this.providerCode = providerCode;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getImageUrl() {
        return providerIcon;
    }

    public void setProviderIcon(String providerIcon) {
        this.providerIcon = providerIcon;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setIsEnable(String isEnable) {
        this.isEnable = isEnable;
    }

    public void setProviderType(String providerType) {
        this.providerType = providerType;
    }
}
