/*
 * Fetches pages of vouchers for a keyword through the app's API service and hands the parsed lists
 * to an attached VoucherView. A caller attaches a view and context before requesting and detaches
 * them when done. Both are kept in nullable fields, so a response that arrives after detach
 * reaches no view. getVoucherList delivers to onVoucherList and reports HTTP errors and failures
 * through the callbacks passed in, while getVoucherPaging delivers to onVoucherPaging. Both decide
 * whether more pages remain by comparing the "to" and "total" counts in the response data.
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

import retrofit2.Call
import retrofit2.Callback

class VoucherPresenter {

    /**
     * The context is only used to look up the message shown when the body is null.
     */
    private var context: Context? = null
    private var voucherView:VoucherView?=null

    fun attachView(voucherView: VoucherView, context: Context){
        this.context=context
        this.voucherView=voucherView
    }

    /**
     * After this, pending requests still finish, but their results no longer reach a view.
     */
    fun detach(){
        context=null
        voucherView=null
    }


    fun getVoucherList(keyword:String,page:Int,errorHttpCallback: Function.ErrorHttpCallback, failedHttpCallback: Function.FailedHttpCallback) {
        ApiUtils.getService().getVoucherList(keyword,page).enqueue(object : Callback<Response> {
            override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                if (response.isSuccessful){
                    val body = response.body()
                    if (body != null) {
                        body.data?.let {
                            // The TypeToken keeps the generic list type, so Gson builds
                            // VoucherModel elements rather than generic maps.
                            val type = object : TypeToken<MutableList<VoucherModel>>() {}.type
                            val items = Gson().fromJson<MutableList<VoucherModel>>(it.getAsJsonArray("items"), type)
                            // An empty page turns off further loading without reading the counts.
                            if (items.isEmpty()){
                                voucherView?.onVoucherList(items,false)
                            }else{
                                // For example, to 10 and total 25 give true; to 25 and total 25
                                // give false. Both fields must be in data, because get returns
                                // null for a missing key and asInt then throws.
                                val isLoadMore:Boolean = it.get("to").asInt!=it.get("total").asInt
                                voucherView?.onVoucherList(items,isLoadMore)
                            }
                        }
                    } else {
                        // The message comes from a string resource, so this failure is reported
                        // only while a context is attached.
                        context?.let {
                            failedHttpCallback.execute(it.getString(R.string.respon_body_null))
                        }
                    }
                }else{
                    // For a non-2xx code, Engine builds the message from the response. The code is
                    // then passed on as text.
                    val message = Engine.getErrorFromJSON(response,response.code())
                    errorHttpCallback.execute(response.code().toString(), message)
                }
            }

            override fun onFailure(call: Call<Response>, t: Throwable) {
                // t.message may be null, and this callback runs whether or not a view is attached.
                failedHttpCallback.execute(t.message)
            }
        })
    }
    fun getVoucherPaging(keyword: String, page: Int) {
        ApiUtils.getService().getVoucherList(keyword,page).enqueue(object : Callback<Response> {
            override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                if (response.isSuccessful){
                    response.body()?.let {
                        it.data?.let {
                            val type = object : TypeToken<MutableList<VoucherModel>>() {}.type
                            // Later pages have the first page's shape: the list at data.items, with
                            // "to" and "total" read from data.
                            val items = Gson().fromJson<MutableList<VoucherModel>>(it.getAsJsonArray("items"), type)
                            if (items.isEmpty()){
                                voucherView?.onVoucherPaging(items,false)
                            }else{
                                // More pages remain while "to" differs from "total".
                                val isLoadMore:Boolean = it.get("to").asInt!=it.get("total").asInt
                                voucherView?.onVoucherPaging(items,isLoadMore)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<Response>, t: Throwable) {

            }
        })
    }
}
