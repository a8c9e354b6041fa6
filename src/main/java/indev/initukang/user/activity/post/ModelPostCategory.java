/*
 * Mutable holder for one post category. Its id, name and icon can be read and written, while
 * description and publish are only written, through their setters. The chip highlight is stored in
 * is_select.
 */
package indev.initukang.user.activity.post;

import indev.initukang.user.activity.servicekategori.ModelIcon;

/**
 * A post category chip; is_select marks the highlighted one, icon may be null.
 */
public class ModelPostCategory {

    private int id;
    private String name;
    private String description;
    private ModelIcon icon;
    private boolean publish;
    /**
     * No code in this class keeps only one category selected, so whoever sets this to true must
     * clear it on the others.
     */
    private boolean is_select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ModelIcon getIcon() {
        return icon;
    }

    public void setIcon(ModelIcon icon) {
        this.icon = icon;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public boolean isIs_select() {
        return is_select;
    }

    public void setIs_select(boolean is_select) {
        this.is_select = is_select;
    }
}
