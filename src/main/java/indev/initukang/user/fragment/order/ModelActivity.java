package indev.initukang.user.fragment.order;

/**
 * One step in an order's timeline: what happened and when ("yyyy-MM-dd HH:mm:ss").
 */
public class ModelActivity {

    private String description;
    private String datetime;

    public String getDescription() {
        return description;
    }

    public String getDatetime() {
        return datetime;
    }
}
