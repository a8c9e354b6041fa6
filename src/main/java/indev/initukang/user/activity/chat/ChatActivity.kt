/*
 * Runs a single order's chat screen between the user and an artisan, on top of a SendBird group
 * channel. onCreate takes the order, user and opposite ids from the launching intent or from a
 * notification's JSON payload and keeps them in text views, which later steps read back as shared
 * state. It then asks ChatPresenter to connect, and the callbacks go in order: connect, then load
 * the channel, then load history into ChatAdapter. Outgoing messages go through ChatApiPresenter
 * and are keyed by their formatted send time. A channel handler then marks each row as sent or
 * read and swaps pending rows for the real messages as they arrive.
 */
package indev.initukang.user.activity.chat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBird
import com.sendbird.android.User
import com.sendbird.android.UserMessage

import es.dmoral.toasty.Toasty

import indev.initukang.user.R
import indev.initukang.user.toDateFormat
import indev.initukang.user.fragment.FragmentActivity
import indev.initukang.user.fragment.order.ModelArtisan
import indev.initukang.user.fragment.order.ModelUser
import indev.initukang.user.library.EndlessRecyclerViewScrollListener
import indev.initukang.user.utils.Function
import indev.initukang.user.utils.NetworkReceiver

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_chat.*

import timber.log.Timber

class ChatActivity : AppCompatActivity(), ChatView, ChatApiView {
    /**
     * CHANNEL_STR starts every channel URL and handler id built here; PREFIX_ID_USER turns the
     * numeric user id into the SendBird user id, e.g. "15" becomes "user-15".
     */
    companion object {
        const val CHANNEL_STR = "CHANNEL"
        const val PREFIX_ID_USER = "user-"
    }

    var chatAdapter : ChatAdapter? = null
    private  var chatSuggestAdapter : ChatSuggestAdapter? = null

    private var groupChannel: GroupChannel? = null

    private var chatPresenter : ChatPresenter? = null

    var chatApiPresenter : ChatApiPresenter? = null

    /**
     * Second step of the chain started by setConnect in onCreate: the channel URL joins order,
     * user and opposite ids, so with order 7, user 15 and opposite 3 it is "CHANNEL7153".
     */
    override fun onSendbirdConnected(user: User) {
        Timber.tag("Sendbird").d(user.nickname)

        val orderId = tvOrderId.text.toString()
        val userId = tvUserId.text.toString()
        val oppositeId = tvOppositeId.text.toString()
        val channelUrl = "$CHANNEL_STR$orderId$userId$oppositeId"

        chatPresenter?.loadChannel(channelUrl)

    }

    /**
     * The stored channel is needed later by convertToChatModel for unread members, by the
     * handler's URL checks and by the paging listener.
     */
    override fun onSendbirdLoadChannel(groupChannel: GroupChannel) {
        Timber.tag("SendbirdChannel").d(groupChannel.name)
        this.groupChannel = groupChannel

        Timber.tag("SendbirdCountUnread").d(groupChannel.unreadMessageCount.toString())

        chatPresenter?.loadPreviousMessages(groupChannel)
    }

    /**
     * Only UserMessage items become rows; other message types are dropped. The first page replaces
     * the adapter data, and then the channel is marked as read because the user is now looking at
     * it.
     */
    override fun onSendbirdPreviousMessages(datas: List<BaseMessage>) {
        val chatModels = arrayListOf<ChatModel>()

        datas.forEach { data ->
            if (data is UserMessage) {
                chatModels.add(convertToChatModel(data))
            }
        }

        chatAdapter?.setDatas(chatModels)

        groupChannel?.markAsRead()
    }

    override fun onSendbirdPreviousMessagesAll(datas: List<BaseMessage>) {
    }

    /**
     * Later pages are appended through addDatas instead of replacing the list, so rows already
     * shown are kept.
     */
    override fun onSendbirdPreviousMessagesPaging(datas: List<BaseMessage>) {
        val chatModels = arrayListOf<ChatModel>()

        datas.forEach { data ->
            if (data is UserMessage) {
                chatModels.add(convertToChatModel(data))
            }
        }

        chatAdapter?.addDatas(chatModels)

    }

