/*
 * Callbacks through which OrderPresenter delivers categories, first pages and further pages to the
 * screen.
 */
package indev.initukang.user.fragment.order;

import java.util.List;

public interface OrderView {

    void onOrderKategori(List<ModelOrderKategori> data);

    void onOrder(List<ModelOrder> data, boolean isMore);

    void onOrderPaging(List<ModelOrder> data, boolean isMore);
}
