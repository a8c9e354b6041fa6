/*
 * Callback through which the presenter delivers an order's parsed activity list.
 */
package indev.initukang.user.activity.order;

import indev.initukang.user.fragment.order.ModelActivity;

import java.util.List;

public interface OrderDetailAktivitasView {

    void onListAktivitas(List<ModelActivity> orderDetailTimelineData);

}
