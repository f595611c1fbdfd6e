/*
 * Holds one plan as eight text values fixed at construction, with no setters: prices for one,
 * three, six and twelve months, a description, the plan name, a last-update text and a category.
 */
package app.plans.model;

public class PlanItem2 {

    private String oneMonthPrice;

    private String threeMonthPrice;

    private String sixMonthPrice;

    private String oneYearPrice;

    private String description;

    private String planName;

    private String lastUpdate;

    private String category;

    /**
     * All eight parameters are Strings, so passing them in the wrong order still compiles; the
     * order is the one the assignments below follow.
     */
    public PlanItem2(String oneMonthPrice, String threeMonthPrice, String sixMonthPrice, String oneYearPrice, String description, String planName, String lastUpdate, String category) {
        this.oneMonthPrice = oneMonthPrice;
        this.threeMonthPrice = threeMonthPrice;
        this.sixMonthPrice = sixMonthPrice;
        this.oneYearPrice = oneYearPrice;
        this.description = description;
        this.planName = planName;
        this.lastUpdate = lastUpdate;
        this.category = category;
    }

    public String getOneMonthPrice() {
        return oneMonthPrice;
    }

    public String getThreeMonthPrice() {
        return threeMonthPrice;
    }

    public String getSixMonthPrice() {
        return sixMonthPrice;
    }

    public String getOneYearPrice() {
        return oneYearPrice;
    }

    public String getDescription() {
        return description;
    }

    public String getPlanName() {
        return planName;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }
}
