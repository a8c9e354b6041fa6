package indev.initukang.user.activity.order.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "survey" key: its invoice, start_date (yyyy-MM-dd), start_time (HH:mm:ss),
 * status and name. A key missing from the JSON leaves its field null.
 */
public class ModelSurveyJobDetail {
    @SerializedName("invoice")
    @Expose
    private ModelInvoiceSurveyDetail invoice;
    @SerializedName("start_date")
    @Expose
    private String startDate;
    @SerializedName("start_time")
    @Expose
    private String startTime;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("name")
    @Expose
    private String name;

    public ModelInvoiceSurveyDetail getInvoice() {
        return invoice;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }
}
