/*
 * Receives the loaded terms page from SyaratPresenter for display.
 */
package indev.initukang.user.activity.tentangaplikasi;

public interface SyaratView {
    void onSyarat(ModelPage item);
}
