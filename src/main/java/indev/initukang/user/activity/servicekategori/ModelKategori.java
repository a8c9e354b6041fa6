/*
 * Mutable category holder whose id, name and selected flag have setters, while subs has only a
 * getter.
 */
package indev.initukang.user.activity.servicekategori;

import java.util.List;

/**
 * A service category with its sub-categories; selected marks the highlighted chip. Cached as JSON.
 */
public class ModelKategori {

    private int id;
    private String name;
    private boolean selected;
    private List<ModelSubKategori> subs;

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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * category.
     */
    public List<ModelSubKategori> getSubs() {
        return subs;
    }
}
