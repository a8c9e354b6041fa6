/*
 * Fetches one voucher by id through the API service and passes the result either to the attached
 * VoucherDetailView or to the caller's error callbacks. attachView stores the view and a context,
 * and detach clears both. After that, a late response reaches no view, and the null-body message
 * is skipped.
 */
package indev.initukang.user.activity.voucher

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import indev.initukang.user.R
import indev.initukang.user.entity.Response
import indev.initukang.user.utils.ApiUtils
import indev.initukang.user.utils.Engine
import indev.initukang.user.utils.Function

import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.Callback

class VoucherDetailPresenter {

    private var voucherDetailView: VoucherDetailView?= null
    private var context: Context?= null
    fun attachView(voucherDetailView: VoucherDetailView, context: Context) {
        this.context = context
        this.voucherDetailView = voucherDetailView
    }

    fun detach() {
        this.context = null
        this.voucherDetailView = null
    }

    /**
     * Returns at once; the outcome arrives later on the Retrofit callback. A successful response
     * whose body is non-null but whose data is null notifies nobody.
     */
    fun getVoucherDetail(voucherId: Int, errorHttpCallback: Function.ErrorHttpCallback, failedHttpCallback: Function.FailedHttpCallback) {
        ApiUtils.getService().getVoucherDetail(voucherId).enqueue(object: Callback<Response> {
            override fun onFailure(call: Call<Response>, t: Throwable) {
                failedHttpCallback.execute(t.message)
            }

            override fun onResponse(
                call: Call<Response>,
                response: retrofit2.Response<Response>
            ) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if(body != null) {
                        val data = body.data
                        if(data != null) {
                            // The TypeToken gives Gson the target type for turning the body's data
                            // into a VoucherModel.
                            val type: Type = object: TypeToken<VoucherModel>() {}.type
                            val voucherModel = Gson().fromJson<VoucherModel>(data, type)
                            voucherDetailView?.onVoucherDetail(voucherModel)
                        }
                    } else {
                        context?.let {
                            val msg = it.getString(R.string.respon_body_null)
                            failedHttpCallback.execute(msg)
                        }
                    }
                } else {
                    // On a non-2xx response the HTTP code goes to the callback as text (404
                    // becomes "404") along with the message from Engine.getErrorFromJSON.
                    val msg = Engine.getErrorFromJSON(response, response.code())
                    errorHttpCallback.execute(response.code().toString(), msg)
                }
            }

        })
    }
}
