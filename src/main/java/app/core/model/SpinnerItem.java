/*
 * A key and label pair for a drop-down entry. Both are fixed by the constructor, and the class
 * offers no way to change them.
 */
package app.core.model;

public class SpinnerItem {

    private String key;

    private String label;

    public SpinnerItem(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
