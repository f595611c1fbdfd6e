/*
 * Holds one provider's commission: its name and code, a flat commission text with its percent
 * flag, and, next to the slab flag, a list of CommissionSlab entries. ProviderGroup keeps lists of
 * these.
 */
package app.model;

import java.util.List;

public class ProviderCommission {

    private String providerName;

    private int providerCode;

    private boolean percent;

    private String commission;

    private boolean slab;

    /**
     * Set apart from the list, so nothing here keeps it equal to the size of slabs.
     */
    private int slabCount;

    private List<CommissionSlab> slabs;

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setProviderCode(int providerCode) {
        this.providerCode = providerCode;
    }

    public void setPercent(boolean percent) {
        this.percent = percent;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public void setSlab(boolean slab) {
        this.slab = slab;
    }

    public void setSlabCount(int slabCount) {
        this.slabCount = slabCount;
    }

    public void setSlabs(List<CommissionSlab> slabs) {
        this.slabs = slabs;
    }

    public String getProviderName() {
        return providerName;
    }

    public boolean isPercent() {
        return percent;
    }

    public String getCommission() {
        return commission;
    }

    public boolean isSlab() {
        return slab;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public List<CommissionSlab> getSlabs() {
        return slabs;
    }
}
