/*
 * An entry for the home menu: an id, an icon resource id, a title and a code, all fixed by the
 * constructor.
 */
package app.main.model;

public class HomeMenuItem {

    private int id;

    /**
     * An int used as a drawable resource id, which is resolved by whoever draws the entry.
     */
    private int iconRes;

    private String title;

    private String code;

    public HomeMenuItem(int id, int iconRes, String title, String code) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
