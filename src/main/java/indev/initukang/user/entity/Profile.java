/*
 * Read-only profile snapshot with no setters. ProfilePresenter builds one from each profile answer
 * through Converter.getProfile and stores it with Function.saveUserProfile, and views are then
 * given the stored User read back, not this object.
 */
package indev.initukang.user.entity;

import indev.initukang.user.activity.servicekategori.ModelIcon;

/**
 * The profile object the API sends in data (profile, profile/update). Function.saveUserProfile
 * turns it into the stored User; device must be present in the JSON.
 */
public class Profile {

    private int id;
    private String name;
    private String email;
    private String area;
    private String phone;
    private ModelIcon image;
    private Device device;
    private String email_verified_at;
    private String phone_verified_at;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getArea() {
        return area;
    }

    public String getPhone() {
        return phone;
    }

    public ModelIcon getImage() {
        return image;
    }

    /**
     * Null when the device key is absent, since no default is set here.
     */
    public Device getDevice() {
        return device;
    }

    public String getEmail_verified_at() {
        return email_verified_at;
    }

    public String getPhone_verified_at() {
        return phone_verified_at;
    }

    /**
     * Static nested holder for the device's id and token, both kept as text.
     */
    public static class Device {

        private String id;
        private String token;

        public String getId() {
            return id;
        }

        public String getToken() {
            return token;
        }
    }
}
