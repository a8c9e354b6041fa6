/*
 * Callbacks through which HomePresenter delivers parsed home data to the screen. Both post list
 * methods report whether more pages remain; the first replaces the list and the paging one adds to
 * it.
 */
package indev.initukang.user.fragment.home;

import indev.initukang.user.activity.post.ModelPost;
import indev.initukang.user.activity.post.ModelPostCategory;
import indev.initukang.user.activity.servicekategori.ModelSubKategori;

import java.util.List;

public interface HomeView {
    void onKategori(List<ModelSubKategori> data);
    void onPostCategory(List<ModelPostCategory> data);
    void onPostList(List<ModelPost> data, boolean isLoadMore);
    void onPostListPaging(List<ModelPost> data, boolean isLoadMore);
}
