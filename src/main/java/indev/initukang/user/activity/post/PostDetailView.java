/*
 * Callback through which the presenter delivers a loaded post to the screen.
 */
package indev.initukang.user.activity.post;

public interface PostDetailView {

    void onPostDetail(ModelPost modelPost);
}
