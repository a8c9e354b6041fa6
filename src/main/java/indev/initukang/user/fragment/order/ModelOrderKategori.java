package indev.initukang.user.fragment.order;

/**
 * A status chip of the order list; select marks the highlighted one.
 */
public class ModelOrderKategori {

    private int id;
    private String name;
    private boolean select;

    public ModelOrderKategori(int id, String name, boolean select) {
        this.id = id;
        this.name = name;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
