/*
 * Holds one add-on offer as four strings (price, label, description and validity), each with a
 * getter and a setter. setExtra takes a value and drops it.
 */
package app.plans.model;

import com.app.model.BaseModel;

public class AddOnOffer extends BaseModel {

    /**
     * The fields are public, so code can also change them without the setters. All four are null
     * until something sets them.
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

    // The value is not kept
    public void setExtra(String extra) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLabel() {
        return label;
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

}
