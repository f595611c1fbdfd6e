package app.core.model;

public class ServiceMode {

    private String id;

    private String name;

    public String getName() {
        return name;
    }
}
