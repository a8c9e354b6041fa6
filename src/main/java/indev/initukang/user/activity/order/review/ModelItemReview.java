package indev.initukang.user.activity.order.review;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One review of a handyman: is_mine (written by this user), created_at (yyyy-MM-dd...),
 * description and rating (numeric text).
 */
public class ModelItemReview {
    @SerializedName("is_mine")
    @Expose
    private boolean isMine;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("rating")
    @Expose
    private String rating;

    public boolean getIsMine() {
        return isMine;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getRating() {
        return rating;
    }
}
