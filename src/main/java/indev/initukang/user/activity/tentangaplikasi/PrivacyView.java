/*
 * Receives the loaded privacy page from PrivacyPresenter for display.
 */
package indev.initukang.user.activity.tentangaplikasi;

public interface PrivacyView {
    void onPrivacy(ModelPage item);
}
