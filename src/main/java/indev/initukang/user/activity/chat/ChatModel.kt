/*
 * Holds one chat message's send time, text, status and id, plus an optional SendBird UserMessage.
 */
package indev.initukang.user.activity.chat

import com.sendbird.android.UserMessage

data class ChatModel (

        var send_at: String,
        var isOpposite: Boolean,
        var text: String,
        var status: String,
        var message_id: String,
        var message: UserMessage?

)
