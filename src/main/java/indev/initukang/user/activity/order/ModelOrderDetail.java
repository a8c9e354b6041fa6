package indev.initukang.user.activity.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import indev.initukang.user.fragment.order.ModelActivity;
import indev.initukang.user.fragment.order.ModelArtisan;
import indev.initukang.user.fragment.order.ModelSchedule;
import indev.initukang.user.fragment.order.ModelService;

import java.util.List;

/**
 * One order as order/show serves it (and the live events accepted, job_finish and cancel carry
 * it). The same keys as the list's ModelOrder, plus the description, address, photos, the
 * handyman's rating and the invoices.
 */
public class ModelOrderDetail {

    /**
     * Boxed, so a missing id reads as null; callers turn it into text with toInt().
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("progress_status")
    @Expose
    private String progress_status;
    @SerializedName("task")
    @Expose
    private String task;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("service")
    @Expose
    private ModelService service;
    @SerializedName("schedule")
    @Expose
    private ModelSchedule schedule;
    @SerializedName("address")
    @Expose
    private Address address;
    @SerializedName("artisan")
    @Expose
    private ModelArtisan artisan;
    /**
     * Urls of the photos sent with the order.
     */
    @SerializedName("images")
    @Expose
    private List<String> images = null;
    @SerializedName("activities")
    @Expose
    private List<ModelActivity> activities = null;
    @SerializedName("invoice")
    @Expose
    private ModelOrderDetailInvoice invoice;

    public Integer getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getStatus() {
        return status;
    }

    public String getProgress_status() {
        return progress_status;
    }

    public String getTask() {
        return task;
    }

    public String getDescription() {
        return description;
    }

    public ModelService getService() {
        return service;
    }

    public ModelSchedule getSchedule() {
        return schedule;
    }

    public Address getAddress() {
        return address;
    }

    public ModelArtisan getArtisan() {
        return artisan;
    }

    public List<String> getImages() {
        return images;
    }

    public List<ModelActivity> getActivities() {
        return activities;
    }

    public ModelOrderDetailInvoice getInvoice() {
        return invoice;
    }

    public static class Address {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("address")
        @Expose
        private String address;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }
    }
}
