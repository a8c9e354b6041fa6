package indev.initukang.user.activity.order.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "job" key: its invoice, start_date and end_date (yyyy-MM-dd), name and status
 * ("request", "progress", ...). A key missing from the JSON leaves its field null.
 */
public class ModelJob {
    @SerializedName("invoice")
    @Expose
    private ModelInvoiceJobDetail invoice;
    @SerializedName("start_date")
    @Expose
    private String startDate;
    @SerializedName("end_date")
    @Expose
    private String endDate;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("status")
    @Expose
    private String status;

    public ModelInvoiceJobDetail getInvoice() {
        return invoice;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
