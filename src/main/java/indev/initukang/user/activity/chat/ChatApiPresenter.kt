/*
 * Sends a chat message through the POST service and reports the result asynchronously. A
 * successful response passes the "message" and "send_at" fields of its "data" object to the
 * attached ChatApiView. A non-2xx status, an empty body or a network failure instead calls
 * failedHttpCallback with the caller's datetime, which lets the caller find the pending item.
 * Success results are dropped while no view is attached.
 */
package indev.initukang.user.activity.chat

import com.google.gson.JsonObject

import indev.initukang.user.utils.ApiUtils
import indev.initukang.user.utils.Function

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatApiPresenter {
    private var view: ChatApiView? = null

    fun attachView(view: ChatApiView){
        this.view = view
    }

    fun detachView(){
        this.view = null
    }

    fun setSendChat(order: String, message: String, datetime: String, failedHttpCallback: Function.FailedHttpCallback){
        ApiUtils.postService().setSendChat(order, message, datetime).enqueue(object: Callback<JsonObject>{
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if(response.isSuccessful){
                    val body = response.body()
                    if(body != null){
                        // The safe call drops the result if detachView ran before the response
                        // arrived.
                        this@ChatApiPresenter.view?.onSend(body.getAsJsonObject("data").get("message").asString, body.getAsJsonObject("data").get("send_at").asString)
                    }else{
                        // datetime is passed through unchanged as the key for the failed item.
                        failedHttpCallback.execute(datetime)
                    }
                }else{
                    failedHttpCallback.execute(datetime)
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                failedHttpCallback.execute(datetime)
            }

        })
    }
}
