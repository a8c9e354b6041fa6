package indev.initukang.user.activity.order.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The job's invoice: the survey invoice's number, grand_total and paid_method, plus its status
 * ("billed" while it waits for payment) and its line items.
 */
public class ModelInvoiceJobDetail extends ModelInvoiceSurveyDetail {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("items")
    @Expose
    private List<ModelItemJob> items;

    public String getStatus() {
        return status;
    }

    public List<ModelItemJob> getItems() {
        return items;
    }
}
