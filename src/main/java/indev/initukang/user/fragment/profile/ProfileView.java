/*
 * Interface through which the profile screen receives a User object.
 */
package indev.initukang.user.fragment.profile;

import indev.initukang.user.entity.User;

public interface ProfileView {
    void onSignInProfile(User user);
}
