package indev.initukang.user.activity.tentangaplikasi;

/**
 * A text page (privacy policy, terms): title, HTML description and its dates. Cached as JSON.
 */
public class ModelPage {

    private String title;
    private String description;
    private String created_at;
    private String updated_at;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
