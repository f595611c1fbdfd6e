/*
 * Holds one plan entry as five plain string fields, set and read through accessors whose names do
 * not match the fields they return.
 */
package app.plan.model;

public class PlanItem {
    public String name;
    public String subProduct;
    public String description;
    public String packageKey;
    public String amount;

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    public String getPackDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    /**
     * getTitle returns name, and getPackDescription returns description.
     */
    public String getTitle() { return name; }
    public void setName(String name) { this.name = name; }

    /**
     * getCustomerId returns packageKey, the field written by setPackageKey.
     */
    public String getCustomerId() { return packageKey; }
    public void setPackageKey(String packageKey) { this.packageKey = packageKey; }

    /**
     * getBoxName returns subProduct, the field written by setSubProduct.
     */
    public String getBoxName() { return subProduct; }
    public void setSubProduct(String subProduct) { this.subProduct = subProduct; }

    public void setParentName(String parentName) {
        // The parent name is not kept.
    }
}
