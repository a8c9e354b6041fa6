package indev.initukang.user.activity.order

import android.os.Handler
import android.os.Looper
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent

import indev.initukang.user.R
import indev.initukang.user.activity.order.payment.OvoModel
import indev.initukang.user.entity.Response

import timber.log.Timber

/**
 * Handles events on the order's private channel, binding them only once the subscription has
 * succeeded.
 */
class OrderDetailPusherListener(private val activity: OrderDetailActivity) : PrivateChannelEventListener {
    override fun onAuthenticationFailure(message: String, e: Exception) {
        Timber.tag("pusher-auth").e("$message-$e")
    }

    override fun onSubscriptionSucceeded(channelName: String) {
        Timber.tag("pusher-succeed").e(channelName)
        // All four event names share one listener, so onEvent tells them apart by eventName.
        activity.privateChannel?.bind("accepted", activity.listenerEvent)
        activity.privateChannel?.bind("job_finish", activity.listenerEvent)
        activity.privateChannel?.bind("cancel", activity.listenerEvent)
        activity.privateChannel?.bind("payment.ovo", activity.listenerEvent)
        activity.isSubscribed = true
    }

    override fun onEvent(event: PusherEvent) {
        // Events arrive on a background thread; the UI is updated on the main thread
        Handler(Looper.getMainLooper()).post {
            Timber.tag("pusher-event-od").e(event.data)
            // Each payload is a Response envelope whose data field holds the actual model, so it
            // is parsed twice.
            if(event.eventName=="payment.ovo") {
                val responseType = object : TypeToken<Response>() {}.type
                val response = Gson().fromJson<Response>(event.data, responseType)
                val modelType = object : TypeToken<OvoModel>() {}.type
                val model = Gson().fromJson<OvoModel>(response.data, modelType)
                // Results are ignored while the activity is paused, and any status other than
                // COMPLETED or FAILED triggers nothing.
                if (model.status == "COMPLETED"&&!activity.isPause) {
                    activity.paymentOvoSuccess()
                }
                if (model.status == "FAILED"&&!activity.isPause) activity.paymentOvoFailed(model.failure_message)
            }else{
                val responseType = object : TypeToken<Response>() {}.type
                val response = Gson().fromJson<Response>(event.data, responseType)
                val modelType = object : TypeToken<ModelOrderDetail>() {}.type
                // The id goes through toInt() so it compares as plain digits with the text shown
                // in tvId.
                val model = Gson().fromJson<ModelOrderDetail>(response.data, modelType)
                // Only refresh when the event concerns the order currently shown
                if (model.id.toInt().toString()==activity.findViewById<TextView>(R.id.tvId).text.toString()) activity.onOrderDetail(model)
            }
        }
    }
}
