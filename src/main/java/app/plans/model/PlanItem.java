/*
 * Holds a plan's name and an int image id, both fixed by the constructor.
 */
package app.plans.model;

public class PlanItem {

    private String name;

    private int imageId;

    public PlanItem(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public int getImageId() {
        return imageId;
    }
}
