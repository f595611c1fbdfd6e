/*
 * Holds one plan price record. Price, label, description and validity each have a getter and a
 * setter. It also carries operator, code, custInfo and plan strings. setExtra accepts a value and
 * drops it.
 */
package app.plans.model;

import com.app.model.BaseModel;

public class PlanPrice extends BaseModel {

    /**
     * Every field in this class is public and starts as null, so a getter returns null for any
     * value that has not been set.
     */
    public String price;
    public String label;
    public String description;
    public String validity;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLabel() {
        return label;
    }

    // The value is not kept
    public void setExtra(String extra) {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    /**
     * operator has a setter but no getter, so other code can read it only through this public
     * field.
     */
    public String operator;
    public String code;
    public String custInfo;
    public String plan;

    public void setOperator(String operator) { this.operator = operator; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getCustInfo() { return custInfo; }
    public void setCustInfo(String custInfo) { this.custInfo = custInfo; }
    public String getPlan() { return plan; }
    public void setPlan(String plan) { this.plan = plan; }

}
