package indev.initukang.user.activity.alamat;

/**
 * One saved address, as read from setting/address/get and setting/address/show. The id is an int
 * because the readers take it back with getIntExtra/getInt. Coordinates are kept as text, the way
 * the form sends them.
 */
public class ModelAlamat {
    private int id;
    private String name;
    private String address;
    private String gmap_address;
    private String rt;
    private String rw;
    private String latitude;
    private String longitude;
    private boolean primary;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getGmap_address() {
        return gmap_address;
    }

    public String getRt() {
        return rt;
    }

    public String getRw() {
        return rw;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public boolean isPrimary() {
        return primary;
    }
}
