package indev.initukang.user.fragment.order;

/**
 * The handyman of an order: id, name, photo URL, phone number (without the country code) and rating.
 */
public class ModelArtisan {

    private Integer id;
    private String name;
    private String image;
    private String phone;
    /**
     * Numeric text such as "4.5" (order detail only); the review screens parse it as a float.
     */
    private String rating;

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

    public String getRating() {
        return rating;
    }
}
