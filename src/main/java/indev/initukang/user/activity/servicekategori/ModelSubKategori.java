package indev.initukang.user.activity.servicekategori;

/**
 * A service (sub-category). icon comes from the API; icontrial is a bundled drawable for local
 * entries (0 for API items). Cached as JSON.
 */
public class ModelSubKategori {

    private int id;
    private String name;
    private String category;
    private int icontrial;
    private ModelIcon icon;

    public ModelSubKategori(int id, String name, String category, int icontrial, ModelIcon icon) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.icontrial = icontrial;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public int getIcontrial() {
        return icontrial;
    }

    public ModelIcon getIcon() {
        return icon;
    }
}
