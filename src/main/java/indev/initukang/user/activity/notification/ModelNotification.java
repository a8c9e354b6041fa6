package indev.initukang.user.activity.notification;

import indev.initukang.user.activity.servicekategori.ModelIcon;

/**
 * One notification of the signed-in user. page names the screen it opens and data is the id
 * passed to that screen as a String extra (null when it opens nothing).
 */
public class ModelNotification {
    private int id;
    private String name;
    private String description;
    private String page;
    private String data;
    private String datetime;
    private ModelIcon image;
    private boolean readed;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPage() {
        return page;
    }

    public String getData() {
        return data;
    }

    public String getDatetime() {
        return datetime;
    }

    public ModelIcon getImage() {
        return image;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }
}
