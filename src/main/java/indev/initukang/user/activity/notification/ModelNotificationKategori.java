/*
 * Holds one notification category tab: a numeric id, the label shown, a type string that the
 * screen lowercases and sends as the category filter, and whether the tab is selected.
 */
package indev.initukang.user.activity.notification;

public class ModelNotificationKategori {
    private int id;
    private String caption;
    private String type;
    /**
     * Only the constructor and setSelect change this, and nothing here keeps more than one
     * instance selected.
     */
    private boolean isSelect;

    public void setId(int id) {
        this.id = id;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public ModelNotificationKategori(int id, String caption, String type, boolean isSelect) {
        this.id = id;
        this.caption = caption;
        this.type = type;
        this.isSelect = isSelect;
    }

    public int getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
