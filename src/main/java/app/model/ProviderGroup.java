/*
 * Groups the ProviderCommission entries of one provider type, with an icon text and a stored
 * count. The count is set on its own and is not tied to the size of the providers list, and
 * getProviders returns the stored list itself.
 */
package app.model;

import java.util.List;

public class ProviderGroup {

    private String providerType;

    private String icon;

    private int providersCount;

    private List<ProviderCommission> providers;

    public void setProviderType(String providerType) {
        this.providerType = providerType;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setProvidersCount(int providersCount) {
        this.providersCount = providersCount;
    }

    public void setProviders(List<ProviderCommission> providers) {
        this.providers = providers;
    }

    public String getProviderType() {
        return providerType;
    }

    public int getProvidersCount() {
        return providersCount;
    }

    public List<ProviderCommission> getProviders() {
        return providers;
    }
}
