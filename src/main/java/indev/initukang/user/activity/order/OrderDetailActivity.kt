/*
 * The screen loads one order through OrderDetailPresenter and fills itself from the
 * ModelOrderDetail that comes back in onOrderDetail. It keeps that model for the click handlers
 * and extras built later. The order id lives only in tvId: initView writes it, and loadData, the
 * payment sheet, the channel teardown and every screen opened from here read it back. Covers and
 * overlays (loading, not found, crash, photo preview, payment sheet, OVO waiting, success and
 * failed) are shown and hidden through their visibility, and onBackPressed closes them in a fixed
 * order. onDestroy detaches the presenter, tears down Pusher and clears the running flag set in
 * onCreate.
 */
package indev.initukang.user.activity.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.jsibbold.zoomage.ZoomageView
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PrivateChannel
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpAuthorizer
import com.wang.avi.AVLoadingIndicatorView

import indev.initukang.user.IniTukang
import indev.initukang.user.R
import indev.initukang.user.activity.chat.ChatActivity
import indev.initukang.user.activity.order.cancel.OrderCancelActivity
import indev.initukang.user.activity.order.payment.OvoActivity
import indev.initukang.user.activity.order.review.ReviewEmptyActivity
import indev.initukang.user.activity.order.review.ReviewListActivity
import indev.initukang.user.activity.order.review.ReviewShowActivity
import indev.initukang.user.adapter.ImagePictureAdapter
import indev.initukang.user.utils.ApiUtils
import indev.initukang.user.utils.Function

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

/**
 * One order: its service, task, schedule, address, photos, handyman, invoices and status, with
 * the primary action the status allows (cancel, review, job quote, pay; see
 * OrderDetailClickListener). Status changes arrive live on the user's order channel through
 * OrderDetailPusherListener; without a connection the screen still works and refreshes when it
 * comes back from the screens it opens.
 */
