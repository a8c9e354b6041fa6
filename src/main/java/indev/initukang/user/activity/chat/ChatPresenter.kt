/*
 * Forwards SendBird connect, channel-fetch and message-history requests and passes each async
 * result to an attached ChatView. A caller attaches a view, connects with a user id, fetches a
 * group channel by name, then loads that channel's history. Results reach the view only while one
 * is attached, because every callback goes through view?. The two paged loaders share one
 * PreviousMessageListQuery, so the first call decides which channel later pages come from.
 * loadPreviousMessagesAll builds a fresh query on each call.
 */
package indev.initukang.user.activity.chat

import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.PreviousMessageListQuery
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException
import com.sendbird.android.User

class ChatPresenter {

    private var view: ChatView? = null
    /**
     * Created once and reused by both paged loaders, so each load asks this same query for its
     * next page.
     */
    private var prevMessageListQuery: PreviousMessageListQuery? = null

    fun attachView(view: ChatView){
        this.view = view
    }

    fun detachView(){
        // Callbacks still in flight after this are dropped, since they deliver through view?.
        this.view = null
    }

    fun setConnect(userid: String){
        SendBird.connect(userid, object : SendBird.ConnectHandler {
            override fun onConnected(user: User?, e: SendBirdException?) {
                // Connect and channel errors reach the view through onSendbirdFailed.
                if (e != null) {    // Error.
                    e.printStackTrace()
                    view?.onSendbirdFailed(e.message)
                    return
                }
                view?.onSendbirdConnected(user!!)
            }
        })
    }

    fun loadChannel(nameChannel: String){
        GroupChannel.getChannel(nameChannel, object : GroupChannel.GroupChannelGetHandler {
            override fun onResult(groupChannel: GroupChannel?, e: SendBirdException?) {
                if(e != null){
                    e.printStackTrace()
                    view?.onSendbirdFailed(e.message)
                    return
                }
                view?.onSendbirdLoadChannel(groupChannel!!)
            }
        })
    }

    fun loadPreviousMessages(groupChannel: GroupChannel){
        if(prevMessageListQuery == null){
            prevMessageListQuery = groupChannel.createPreviousMessageListQuery()
        }

        // Once hasMore() returns false, later calls do nothing and no callback fires.
        if(prevMessageListQuery != null && prevMessageListQuery!!.hasMore()){
            // Loads 25 messages per page, with reverse set to true so the newest come first in the
            // list.
            prevMessageListQuery!!.load(25, true, object : PreviousMessageListQuery.MessageListQueryResult{
                override fun onResult(list: List<BaseMessage>?, e: SendBirdException?) {
                    // Load errors are only printed; the view gets no onSendbirdFailed call here.
                    if (e != null) {    // Error.
                        e.printStackTrace()
                        return
                    }
                    view?.onSendbirdPreviousMessages(list!!)
                }
            })
        }
    }

    /**
     * Uses the same shared query as loadPreviousMessages and differs only in the view callback, so
     * a call to either one advances both.
     */
    fun loadPreviousMessagesPaging(groupChannel: GroupChannel){
        if(prevMessageListQuery == null){
            prevMessageListQuery = groupChannel.createPreviousMessageListQuery()
        }

        if(prevMessageListQuery != null && prevMessageListQuery!!.hasMore()){
            prevMessageListQuery!!.load(25, true, object : PreviousMessageListQuery.MessageListQueryResult{
                override fun onResult(list: List<BaseMessage>?, e: SendBirdException?) {
                    if (e != null) {    // Error.
                        e.printStackTrace()
                        return
                    }
                    view?.onSendbirdPreviousMessagesPaging(list!!)
                }
            })
        }
    }

    fun loadPreviousMessagesAll(groupChannel: GroupChannel){
        // This local query shadows the field, so this load neither uses nor moves the shared
        // paging position.
        val prevMessageListQuery = groupChannel.createPreviousMessageListQuery()
        prevMessageListQuery.load(object : PreviousMessageListQuery.MessageListQueryResult{
            override fun onResult(list: List<BaseMessage>?, e: SendBirdException?) {
                if (e != null) {
                    e.printStackTrace()
                    return
                }
                view?.onSendbirdPreviousMessagesAll(list!!)
            }
        })
    }
}
