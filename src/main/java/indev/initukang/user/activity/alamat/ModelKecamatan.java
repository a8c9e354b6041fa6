package indev.initukang.user.activity.alamat;

/**
 * A district from the backend's region list, shown in the picker dialog of the address form.
 */
public class ModelKecamatan {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
