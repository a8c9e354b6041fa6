/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that open a screen of
 * the app when tapped. onMessageReceived reads the notification's click action and, for four known
 * action names, builds an Intent with the extras that screen reads, mostly parsed with Gson from
 * the JSON string under the "data" key; any other action posts nothing. Each Intent goes to
 * setNotification, which creates the channel on Android 8 and later, wraps the Intent in a
 * PendingIntent and posts the notification. One AtomicInteger supplies both the PendingIntent
 * request code and the notification id, so each posted notification draws two fresh numbers.
 */
package indev.initukang.user

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import indev.initukang.user.activity.chat.ChatActivity
import indev.initukang.user.activity.order.ModelOrderDetail
import indev.initukang.user.activity.order.OrderDetailActivity
import indev.initukang.user.activity.version.VersionActivity
import indev.initukang.user.activity.voucher.VoucherDetailProfileActivity
import indev.initukang.user.activity.voucher.VoucherModel
import indev.initukang.user.fragment.order.ModelArtisan
import indev.initukang.user.fragment.order.ModelUser

import java.util.concurrent.atomic.AtomicInteger

import timber.log.Timber

class NotificationService : FirebaseMessagingService() {
    companion object {
        private const val TAG = "NotifService"
    }

    /**
     * Returns 1 on the first call and one more on each later call; the counter belongs to this
     * service instance, so a new instance starts again at 1.
     */
    private fun getID(): Int {
        return id.incrementAndGet()
    }

    /**
     * Registration tokens passed here are neither stored nor sent anywhere by this class.
     */
    override fun onNewToken(p0: String) {
    }

    /**
     * Property initializers run at construction, before any message arrives, so declaring this
     * after getID does not matter.
     */
    private val id = AtomicInteger(0)
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.tag(TAG).d("From: %s", remoteMessage.from)
        Timber.tag(TAG).d("Message Notification Body: %s", remoteMessage.notification?.body)
        Timber.tag(TAG).d("Message Notification Title: %s", remoteMessage.notification?.title)
        Timber.tag(TAG).d("Message Notification action: %s", remoteMessage.notification?.clickAction)
        Timber.tag(TAG).d("Message Notification icon: %s", remoteMessage.notification?.icon)

        // Holds the message's string key/value pairs; only the "data" entry is read, and it is
        // parsed as JSON text.
        val map = remoteMessage.data
        val action = remoteMessage.notification?.clickAction
        val icon = remoteMessage.notification?.icon

        Timber.tag(TAG).d("Message data payload: %s", remoteMessage.data.toString())

        // Without a "data" entry this action posts no notification; the order id is passed on as
        // the string form of its toInt value.
        if (action == "OrderDetailActivity") {
            val jsonData = map["data"]
            jsonData?.let {
                val modelType = object : TypeToken<ModelOrderDetail>() {}.type
                val orderDetail = Gson().fromJson<ModelOrderDetail>(it, modelType)
                val intent = Intent(this, OrderDetailActivity::class.java)
                intent.putExtra("id", orderDetail.id.toInt().toString())
                setNotification(action,intent,remoteMessage.notification?.title,remoteMessage.notification?.body, icon)
            }
        }

        // The payload must hold "user" and "artisan" objects and a numeric "order_id"; the artisan
        // fills the "opposite" extras, the other party in the chat.
        if (action == "ChatActivity") {
            val jsonData = map["data"]
            jsonData?.let {
                val intent = Intent(this, ChatActivity::class.java)
                val json = Gson().fromJson<JsonObject>(jsonData, object : TypeToken<JsonObject>(){}.type)
                val user = Gson().fromJson<ModelUser>(json.getAsJsonObject("user"), object : TypeToken<ModelUser>(){}.type)
                val artisan = Gson().fromJson<ModelArtisan>(json.getAsJsonObject("artisan"), object : TypeToken<ModelArtisan>(){}.type)
                Timber.tag(TAG).d("order id %s",json.get("order_id").asInt.toString())
                Timber.tag(TAG).d("user id %s",user.id.toInt().toString())
                Timber.tag(TAG).d("opposite name %s",artisan.name)
                intent.putExtra("orderId", json.get("order_id").asInt.toString())
                intent.putExtra("userId", user.id.toInt().toString())
                intent.putExtra("oppositeId", artisan.id.toInt().toString())
                intent.putExtra("oppositeImage", artisan.image)
                intent.putExtra("oppositeName", artisan.name)
                intent.putExtra("oppositePhone", artisan.phone)
                setNotification(action,intent,remoteMessage.notification?.title,remoteMessage.notification?.body, icon)
            }
        }

        // The payload is first parsed into a JsonObject and then mapped whole onto VoucherModel,
        // whose id becomes the only extra.
        if (action =="VoucherDetailActivity") {
            val jsonData = map["data"]
            jsonData?.let {
                val json = Gson().fromJson<JsonObject>(jsonData, object: TypeToken<JsonObject>(){}.type)
                val voucherModel = Gson().fromJson<VoucherModel>(json, object : TypeToken<VoucherModel>(){}.type)
                Timber.tag(TAG).d("voucher id %s",voucherModel.id.toString())
                val intent = Intent(this,VoucherDetailProfileActivity::class.java)
                intent.putExtra("id", voucherModel.id.toString())
                setNotification(action,intent,remoteMessage.notification?.title,remoteMessage.notification?.body, icon)
            }
        }

        // This action reads no payload, so it posts a notification even when the message has no
        // "data" entry.
        if (action == "VersionActivity") {
            val intent = Intent(this, VersionActivity::class.java)
            intent.putExtra("from", "intent")
            setNotification(action,intent,remoteMessage.notification?.title,remoteMessage.notification?.body, icon)
        }
    }

    private fun setNotification(action: String?, intent: Intent, title: String?, messageBody: String?, icon: String?) {
        val CHANNEL_ID = "IniTukang"
        val name: CharSequence = "IniTukang"
        val Description = ""

        val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26; creating one that already exists keeps the user's
        // changed settings, so doing it on every message is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                CHANNEL_ID, name,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            mChannel.description = Description
            mChannel.enableLights(true)
            mChannel.lightColor = ContextCompat.getColor(this, R.color.colorPrimary)
            mChannel.enableVibration(true)

            mNotificationManager.createNotificationChannel(mChannel)
        }
        // The PendingIntent starts the activity from a service rather than from an activity, which
        // requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Each call takes a new request code. PendingIntents that differ only in extras would
        // otherwise be treated as equal and would share the first one's extras. FLAG_ONE_SHOT lets
        // each one be used only once; Android 12+ also requires a mutability flag.
        val pendingIntent = PendingIntent.getActivity(
            this, getID() /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        // On API 26 and later the channel's settings decide the sound; setSound only has an effect
        // on older versions.
        val defaultSoundUri = RingtoneManager.getDefaultUri(
            RingtoneManager.TYPE_NOTIFICATION
        )

        val notificationBuilder =
            NotificationCompat.Builder(this,CHANNEL_ID)
                // A payload without a known icon name falls back to the app icon: no icon, no notification.
                .setSmallIcon(icon?.let { resources.getIdentifier(it, "drawable", packageName) }?.takeIf { it != 0 } ?: applicationInfo.icon)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setChannelId(CHANNEL_ID)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        // The tag is the action name and the id is fresh, so a new message never replaces an
        // earlier one: the first call uses request code 1 and id 2, the next 3 and 4.
        mNotificationManager.notify(action,getID(), notificationBuilder.build())
    }


}
