/*
 * Gson model that ties an order id to its job and survey details, each mapped from the JSON key in
 * its SerializedName annotation. A missing key leaves its field null, so callers check job and
 * survey before use.
 */
package indev.initukang.user.activity.order.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelJobDetail {
    @SerializedName("order_id")
    @Expose
    private Integer orderId;
    @SerializedName("job")
    @Expose
    private ModelJob job;
    @SerializedName("survey")
    @Expose
    private ModelSurveyJobDetail survey;

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public ModelSurveyJobDetail getSurvey() {
        return survey;
    }

    public void setSurvey(ModelSurveyJobDetail survey) {
        this.survey = survey;
    }

    public ModelJob getJob() {
        return job;
    }

    public void setJob(ModelJob job) {
        this.job = job;
    }

}