    override fun onSendbirdFailed(message: String?) {
        // A null error message shows an empty toast.
        Toasty.error(this, message.orEmpty()).show()
    }

    override fun onSend(message: String, send_at: String) {
        Timber.tag("SendAtApi").d(send_at)
    }

    /**
     * isOpposite compares the sender with "user-" plus this screen's user id, so "user-15" on a
     * screen for user 15 counts as own. Status is "send" while any member has not read the
     * message, "read" once none remain, and "" before a channel is loaded.
     */
    private fun convertToChatModel(userMessage: UserMessage): ChatModel {
        val sender = userMessage.sender
        val senderId = sender.userId

        val isOpposite = senderId != PREFIX_ID_USER + tvUserId.text.toString()

        val status = if (groupChannel != null){
             val receiptCount = groupChannel?.getUnreadMembers(userMessage, true)

            if (receiptCount?.isNotEmpty()!!){
                Timber.tag("SendbirdUNRMemberSize").d(receiptCount[0].userId)
                "send"
            }else{
                "read"
            }
        }else{
            ""
        }


        // This pattern must match the one used for local sends and in onMessageReceived, because
        // the adapter matches rows by this string.
        val createdAt = userMessage.createdAt.toDateFormat("yyyy-MM-dd HH:mm:ss")
        val message = userMessage.message
        val id = userMessage.messageId.toString()

        return ChatModel(createdAt, isOpposite, message, status, id, userMessage)
    }

    /**
     * True when the screen was opened without an "orderId" extra; onBackPressed uses it.
     */
    private var isFromNotif = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        setSupportActionBar(toolbar)

        // Filter for system connectivity changes; the NetworkReceiver is registered with it in
        // onResume, not here.
        intentFilter = IntentFilter()
        intentFilter?.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        networkReceiver = NetworkReceiver()


        // Local broadcasts carry the online flag that changeConnection acts on. This registration
        // lasts until onDestroy.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(receiver, IntentFilter("connectionReceiver"))

        // If there is no "data" extra either, the id views keep their layout contents.
        if (intent.hasExtra("orderId")) {
            tvUserId.text = intent.getStringExtra("userId")
            tvOrderId.text = intent.getStringExtra("orderId")
            tvOppositeId.text = intent.getStringExtra("oppositeId")
            Glide.with(this).load(intent.getStringExtra("oppositeImage")).into(ivAvatar)
            tvNama.text = intent.getStringExtra("oppositeName")
            tvPhone.text = "+62" + intent.getStringExtra("oppositePhone")

        } else {
            isFromNotif = true

            val extras = intent.extras
            if (extras != null) {
                val data = extras.getString("data")
                if (data != null) {
                    // The payload needs "user" and "artisan" objects and an integer "order_id".
                    // The ids go through toInt() so the text views hold integer strings that match
                    // the channel URL.
                    val jsonObject = Gson().fromJson(data, JsonObject::class.java)
                    val user = Gson().fromJson(jsonObject.getAsJsonObject("user"), ModelUser::class.java)
                    val artisan = Gson().fromJson(jsonObject.getAsJsonObject("artisan"), ModelArtisan::class.java)

                    tvUserId.text = user.id.toInt().toString()
                    tvOrderId.text = jsonObject.get("order_id").asInt.toString()
                    tvOppositeId.text = artisan.id.toInt().toString()
                    Glide.with(this).load(artisan.image).into(ivAvatar)
                    tvNama.text = artisan.name
                    tvPhone.text = "+62" + artisan.phone

                }
            }
        }

        //connect
        chatPresenter = ChatPresenter()
        chatPresenter?.attachView(this)

        chatApiPresenter = ChatApiPresenter()
        chatApiPresenter?.attachView(this)


