/*
 * Shows the detail of a job order. It reads the order id from the launching intent, asks
 * JobDetailPresenter for the order, and renders the survey and job sections when the presenter
 * calls setHeaderJob back. From there the user can approve or reject the job, or pay a billed job
 * through OvoActivity or through a card token handed to the Midtrans UI flow. Ovo outcomes arrive
 * later on a per-user private Pusher channel, and card outcomes arrive through the Midtrans
 * transaction callback. Both end in full-screen overlays, and onBackPressed closes those overlays
 * one at a time before leaving the screen.
 */
package indev.initukang.user.activity.order.job

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jsibbold.zoomage.ZoomageView
import com.midtrans.sdk.corekit.core.MidtransSDK
import com.midtrans.sdk.corekit.core.UIKitCustomSetting
import com.midtrans.sdk.corekit.core.themes.CustomColorTheme
import com.midtrans.sdk.uikit.SdkUIFlowBuilder
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PrivateChannel
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpAuthorizer

import indev.initukang.user.IniTukang
import indev.initukang.user.R
import indev.initukang.user.activity.order.OrderDetailActivity
import indev.initukang.user.activity.order.payment.CreditCardModel
import indev.initukang.user.activity.order.payment.CreditCardPresenter
import indev.initukang.user.activity.order.payment.CreditCardView
import indev.initukang.user.activity.order.payment.OvoActivity
import indev.initukang.user.activity.order.payment.OvoModel
import indev.initukang.user.entity.Response
import indev.initukang.user.utils.ApiUtils
import indev.initukang.user.utils.Function
import indev.initukang.user.utils.ViewDialog

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

import timber.log.Timber

/**
 * Implements three view interfaces so JobDetailPresenter and CreditCardPresenter can call back
 * into it: setHeaderJob and reload for the job, and onCreditCard for the card token.
 */
class JobDetailActivity : AppCompatActivity(), JobDetailView, JobApprovalView, CreditCardView {
    /**
     * Prefix for the per-user private channel. connectPusher and disconnectPusher both build
     * "private-" + this prefix + the user id, so a user id of 42 gives "private-order_user.42".
     */
    private val channelName: String = "order_user."
    private var pusher: Pusher? = null
    private var privateChannel: PrivateChannel? = null
    /**
     * Kept as a field so disconnectPusher can unbind the same listener instance that
     * onSubscriptionSucceeded bound.
     */
    private var listenerEvent: PrivateChannelEventListener? = null
    /**
     * Set only in onSubscriptionSucceeded. It is checked before connecting and on each CONNECTED
     * state change, so no new subscription is requested once one has succeeded.
     */
    private var isSubscribed = false
    /**
     * Null until setUpPayment runs. The handlers reach it through ?., so any call made before then
     * does nothing.
     */
    private var bottomSheetBehaviorPayment: BottomSheetBehavior<ConstraintLayout>? = null
    private var mViewDialog: ViewDialog? = null
    private var jobDetailPresenter: JobDetailPresenter? = null
    private var creditCardJobPresenter: CreditCardPresenter? = null
    private var jobAdapter: JobAdapter? = null

    companion object {
        /**
         * The event name that is bound on the private channel and matched in onEvent.
         */
        const val EVENT_NAME_PAYMENT_OVO = "payment.ovo"
    }

