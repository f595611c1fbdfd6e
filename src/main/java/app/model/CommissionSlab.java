/*
 * Holds one commission slab: integer min and max bounds, a percent flag and the commission as
 * text. ProviderCommission keeps a list of these, and nothing here checks that min is at most max.
 */
package app.model;

public class CommissionSlab {

    private int min;

    private int max;

    private boolean percent;

    private String commission;

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setPercent(boolean percent) {
        this.percent = percent;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public boolean isPercent() {
        return percent;
    }

    public String getCommission() {
        return commission;
    }
}
