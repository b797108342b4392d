package palmeiras.papeldeparede.vikkynsnorth.model;

/**
 * One store app in MoreAppsFragment: its name and its icon.
 */
public class AppItem {
    /**
     * Both fields are set once in the constructor and have no setters.
     */
    private String name;
    private int icon;

    public AppItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
