/*
 * Holds a name and a code as strings, both read and written through getters and setters. setExtra
 * drops its argument.
 */
package app.plans.model;

import com.app.model.BaseModel;

public class SimpleOffer extends BaseModel {

    /**
     * Both fields start as empty strings rather than null, so the getters return non-null values
     * unless a setter passes null.
     */
    public String name = "";
    public String code = "";


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    // The value is not kept
    public void setExtra(String extra) {
    }

    public void setName(String name) {
        this.name = name;
    }


}
