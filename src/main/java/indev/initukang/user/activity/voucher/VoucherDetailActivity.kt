/*
 * Shows one voucher's details and lets the user pick it for the screen that opened this one.
 * onCreate reads the "id" extra into tvId, shows a shimmer placeholder and asks
 * VoucherDetailPresenter for the voucher. The presenter then calls onVoucherDetail, which swaps
 * the shimmer for the content, fills the views and arms the use button. That button returns the
 * voucher with RESULT_OK after a two-second spinner, while back returns RESULT_CANCELED with an
 * empty intent. The presenter is attached before the request and detached in onDestroy.
 */
package indev.initukang.user.activity.voucher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide

import es.dmoral.toasty.Toasty

import indev.initukang.user.R
import indev.initukang.user.prettyMoney
import indev.initukang.user.utils.Function

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_voucher_detail.*

class VoucherDetailActivity : AppCompatActivity(), VoucherDetailView {

    private var voucherDetailPresenter: VoucherDetailPresenter? = null
    // Set by onVoucherDetail before the use button's listener is installed, so a click always
    // finds the loaded voucher.
    private var voucherModel: VoucherModel? = null

    override fun onVoucherDetail(data: VoucherModel) {
        this.voucherModel = data
        shimmerLoading.hideShimmer()
        shimmerLoading.visibility = View.GONE
        layKonten.visibility = View.VISIBLE

        Glide.with(this)
            .load(data.image)
            .skipMemoryCache(true)
            .placeholder(R.drawable.placeholder_image)
            .into(ivCoupon)
        tvName.text = data.name
        // Vouchers of type "nominal" show a money amount, and any other type shows a whole
        // percentage. For example, value 15.0 gives "15%", and because toInt truncates, 12.5 gives
        // "12%".
        if(data.type == "nominal") {
            tvNominal.text = data.value.prettyMoney()
        } else {
            tvNominal.text = "${data.value.toInt()}%"
        }
        // expired_at must follow the "yyyy-MM-dd HH:mm:ss" pattern; it is shown as day, short
        // month name and year in the device locale.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(data.expired_at)
        tvDate.text = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date)
        tvDeskripsi.text = data.description
        layGunakan.setOnClickListener {
            voucherModel?.let {
                showLoading()
                // Return the chosen voucher to the caller after a short loading delay
                Handler().postDelayed({
                    hideLoading()
                    val i = Intent()
                    // The extra key "voucher" is what the calling screen must read from the result
                    // intent.
                    i.putExtra("voucher", it)
                    setResult(Activity.RESULT_OK, i)
                    finish()
                }, 2000)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher_detail)

        voucherDetailPresenter = VoucherDetailPresenter()
        voucherDetailPresenter?.attachView(this, this)

        // The id travels through tvId as text and is parsed back to an Int for the request below.
        tvId.text = intent.getStringExtra("id")

        viewArrowBack.setOnClickListener {
            onBackPressed()
        }
        shimmerLoading.startShimmer()
        shimmerLoading.visibility = View.VISIBLE
        layKonten.visibility = View.GONE

        // Both error paths only show a warning toast; the shimmer keeps running and the content
        // stays hidden.
        voucherDetailPresenter?.getVoucherDetail(tvId.text.toString().toInt(), object : Function.ErrorHttpCallback{
            override fun execute(code: String?, msg: String?) {
                Toasty.warning(this@VoucherDetailActivity, msg).show()
            }
        }, object : Function.FailedHttpCallback{
            override fun execute(error: String?) {
                Toasty.warning(this@VoucherDetailActivity, error).show()
            }
        })
    }

    override fun onDestroy() {
        // A detail still loading then reaches no destroyed view.
        voucherDetailPresenter?.detach()
        super.onDestroy()
    }

    fun showLoading() {
        tvGunakan.visibility = View.GONE
        aviLoading.smoothToShow()
    }

    fun hideLoading() {
        aviLoading.hide()
        aviLoading.visibility = View.GONE
        tvGunakan.visibility = View.VISIBLE
    }


    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }
}
