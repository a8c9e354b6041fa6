/*
 * Sends an OVO payment request for an order and routes the outcome to the attached view or to the
 * caller's callbacks. attachView must run before getOvo for a success to reach a view, and
 * detachView clears view and context. A decoded OvoModel goes to OvoView.onOvo. An HTTP error
 * status goes to the error callback with its code. A missing body or data, or a transport failure,
 * goes to the failed callback.
 */
package indev.initukang.user.activity.order.payment

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import indev.initukang.user.R
import indev.initukang.user.entity.Response
import indev.initukang.user.utils.ApiUtils
import indev.initukang.user.utils.Engine
import indev.initukang.user.utils.Function

import retrofit2.Call
import retrofit2.Callback

class OvoPresenter {

    private var view: OvoView? = null
    private var context: Context? = null

    fun attachView(view: OvoView, context: Context) {
        this.view = view
        this.context = context
    }

    fun detachView() {
        view = null
        context = null
    }

    fun getOvo(orderId: String, phone: String, type: String,
               errorHttpCallback: Function.ErrorHttpCallback,
               failedHttpCallback: Function.FailedHttpCallback) {
        // The request is asynchronous, so the callbacks may run after detachView; view and context
        // are read through safe calls, and the null-body messages are skipped once context is
        // cleared.
        ApiUtils.postService().setOvo(orderId, phone, type).enqueue(object : Callback<Response> {
            override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        val data = body.data
                        // A successful response with null data goes to the failure callback.
                        if (data != null) {
                            // A TypeToken supplies the target type so Gson can turn the body's
                            // data value into an OvoModel.
                            val modelToken = object : TypeToken<OvoModel>() {}.type
                            val model = Gson().fromJson<OvoModel>(data, modelToken)

                            view?.onOvo(model)
                        } else {
                            context?.let { failedHttpCallback.execute(it.getString(R.string.respon_body_null)) }
                        }
                    } else {
                        // A missing body reports the same message as null data, and only while a
                        // context is attached.
                        context?.let { failedHttpCallback.execute(it.getString(R.string.respon_body_null)) }
                    }
                } else {
                    // For a non-2xx status such as 400, the callback gets "400" and the message
                    // Engine extracts from the error response.
                    val errorMessage = Engine.getErrorFromJSON(response, response.code())
                    errorHttpCallback.execute(response.code().toString(), errorMessage)
                }
            }

            override fun onFailure(call: Call<Response>, t: Throwable) {
                // A transport failure passes the throwable's message, which may be null; this path
                // does not depend on an attached context.
                failedHttpCallback.execute(t.message)
            }
        })
    }
}
