/*
 * Receives the sent message text and send_at from ChatApiPresenter.
 */
package indev.initukang.user.activity.chat

interface ChatApiView {

    fun onSend(message: String, send_at: String)

}
