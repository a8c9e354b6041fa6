/*
 * Sends three order-related API requests asynchronously and passes their results to an attached
 * OrderPrepareView or to callbacks the caller supplies. Call attachView before any request so
 * success results can reach the view. After detach, responses that arrive later no longer reach
 * the view, although status and transport errors still go to the callbacks. Each method builds a
 * Retrofit call, enqueues it and handles four outcomes: a success with a body, a success with a
 * null body, a non-2xx status, and a transport failure.
 */
package indev.initukang.user.activity.order

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import indev.initukang.user.R
import indev.initukang.user.activity.alamat.ModelAlamat
import indev.initukang.user.entity.Response
import indev.initukang.user.utils.ApiUtils
import indev.initukang.user.utils.Engine
import indev.initukang.user.utils.Function

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback

class OrderPreparePresenter {

    /**
     * Used only to look up the null-body message, so that message is skipped while this is null.
     */
    private var context: Context? = null
    private var orderPrepareView: OrderPrepareView? = null

    fun attachView(orderPrepareView: OrderPrepareView, context: Context) {
        this.context = context
        this.orderPrepareView = orderPrepareView
    }

    /**
     * Clears both references, so late success responses are dropped and the null-body message is
     * not sent.
     */
    fun detach() {
        this.context = null
        this.orderPrepareView = null
    }

    fun prepareOrder(
        service: String,
        address: String,
        date: String,
        start_time: String,
        end_time: String,
        voucher: String,
        errorHttpCallback: Function.ErrorHttpCallback,
        failedHttpCallback: Function.FailedHttpCallback
    ) {

        val apiService = ApiUtils.postService()

        // An empty voucher selects the endpoint without a voucher; any other string, even
        // whitespace, goes to the voucher endpoint.
        val call = if (voucher == "") {
            apiService.prepareOrder(
                service,
                address,
                date,
                start_time,
                end_time
            )
        } else {
            apiService.prepareOrderWithVoucher(
                service,
                address,
                date,
                start_time,
                end_time,
                voucher
            )
        }

        call.enqueue(object : Callback<Response> {
            override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                if (response.isSuccessful) {
                    val res = response.body()
                    if (res != null) {
                        orderPrepareView?.let {
                            // Both values are read as strings from the response's data object and
                            // passed on unchanged.
                            val total_artisan = res.data["total_artisan"].asString
                            val price = res.data["price"].asString
                            it.onPrepareOrder(total_artisan, price)
                        }
                    } else {
                        context?.let {
                            failedHttpCallback.execute(it.getString(R.string.respon_body_null))
                        }
                    }
                } else {
                    // The status code is passed as text, for example "422", together with the
                    // message that Engine extracts from the error response.
                    val error =
                        Engine.getErrorFromJSON(response, response.code())
                    errorHttpCallback.execute(response.code().toString(), error)
                }

            }

            override fun onFailure(call: Call<Response>, t: Throwable) {
                // t.message can be null, and it is forwarded as it is.
                failedHttpCallback.execute(t.message)
            }

        })

    }

    /**
     * Sends the order as a multipart form, so the text fields and any number of image files go in
     * one request.
     */
    fun requestOrder(
        service: String,
        address: String,
        date: String,
        start_time: String,
        end_time: String,
        task: String,
        description: String,
        images: ArrayList<File?>?,
        voucher: String,
        errorHttpCallback: Function.ErrorHttpCallback,
        failedHttpCallback: Function.FailedHttpCallback
    ) {

        val bodyBuilder = MultipartBody.Builder()
        bodyBuilder.setType(MultipartBody.FORM)
        bodyBuilder.addFormDataPart("service", service)
        bodyBuilder.addFormDataPart("address", address)
        bodyBuilder.addFormDataPart("date", date)
        bodyBuilder.addFormDataPart("start_time", start_time)
        bodyBuilder.addFormDataPart("end_time", end_time)
        // toLowerCase uses the device's default locale.
        bodyBuilder.addFormDataPart("task", task.toLowerCase())
        bodyBuilder.addFormDataPart("description", description)

        // The voucher part is added only when the voucher is not empty, so no empty voucher field
        // is sent.
        if (voucher != "") {
            bodyBuilder.addFormDataPart("voucher", voucher)
        }

        // A null list and null entries are skipped; each file becomes its own "image[]" part named
        // after the file, so two files give two parts with the same field name.
        if (images != null) {
            for (image in images) {
                if (image != null) {
                    bodyBuilder.addFormDataPart(
                        "image[]", image.name,
                        RequestBody.create(
                            MediaType.parse("multipart/form-data"),
                            image
                        )
                    )
                }
            }
        }

        val bodyRequest = bodyBuilder.build()

        val apiService = ApiUtils.postService()

        val call = apiService.requestOrder(bodyRequest)

        call.enqueue(object : Callback<Response> {
            override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                if (response.isSuccessful) {
                    val res = response.body()
                    if (res != null) {
                        orderPrepareView?.let {
                            // The new order's id is read as an int and passed to onRequestOrder.
                            val orderId = res.data["id"].asInt
                            it.onRequestOrder(orderId)
                        }
                    } else {
                        context?.let {
                            failedHttpCallback.execute(it.getString(R.string.respon_body_null))
                        }
                    }
                } else {
                    val error =
                        Engine.getErrorFromJSON(response, response.code())
                    errorHttpCallback.execute(response.code().toString(), error)
                }

            }

            override fun onFailure(call: Call<Response>, t: Throwable) {
                failedHttpCallback.execute(t.message)
            }

        })
    }

    /**
     * Fetches the user's addresses and passes the primary one to the view.
     */
    fun getAlamat(

        failedHttpCallback: Function.FailedHttpCallback
    ) {

        val apiService = ApiUtils.getService()

        // Kotlin property access for the service's address getter.
        val call = apiService.address

        call.enqueue(object : Callback<Response> {
            override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                if (response.isSuccessful) {
                    val res = response.body()
                    if (res != null) {
                        val dataRes = res.data
                        val listType =
                            object : TypeToken<List<ModelAlamat?>?>() {}.type
                        val data: List<ModelAlamat> = Gson().fromJson(dataRes.getAsJsonArray("items"), listType)
                        if (data.isNotEmpty()) {
                            orderPrepareView?.let {
                                // the last address marked as primary wins
                                var resultAlamat: ModelAlamat? = null
                                for (alamat in data){
                                    if (alamat.isPrimary){
                                        resultAlamat = alamat
                                    }
                                }
                                // This is null when no entry has isPrimary set, for example three
                                // addresses with none marked primary.
                                if (resultAlamat != null){
                                    it.onAlamat(resultAlamat)
                                } else {
                                    // Reached only while a view is attached; with no view, a
                                    // missing primary address is not reported.
                                    failedHttpCallback.execute("")
                                }
                            }
                        } else {
                            // An empty list, a null body and a non-2xx status all report an empty
                            // message, so callers can't tell them apart from the message.
                            failedHttpCallback.execute("")
                        }
                    } else {
                        failedHttpCallback.execute("")
                    }
                } else {
                    // Unlike the other two methods, a non-2xx status here goes to
                    // failedHttpCallback with an empty message, and errorHttpCallback is not used.
                    failedHttpCallback.execute("")
                }

            }

            override fun onFailure(call: Call<Response>, t: Throwable) {
                failedHttpCallback.execute(t.message)
            }

        })
    }

}
