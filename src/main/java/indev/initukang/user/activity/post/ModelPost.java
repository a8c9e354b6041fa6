package indev.initukang.user.activity.post;

import indev.initukang.user.activity.servicekategori.ModelIcon;

/**
 * A post (promo or article): image sizes, category, title, HTML description and its date
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class ModelPost {

    private int id;
    private String title;
    private String description;
    private String date;
    private ModelIcon image;
    private ModelPostCategory category;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public ModelIcon getImage() {
        return image;
    }

    public ModelPostCategory getCategory() {
        return category;
    }
}
