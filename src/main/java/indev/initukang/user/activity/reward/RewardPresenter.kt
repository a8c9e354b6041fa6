/*
 * Fetches the paged reward list from the API service and passes the parsed results to an attached
 * RewardView. attachView must run before a request, because each response handler reaches the view
 * and context through nullable references that detach clears, and any response arriving after
 * detach is dropped. getRewardList loads a page with a formatted summary and reports failures to
 * the callbacks it is given. getRewardPaging loads further pages and reports only successful
 * results.
 */
package indev.initukang.user.activity.reward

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

class RewardPresenter {

    /**
     * Both references are nullable so detach can release them; each response handler reads them
     * with safe calls at the moment it runs.
     */
    private var ctx : Context? = null
    private var view : RewardView?  = null

    fun attachView(ctx : Context , view : RewardView){
        this.ctx = ctx
        this.view = view
    }

    fun detach() {
        ctx = null
        view = null
    }

    /**
     * Enqueues an asynchronous request for the given page. Exactly one of the view or the two
     * callbacks is reached, except when the body's data is null, or the body is null after detach,
     * where nothing is called.
     */
    fun getRewardList(page : Int , errorHttpCallback : Function.ErrorHttpCallback ,  failedHttpCallback : Function.FailedHttpCallback){
        ApiUtils.getService()
                .getRewardList(page)
                .enqueue(object : Callback<Response> {
                    override fun onFailure(call: Call<Response>, t: Throwable) {
                        // The throwable's message may be null and is passed on unchanged.
                        failedHttpCallback.execute(t.message)
                    }

                    override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                        if (response.isSuccessful){
                            val body = response.body()
                            if (body != null){
                                val dataResponse = body.data
                                if (dataResponse != null){
                                    // The TypeToken keeps the generic List<RewardModel> type for
                                    // Gson, which a plain class literal would lose to erasure.
                                    val type = object : TypeToken<List<RewardModel>>() {}.type
                                    val datas = Gson().fromJson<List<RewardModel>>(dataResponse.getAsJsonArray("items"),type)
                                    // An empty page reports a summary of "0" and disables further
                                    // loading without reading summary, to or total.
                                    if (datas.isEmpty()){
                                        view?.onRewardList("0",datas,false)
                                    } else {
                                        // The summary arrives as a string, is parsed to Double and
                                        // is then truncated to Int, so "1234.9" becomes 1234.
                                        val summary = dataResponse["summary"].asString.toDouble().toInt()
                                        // More pages remain while "to" differs from "total": to=10
                                        // with total=25 gives true, and to=25 with total=25 gives
                                        // false.
                                        val isLoadmoreable = dataResponse["to"].asInt != dataResponse["total"].asInt
                                        // thousands separator shown as '.'
                                        view?.onRewardList( String.format("%,d",summary).replace(',','.') , datas, isLoadmoreable)
                                    }
                                }
                            } else {
                                // The fallback message needs the context, so a null body after
                                // detach produces no callback.
                                ctx?.let { failedHttpCallback.execute(it.getString(R.string.respon_body_null)) }
                            }
                        } else {
                            // A non-2xx response goes to errorHttpCallback with the status code as
                            // text, such as "404", together with the error that Engine reads from
                            // the response.
                            val error = Engine.getErrorFromJSON(response, response.code())
                            errorHttpCallback.execute(response.code().toString(),error)
                        }
                    }
                })
    }

    /**
     * Loads later pages, read as the first page is (data.items is the list). No failure or error
     * produces a callback.
     */
    fun getRewardPaging(page : Int){
        ApiUtils.getService()
                .getRewardList(page)
                .enqueue(object : Callback<Response> {
                    override fun onFailure(call: Call<Response>, t: Throwable) {
                        // failures while paging are ignored
                    }

                    override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                        if (response.isSuccessful){
                            val body = response.body()
                            if (body != null){
                                val dataResponse = body.data
                                if (dataResponse != null){
                                    val type = object : TypeToken<List<RewardModel>>() {}.type
                                    val datas = Gson().fromJson<List<RewardModel>>(dataResponse.getAsJsonArray("items"),type)
                                    // Unlike the first page, no summary is read here, and an empty
                                    // page stops further paging.
                                    if (datas.isEmpty()){
                                        view?.onRewardPaging(datas,false)
                                    } else {
                                        val isLoadmoreable = dataResponse["to"].asInt != dataResponse["total"].asInt
                                        view?.onRewardPaging( datas, isLoadmoreable)
                                    }
                                }
                            }
                        }
                    }
                })
    }
}
