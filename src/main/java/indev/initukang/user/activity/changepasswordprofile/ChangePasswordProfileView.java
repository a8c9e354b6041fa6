/*
 * Callback the presenter uses to report a successful password change.
 */
package indev.initukang.user.activity.changepasswordprofile;

public interface ChangePasswordProfileView {

    void onChangePassword();

}
