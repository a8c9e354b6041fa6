/*
 * Holds an invoice's number, grand total and payment method, which Gson reads from the JSON keys
 * named in the SerializedName annotations. The fields are boxed or String, so keys missing from
 * the JSON leave them null; the setters let code fill them by hand.
 */
package indev.initukang.user.activity.order.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelInvoiceSurveyDetail {

    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("grand_total")
    @Expose
    private Integer grandTotal;
    @SerializedName("paid_method")
    @Expose
    private String paidMethod;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Integer getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(Integer grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getPaidMethod() {
        return paidMethod;
    }

    public void setPaidMethod(String paidMethod) {
        this.paidMethod = paidMethod;
    }

}
