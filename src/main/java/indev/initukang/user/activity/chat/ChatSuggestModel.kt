/*
 * Holds the text of one chat suggestion shown by ChatSuggestAdapter.
 */
package indev.initukang.user.activity.chat

data class ChatSuggestModel (

        var text: String

)
