/*
 * Runs as an unbound Android service that opens a Pusher connection, subscribes to the user's
 * private channel and opens a job request screen for each "job_approval" event. onCreate builds
 * the connection. The connection listener subscribes once the socket reports CONNECTED. The
 * subscription listener binds the event and sets isSubscribed, and events are handled on the main
 * thread. onDestroy unbinds, unsubscribes, disconnects and clears the flag.
 */
package indev.initukang.user.utils

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PrivateChannel
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpAuthorizer

import indev.initukang.user.IniTukang
import indev.initukang.user.R
import indev.initukang.user.activity.order.job.JobRequestDialog
import indev.initukang.user.utils.ApiUtils.apiURL
import indev.initukang.user.utils.Function.readAccessToken
import indev.initukang.user.utils.Function.readUserProfile

import java.util.HashMap

import timber.log.Timber

class BackgroundServicePusher : Service() {
    private var pusher: Pusher? = null
    /**
     * Prefix of the channel name; the full name is "private-" plus this plus the profile id, e.g.
     * "private-order_user.42" for id 42.
     */
    private val channelName = "order_user."
    /**
     * Set true only in onSubscriptionSucceeded and reset in onDestroy; it keeps onCreate and later
     * CONNECTED changes from subscribing again.
     */
    var isSubscribed: Boolean = false
    /**
     * Kept as a field, like privateChannel below, so disconnectPusher can unbind the same listener
     * from the same channel.
     */
    var listenerEvent: PrivateChannelEventListener? = null
    var privateChannel: PrivateChannel? = null

    companion object {
        const val EVENT_NAME = "job_approval"
    }

    override fun onCreate() {
        super.onCreate()
        if (!isSubscribed) {
            connectPusher()
        }
    }

    private fun connectPusher() {
        // With no stored profile, no connection is made and the service stays idle.
        val profile = readUserProfile(this)
        if (profile != null) {
            val options = PusherOptions()
            options.setCluster(getString(R.string.pusher_cluster))
            val httpAuthorizer = HttpAuthorizer(apiURL() + "channel/auth")
            val token: String? = readAccessToken(this)
            // Headers sent with each private channel authorisation request to apiURL() plus
            // "channel/auth".
            val authValues = HashMap<String, String>()
            authValues["Authorization"] = String.format("Bearer %s", token)
            authValues["Content-Type"] = "application/x-www-form-urlencoded"
            authValues["x-api-key"] =
                IniTukang.getAppContext().getString(R.string.xapi)
            authValues["Accept"] = "application/json"

            httpAuthorizer.setHeaders(authValues)
            options.setAuthorizer(httpAuthorizer)
            pusher = Pusher(getString(R.string.pusher_key), options)
            listenerEvent = object : PrivateChannelEventListener {
                override fun onAuthenticationFailure(message: String, e: java.lang.Exception) {
                    Timber.tag("pusher-auth").e(message + "-" + e)
                }

                override fun onSubscriptionSucceeded(channelName: String) {
                    Timber.tag("pusher-succeed").e(channelName)
                    // Binding EVENT_NAME here, with the same listener, routes those events into
                    // onEvent below.
                    privateChannel?.bind(EVENT_NAME, listenerEvent)
                    isSubscribed = true
                }

                override fun onEvent(event: PusherEvent) {
                    // Posting to the main looper runs JSON parsing and startActivity on the main
                    // thread instead of the thread that calls the listener.
                    val handler = Handler(Looper.getMainLooper()) // get main looper handler
                    handler.post { // Post code (back to) on created thread
                        val data = event.data
                        Timber.tag("pusher-event-bg").e(data)
                        if (event.eventName == EVENT_NAME) {
                            // Expects a payload shaped like {"data":{"id":17}}, which gives
                            // orderId 17.
                            val msg = Gson().fromJson<JsonObject>(data, object : TypeToken<JsonObject?>() {}.type)
                            val dataJ = msg.getAsJsonObject("data")
                            val orderId = dataJ.get("id").asInt
                            showRequestDialog(orderId)
                        }
                    }
                }
            }
            pusher!!.connect(object : ConnectionEventListener {
                override fun onConnectionStateChange(change: ConnectionStateChange) {
                    // Only the CONNECTED state leads to a subscription, and only while
                    // isSubscribed is false.
                    if (change.currentState == ConnectionState.CONNECTED) {
                        if (!isSubscribed) {
                            pusher?.let {
                                // Reuses a channel the client already holds, so a repeated
                                // CONNECTED change does not subscribe twice. Otherwise it
                                // subscribes with listenerEvent.
                                privateChannel = if (it.getPrivateChannel("private-$channelName${profile.id}") != null) {
                                    it.getPrivateChannel("private-$channelName${profile.id}")
                                } else {
                                    pusher?.subscribePrivate("private-$channelName${profile.id}", listenerEvent)
                                }
                            }
                        }
                    }
                }

                override fun onError(message: String?, code: String?, e: java.lang.Exception?) {

                }
            })
        }
    }

    /**
     * The order id is passed to JobRequestDialog as a string extra under "orderId".
     */
    fun showRequestDialog(orderId: Int) {
        val intent = Intent(this, JobRequestDialog::class.java)
        intent.putExtra("orderId", orderId.toString())
        // A service has no task of its own, so the new-task flag is needed to start an activity
        // from it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        this.startActivity(intent)
    }

    private fun disconnectPusher() {
        // Unbinds the event and unsubscribes before the connection is closed; with no channel set,
        // it only disconnects.
        privateChannel?.let {
            it.unbind(EVENT_NAME, listenerEvent)
            pusher?.unsubscribe(it.name)
        }
        pusher?.disconnect()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        Timber.tag("Service Pusher").e("onDestroy")
        disconnectPusher()
        // Cleared so the flag matches the now-closed connection.
        isSubscribed = false
        super.onDestroy()
    }
}
