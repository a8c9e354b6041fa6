/*
 * Posts an order id and type to the credit card endpoint and turns the response's data into a
 * CreditCardModel for the attached CreditCardView. attachView must come before the call. After
 * detachView, the parsed result and the null-body message are dropped, while the HTTP error and
 * network failure callbacks still fire.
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

class CreditCardPresenter {
    private var view: CreditCardView? = null
    private var context: Context? = null

    fun attachView(view: CreditCardView, context: Context) {
        this.view = view
        this.context = context
    }

    fun detachView() {
        this.view = null
        this.context = null
    }
    fun getCreditCard(orderId: String, type: String, errorHttpCallback: Function.ErrorHttpCallback, failedHttpCallback: Function.FailedHttpCallback) {
        ApiUtils.postService().setCreditCard(orderId, type).enqueue(object : Callback<Response> {
            override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                if (response.isSuccessful) {
                    val res = response.body()
                    if (res != null) {
                        // A successful response with null data ends silently, with no view call
                        // and no callback.
                        res.data?.let { data ->
                            val type = object : TypeToken<CreditCardModel>() {}.type

                            val creditCardModel = Gson().fromJson<CreditCardModel>(data, type)

                            view?.onCreditCard(creditCardModel)
                        }
                    } else {
                        context?.let {
                            failedHttpCallback.execute(it.getString(R.string.respon_body_null))
                        }
                    }
                } else {
                    // For a non-2xx response the code is passed as text, e.g. 500 as "500", with
                    // the message Engine pulls from the error response.
                    val e = Engine.getErrorFromJSON(response, response.code())
                    errorHttpCallback.execute(response.code().toString(), e)
                }
            }

            override fun onFailure(call: Call<Response>, t: Throwable) {
                failedHttpCallback.execute(t.message)
            }
        })
    }
}
