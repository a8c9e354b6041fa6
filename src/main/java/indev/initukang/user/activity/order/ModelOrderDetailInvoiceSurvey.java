/*
 * Gson fills these four fields from the matching JSON keys through @SerializedName. A key missing
 * from the JSON leaves its field null.
 */
package indev.initukang.user.activity.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The survey invoice of an order ("invoice.survey" in order/show).
 */
public class ModelOrderDetailInvoiceSurvey {

    @SerializedName("number")
    @Expose
    private String number;

    /**
     * Boxed, so a missing total stays null. showInvoice in the detail screen shows such a total as
     * 0.
     */
    @SerializedName("grand_total")
    @Expose
    private Integer grandTotal;

    @SerializedName("paid_method")
    @Expose
    private String paidMethod;

    @SerializedName("status")
    @Expose
    private String status;

    public String getNumber() {
        return number;
    }

    public Integer getGrandTotal() {
        return grandTotal;
    }

    public String getPaidMethod() {
        return paidMethod;
    }

    public String getStatus() {
        return status;
    }
}
