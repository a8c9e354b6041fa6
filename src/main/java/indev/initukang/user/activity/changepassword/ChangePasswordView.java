/*
 * Callback the presenter uses to tell the reset screen the password changed.
 */
package indev.initukang.user.activity.changepassword;

public interface ChangePasswordView {

    void onChangePassword();

}
