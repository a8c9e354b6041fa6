package indev.initukang.user.fragment.order;

/**
 * The ordered service: its name and image URL (null when it has none).
 */
public class ModelService {

    private String name;
    private String image;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