        // The ids must already be in the text views here, because the connect callback reads them
        // back to build the channel URL.
        chatPresenter?.setConnect(PREFIX_ID_USER + tvUserId.text.toString())
        // initView creates chatSuggestAdapter, so it must run before the suggestions are set
        // below; otherwise the null-safe call would do nothing.
        initView()

        val chatSuggests = arrayListOf<ChatSuggestModel>()
        chatSuggests.add(ChatSuggestModel("Sesuai aplikasi ya pak"))
        chatSuggests.add(ChatSuggestModel("Posisi dimana pak?"))
        chatSuggests.add(ChatSuggestModel("Pak kapan bisa?"))
        chatSuggestAdapter?.setDatas(chatSuggests)

        // The pending row gets status "sending", an empty id and no SendBird message. Its
        // timestamp is the key that setFailed, and later setSend, use to find it again.
        ivSend.setOnClickListener{
            if (etMessage.text.isNotEmpty()){
                val c = Calendar.getInstance().time
                val dateFormat =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(c)
                chatAdapter?.addData(ChatModel(dateFormat,false, etMessage.text.toString(), "sending", "", null))
                chatApiPresenter?.setSendChat(tvOrderId.text.toString(), etMessage.text.toString(), dateFormat, object : Function.FailedHttpCallback{
                    override fun execute(send_at: String) {
                        chatAdapter?.setFailed(send_at)
                    }
                })

                // The field is cleared only after its text has been read for both the row and the
                // request.
                etMessage.setText("")

            }
        }

        val orderId = tvOrderId.text.toString()
        val oppositeId = tvOppositeId.text.toString()
        val userId = tvUserId.text.toString()

