/*
 * Runs the two network calls behind the cancel screen: loading cancel reasons and cancelling an
 * order. Each call is enqueued through ApiUtils, and each reply goes one of three ways. A
 * successful body goes to the attached view. A non-success status goes to the ErrorHttpCallback,
 * with the code as text and a message from Engine.getErrorFromJSON. A transport failure goes to
 * the FailedHttpCallback with the throwable's message. attachView must come before either call,
 * since view and context are read when the reply arrives, and detachView clears both so later
 * replies skip the view.
 */
package indev.initukang.user.activity.order.cancel

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken
import indev.initukang.user.R
import indev.initukang.user.entity.ResponseArray
import indev.initukang.user.entity.Response as ApiResponse
import indev.initukang.user.utils.ApiUtils
import indev.initukang.user.utils.Engine
import indev.initukang.user.utils.Function
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderCancelPresenter {
    /**
     * Both fields are read when a reply arrives, not when the call is made.
     */
    private var view: OrderCancelView? = null
    private var context: Context? = null

    fun attachView(view: OrderCancelView, context: Context) {
        this.view = view
        this.context = context
    }

    fun detachView() {
        this.view = null
        this.context = null
    }

    fun getReason(errorHttpCallback: Function.ErrorHttpCallback, failedHttpCallback: Function.FailedHttpCallback) {
        val serviceApi = ApiUtils.getGeneral()
        serviceApi.reason.enqueue(object : Callback<ResponseArray> {
            override fun onResponse(
                call: Call<ResponseArray>,
                response: Response<ResponseArray>
            ) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        if (response.body()?.data != null) {
                            val jsonArray: JsonArray? = response.body()?.data

                            // The TypeToken keeps the List<CancelModel> element type that erasure
                            // would lose, so Gson builds CancelModel objects and not generic maps.
                            val listType: Type = object : TypeToken<List<CancelModel?>?>() {}.type
                            val data: List<CancelModel> = Gson().fromJson(jsonArray, listType)

                            view?.onReason(data)
                        }
                    } else {
                        // The null-body message comes from a string resource, so it is reported
                        // only while a context is attached.
                        if (context != null) {
                            failedHttpCallback.execute(context?.getString(R.string.respon_body_null))
                        }
                    }
                } else {
                    val message: String? = Engine.getErrorFromJSON(response, response.code())
                    // For example, a 404 reply reaches the callback as code "404" with whatever
                    // message the helper extracts.
                    errorHttpCallback.execute(response.code().toString(), message)
                }
            }

            override fun onFailure(call: Call<ResponseArray>, t: Throwable) {
                // t.message may be null; the screen's callbacks turn it into an empty string with
                // orEmpty.
                failedHttpCallback.execute(t.message)
            }
        })
    }

    fun setCancelled(orderId: String, reasonId: String, errorHttpCallback: Function.ErrorHttpCallback, failedHttpCallback: Function.FailedHttpCallback) {
        val serviceApi = ApiUtils.postService()
        serviceApi.setCancelled("PUT", orderId, reasonId).enqueue(object : Callback<ApiResponse> {
            override fun onResponse(
                call: Call<ApiResponse>,
                response: Response<ApiResponse>
            ) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        if (response.body()?.data != null) {
                            // Only the presence of data is checked; its contents are never read
                            // here.
                            view?.onCancelled()
                        }
                    } else {
                        if (context != null) {
                            failedHttpCallback.execute(context?.getString(R.string.respon_body_null))
                        }
                    }
                } else {
                    val message: String? = Engine.getErrorFromJSON(response, response.code())
                    errorHttpCallback.execute(response.code().toString(), message)
                }
            }

            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                failedHttpCallback.execute(t.message)
            }
        })
    }
}
