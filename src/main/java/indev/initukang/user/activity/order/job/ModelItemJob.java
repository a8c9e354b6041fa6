package indev.initukang.user.activity.order.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import indev.initukang.user.activity.servicekategori.ModelIcon;

/**
 * One line of the job invoice: name, note (may be null), value (price), qty and image (xs for the
 * row, lg for the zoomed preview).
 */
public class ModelItemJob {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("note")
    @Expose
    private String note;
    @SerializedName("value")
    @Expose
    private Double value;
    @SerializedName("qty")
    @Expose
    private Integer qty;
    @SerializedName("image")
    @Expose
    private ModelIcon image;

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public Double getValue() {
        return value;
    }

    public Integer getQty() {
        return qty;
    }

    public ModelIcon getImage() {
        return image;
    }
}
