package indev.initukang.user.fragment.order;

/**
 * When the work is planned: dates as "yyyy-MM-dd", times as "HH:mm:ss".
 */
public class ModelSchedule {

    private String start_date;
    private String end_date;
    private String start_time;
    private String end_time;

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
