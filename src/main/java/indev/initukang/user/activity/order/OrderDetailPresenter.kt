package indev.initukang.user.activity.order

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

/**
 * Loads order detail and reviews, sending results to the attached view and errors to the caller's
 * callbacks.
 */
class OrderDetailPresenter {

    private var orderDetailView: OrderDetailView? = null
    private var context: Context? = null

    fun attachView(orderDetailView: OrderDetailView, context: Context) {
        this.context = context
        this.orderDetailView = orderDetailView
    }

    /**
     * After detach, late responses reach no view, and the null-body case returns without any
     * callback.
     */
    fun detach() {
        context = null
        orderDetailView = null
    }

    fun orderDetail(
        id: String,
        errorHttpCallback: Function.ErrorHttpCallback,
        failedHttpCallback: Function.FailedHttpCallback
    ) {
        ApiUtils.getService().getOrderShow(id).enqueue(object : Callback<Response> {
            override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        val responseModel = response.body()!!
                        // A successful response whose data is null triggers no callback at all.
                        if (responseModel.data != null) {

                            val typeToken =
                                object : TypeToken<ModelOrderDetail>() {}.type
                            val modelOrderDetail =
                                Gson().fromJson<ModelOrderDetail>(responseModel.data, typeToken)
                            orderDetailView?.onOrderDetail(modelOrderDetail)

                        }
                    } else {
                        // When context is null the elvis returns at once, so the failure callback
                        // is skipped.
                        failedHttpCallback.execute(
                            context?.getString(R.string.respon_body_null) ?: return
                        )
                    }

                } else {
                    // Non-2xx responses pass the HTTP status as a string, such as "404", with the
                    // parsed error message.
                    val errorMessage = Engine.getErrorFromJSON(response, response.code())
                    errorHttpCallback.execute(response.code().toString(), errorMessage)
                }
            }

            override fun onFailure(call: Call<Response>, t: Throwable) {
                // t.message can be null, so the callback may receive null.
                failedHttpCallback.execute(t.message)
            }
        })
    }

    fun showReview(
        orderId: String,
        errorHttpCallback: Function.ErrorHttpCallback,
        failedHttpCallback: Function.FailedHttpCallback
    ) {
        ApiUtils.getService().getReviewShow(orderId).enqueue(object : Callback<Response> {
            override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        val responseModel = response.body()!!
                        if (responseModel.data != null) {

                            // Both rating and description must be present in data, since asString
                            // is called on each lookup.
                            orderDetailView?.onShowReview(
                                responseModel.data!!.get("rating").asString,
                                responseModel.data!!.get("description").asString,
                            )

                        } else {
                            // No review yet: the caller's failure path offers to write one.
                            failedHttpCallback.execute(null)
                        }
                    } else {
                        failedHttpCallback.execute(
                            context?.getString(R.string.respon_body_null) ?: return
                        )
                    }

                } else {
                    val errorMessage = Engine.getErrorFromJSON(response, response.code())
                    errorHttpCallback.execute(response.code().toString(), errorMessage)
                }
            }

            override fun onFailure(call: Call<Response>, t: Throwable) {
                failedHttpCallback.execute(t.message)
            }
        })
    }

}
