/*
 * Sends the job detail and job approval requests through Retrofit and hands each outcome either to
 * an attached view or to a callback from the caller. attachView must come before the requests for
 * results to reach the screen. detachView clears all three references. After that, a late success
 * or null-body response is dropped, but the error and failure callbacks still run. A detail fetch
 * parses the response's data into ModelJobDetail for JobDetailView. An approval only tells
 * JobApprovalView to reload.
 */
package indev.initukang.user.activity.order.job

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import indev.initukang.user.R
import indev.initukang.user.entity.Response
import indev.initukang.user.utils.ApiUtils
import indev.initukang.user.utils.Engine
import indev.initukang.user.utils.Function
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback

class JobDetailPresenter {
    private var jobDetailView: JobDetailView? = null
    private var jobApprovalView: JobApprovalView? = null
    private var context: Context? = null

    fun attachView(jobDetailView: JobDetailView, jobApprovalView: JobApprovalView, context: Context) {
        this.jobDetailView = jobDetailView
        this.jobApprovalView = jobApprovalView
        this.context = context
    }

    fun detachView() {
        this.jobDetailView = null
        this.jobApprovalView = null
        this.context = null
    }

    /**
     * Non-2xx responses go to errorHttpCallback with the status code as text, e.g. 404 becomes
     * "404", plus the message Engine extracts from the response. Network failures go to
     * failedHttpCallback with the throwable's message, which may be null.
     */
    fun requestJobDetail(id: String, errorHttpCallback: Function.ErrorHttpCallback, failedHttpCallback: Function.FailedHttpCallback) {
        ApiUtils.getService().getJobDetail(id).enqueue(object : Callback<Response> {
            override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                if (response.isSuccessful) {
                    val res = response.body()
                    if (res != null) {
                        val data = res.data

                        // The Type handed to Gson, so that data is read as a ModelJobDetail.
                        val type = object : TypeToken<ModelJobDetail>() {}.type

                        val modelJobDetail = Gson().fromJson<ModelJobDetail>(data, type)

                        jobDetailView?.setHeaderJob(modelJobDetail)
                    } else {
                        // The message comes from string resources, so it is reported only while a
                        // context is attached.
                        context?.let {
                            failedHttpCallback.execute(it.getString(R.string.respon_body_null))
                        }
                    }
                } else {
                    val e = Engine.getErrorFromJSON(response, response.code())
                    errorHttpCallback.execute(response.code().toString(), e)
                }
            }

            override fun onFailure(call: Call<Response>, t: Throwable) {
                failedHttpCallback.execute(t.message)
            }

        })
    }

    fun jobApproval(
        form: HashMap<String, String>,
        errorHttpCallback: Function.ErrorHttpCallback,
        failedHttpCallback: Function.FailedHttpCallback
    ) {
        ApiUtils.postService().jobApproval(form).enqueue(object :  Callback<Response>{
            override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                if (response.isSuccessful) {
                    // The body's content is not read: any non-null body counts as approved and
                    // triggers the reload.
                    if (response.body() != null) {
                        jobApprovalView?.reload()
                    } else {
                        context?.let {
                            failedHttpCallback.execute(it.getString(R.string.respon_body_null))
                        }
                    }
                } else {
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
