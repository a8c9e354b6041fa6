package indev.initukang.user.activity.order;

/**
 * One row of the order's activity timeline: its text, its formatted time and whether it is the
 * current (latest) step.
 */
public class ModelOrderDetailTimeline {

    private String name;

    private String waktu;

    private boolean active;

    public ModelOrderDetailTimeline(String name, String waktu, boolean active) {
        this.name = name;
        this.waktu = waktu;
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public String getWaktu() {
        return waktu;
    }

    public boolean isActive() {
        return active;
    }
}