    /**
     * initView must run first. loadData reads the order id from tvId and uses the presenter that
     * initView creates. The tvBayar handler set in initView drives the behavior that setUpPayment
     * attaches.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_job)
        initView()

        val btnArrow: FrameLayout = findViewById(R.id.viewArrowBack)
        btnArrow.setOnClickListener {
            onBackPressed()
        }
        loadData()
        setUpPayment()
        setUpMidTrans()
        // isSubscribed is false on a fresh instance, so this connects on every creation.
        if (!isSubscribed) {
            connectPusher()
        }
        // Tapping the scrim behind the zoomed image closes the preview, the same as the first
        // branch of onBackPressed.
        findViewById<View>(R.id.viewDisableImage).setOnClickListener {
            val layImagePreview: FrameLayout = findViewById(R.id.layImagePreview)
            layImagePreview.visibility = View.GONE
        }
    }

    /**
     * Creates the progress dialog and both presenters, stores the order id in tvId, and wires the
     * approve, decline, pay and image-zoom actions. tvId also serves as the store for the order
     * id: loadData, the payment rows, sendApproval and onBackPressed all read it back from the
     * view's text.
     */
    private fun initView() {
        mViewDialog = ViewDialog(this)
        jobDetailPresenter = JobDetailPresenter()
        jobDetailPresenter?.attachView(this, this, this)
        creditCardJobPresenter = CreditCardPresenter()
        creditCardJobPresenter?.attachView(this, this)
        val tvId: TextView = findViewById(R.id.tvId)
        tvId.text = intent.getStringExtra("order_id")
        findViewById<RelativeLayout>(R.id.btnSetuju).setOnClickListener {
            confirmPopup("agree")
        }
        findViewById<RelativeLayout>(R.id.btnTidak).setOnClickListener {
            confirmPopup("decline")
        }
        findViewById<TextView>(R.id.tvBayar).setOnClickListener {
            // Opening needs both steps. The sheet and scrim are set GONE whenever the sheet
            // collapses or hides, so they must be made visible again before the sheet expands.
            if (bottomSheetBehaviorPayment?.state != BottomSheetBehavior.STATE_EXPANDED) {
                findViewById<ConstraintLayout>(R.id.layBottomSheetPayment).visibility = View.VISIBLE
                findViewById<View>(R.id.viewDisable).visibility = View.VISIBLE
                bottomSheetBehaviorPayment?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        val recyclerJob: RecyclerView = findViewById(R.id.recyclerJob)
        recyclerJob.isNestedScrollingEnabled = false
        // The click callback is empty; only the zoom callback does any work.
        jobAdapter = JobAdapter(this, JobAdapter.JobKlikCallback {

        }, JobAdapter.JobZoomCallback {

            // The loading overlay covers the fetch of the large image. It is hidden again on
            // success or failure, and on success the bitmap goes into the zoomable preview.
            findViewById<FrameLayout>(R.id.layLoadingPage).visibility = View.VISIBLE
            Glide.with(this)
                .asBitmap()
                .load(it.image.lg)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        findViewById<FrameLayout>(R.id.layLoadingPage).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.layImagePreview).visibility = View.VISIBLE
                        findViewById<ZoomageView>(R.id.ivPreview).setImageBitmap(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        findViewById<FrameLayout>(R.id.layLoadingPage).visibility = View.GONE
                    }

                    // Nothing to release here, because the bitmap is handed straight to the
                    // ZoomageView and not kept in a field.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        })
        val linearLayoutManagerJob = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerJob).layoutManager = linearLayoutManagerJob
        findViewById<RecyclerView>(R.id.recyclerJob).adapter = jobAdapter
    }

    /**
     * Resets the page to its loading state and requests the order. Nothing here hides the loading
     * overlay on success; setHeaderJob does that when it renders the order.
     */
    private fun loadData() {
        findViewById<FrameLayout>(R.id.layLoadingPage).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.layNotFound).visibility = View.GONE
        findViewById<FrameLayout>(R.id.layAppCrash).visibility = View.GONE

        jobDetailPresenter?.requestJobDetail(
            findViewById<TextView>(R.id.tvId).text.toString(),
            Function.ErrorHttpCallback { code, msg ->
                if (code == "400") {
                    findViewById<FrameLayout>(R.id.layAppCrash).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.layLoadingPage).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.layNotFound).visibility = View.VISIBLE
                } else {
                    findViewById<FrameLayout>(R.id.layAppCrash).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.layLoadingPage).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.layNotFound).visibility = View.GONE
                }
            }, Function.FailedHttpCallback {
                findViewById<FrameLayout>(R.id.layAppCrash).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.layLoadingPage).visibility = View.GONE
                findViewById<FrameLayout>(R.id.layNotFound).visibility = View.GONE
            })
    }

    /**
     * Binds the bottom sheet and its rows. Each row collapses the sheet before acting, and the
     * state callback below then hides the sheet and scrim.
     */
    private fun setUpPayment() {
        bottomSheetBehaviorPayment =
            BottomSheetBehavior.from(findViewById(R.id.layBottomSheetPayment))
        bottomSheetBehaviorPayment?.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, state: Int) {
                // The scrim viewDisable follows the sheet. It is visible while the sheet is
                // expanded, half-expanded or being dragged, and it goes away with the sheet when
                // the sheet is collapsed or hidden. STATE_SETTLING is not handled, so visibility
                // stays as it was while the sheet settles.
                when (state) {
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        findViewById<View>(R.id.viewDisable).visibility = View.VISIBLE
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        findViewById<View>(R.id.viewDisable).visibility = View.VISIBLE
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        findViewById<View>(R.id.viewDisable).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.layBottomSheetPayment).visibility =
                            View.GONE
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        findViewById<View>(R.id.viewDisable).visibility = View.VISIBLE
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        findViewById<View>(R.id.viewDisable).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.layBottomSheetPayment).visibility =
                            View.GONE
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        findViewById<ConstraintLayout>(R.id.layBottomSheetPayment).findViewById<RelativeLayout>(R.id.layPaymentClose)
            .setOnClickListener {
                bottomSheetBehaviorPayment?.state = BottomSheetBehavior.STATE_COLLAPSED
            }

        // The Ovo payment runs in OvoActivity with the order id and the type "job"; its result is
        // handled in onActivityResult.
        findViewById<ConstraintLayout>(R.id.layBottomSheetPayment).findViewById<RelativeLayout>(R.id.layPaymentOvo)
            .setOnClickListener {
                bottomSheetBehaviorPayment?.state = BottomSheetBehavior.STATE_COLLAPSED
                val intent = Intent(this, OvoActivity::class.java)
                intent.putExtra("orderId", findViewById<TextView>(R.id.tvId).text.toString())
                intent.putExtra("type", "job")
                startActivityForResult(intent, OvoActivity.codeActivity)
            }

        // The card row asks order/payment/cc for a token; onCreditCard then opens the card UI.
        findViewById<ConstraintLayout>(R.id.layBottomSheetPayment).findViewById<RelativeLayout>(R.id.layPaymentCc)
            .setOnClickListener {
                bottomSheetBehaviorPayment?.state = BottomSheetBehavior.STATE_COLLAPSED
                // The progress dialog stays up until onCreditCard or one of the error callbacks
                // hides it. Both error paths show the card failure overlay with the message, and
                // the ErrorHttpCallback's code is ignored.
                mViewDialog?.showDialog()
                creditCardJobPresenter?.getCreditCard(findViewById<TextView>(R.id.tvId).text.toString(), "job",
                    Function.ErrorHttpCallback { _, msg -> mViewDialog?.hideDialog(); paymentCcFailed(msg) },
                    Function.FailedHttpCallback { mViewDialog?.hideDialog(); paymentCcFailed(it) })
            }
        // Tapping the scrim collapses the sheet, and the state callback then hides the sheet as
        // well.
        findViewById<View>(R.id.viewDisable).setOnClickListener {
            findViewById<View>(R.id.viewDisable).visibility = View.GONE
            bottomSheetBehaviorPayment?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Each press closes at most one layer, in a fixed order: the image preview, then the Ovo
     * waiting, Ovo success, Ovo failed, card success and card failed overlays. Closing a success
     * overlay reloads the order so the page shows it as it now stands. Only when nothing is open
     * does it leave, first opening OrderDetailActivity with the same id unless
     * Function.isRunningOrderDetail returns true.
     */
    override fun onBackPressed() {
        if (findViewById<FrameLayout>(R.id.layImagePreview).visibility == View.VISIBLE) {
            findViewById<FrameLayout>(R.id.layImagePreview).visibility = View.GONE
        } else {
            if (findViewById<FrameLayout>(R.id.layPaymentOvoWaiting).visibility == View.VISIBLE) {
                findViewById<FrameLayout>(R.id.layPaymentOvoWaiting).visibility = View.GONE
            } else if (findViewById<FrameLayout>(R.id.layPaymentOvoSuccess).visibility == View.VISIBLE) {
                findViewById<FrameLayout>(R.id.layPaymentOvoSuccess).visibility = View.GONE
                loadData()
            } else if (findViewById<FrameLayout>(R.id.layPaymentOvoFailed).visibility == View.VISIBLE) {
                findViewById<FrameLayout>(R.id.layPaymentOvoFailed).visibility = View.GONE
            } else if (findViewById<FrameLayout>(R.id.layPaymentCcSuccess).visibility == View.VISIBLE) {
                findViewById<FrameLayout>(R.id.layPaymentCcSuccess).visibility = View.GONE
                loadData()
            } else if (findViewById<FrameLayout>(R.id.layPaymentCcFailed).visibility == View.VISIBLE) {
                findViewById<FrameLayout>(R.id.layPaymentCcFailed).visibility = View.GONE
            } else {
                if (!Function.isRunningOrderDetail(this)) {
                    val intent = Intent(this, OrderDetailActivity::class.java)
                    intent.putExtra("id", findViewById<TextView>(R.id.tvId).text.toString())
                    startActivity(intent)
                }
                finish()
            }
        }
    }

    /**
     * Renders the order the presenter returns. The survey part is always filled. The job section
     * and the bottom action bars depend on whether job is present and on its status.
     */
    override fun setHeaderJob(modelJobDetail: ModelJobDetail) {
        findViewById<FrameLayout>(R.id.layLoadingPage).visibility = View.GONE
        var numberInvVal = ""
        var createdAt = ""
        var statusVal = ""
        var name = ""
        var methodPaymentVal = ""
        var numberInv = ""
        var date = ""
        var month = ""
        var year = ""
        var descrip = ""
        var paymentMethod = ""
        var total = 0.0

        // The survey start date and start time are joined with a space to match the "yyyy-MM-dd
        // HH:mm:ss" pattern. For example, a time of 14:30:00 is shown as 02:30 followed by the
        // locale's PM marker.
        numberInv += "#" + modelJobDetail.survey.invoice.number
        createdAt += modelJobDetail.survey.startDate + " " + modelJobDetail.survey.startTime
        try {
            val srcDf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val destDf = SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault())
            srcDf.parse(createdAt)?.let {
                findViewById<TextView>(R.id.tvWaktu).text = destDf.format(it)
            }
        } catch (p: ParseException) {
            findViewById<TextView>(R.id.tvWaktu).text = ""
        }


        // Only "progress" gets the orange card; every other status, including unknown ones, is
        // shown in green.
        if (modelJobDetail.survey.status == "progress") {
            findViewById<CardView>(R.id.cardStatus).setCardBackgroundColor(getColor(R.color.orangeStatus))
        } else {
            findViewById<CardView>(R.id.cardStatus).setCardBackgroundColor(getColor(R.color.greenStatus))
        }
        // ucFirst needs non-empty strings, so an empty status or paid method would throw here.
        statusVal = ucFirst(modelJobDetail.survey.status)
        methodPaymentVal = ucFirst(modelJobDetail.survey.invoice.paidMethod)

        findViewById<TextView>(R.id.tvStatus).text = statusVal
        findViewById<TextView>(R.id.tvInvoice).text = numberInv
        findViewById<TextView>(R.id.tvAktivitas).text = modelJobDetail.survey.name
        findViewById<TextView>(R.id.tvMethodPayment).text =
            methodPaymentVal
        findViewById<TextView>(R.id.tvPriceAktivitas).text =
            Function.prettyMoney(modelJobDetail.survey.invoice.grandTotal.toInt().toDouble())

        // Without a job, only the survey is shown. The job section, divider, payment bar and
        // confirm bar are all hidden.
        if (modelJobDetail.job != null) {
            findViewById<ConstraintLayout>(R.id.layout_job).visibility = View.VISIBLE
            findViewById<View>(R.id.viewDivider1).visibility = View.VISIBLE
            numberInvVal += "#" + modelJobDetail.job.invoice.number
            val startDate = modelJobDetail.job.startDate
            val endDate = modelJobDetail.job.endDate
            try {
                val unixTime = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                unixTime.parse(startDate)?.let {
                    date = SimpleDateFormat("dd", Locale.getDefault()).format(it)
                    month = SimpleDateFormat("MMM", Locale.getDefault()).format(it)
                    year = SimpleDateFormat("yyyy", Locale.getDefault()).format(it)
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // Month and year come from the end date when it parses, otherwise from the start date
            var endDay: String? = ""
            try {
                val unixTime = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                unixTime.parse(endDate)?.let {
                    endDay = SimpleDateFormat("dd", Locale.getDefault()).format(it)
                    month = SimpleDateFormat("MMM", Locale.getDefault()).format(it)
                    year = SimpleDateFormat("yyyy", Locale.getDefault()).format(it)
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // Builds the range text. A start day of 05 and an end day of 09 give "05 - 09 "
            // followed by the month and year taken last. If the start date fails to parse, the
            // text begins with " - ".
            date = "$date - $endDay $month $year"
            findViewById<TextView>(R.id.tvTanggal).text = date
            findViewById<TextView>(R.id.tvNoPekerjaan).text = numberInvVal
            // The job name and the paid method go through ucFirst, so they must not be empty.
            descrip = ucFirst(modelJobDetail.job.name)

            total += modelJobDetail.job.invoice.grandTotal

            paymentMethod = ucFirst(modelJobDetail.job.invoice.paidMethod)
            name = paymentMethod

            findViewById<TextView>(R.id.tvDeskripsi).text =
                descrip
            // total starts at 0.0, so it equals the job invoice's grand total. toInt() truncates
            // the fraction, so 1250.9 reaches prettyMoney as 1250.0.
            findViewById<TextView>(R.id.tvTotal).text =
                Function.prettyMoney(total.toInt().toDouble())
            findViewById<TextView>(R.id.paymentMethod).text =
                name
            // The invoice items fill the job list; the zoom callback in initView loads each item's
            // large image.
            jobAdapter?.setData(modelJobDetail.job.invoice.items)

            // The status decides the action bar. "request" shows approve and reject, "progress"
            // shows the pay bar only while the invoice is "billed", and any other status shows
            // neither.
            when (modelJobDetail.job.status) {
                "request" -> {
                    findViewById<ConstraintLayout>(R.id.layPembayaran).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.layConfirm).visibility = View.VISIBLE
                    findViewById<View>(R.id.viewShadow).visibility = View.VISIBLE
                }
                "progress" -> {
                    if (modelJobDetail.job.invoice.status == "billed") {
                        findViewById<ConstraintLayout>(R.id.layPembayaran).visibility =
                            View.VISIBLE
                        findViewById<View>(R.id.viewShadow).visibility = View.VISIBLE
                    } else {
                        findViewById<ConstraintLayout>(R.id.layPembayaran).visibility = View.GONE
                        findViewById<View>(R.id.viewShadow).visibility = View.GONE
                    }
                    findViewById<ConstraintLayout>(R.id.layConfirm).visibility = View.GONE
                }
                else -> {
                    findViewById<ConstraintLayout>(R.id.layPembayaran).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.layConfirm).visibility = View.GONE
                    findViewById<View>(R.id.viewShadow).visibility = View.GONE
                }
            }


        } else {
            findViewById<ConstraintLayout>(R.id.layout_job).visibility = View.GONE
            findViewById<View>(R.id.viewDivider1).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layPembayaran).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layConfirm).visibility = View.GONE
            findViewById<View>(R.id.viewShadow).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // OvoActivity is launched with its own request code. RESULT_OK only shows the
        // waiting overlay; the final outcome arrives later through the payment.ovo event.
        if (requestCode == OvoActivity.codeActivity && resultCode == Activity.RESULT_OK) {
            paymentOvoWaiting()
        }
    }

    /**
     * Shown after OvoActivity returns OK. It stays until a payment.ovo event replaces it, or until
     * the user taps its scrim or presses back. Closing it cancels nothing, and a later event can
     * still show success or failure.
     */
    private fun paymentOvoWaiting() {
        findViewById<FrameLayout>(R.id.layPaymentOvoWaiting).visibility = View.VISIBLE
        findViewById<View>(R.id.viewDisablePaymentOvoWaiting).setOnClickListener {
            findViewById<FrameLayout>(R.id.layPaymentOvoWaiting).visibility = View.GONE
        }
    }

    /**
     * Called from the Pusher event on the main thread. It hides the pay bar and shadow and
     * replaces the waiting overlay with the success overlay.
     */
    internal fun paymentOvoSuccess() {
        findViewById<ConstraintLayout>(R.id.layPembayaran).visibility = View.GONE
        findViewById<View>(R.id.viewShadow).visibility = View.GONE
        findViewById<FrameLayout>(R.id.layPaymentOvoWaiting).visibility = View.GONE
        findViewById<FrameLayout>(R.id.layPaymentOvoSuccess).visibility = View.VISIBLE
        // Dismissing the overlay reloads the order. The OK card performs a click on the scrim, so
        // both routes share one handler.
        findViewById<View>(R.id.viewDisablePaymentOvoSuccess).setOnClickListener {
            findViewById<FrameLayout>(R.id.layPaymentOvoSuccess).visibility = View.GONE
            loadData()
        }

        findViewById<CardView>(R.id.cardOvoOkeSuccess).setOnClickListener {
            findViewById<View>(R.id.viewDisablePaymentOvoSuccess).performClick()
        }
    }

    /**
     * Same layout handling as paymentOvoSuccess but without a reload. The failure_message from the
     * event is shown as is, and a null message leaves the text empty.
     */
    internal fun paymentOvoFailed(message: String?) {
        findViewById<FrameLayout>(R.id.layPaymentOvoWaiting).visibility = View.GONE
        findViewById<FrameLayout>(R.id.layPaymentOvoFailed).visibility = View.VISIBLE
        findViewById<View>(R.id.viewDisablePaymentOvoFailed).setOnClickListener {
            findViewById<FrameLayout>(R.id.layPaymentOvoFailed).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tvOvoError).text = message

        findViewById<CardView>(R.id.cardOvoOkeFailed).setOnClickListener {
            findViewById<View>(R.id.viewDisablePaymentOvoFailed).performClick()
        }
    }

    /**
     * Shows the custom confirm dialog. "agree" sends approve, and any other value sends reject.
     * Confirming dismisses the dialog and shows the progress dialog before sending; the approval
     * error callbacks or reload hide it again.
     */
    private fun confirmPopup(type: String) {
        val dialog = AlertDialog.Builder(this).create()
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_popup_confirm, null)
        val tvTitle: TextView = dialogView.findViewById(R.id.tvTitle)
        val tvContent: TextView = dialogView.findViewById(R.id.tvContent)
        val llYa: LinearLayout = dialogView.findViewById(R.id.llYa)
        val llNo: RelativeLayout = dialogView.findViewById(R.id.rlTidak)

        llYa.setOnClickListener {
            dialog.dismiss()
            mViewDialog?.showDialog()
            if (type == "agree") {
                sendApproval("approve")
            } else {
                sendApproval("reject")
            }
        }
        llNo.setOnClickListener {
            dialog.dismiss()
        }

        if (type == "agree") {
            tvTitle.text = "Apakah anda setuju?"
            tvContent.text = "Dengan ini anda menyetujui rincian \n dan pekerjaan tukang"
        } else {
            tvTitle.text = "Tidak Setuju?"
            tvContent.text = "Dengan ini anda tidak menyetujui \n rincian tagihan dan pekerjaan tukang"
        }


        dialog.setView(dialogView)
        // The inset transparent background is set last, so it replaces the plain one and keeps the
        // dialog's view 50 pixels in from each edge of the window.
        val insetDrawable = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 50)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setBackgroundDrawable(insetDrawable)

        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Posts the order id and "approve" or "reject" through jobApproval. Error handling matches
     * loadData: "400" shows the not-found page, and other codes and failures show the crash page,
     * each after hiding the progress dialog.
     */
    private fun sendApproval(status: String) {
        findViewById<FrameLayout>(R.id.layNotFound).visibility = View.GONE
        findViewById<FrameLayout>(R.id.layAppCrash).visibility = View.GONE

        val params: HashMap<String, String> = HashMap()
        params["order"] = findViewById<TextView>(R.id.tvId).text.toString()
        params["status"] = status

        jobDetailPresenter?.jobApproval(params, Function.ErrorHttpCallback { code, msg ->
            if (code == "400") {
                mViewDialog?.hideDialog()
                findViewById<FrameLayout>(R.id.layAppCrash).visibility = View.GONE
                findViewById<FrameLayout>(R.id.layNotFound).visibility = View.VISIBLE
            } else {
                mViewDialog?.hideDialog()
                findViewById<FrameLayout>(R.id.layAppCrash).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.layNotFound).visibility = View.GONE
            }
        }, Function.FailedHttpCallback {
            mViewDialog?.hideDialog()
            findViewById<FrameLayout>(R.id.layAppCrash).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.layNotFound).visibility = View.GONE
        })
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "progress" becomes "Progress"
     * and "BILLED" becomes "Billed". substring(0, 1) needs at least one character, so an empty
     * string throws.
     */
    private fun ucFirst(text: String): String {
        return StringBuilder().append(text.substring(0, 1).toUpperCase()).append(text.substring(1).toLowerCase()).toString()
    }

    /**
     * Detaches the job presenter before closing the Pusher connection.
     */
    override fun onDestroy() {
        jobDetailPresenter?.detachView()
        disconnectPusher()
        super.onDestroy()
    }

    /**
     * Called back through the view interface. It re-fetches the order and hides the progress
     * dialog shown by confirmPopup or by a payment row.
     */
    override fun reload() {
        loadData()
        mViewDialog?.hideDialog()
    }

    /**
     * Builds a Pusher client whose private-channel auth goes to the API's channel/auth endpoint
     * with the stored access token and API key headers. The user's private channel is joined only
     * after the connection reports CONNECTED. The payment.ovo binding is added only once that
     * subscription succeeds.
     */
    private fun connectPusher() {
        val options = PusherOptions()
        val apiKey: String = getString(R.string.pusher_key)
        options.setCluster(getString(R.string.pusher_cluster))
        val channelAuthorizer = HttpAuthorizer(ApiUtils.apiURL() + "channel/auth")
        val auth = Function.readAccessToken(this)
        val headers: MutableMap<String, String> = HashMap()
        headers["Authorization"] = String.format("Bearer %s", auth)
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        headers["x-api-key"] = IniTukang.getAppContext().getString(R.string.xapi)
        headers["Accept"] = "application/json"
        channelAuthorizer.setHeaders(headers)
        options.setAuthorizer(channelAuthorizer)
        pusher = Pusher(apiKey, options)

        listenerEvent = object : PrivateChannelEventListener {
            override fun onAuthenticationFailure(s: String, e: Exception) {
                Timber.tag("pusher-auth").e("$s-$e")
            }

            override fun onSubscriptionSucceeded(channel: String) {
                Timber.tag("pusher-succeed").e(channel)
                // listenerEvent was passed to subscribePrivate without any event names, so the
                // payment.ovo event is bound here, once the channel is authorised.
                privateChannel?.bind(EVENT_NAME_PAYMENT_OVO, listenerEvent)
                isSubscribed = true
            }

            override fun onEvent(event: PusherEvent) {
                // Pusher delivers events on its own thread. Posting to the main looper lets the
                // handlers below change views.
                Handler(Looper.getMainLooper()).post {
                    Timber.tag("pusher-event-od").e(event.data)
                    if (event.eventName == EVENT_NAME_PAYMENT_OVO) {
                        // The event data is parsed as a Response envelope, and its data element is
                        // parsed again as OvoModel.
                        val result = Gson().fromJson<Response>(
                            event.data,
                            object : TypeToken<Response>() {}.type
                        )
                        val gson = Gson()
                        val model: OvoModel = gson.fromJson(
                            result!!.data as JsonElement,
                            object : TypeToken<OvoModel>() {}.type
                        )
                        // Only COMPLETED and FAILED change the screen; any other status leaves the
                        // waiting overlay as it is.
                        if (model.status == "COMPLETED") {
                            paymentOvoSuccess()
                        }
                        if (model.status == "FAILED") {
                            paymentOvoFailed(model.failure_message)
                        }
                    }
                }
            }
        }

        pusher?.connect(object : ConnectionEventListener {
            override fun onConnectionStateChange(change: ConnectionStateChange) {
                // Subscribes only on CONNECTED, only while not yet subscribed, and only for a
                // stored profile with a non-empty id. An existing channel with the same name is
                // reused instead of being subscribed again.
                if (change.currentState == ConnectionState.CONNECTED) {
                    if (!isSubscribed && pusher != null) {
                        val user = Function.readUserProfile(this@JobDetailActivity)
                        if (user != null) {
                            val userId = user.id
                            if (userId != "") {
                                privateChannel = if (pusher?.getPrivateChannel("private-$channelName$userId") != null) {
                                    pusher?.getPrivateChannel("private-$channelName$userId")
                                } else {
                                    pusher?.subscribePrivate("private-$channelName$userId", listenerEvent)
                                }
                            }
                        }
                    }
                }
            }

            override fun onError(message: String?, code: String?, e: Exception?) {
            }
        })
    }

    /**
     * Rebuilds the same channel name from the stored profile. Unbind, unsubscribe and disconnect
     * run only when that profile exists and has a non-empty id.
     */
    private fun disconnectPusher() {
        val user = Function.readUserProfile(this)
        if (user != null) {
            val userId = user.id
            if (userId != "") {
                privateChannel?.unbind(EVENT_NAME_PAYMENT_OVO, listenerEvent)
                pusher?.unsubscribe("private-$channelName$userId")
                pusher?.disconnect()
            }
        }
    }

    /**
     * Receives the card payment token from CreditCardPresenter. It hides the dialog shown by the
     * card row and starts the Midtrans UI flow built in setUpMidTrans. The outcome comes back
     * through that builder's transaction-finished callback.
     */
    override fun onCreditCard(data: CreditCardModel) {
        mViewDialog?.hideDialog()
        MidtransSDK.getInstance().startPaymentUiFlow(this, data.token)
    }

    /**
     * Card counterpart of paymentOvoSuccess. It hides the pay bar and shows the success overlay,
     * and dismissing the overlay reloads the order.
     */
    private fun paymentCcSuccess() {
        findViewById<ConstraintLayout>(R.id.layPembayaran).visibility = View.GONE
        findViewById<View>(R.id.viewShadow).visibility = View.GONE
        findViewById<FrameLayout>(R.id.layPaymentCcSuccess).visibility = View.VISIBLE
        findViewById<View>(R.id.viewDisablePaymentCcSuccess).setOnClickListener {
            findViewById<FrameLayout>(R.id.layPaymentCcSuccess).visibility = View.GONE
            loadData()
        }

        findViewById<CardView>(R.id.cardCcOkeSuccess).setOnClickListener {
            findViewById<View>(R.id.viewDisablePaymentCcSuccess).performClick()
        }
    }

    /**
     * Shown both for token request errors and for Midtrans results other than success; the message
     * text is used as given.
     */
    private fun paymentCcFailed(message: String?) {
        findViewById<FrameLayout>(R.id.layPaymentCcFailed).visibility = View.VISIBLE
        findViewById<View>(R.id.viewDisablePaymentCcFailed).setOnClickListener {
            findViewById<FrameLayout>(R.id.layPaymentCcFailed).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tvCcError).text = message

        findViewById<CardView>(R.id.cardCcOkeFailed).setOnClickListener {
            findViewById<View>(R.id.viewDisablePaymentCcFailed).performClick()
        }
    }

    /**
     * Configures the Midtrans SDK singleton on each creation, before any onCreditCard can start a
     * payment flow. A cancelled transaction shows nothing. A "success" status shows the success
     * overlay, and any other status shows the failure overlay with the response's status message.
     */
    private fun setUpMidTrans() {
        SdkUIFlowBuilder.init()
            .setClientKey(getString(R.string.CLIENT_KEY_MIDTRANS))
            .setContext(this)
            .setTransactionFinishedCallback { result ->
                if (!result.isTransactionCanceled) {
                    if (result.status == "success") {
                        paymentCcSuccess()
                    } else {
                        paymentCcFailed(result.response.statusMessage)
                    }
                }
            }
            .setMerchantBaseUrl(getString(R.string.BASE_URL_MIDTRANS))
            .enableLog(true)
            .setColorTheme(
                CustomColorTheme(
                    "#FFE51255",
                    "#B61548",
                    "#FFE51255"
                )
            )
            .buildSDK()


        // Hides the SDK's own payment status screen and skips the customer details pages. After
        // paying, the user sees the overlays chosen by the callback above.
        val setting = UIKitCustomSetting()
        setting.setShowPaymentStatus(false)
        setting.setSkipCustomerDetailsPages(true)
        val instance = MidtransSDK.getInstance()
        instance.setUIKitCustomSetting(setting)
    }
}