class OrderDetailActivity : AppCompatActivity(), OrderDetailView {
    /**
     * Prefix of the private channel name: "private-" goes before it and the user id after it.
     */
    private val channelName: String = "order_user."
    /**
     * Null until connectPusher builds the client; every later call goes through ?. so a missing
     * client is skipped.
     */
    private var pusher: Pusher? = null
    /**
     * Set by the connection listener on the first CONNECTED state. While it is non-null, later
     * reconnections do not subscribe again, and disconnectPusher unsubscribes only when it is set.
     */
    var privateChannel: PrivateChannel? = null
    var listenerEvent: PrivateChannelEventListener? = null
    /**
     * Starts false, so onCreate always connects on a fresh screen. The connection listener also
     * refuses to subscribe while it is true.
     */
    var isSubscribed = false
    /**
     * True between onPause and onResume; public, so other classes can read it.
     */
    var isPause = false
    var bottomSheetBehaviorPayment: BottomSheetBehavior<ConstraintLayout>? = null
    /**
     * Created in initView, before loadData first uses it.
     */
    var orderDetailPresenter: OrderDetailPresenter? = null
    private var imagePictureAdapter: ImagePictureAdapter? = null
    /**
     * The last order received by onOrderDetail. It stays null until the first response, so
     * handlers that read it send null extras or do nothing until then.
     */
    private var modelOrderDetail: ModelOrderDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        // JobDetailActivity reads this on back, so it returns here instead of opening a second
        // detail screen.
        Function.setRunningOrderDetail(this, true)
        // Order matters: initView writes tvId and creates the presenter that loadData uses, and
        // setUpPayment creates the sheet behaviour before any tap or back press can reach it.
        initView()
        setUpPayment()
        loadData()
        if (!isSubscribed) {
            connectPusher()
        }
    }

    private fun initView() {
        orderDetailPresenter = OrderDetailPresenter()
        orderDetailPresenter?.attachView(this, this)
        // tvId holds the order id: the primary action, the live events and every screen opened
        // from here read it back.
        if (intent.hasExtra("id")) {
            // The id arrives as a String extra and goes into tvId unchanged.
            findViewById<TextView>(R.id.tvId).text = intent.getStringExtra("id")
        } else {
            // A tap on a notification shown by the system tray brings the order as JSON in "data".
            intent.getStringExtra("data")?.let {
                // Parsed through ModelOrderDetailType so Gson knows the target type. If neither
                // extra is present, tvId keeps whatever text the layout gives it.
                val model = Gson().fromJson<ModelOrderDetail>(it, ModelOrderDetailType().type)
                findViewById<TextView>(R.id.tvId).text = model.id.toInt().toString()
            }
        }

        findViewById<FrameLayout>(R.id.viewArrowBack).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tvPrimary).setOnClickListener(OrderDetailClickListener(this))
        // The loading cover takes the taps meant for the order under it.
        findViewById<FrameLayout>(R.id.layLoadingPage).setOnClickListener(LoadingPageClickListener)
        // Retry from the crash screen repeats the whole request with the same tvId.
        findViewById<TextView>(R.id.tvUlang).setOnClickListener { loadData() }

        // A tap on a photo opens the full-screen preview with the tapped url; viewDisableImage and
        // back close it again.
        imagePictureAdapter = ImagePictureAdapter(this) { fullImagePath ->
            findViewById<FrameLayout>(R.id.layImagePreview).visibility = View.VISIBLE
            Glide.with(this).load(fullImagePath).placeholder(R.drawable.placeholder_image)
                .into(findViewById<ZoomageView>(R.id.ivPreview))
        }
        val recyclerImage = findViewById<RecyclerView>(R.id.recyclerImage)
        // Photos scroll in one horizontal row.
        recyclerImage.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerImage.adapter = imagePictureAdapter
        findViewById<View>(R.id.viewDisableImage).setOnClickListener {
            findViewById<FrameLayout>(R.id.layImagePreview).visibility = View.GONE
        }

        // The extras are copied from the views as they are shown now, so before the first response
        // they carry whatever the views hold then.
        findViewById<TextView>(R.id.tvLihatAktivitas).setOnClickListener {
            val intent = Intent(this, OrderDetailAktivitasActivity::class.java)
            intent.putExtra("id", findViewById<TextView>(R.id.tvId).text.toString())
            intent.putExtra("ivKategori", modelOrderDetail?.service?.image)
            intent.putExtra("tvKategori", findViewById<TextView>(R.id.tvKategori).text.toString())
            intent.putExtra("task", findViewById<TextView>(R.id.tvTask).text.toString())
            intent.putExtra("invoice", findViewById<TextView>(R.id.tvInvoice).text.toString())
            intent.putExtra("date", findViewById<TextView>(R.id.tvJadwal).text.toString())
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.layAlamat).setOnClickListener {
            val intent = Intent(this, OrderDetailLokasiActivity::class.java)
            intent.putExtra("id", findViewById<TextView>(R.id.tvId).text.toString())
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tvLihatUlasan).setOnClickListener {
            val intent = Intent(this, ReviewListActivity::class.java)
            putArtisanExtras(intent)
            // The answer returns through onActivityResult under ReviewListActivity.codeActivity.
            startActivityForResult(intent, ReviewListActivity.codeActivity)
        }
        findViewById<TextView>(R.id.tvChat).setOnClickListener {
            // Until an order with a handyman is loaded, the tap is ignored.
            val artisan = modelOrderDetail?.artisan ?: return@setOnClickListener
            val intent = Intent(this, ChatActivity::class.java)
            intent.putExtra("orderId", findViewById<TextView>(R.id.tvId).text.toString())
            // The user's own id comes from the stored profile and is null when readUserProfile
            // returns none.
            intent.putExtra("userId", Function.readUserProfile(this)?.id)
            intent.putExtra("oppositeId", artisan.id?.toString())
            intent.putExtra("oppositeImage", artisan.image)
            intent.putExtra("oppositeName", artisan.name)
            intent.putExtra("oppositePhone", artisan.phone)
            startActivity(intent)
        }
    }

    private fun loadData() {
        // Shows the loading cover and clears both error screens, so a retry starts from the same
        // state as the first load.
        findViewById<FrameLayout>(R.id.layLoadingPage).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.layNotFound).visibility = View.GONE
        findViewById<FrameLayout>(R.id.layAppCrash).visibility = View.GONE

        // HTTP "400" shows the not-found screen; any other error or a failed request shows the
        // crash screen with its retry.
        orderDetailPresenter?.orderDetail(
            findViewById<TextView>(R.id.tvId).text.toString(),
            Function.ErrorHttpCallback { code, _ ->
                findViewById<FrameLayout>(R.id.layLoadingPage).visibility = View.GONE
                // The code arrives as text, so it is compared with the string "400".
                if (code == "400") {
                    findViewById<FrameLayout>(R.id.layNotFound).visibility = View.VISIBLE
                } else {
                    findViewById<FrameLayout>(R.id.layAppCrash).visibility = View.VISIBLE
                }
            }, Function.FailedHttpCallback {
                // A request that got no HTTP answer gets the same crash screen and retry as a
                // server error.
                findViewById<FrameLayout>(R.id.layLoadingPage).visibility = View.GONE
                findViewById<FrameLayout>(R.id.layAppCrash).visibility = View.VISIBLE
            })
    }

    override fun onOrderDetail(modelOrderDetail: ModelOrderDetail) {
        // Kept for the later click handlers, extras and review screens; every reload replaces it.
        this.modelOrderDetail = modelOrderDetail
        // All three covers are hidden, whichever one a previous load or error left showing.
        findViewById<FrameLayout>(R.id.layLoadingPage).visibility = View.GONE
        findViewById<FrameLayout>(R.id.layNotFound).visibility = View.GONE
        findViewById<FrameLayout>(R.id.layAppCrash).visibility = View.GONE

        Glide.with(this).load(modelOrderDetail.service?.image).placeholder(R.drawable.placeholder_image)
            .into(findViewById<ImageView>(R.id.ivKategori))
        findViewById<TextView>(R.id.tvKategori).text = modelOrderDetail.service?.name
        // A missing number still shows a bare "#".
        findViewById<TextView>(R.id.tvInvoice).text = "#" + (modelOrderDetail.number ?: "")
        findViewById<TextView>(R.id.tvStatus).text =
            statusText(modelOrderDetail.status, modelOrderDetail.progress_status)
        // Only the first letter is raised: a task "repair" becomes "Repair".
        findViewById<TextView>(R.id.tvTask).text = ucFirst(modelOrderDetail.task)
        findViewById<TextView>(R.id.tvDeskripsi).text = modelOrderDetail.description
        findViewById<TextView>(R.id.tvJadwal).text = scheduleText(modelOrderDetail)
        findViewById<TextView>(R.id.tvAlamatNama).text = modelOrderDetail.address?.name
        findViewById<TextView>(R.id.tvAlamatLengkap).text = modelOrderDetail.address?.address

        // A null photo list counts as empty, which hides the list and shows tvNoImage instead.
        val images = modelOrderDetail.images ?: emptyList()
        // Each url becomes a slot with that path and no file.
        imagePictureAdapter?.setDatas(images.map { ModelImagePick(it, null) })
        findViewById<RecyclerView>(R.id.recyclerImage).visibility =
            if (images.isEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvNoImage).visibility =
            if (images.isEmpty()) View.VISIBLE else View.GONE

        val artisan = modelOrderDetail.artisan
        // With no handyman assigned, the whole handyman row is hidden, rating included.
        if (artisan != null) {
            findViewById<ConstraintLayout>(R.id.layArtisan).visibility = View.VISIBLE
            Glide.with(this).load(artisan.image).placeholder(R.drawable.placeholder_user)
                .into(findViewById<ImageView>(R.id.ivArtisan))
            findViewById<TextView>(R.id.tvArtisanNama).text = artisan.name
            findViewById<TextView>(R.id.tvArtisanRating).text = artisan.rating
        } else {
            findViewById<ConstraintLayout>(R.id.layArtisan).visibility = View.GONE
        }

        // Activities come newest first; the latest one is shown here, all of them on the
        // timeline screen.
        val latest = modelOrderDetail.activities?.firstOrNull()
        // With no activities both lines are empty, since dateTimeText gives "" for null.
        findViewById<TextView>(R.id.tvAktivitas).text = latest?.description ?: ""
        findViewById<TextView>(R.id.tvWaktuAktivitas).text = dateTimeText(latest?.datetime)

        // The job invoice is a subclass of the survey invoice, so one method serves both rows. A
        // null invoice block, or a null invoice inside it, hides that row.
        showInvoice(modelOrderDetail.invoice?.survey, R.id.layInvoiceSurvey, R.id.tvInvoiceSurvey, R.id.tvTotalSurvey, R.id.tvStatusSurvey)
        showInvoice(modelOrderDetail.invoice?.job, R.id.layInvoiceJob, R.id.tvInvoiceJob, R.id.tvTotalJob, R.id.tvStatusJob)

        // The label picks the action OrderDetailClickListener runs.
        val primary = primaryLabel(modelOrderDetail)
        // The primary button's spinner is hidden on every load, whatever action left it showing.
        findViewById<AVLoadingIndicatorView>(R.id.aviLoadingPrimary).visibility = View.GONE
        // With no label the button is hidden, so, for example, a cancelled order offers no action.
        if (primary == null) {
            findViewById<TextView>(R.id.tvPrimary).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvPrimary).text = primary
            findViewById<TextView>(R.id.tvPrimary).visibility = View.VISIBLE
        }
    }

    /**
     * "Batalkan" while the order waits for a handyman, "Bayar" while the survey invoice is billed,
     * "Pekerjaan" once the handyman has quoted the job, "Ulasan" when it is done; nothing for a
     * cancelled order.
     */
    private fun primaryLabel(model: ModelOrderDetail): String? {
        // Checks run top to bottom, so a progress order in the job stage shows "Pekerjaan" even
        // while its survey invoice is still billed. A progress order whose survey is paid but
        // which is not yet in the job stage gets null, as does any other status.
        return when {
            model.status == "request" -> "Batalkan"
            model.status == "done" -> "Ulasan"
            model.status == "progress" && model.progress_status == "job" -> "Pekerjaan"
            model.status == "progress" && model.invoice?.survey?.status == "billed" -> "Bayar"
            else -> null
        }
    }

    private fun statusText(status: String?, progressStatus: String?): String {
        // For example, status "progress" with any progress status but "job" reads "Survei". An
        // unknown status is shown with its first letter raised, and null gives "".
        return when (status) {
            "request" -> "Menunggu Tukang"
            "progress" -> if (progressStatus == "job") "Pengerjaan" else "Survei"
            "done" -> "Selesai"
            "cancel" -> "Dibatalkan"
            else -> ucFirst(status)
        }
    }

    /** Shows the invoice's number, total and status in its row, or hides the row when there is none. */
    private fun showInvoice(invoice: ModelOrderDetailInvoiceSurvey?, layout: Int, number: Int, total: Int, status: Int) {
        // Visibility is set on every call, so a row hidden by an earlier load shows again once its
        // invoice appears.
        findViewById<LinearLayout>(layout).visibility = if (invoice != null) View.VISIBLE else View.GONE
        if (invoice != null) {
            findViewById<TextView>(number).text = "#" + (invoice.number ?: "")
            // A missing total is shown as 0 and passed to prettyMoney as a Double.
            findViewById<TextView>(total).text = Function.prettyMoney((invoice.grandTotal ?: 0).toDouble())
            findViewById<TextView>(status).text = invoiceText(invoice.status, invoice.paidMethod)
        }
    }

    /**
     * "Belum dibayar" while billed, "Lunas (Ovo)" once paid, else the status itself.
     */
    private fun invoiceText(status: String?, paidMethod: String?): String {
        // "paid" with a null or empty method shows just "Lunas". An unknown status goes through
        // ucFirst, so null becomes "".
        return when (status) {
            "billed" -> "Belum dibayar"
            "paid" -> if (paidMethod.isNullOrEmpty()) "Lunas" else "Lunas (" + ucFirst(paidMethod) + ")"
            "cancelled" -> "Dibatalkan"
            else -> ucFirst(status)
        }
    }

    /**
     * "12 Januari 2021, 09:00 - 09:30"; a job spanning days shows "12 Januari 2021 - 14 Januari
     * 2021".
     */
    private fun scheduleText(model: ModelOrderDetail): String {
        // No schedule gives an empty line.
        val schedule = model.schedule ?: return ""
        val start = formatDate(schedule.start_date)
        val end = formatDate(schedule.end_date)
        // An empty end date, or one equal to the start, means a single day and falls through to
        // the times. A different end date drops the times entirely.
        if (end != "" && end != start) {
            return "$start - $end"
        }
        // take(5) cuts off the seconds: "09:00:00" becomes "09:00", and a null time becomes "".
        val startTime = (schedule.start_time ?: "").take(5)
        val endTime = (schedule.end_time ?: "").take(5)
        // Without a start time only the date is shown. A start time with no end time leaves a
        // trailing dash.
        return if (startTime == "") start else "$start, $startTime - $endTime"
    }

    private fun formatDate(date: String?): String {
        if (date == null) return ""
        // Text that does not parse comes back unchanged instead of failing. parse(String) need not
        // use the whole text, so anything after a leading yyyy-MM-dd date is ignored.
        return try {
            SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)?.let {
                // Month names are always written in the Indonesian locale, whatever the device
                // language.
                SimpleDateFormat("dd MMMM yyyy", Locale("in", "ID")).format(it)
            } ?: date
        } catch (e: ParseException) {
            date
        }
    }

    private fun dateTimeText(datetime: String?): String {
        if (datetime == null) return ""
        return try {
            // Unlike formatDate, the output uses the device's default locale, so the short month
            // name follows the device language. Input that does not parse comes back as is.
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(datetime)?.let {
                SimpleDateFormat("dd MMM yyyy - HH:mm", Locale.getDefault()).format(it)
            } ?: datetime
        } catch (e: ParseException) {
            datetime
        }
    }

    private fun ucFirst(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        // Only the first character changes: "survey" becomes "Survey", and the rest keeps its
        // case.
        return text.substring(0, 1).uppercase() + text.substring(1)
    }

    /**
     * The handyman and order extras the review screens read.
     */
    private fun putArtisanExtras(intent: Intent) {
        // Before an order with a handyman loads, every handyman extra is null except the rating,
        // which falls back to "0". The order id always comes from tvId.
        val artisan = modelOrderDetail?.artisan
        intent.putExtra("tukang_name", artisan?.name)
        intent.putExtra("tukang_image", artisan?.image)
        intent.putExtra("tukang_rating", artisan?.rating ?: "0")
        intent.putExtra("tukang_task", modelOrderDetail?.service?.name)
        intent.putExtra("tukang_id", artisan?.id?.toString())
        intent.putExtra("order_id", findViewById<TextView>(R.id.tvId).text.toString())
    }

    /**
     * No review yet: opens the screen that invites one.
     */
    fun startEmptyActivity() {
        val intent = Intent(this, ReviewEmptyActivity::class.java)
        putArtisanExtras(intent)
        // The answer returns under ReviewEmptyActivity.codeActivity, and onActivityResult reloads
        // the order on RESULT_OK.
        startActivityForResult(intent, ReviewEmptyActivity.codeActivity)
    }

    /**
     * The review already given: shown with its rating and text.
     */
    override fun onShowReview(rating: String, description: String) {
        // Ends the primary button's waiting state before the review screen opens.
        findViewById<AVLoadingIndicatorView>(R.id.aviLoadingPrimary).visibility = View.GONE
        findViewById<TextView>(R.id.tvPrimary).visibility = View.VISIBLE
        val intent = Intent(this, ReviewShowActivity::class.java)
        putArtisanExtras(intent)
        // Putting the same key again replaces the rating putArtisanExtras set, so the screen shows
        // the review's own rating.
        intent.putExtra("tukang_rating", rating)
        intent.putExtra("tukang_ulasan", description)
        startActivity(intent)
    }

    private fun setUpPayment() {
        // Must run before any tap on the sheet's rows or any back press, since they all go through
        // this behaviour.
        bottomSheetBehaviorPayment =
            BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.layBottomSheetPayment))
        bottomSheetBehaviorPayment?.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            // Collapsed and hidden remove the sheet and its backdrop; the other states keep the
            // backdrop shown.
            override fun onStateChanged(bottomSheet: View, state: Int) {
                when (state) {
                    BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HIDDEN -> {
                        findViewById<View>(R.id.viewDisable).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.layBottomSheetPayment).visibility = View.GONE
                    }
                    else -> findViewById<View>(R.id.viewDisable).visibility = View.VISIBLE
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        findViewById<RelativeLayout>(R.id.layPaymentClose).setOnClickListener {
            // Collapsing fires onStateChanged, which hides the sheet and its backdrop.
            bottomSheetBehaviorPayment?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        // The survey invoice is paid here; the job invoice from JobDetailActivity.
        findViewById<RelativeLayout>(R.id.layPaymentOvo).setOnClickListener {
            // The sheet is collapsed before OVO opens, so it is not still open when the user
            // returns.
            bottomSheetBehaviorPayment?.state = BottomSheetBehavior.STATE_COLLAPSED
            val intent = Intent(this, OvoActivity::class.java)
            intent.putExtra("orderId", findViewById<TextView>(R.id.tvId).text.toString())
            intent.putExtra("type", "survey")
            // The order id goes as text from tvId; a RESULT_OK answer then shows the waiting
            // overlay.
            startActivityForResult(intent, OvoActivity.codeActivity)
        }
        // Card payment is not offered from this screen, as on the job screen.
        findViewById<RelativeLayout>(R.id.layPaymentCc).setOnClickListener(PaymentCcClickListener)
        findViewById<View>(R.id.viewDisable).setOnClickListener {
            // The backdrop is hidden at once, ahead of the collapse callback that hides it as
            // well.
            findViewById<View>(R.id.viewDisable).visibility = View.GONE
            bottomSheetBehaviorPayment?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 23 is the cancel screen (and the review list, which also ends with RESULT_OK after a
        // review); 36 the review chain. Both changed the order, so it is loaded again.
        if ((requestCode == OrderCancelActivity.codeActivity || requestCode == ReviewEmptyActivity.codeActivity)
            && resultCode == Activity.RESULT_OK) {
            // The whole screen is reloaded, loading cover included.
            loadData()
        }
        // OVO only confirms the request; the outcome arrives later through payment.ovo.
        if (requestCode == OvoActivity.codeActivity && resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK shows the waiting overlay; any other result leaves the screen as it
            // was.
            paymentOvoWaiting()
        }
    }

    private fun paymentOvoWaiting() {
        // A tap on its backdrop hides the overlay, and the payment outcome still arrives later.
        findViewById<FrameLayout>(R.id.layPaymentOvoWaiting).visibility = View.VISIBLE
        findViewById<View>(R.id.viewDisablePaymentOvoWaiting).setOnClickListener {
            findViewById<FrameLayout>(R.id.layPaymentOvoWaiting).visibility = View.GONE
        }
    }

    /**
     * Public, for callers outside this class.
     */
    fun paymentOvoSuccess() {
        // Swaps the waiting overlay for the success one. Dismissing it reloads the order.
        findViewById<FrameLayout>(R.id.layPaymentOvoWaiting).visibility = View.GONE
        findViewById<FrameLayout>(R.id.layPaymentOvoSuccess).visibility = View.VISIBLE
        findViewById<View>(R.id.viewDisablePaymentOvoSuccess).setOnClickListener {
            findViewById<FrameLayout>(R.id.layPaymentOvoSuccess).visibility = View.GONE
            loadData()
        }
        findViewById<CardView>(R.id.cardOvoOkeSuccess).setOnClickListener {
            // The OK card reuses the backdrop's handler, so both close the overlay and reload.
            findViewById<View>(R.id.viewDisablePaymentOvoSuccess).performClick()
        }
    }

    fun paymentOvoFailed(message: String?) {
        findViewById<FrameLayout>(R.id.layPaymentOvoWaiting).visibility = View.GONE
        findViewById<FrameLayout>(R.id.layPaymentOvoFailed).visibility = View.VISIBLE
        findViewById<View>(R.id.viewDisablePaymentOvoFailed).setOnClickListener {
            findViewById<FrameLayout>(R.id.layPaymentOvoFailed).visibility = View.GONE
        }
        // The message is shown as given, and the order is not reloaded after a failure.
        findViewById<TextView>(R.id.tvOvoError).text = message
        findViewById<CardView>(R.id.cardOvoOkeFailed).setOnClickListener {
            findViewById<View>(R.id.viewDisablePaymentOvoFailed).performClick()
        }
    }

    /**
     * Back closes the topmost overlay first: photo preview, payment sheet, the OVO overlays.
     */
    override fun onBackPressed() {
        when {
            // Each branch closes one layer and stops, so repeated presses close the layers one at
            // a time.
            findViewById<FrameLayout>(R.id.layImagePreview).visibility == View.VISIBLE ->
                findViewById<FrameLayout>(R.id.layImagePreview).visibility = View.GONE
            // Only a fully expanded sheet is collapsed here; in any other state back falls through
            // to the next checks.
            bottomSheetBehaviorPayment?.state == BottomSheetBehavior.STATE_EXPANDED ->
                bottomSheetBehaviorPayment?.state = BottomSheetBehavior.STATE_COLLAPSED
            findViewById<FrameLayout>(R.id.layPaymentOvoWaiting).visibility == View.VISIBLE ->
                findViewById<FrameLayout>(R.id.layPaymentOvoWaiting).visibility = View.GONE
            findViewById<FrameLayout>(R.id.layPaymentOvoSuccess).visibility == View.VISIBLE ->
                findViewById<View>(R.id.viewDisablePaymentOvoSuccess).performClick()
            findViewById<FrameLayout>(R.id.layPaymentOvoFailed).visibility == View.VISIBLE ->
                findViewById<FrameLayout>(R.id.layPaymentOvoFailed).visibility = View.GONE
            else -> super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reset on every return to the foreground, the first start included.
        isPause = false
    }

    override fun onPause() {
        isPause = true
        super.onPause()
    }

    override fun onDestroy() {
        // Teardown follows onCreate's setup: presenter, then live channel, then the running-order
        // flag, all before super.onDestroy.
        orderDetailPresenter?.detach()
        disconnectPusher()
        Function.setRunningOrderDetail(this, false)
        super.onDestroy()
    }

    /**
     * Subscribes to the user's private order channel once connected; OrderDetailPusherListener
     * binds the events when the subscription succeeds.
     */
    private fun connectPusher() {
        val options = PusherOptions()
        // Cluster and key come from string resources.
        options.setCluster(getString(R.string.pusher_cluster))
        // A private channel needs the server's approval, so the client posts to channel/auth with
        // these headers.
        val channelAuthorizer = HttpAuthorizer(ApiUtils.apiURL() + "channel/auth")
        val headers: MutableMap<String, String> = HashMap()
        // The token is read once here, so the authorizer keeps using the token that was stored at
        // connect time.
        headers["Authorization"] = String.format("Bearer %s", Function.readAccessToken(this))
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        headers["x-api-key"] = IniTukang.getAppContext().getString(R.string.xapi)
        headers["Accept"] = "application/json"
        channelAuthorizer.setHeaders(headers)
        options.setAuthorizer(channelAuthorizer)
        pusher = Pusher(getString(R.string.pusher_key), options)
        // Created before connecting, because the connection callback subscribes with it.
        listenerEvent = OrderDetailPusherListener(this)

        pusher?.connect(object : ConnectionEventListener {
            override fun onConnectionStateChange(change: ConnectionStateChange) {
                // This runs on every state change. Only the first CONNECTED state with no channel
                // yet subscribes, so reconnections do not subscribe twice.
                if (change.currentState == ConnectionState.CONNECTED && !isSubscribed && privateChannel == null) {
                    // A missing profile id skips the subscription, and so does an empty one.
                    val userId = Function.readUserProfile(this@OrderDetailActivity)?.id ?: return
                    if (userId != "") {
                        // For user id 42 the channel is "private-order_user.42".
                        privateChannel = pusher?.getPrivateChannel("private-$channelName$userId")
                            ?: pusher?.subscribePrivate("private-$channelName$userId", listenerEvent)
                    }
                }
            }

            override fun onError(message: String?, code: String?, e: Exception?) {
            }
        })
    }

    private fun disconnectPusher() {
        val userId = Function.readUserProfile(this)?.id
        // Unsubscribes only when a channel was made and the profile still gives a non-empty id.
        // The name is rebuilt the same way as when subscribing.
        if (privateChannel != null && userId != null && userId != "") {
            try {
                // An IllegalStateException here is swallowed so that the disconnect below still
                // runs.
                pusher?.unsubscribe("private-$channelName$userId")
            } catch (e: IllegalStateException) {
            }
        }
        // Disconnects even when no channel was made, for example when the user id was missing.
        pusher?.disconnect()
    }
}
