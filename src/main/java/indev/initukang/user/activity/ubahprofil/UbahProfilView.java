/*
 * Receives the three pass-through strings once a profile update has been saved.
 */
package indev.initukang.user.activity.ubahprofil;

public interface UbahProfilView {
    void onUpdateProfile(String updateEmail, String updateNoTelp, String updateStatus);
}