        //when sb on message received
        SendBird.addChannelHandler("$CHANNEL_STR$orderId$oppositeId$userId", object : SendBird.ChannelHandler() {
            override fun onReadReceiptUpdated(updatedChannel: GroupChannel) {
               val channel = groupChannel
               if ((channel != null) && (channel.url == updatedChannel.url)) {
                   // getReadReceipt gives the count of members who have not read a message, so
                   // zero or less means "read". Rows without a SendBird message, which are local
                   // pending sends, are skipped. The list is redrawn once after the loop.
                   chatAdapter?.let { adapter ->
                       for (pos in adapter.data.indices) {
                           val message = adapter.data[pos].message

                           message?.let {
                               val readReceiptCount = channel.getReadReceipt(message)
                               Timber.tag("ReceiptUpdate").d("$readReceiptCount-${message.message}")
                               if (readReceiptCount <= 0) {
                                   adapter.data[pos].status = "read"
                               } else {
                                   adapter.data[pos].status = "send"
                               }
                           }
                       }
                       adapter.notifyDataSetChanged()
                   }
                }
            }

            override fun onMessageReceived(baseChannel: BaseChannel, baseMessage: BaseMessage) {
                // As with receipts, messages of the user's other channels are ignored.
                if (baseMessage is UserMessage && baseChannel.url == groupChannel?.url) {
                    // An incoming message on the open channel is marked read at once. setSend
                    // updates a pending row with the same send time, and addDataIfNotExist adds a
                    // row only when no row with that time exists yet.
                    groupChannel?.markAsRead()
                    val sendAt = baseMessage.createdAt.toDateFormat("yyyy-MM-dd HH:mm:ss")

                    Timber.tag("SendAtSb").d(sendAt)
                    Timber.tag("SendAtSbLong").d(baseMessage.createdAt.toString())
                    chatAdapter?.setSend(sendAt, baseMessage)
                    chatAdapter?.addDataIfNotExist(sendAt, convertToChatModel(baseMessage))

                }
            }
        })


    }

    private var intentFilter: IntentFilter? = null
    private var networkReceiver: NetworkReceiver? = null
    private var isReceiverRegistered = false
    /**
     * A broadcast without the "isOnline" extra counts as offline and shows the banner.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            //to check internet
            Timber.tag("COnnection").d("cek")
            if (intent != null) {
                val isOnline = intent.getBooleanExtra("isOnline", false)
                changeConnection(isOnline)
            }
        }
    }

    private fun changeConnection(isOnline: Boolean) {
        if (isOnline) {
            layConnection.visibility = View.GONE

        } else {
            layConnection.visibility = View.VISIBLE

        }
    }

    private fun initView() {
        // Tapping a suggestion reuses the send button's path by filling the field and clicking the
        // button.
        chatSuggestAdapter = ChatSuggestAdapter(arrayListOf(), {
            etMessage.setText(it.text)
            ivSend.performClick()
        })

        recyclerSuggest.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerSuggest.adapter =  chatSuggestAdapter

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.divider_image_pick)
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable)
            recyclerSuggest.addItemDecoration(dividerItemDecoration)
        }

        // Only own rows in status "not_send" are resent on tap. They are resent with their
        // original send_at, so the same row moves back to "sending" and can be marked failed
        // again.
        chatAdapter = ChatAdapter(arrayListOf()){
            chatModel ->
            if ((!chatModel.isOpposite) && chatModel.status == "not_send"){
                chatAdapter?.setSending(chatModel.send_at)
                chatApiPresenter?.setSendChat(tvOrderId.text.toString(), chatModel.text, chatModel.send_at, object : Function.FailedHttpCallback{
                    override fun execute(send_at: String) {
                        chatAdapter?.setFailed(send_at)
                    }
                })
            }

        }
        // Reverse layout puts position 0 at the bottom, so the newest message sits above the input
        // and older pages load when scrolling up.
        val llm = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        recyclerChat.layoutManager = llm
        recyclerChat.adapter = chatAdapter

        val endlessScroll = object : EndlessRecyclerViewScrollListener(llm) {
            // The page number is not used; the presenter continues from the channel's own history.
            // Nothing happens before a channel has loaded.
            override fun onLoadMore(pg: Int, totalItemsCount: Int, view: RecyclerView) {
                groupChannel?.let{ chatPresenter?.loadPreviousMessagesPaging(it) }

            }
        }

        recyclerChat.addOnScrollListener(endlessScroll)


        viewArrowBack.setOnClickListener { onBackPressed() }

    }

    override fun onBackPressed() {

        // From a notification, back opens FragmentActivity with a fade and closes this screen,
        // instead of the default back.
        if (isFromNotif) {
            startActivity(Intent(this, FragmentActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        } else {
            super.onBackPressed()
        }

    }

    override fun onDestroy() {
        // Every exit (back, from a notification or not, or a close by the system) lets go of the
        // receiver, the presenters and the channel handler here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        chatPresenter?.detachView()
        chatApiPresenter?.detachView()

        // The ids are read in the same order as in onCreate so the removed handler id matches the
        // one added there.
        val orderId = tvOrderId.text.toString()
        val oppositeId = tvOppositeId.text.toString()
        val userId = tvUserId.text.toString()

        //stop listening for channel events
        SendBird.removeChannelHandler("$CHANNEL_STR$orderId$oppositeId$userId")
        super.onDestroy()
    }

    /**
     * The flag stops a second unregister, which would throw for a receiver that is no longer
     * registered. Because onPause runs first, this usually finds it already cleared.
     */
    override fun onStop() {
        super.onStop()
        if (isReceiverRegistered) {
            unregisterReceiver(networkReceiver)
            isReceiverRegistered = false
        }
    }

    override fun onPause() {
        super.onPause()
        if (isReceiverRegistered) {
            unregisterReceiver(networkReceiver)
            isReceiverRegistered = false
        }
    }

    /**
     * The connectivity receiver is only registered while the screen is in the foreground, and the
     * flag stops it being registered twice.
     */
    override fun onResume() {
        super.onResume()
        if (!isReceiverRegistered) {
            registerReceiver(networkReceiver, intentFilter)
            isReceiverRegistered = true
        }
    }
}
