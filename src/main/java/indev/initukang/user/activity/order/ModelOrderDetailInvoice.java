/*
 * Gson-mapped holder for an order's invoice, pairing a survey part and a job part read from the
 * JSON keys "survey" and "job"; Gson leaves either field null when its key is absent.
 */
package indev.initukang.user.activity.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelOrderDetailInvoice {

    @SerializedName("survey")
    @Expose
    private ModelOrderDetailInvoiceSurvey survey;

    @SerializedName("job")
    @Expose
    private ModelOrderDetailInvoiceJob job;

    public ModelOrderDetailInvoiceSurvey getSurvey() {
        return survey;
    }

    public void setSurvey(ModelOrderDetailInvoiceSurvey survey) {
        this.survey = survey;
    }

    public ModelOrderDetailInvoiceJob getJob() {
        return job;
    }

    public void setJob(ModelOrderDetailInvoiceJob job) {
        this.job = job;
    }
}
