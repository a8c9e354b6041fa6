package indev.initukang.user.activity.chat

import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.User

/**
 * A failed connect or channel load reaches the view through onSendbirdFailed; the other SendBird
 * errors are printed and never reach the view.
 */
interface ChatView{
    fun onSendbirdConnected(user: User)
    fun onSendbirdLoadChannel(groupChannel: GroupChannel)
    fun onSendbirdPreviousMessages(datas: List<BaseMessage>)
    fun onSendbirdPreviousMessagesPaging(datas: List<BaseMessage>)
    fun onSendbirdPreviousMessagesAll(datas: List<BaseMessage>)
    fun onSendbirdFailed(message: String?)
}
