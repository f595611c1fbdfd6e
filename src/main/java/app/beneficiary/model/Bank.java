/*
 * Plain holder for one bank's attributes, all kept as public string fields. Most fields have only
 * a setter, so other code reads them directly; only name and ifsc also have getters.
 */
package app.beneficiary.model;

public class Bank {

    public String id;

    public String name;

    /**
     * Kept as the raw string given to the setter; no conversion to a boolean happens here, and the
     * same holds for aepsEnabled and down.
     */
    public String impsEnabled;

    public String aepsEnabled;

    public String bankSortName;

    public String ifsc;

    public String ifscAlias;

    public String bankIin;

    public String down;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImpsEnabled(String impsEnabled) {
        this.impsEnabled = impsEnabled;
    }

    public void setAepsEnabled(String aepsEnabled) {
        this.aepsEnabled = aepsEnabled;
    }

    public void setBankSortName(String bankSortName) {
        this.bankSortName = bankSortName;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public void setIfscAlias(String ifscAlias) {
        this.ifscAlias = ifscAlias;
    }

    public void setBankIin(String bankIin) {
        this.bankIin = bankIin;
    }

    public void setDown(String down) {
        this.down = down;
    }

}
