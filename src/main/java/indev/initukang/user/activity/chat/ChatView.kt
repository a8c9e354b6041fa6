package indev.initukang.user.activity.chat

import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.User

/**
 * Callbacks fire only on success; SendBird errors are printed and never reach the view.
 */
interface ChatView{
    fun onSendbirdConnected(user: User)
    fun onSendbirdLoadChannel(groupChannel: GroupChannel)
    fun onSendbirdPreviousMessages(datas: List<BaseMessage>)
    fun onSendbirdPreviousMessagesPaging(datas: List<BaseMessage>)
    fun onSendbirdPreviousMessagesAll(datas: List<BaseMessage>)
}
