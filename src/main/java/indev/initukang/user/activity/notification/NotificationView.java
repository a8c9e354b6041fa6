/*
 * Callbacks through which NotificationPresenter reports categories, first and further list pages,
 * read-all success, and a single notification being shown.
 */
package indev.initukang.user.activity.notification;

import java.util.List;

public interface NotificationView {
    void onNotificationKategori(List<ModelNotificationKategori> kategoris);

    void onNotificationList(List<ModelNotification> items, boolean isLoadMore);

    void onNotificationListPaging(List<ModelNotification> items, boolean isLoadMore);

    void onReadAllNotification();

    void onNotificationShow(int position, int id);
}
