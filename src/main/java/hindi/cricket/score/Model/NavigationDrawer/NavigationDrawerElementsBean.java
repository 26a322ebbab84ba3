/*
 * Holds one navigation drawer row. The constructor sets all four fields and only getters read
 * them, so no field is reassigned after creation.
 */
package hindi.cricket.score.Model.NavigationDrawer;

import hindi.cricket.score.Model.AllSportsList.SportsBean;

import java.util.List;

/**
 * One row of the navigation drawer. type is one of the adapter's row types, key is the label,
 * value the sports of a submenu (null elsewhere), and icon a drawable id (for the brand row the
 * drawer width, for submenu options -1).
 */
public class NavigationDrawerElementsBean {
    private String type;
    private String key;
    private List<SportsBean> value;
    private int icon;

    /**
     * The submenu list is stored by reference, not copied, so changes the caller makes to it later
     * still show through getValue.
     */
    public NavigationDrawerElementsBean(String type, String key, List<SportsBean> value, int icon) {
        this.type = type;
        this.key = key;
        this.value = value;
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public List<SportsBean> getValue() {
        return value;
    }

    /**
     * The meaning of this int depends on getType, so callers should check the row type before
     * using it as a drawable id.
     */
    public int getIcon() {
        return icon;
    }
}
