/*
 * Shows a voucher's details as a read-only view. It is opened either with an "id" extra or from a
 * notification whose "data" extra holds the voucher as JSON. Both routes keep only the id, in
 * tvId, and fetch the full details through VoucherDetailPresenter, which calls onVoucherDetail to
 * replace the shimmer with content. isFromNotif, set in onCreate, decides in onBackPressed whether
 * back opens FragmentActivity or behaves normally.
 */
package indev.initukang.user.activity.voucher

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import es.dmoral.toasty.Toasty

import indev.initukang.user.R
import indev.initukang.user.fragment.FragmentActivity
import indev.initukang.user.prettyMoney
import indev.initukang.user.utils.Function

import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_voucher_detail_profile.*

class VoucherDetailProfileActivity : AppCompatActivity(), VoucherDetailView {

    private var voucherDetailPresenter: VoucherDetailPresenter? = null
    // True only when the intent carried no "id" extra.
    private var isFromNotif = false

    override fun onVoucherDetail(data: VoucherModel) {
        shimmerLoading.hideShimmer()
        shimmerLoading.visibility = View.GONE
        layKonten.visibility = View.VISIBLE

        Glide.with(this)
            .load(data.image)
            .skipMemoryCache(true)
            .placeholder(R.drawable.placeholder_image)
            .into(ivCoupon)
        tvName.text = data.name
        // Same display rule as the picking screen: money for "nominal", otherwise a truncated
        // whole percentage such as 15.0 to "15%".
        if(data.type == "nominal") {
            tvNominal.text = data.value.prettyMoney()
        } else {
            tvNominal.text = "${data.value.toInt()}%"
        }
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(data.expired_at)
        tvDate.text = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date)
        tvDeskripsi.text = data.description
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher_detail_profile)

        voucherDetailPresenter = VoucherDetailPresenter()
        voucherDetailPresenter?.attachView(this, this)


        // The "id" extra wins; the "data" JSON is read only when "id" is absent.
        if(intent.hasExtra("id")) {
            tvId.text = intent.getStringExtra("id")
        } else {
            // Opened from a notification: the voucher comes as JSON in the "data" extra
            isFromNotif = true
            intent.extras?.let { bundle ->
                val data = bundle.getString("data")
                data?.let {
                    val type: Type = object: TypeToken<VoucherModel>() {}.type
                    val voucherModel = Gson().fromJson<VoucherModel>(data, type)
                    // Only the parsed id is kept, since the request below loads every field again.
                    tvId.text = voucherModel.id.toString()
                }

            }
        }

        viewArrowBack.setOnClickListener {
            onBackPressed()
        }
        shimmerLoading.startShimmer()
        shimmerLoading.visibility = View.VISIBLE
        layKonten.visibility = View.GONE

        // The request uses whatever id text tvId holds at this point, parsed as an Int.
        voucherDetailPresenter?.getVoucherDetail(tvId.text.toString().toInt(), object : Function.ErrorHttpCallback{
            override fun execute(code: String?, msg: String?) {
                Toasty.warning(this@VoucherDetailProfileActivity, msg).show()
            }
        }, object : Function.FailedHttpCallback{
            override fun execute(error: String?) {
                Toasty.warning(this@VoucherDetailProfileActivity, error).show()
            }
        })
    }

    override fun onDestroy() {
        // A detail still loading then reaches no destroyed view.
        voucherDetailPresenter?.detach()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // When opened from a notification, back starts FragmentActivity with a fade and closes
        // this screen; otherwise it uses the default back behaviour.
        if(isFromNotif) {
            startActivity(Intent(this, FragmentActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
