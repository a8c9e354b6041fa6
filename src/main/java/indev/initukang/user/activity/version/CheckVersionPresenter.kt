/*
 * Asks the general API service whether an app update is available and passes the version details
 * to an attached CheckVersionView. attachView sets the view and context that the asynchronous
 * response handler reads when it runs. After detachView, successful results are dropped and a null
 * body reports a null message.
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

class CheckVersionPresenter {

    private var view : CheckVersionView? = null
    private var context : Context? = null

    fun attachView(view: CheckVersionView , context : Context){
        this.view = view
        this.context = context
    }

    fun detachView(){
        this.view = null
        this.context = null
    }

    fun setCheckVersion(errorHttpCallback: Function.ErrorHttpCallback ,
                        failedHttpCallback: Function.FailedHttpCallback){
        // Every call sends the same fixed arguments, "user" and "1.5".
        ApiUtils
            .getGeneral()
            .getCheckVersion("user","1.5")
            .enqueue(object : Callback<Response>{
                override fun onFailure(call: Call<Response>, t: Throwable) {
                    failedHttpCallback.execute(t.message)
                }

                override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                    if (response.isSuccessful){
                        val body = response.body()
                        // Stays null when data.update is JSON null, and the view receives it as a
                        // nullable value.
                        var update_mandatory: String? = null
                        if (response.body() != null){
                            if (!body!!.data["update"].isJsonNull){
                                update_mandatory = body.data["update"].asString
                            }
                            // The other five fields are each read with asString and passed in the
                            // order of the view's parameters.
                            view?.onCheckVersion(
                                    update_mandatory,
                                    body.data["current_apk_version"].asString,
                                    body.data["latest_version"].asString,
                                    body.data["latest_version_date"].asString,
                                    body.data["user_app_url"].asString,
                                    body.data["artisan_app_url"].asString
                            )
                        } else {
                            // With no context attached, the failed callback receives a null
                            // message.
                            failedHttpCallback.execute(context?.getString(R.string.respon_body_null))
                        }
                    } else {
                        // An HTTP error status reaches errorHttpCallback with the code as text and
                        // the error that Engine reads from the response.
                        val error = Engine.getErrorFromJSON(response, response.code())
                        errorHttpCallback.execute(response.code().toString(),error)
                    }
                }

            })
    }
}
