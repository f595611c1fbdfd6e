/*
 * Pairs an id with a display name for one service mode. Both are plain strings that are set
 * separately and stay null until set.
 */
package app.core.model;

public class ServiceMode {

    private String id;

    private String name;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
