/*
 * Holds one data pack as five strings that the constructor sets. The class reads them back through
 * getters and has no setters, but the fields stay public and can still be changed directly.
 */
package app.plans.model;

import com.app.model.BaseModel;

public class DataPack extends BaseModel {

    public String rate;
    public String description;
    public String category;
    public String validity;
    public String lastUpdate;

    /**
     * The parameter order differs from the order in which the fields are declared. category comes
     * last, after lastUpdate, so callers must pass the strings in this order or values land in the
     * wrong fields.
     */
    public DataPack(String rate, String description, String validity, String lastUpdate, String category) {
        this.rate = rate;
        this.description = description;
        this.validity = validity;
        this.lastUpdate = lastUpdate;
        this.category = category;
    }


    public String getDescription() {
        return description;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getRate() {
        return rate;
    }

    public String getCategory() {
        return category;
    }

    public String getValidity() {
        return validity;
    }
}
