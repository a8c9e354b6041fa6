/*
 * Holds one order as parsed from the server's JSON by Gson, with plain getters and setters for
 * each field. Each field's @SerializedName gives the JSON key it is read from. The plain Gson
 * instances built in the listener and presenter ignore @Expose, so fields map by those names
 * alone. Nested objects such as the service, user, artisan and schedule are parsed into their own
 * model types.
 */
package indev.initukang.user.fragment.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelOrder {

    @SerializedName("progress_status")
    @Expose
    private String progress_status;
    /**
     * Boxed Integer, so a missing key leaves it null; OrderChannelListener matches pushed orders
     * to shown rows by comparing this value with equals.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("service")
    @Expose
    private ModelService service;
    @SerializedName("user")
    @Expose
    private ModelUser user;
    @SerializedName("artisan")
    @Expose
    private ModelArtisan artisan;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("task")
    @Expose
    private String task;
    @SerializedName("schedule")
    @Expose
    private ModelSchedule schedule;
    /**
     * Starts as null, and Gson leaves it null when the JSON has no activities key, so callers must
     * check before iterating.
     */
    @SerializedName("activities")
    @Expose
    private List<ModelActivity> activities = null;

    public String getProgress_status() {
        return progress_status;
    }

    public void setProgress_status(String progress_status) {
        this.progress_status = progress_status;
    }


    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public ModelService getService() {
        return service;
    }

    public void setService(ModelService service) {
        this.service = service;
    }

    public ModelUser getUser() {
        return user;
    }

    public void setUser(ModelUser user) {
        this.user = user;
    }

    public ModelArtisan getArtisan() {
        return artisan;
    }

    public void setArtisan(ModelArtisan artisan) {
        this.artisan = artisan;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ModelSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(ModelSchedule schedule) {
        this.schedule = schedule;
    }

    public List<ModelActivity> getActivities() {
        return activities;
    }

    public void setActivities(List<ModelActivity> activities) {
        this.activities = activities;
    }

}
