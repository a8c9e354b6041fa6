/*
 * Receives Pusher events on the user's private order channel and patches the fragment's order list
 * in place. OrderFragment passes it when subscribing, and once the subscription succeeds it binds
 * itself to the list event. Each event's payload is parsed into a ModelOrder that replaces the
 * shown row with the same id.
 */
package indev.initukang.user.fragment.order;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.PusherEvent;

import indev.initukang.user.entity.Response;

import java.lang.reflect.Type;

import timber.log.Timber;

class OrderChannelListener implements PrivateChannelEventListener {

    /**
     * Shared with the fragment: the listener reads its privateChannel, listenerEvent and
     * orderAdapter fields directly.
     */
    final OrderFragment orderFragment;

    OrderChannelListener(OrderFragment orderFragment) {

        this.orderFragment = orderFragment;
    }

    @Override
    public void onAuthenticationFailure(String message, Exception e) {
        Timber.tag("pusher-auth").e(message + "-" + e.toString());
    }

    @Override
    public void onSubscriptionSucceeded(String channelName) {

        Timber.tag("pusher").e(channelName);
        if (orderFragment.privateChannel != null) {
            try {
                orderFragment.privateChannel.bind("list", orderFragment.listenerEvent);
            } catch (IllegalStateException  e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onEvent(PusherEvent event) {

        // Pusher delivers events off the UI thread, so parsing and the adapter update are posted
        // to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {

            // parsing response
            String eventData = event.getData();
            Type type = new TypeToken<Response>(){}.getType();
            Response response = new Gson().fromJson(eventData, type);
            Type typeOrder = new TypeToken<ModelOrder>() {}.getType();
            // The envelope's data element holds the order itself, so it is parsed a second time
            // into ModelOrder.
            ModelOrder orderData = new Gson().fromJson(response.getData(), typeOrder);

            if (orderFragment.orderAdapter != null && orderFragment.orderAdapter.getModelOrders() != null && orderFragment.orderAdapter.getModelOrders().size() > 0) {
                for (int i = 0; i < orderFragment.orderAdapter.getModelOrders().size(); i++) {
                    ModelOrder modelOrder = orderFragment.orderAdapter.getModelOrders().get(i);
                    // Only the first row with a matching id is replaced; an order not in the
                    // loaded pages is ignored rather than added.
                    if (modelOrder.getId().equals(orderData.getId())) {
                        orderFragment.orderAdapter.getModelOrders().set(i, orderData);
                        orderFragment.orderAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
    }
}
