/*
 * Fetches the version, change log and date for display and forwards them to an attached
 * ShowVersionView. It follows the same attach, request, detach order as the other presenters. The
 * asynchronous handler reads the view and context only when the response arrives, so results are
 * dropped after detachView.
 */
package indev.initukang.user.activity.version

import android.content.Context

import indev.initukang.user.R
import indev.initukang.user.entity.Response
import indev.initukang.user.utils.ApiUtils
import indev.initukang.user.utils.Engine
import indev.initukang.user.utils.Function

import retrofit2.Call
import retrofit2.Callback

class ShowVersionPresenter {

    private var view : ShowVersionView? = null
    private var context : Context? = null

    fun attachView(view: ShowVersionView, context: Context) {
        this.view = view
        this.context = context
    }

    fun detachView() {
        view = null
        context = null
    }

    fun setShowVersion(errorHttpCallback: Function.ErrorHttpCallback,
                       failedHttpCallback: Function.FailedHttpCallback) {
        ApiUtils
                .getGeneral()
                .getShowVersion("user", "1.5")
                .enqueue(object : Callback<Response> {
                    override fun onFailure(call: Call<Response>, t: Throwable) {
                        failedHttpCallback.execute(t.message)
                    }

                    override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                        if (response.isSuccessful) {
                            val body = response.body()
                            if (response.body() != null) {
                                // All three values are read from data with asString and passed as
                                // version, change_log and date.
                                view?.onShowVersion(
                                        body?.data!!["version"].asString,
                                        body.data["change_log"].asString,
                                        body.data["date"].asString
                                )
                            } else {
                                // A null context yields a null failure message.
                                failedHttpCallback.execute(context?.getString(R.string.respon_body_null))
                            }
                        } else {
                            // An HTTP error status reaches errorHttpCallback with the code as text
                            // and the error that Engine reads from the response.
                            val error = Engine.getErrorFromJSON(response, response.code())
                            errorHttpCallback.execute(response.code().toString(), error)
                        }
                    }
                })
    }
}
