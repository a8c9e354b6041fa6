package indev.initukang.user.fragment.order;

/**
 * The handyman of an order: id, name, photo URL and phone number (without the country code).
 */
public class ModelArtisan {

    private Integer id;
    private String name;
    private String image;
    private String phone;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPhone() {
        return phone;
    }
}
