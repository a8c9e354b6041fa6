/*
 * Collects everything needed for a new order (date, time window, address, task type, description,
 * photos and an optional voucher), checks it, and hands it to the presenter, which answers through
 * the OrderPrepareView callbacks. Choosing a date, time window, address or voucher calls
 * searchHarga, which asks the presenter for a price; onPrepareOrder passes that price to
 * showHarga, and only a real price enables the order card. Tapping the card runs startOrder, which
 * checks the form again, gathers the picked image files and calls requestOrder; onRequestOrder
 * then opens the order detail screen. Much of the form state lives in view text, such as the
 * hidden id TextViews and the time label, so the parsing code depends on the exact text written
 * elsewhere in this class. A connectivity receiver, registered in onCreate and unregistered in
 * onDestroy, shows or hides the no-connection banner.
 */
package indev.initukang.user.activity.order

import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aksamedia.pickimage.bean.PickResult
import com.aksamedia.pickimage.bundle.PickSetup
import com.aksamedia.pickimage.dialog.PickImageDialog
import com.aksamedia.pickimage.listeners.IPickResult
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.desai.vatsal.mydynamiccalendar.MyDynamicCalendar
import com.desai.vatsal.mydynamiccalendar.OnDateClickListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.wang.avi.AVLoadingIndicatorView

import es.dmoral.toasty.Toasty

import indev.initukang.user.R
import indev.initukang.user.activity.alamat.AlamatActivity
import indev.initukang.user.activity.alamat.ModelAlamat
import indev.initukang.user.activity.voucher.VoucherListActivity
import indev.initukang.user.activity.voucher.VoucherModel
import indev.initukang.user.adapter.PickPictureAdapter
import indev.initukang.user.library.ImageUtils
import indev.initukang.user.library.datetimewheel.TimeWheel.LoopListener
import indev.initukang.user.library.datetimewheel.TimeWheel.LoopView
import indev.initukang.user.library.shadow.ShadowView
import indev.initukang.user.library.spinnerdialog.ModelSpinnerDialog
import indev.initukang.user.library.spinnerdialog.SpinnerDialogAdapter
import indev.initukang.user.utils.Function

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.MessageFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Implements IPickResult so the image-pick dialog delivers bitmaps to onPickResult, and
 * OrderPrepareView so the presenter can report the price, the default address and the created
 * order back to this screen.
 */
class OrderPrepareActivity : AppCompatActivity(), IPickResult, OrderPrepareView {
    /**
     * Pairs registerReceiver with unregisterReceiver so that onDestroy only unregisters a receiver
     * that setUpNetworkReceiver actually registered; unregistering one that is not registered
     * throws IllegalArgumentException.
     */
    private var isReceiverRegistered = false
    private var networkReceiver: NetworkReceiver? = null
    private var orderPreparePresenter: OrderPreparePresenter? = null
    private var bottomSheetBehaviorDate: BottomSheetBehavior<ConstraintLayout>? = null
    /**
     * Selected service date. setUpDatePicker sets it to tomorrow and later calendar taps replace
     * it. checkForm treats null as a missing date, and only its yyyy-MM-dd part is ever sent.
     */
    private var date1: Date? = null
    /**
     * Wheel positions for the start time, hour 0 to 23 and minute 0 to 59. The LoopView listeners
     * write them while the user scrolls, and they are read when the sheet is confirmed. The
     * defaults give a 09:00 start.
     */
    private var hourPos = 9
    private var minPos = 0
    /**
     * Same as hourPos and minPos but for the end of the window; the defaults give 09:30, so the
     * first window shown is 09:00 - 09:30.
     */
    private var hourPos1 = 9
    private var minPos1 = 30
    /**
     * onActivityResult passes every result to this dialog first, before any request code is
     * checked, whenever it is set.
     */
    var imagePicker1: PickImageDialog? = null
    /**
     * Holds the photo slots. saveBitmap adds or replaces entries in it, showConfirmAksi deletes
     * them, and startOrder reads modelImagePicks to build the upload list.
     */
    var pickPictureAdapter: PickPictureAdapter? = null
    var alertUnprocessed:AlertDialog? = null

    /**
     * Setup order matters. initView copies the service id from the intent into tvIdService, and
     * the two picker setups fill the default date and time, so checkForm(true) can already pass
     * once an address arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_prepare)
        // The presenter is created and attached before any setup step, so every later call such as
        // getAlamat has a view to report to.
        orderPreparePresenter = OrderPreparePresenter()
        orderPreparePresenter!!.attachView(this, this)
        initView()
        setUpDatePicker()
        setUpTimePicker()
        setUpImagePicker()
        setUpNetworkReceiver()

        // Starts with the sentinel price so the order card is disabled until a real price arrives.
        showHarga("Silahkan isi form", "Rp. ---,---")
        // Asks for an address up front. On success onAlamat fills the address fields and triggers
        // the first price search.
        orderPreparePresenter!!.getAlamat(GetAlamatFailedCallback)
    }

    /**
     * Detaches the presenter, then unregisters the receiver only if the flag says it was
     * registered, and clears the flag.
     */
    override fun onDestroy() {
        orderPreparePresenter?.detach()
        if (isReceiverRegistered) {
            unregisterReceiver(networkReceiver)
            isReceiverRegistered = false
        }
        super.onDestroy()
    }

    /**
     * Listens for the connectivity-change broadcast. It is registered from code rather than the
     * manifest, and on newer Android versions this broadcast is only delivered to receivers
     * registered at runtime.
     */
    private fun setUpNetworkReceiver() {
        networkReceiver = NetworkReceiver()
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        if (!isReceiverRegistered) {
            registerReceiver(networkReceiver, filter)
            isReceiverRegistered = true
        }
    }

    /**
     * Checks date, time and address. With untuksearch true it only returns the result, so price
     * lookups stay silent; with false it also marks each missing field in red and shakes it. In
     * both modes a valid field is reset to its normal look, so an error clears once it is fixed.
     * All three checks run even after one fails, so every bad field is flagged at once. Task type
     * is checked separately in startOrder.
     */
    private fun checkForm(untuksearch: Boolean): Boolean {
        var isClearForm = true
        if (date1 == null) {
            if (!untuksearch) {
                findViewById<View>(R.id.tvErrorDate).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layEtTanggal).background =
                    getDrawable(R.drawable.edittext_error_background)
                YoYo.with(Techniques.Shake).duration(1000)
                    .playOn(findViewById<LinearLayout>(R.id.layEtTanggal))
            }
            isClearForm = false
        } else {
            findViewById<View>(R.id.tvErrorDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layEtTanggal).background =
                getDrawable(R.drawable.edittext_background)
        }
        if (findViewById<TextView>(R.id.tvTime).text.toString() == "") {
            if (!untuksearch) {
                findViewById<View>(R.id.tvErrorTime).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layEtWaktu).background =
                    getDrawable(R.drawable.edittext_error_background)
                YoYo.with(Techniques.Shake).duration(1000)
                    .playOn(findViewById<LinearLayout>(R.id.layEtWaktu))


            }
            isClearForm = false
        } else {
            findViewById<View>(R.id.tvErrorTime).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layEtWaktu).background =
                getDrawable(R.drawable.edittext_background)
        }
        // tvIdAlamat is a hidden id holder, and empty text means no address is pinned.
        // onActivityResult writes empty text when the address screen returns an id of 0.
        if (findViewById<TextView>(R.id.tvIdAlamat).text.toString() == "") {
            if (!untuksearch) {
                findViewById<CardView>(R.id.laySematkanLokasi).setCardBackgroundColor(
                    Color.parseColor(
                        "#fff2f2"
                    )
                )
                findViewById<ImageView>(R.id.ivMaps).setImageResource(R.drawable.ic_home_error)
                findViewById<TextView>(R.id.tvSematkan).setTextColor(
                    Color.parseColor(
                        "#af0f0f"
                    )
                )
                YoYo.with(Techniques.Shake).duration(1000)
                    .playOn(findViewById<CardView>(R.id.laySematkanLokasi))

            }
            isClearForm = false
        } else {
            findViewById<CardView>(R.id.laySematkanLokasi).setCardBackgroundColor(
                Color.parseColor(
                    "#f2f9ff"
                )
            )
            findViewById<ImageView>(R.id.ivMaps).setImageResource(R.drawable.frame_map)
            findViewById<TextView>(R.id.tvSematkan).setTextColor(Color.parseColor("#004387"))
        }
        return isClearForm
    }

    /**
     * Requests a price for the current service, address, date, time window and voucher. If
     * checkForm(true) fails, it does nothing and the current price display stays. The presenter
     * answers through onPrepareOrder or through one of the two callbacks passed here.
     */
    private fun searchHarga() {
        if (checkForm(true)) {
            // Locale.US keeps the formatted date in ASCII digits whatever the device language is.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val date = dateFormat.format(date1)
            // Removes spaces and splits on the dash, e.g. "09:00 - 09:30" becomes "09:00-09:30"
            // and then ["09:00", "09:30"], so the start and end times are sent separately.
            val timeString =
                findViewById<TextView>(R.id.tvTime).text.toString().replace(" ", "")
            val timeSplit = timeString.split("-").dropLastWhile { it.isEmpty() }.toTypedArray()
            // Hides any earlier no-connection banner before retrying; the failed callback shows it
            // again.
            findViewById<View>(R.id.layNoConnection).visibility = View.GONE
            showProgressSearch()
            orderPreparePresenter?.prepareOrder(findViewById<TextView>(R.id.tvIdService).text.toString(),
                findViewById<TextView>(R.id.tvIdAlamat).text.toString(),
                date,
                timeSplit[0],
                timeSplit[1],
                findViewById<TextView>(R.id.tvVoucherId).text.toString(),
                SearchHargaErrorCallback(this),
                object : Function.FailedHttpCallback {
                    override fun execute(error: String?) {
                        // The two callbacks are handled differently. The failed callback shows the
                        // no-connection banner, while the error callback shows the message in a
                        // dialog. Both reset the price to the sentinel, which disables ordering.
                        findViewById<View>(R.id.layNoConnection).visibility =  View.VISIBLE
                        showHarga("Silahkan coba lagi", "Rp. ---,---")
                    }

                })
        }
    }

    /**
     * Swaps the price panel for a spinner that turns around its own centre once every 900 ms,
     * without end. showHarga hides this again by hiding layProgress.
     */
    private fun showProgressSearch() {
        findViewById<ConstraintLayout>(R.id.layProgress).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.layHarga).visibility = View.GONE
        val imageView = findViewById<ImageView>(R.id.ivSimpleProgress)
        val rotate = RotateAnimation(
            0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotate.duration = 900
        rotate.repeatCount = Animation.INFINITE
        imageView.startAnimation(rotate)
    }

    /**
     * Marks the order card as unavailable both by colour and by clickability. Setting isClickable
     * to false after the listener is attached keeps the listener but stops taps from reaching it.
     */
    private fun disableCardPesan() {
        findViewById<CardView>(R.id.cardPesan).isClickable = false
        findViewById<CardView>(R.id.cardPesan).setCardBackgroundColor(
            Color.parseColor(
                "#7292b2"
            )
        )
    }

    /**
     * Public so that code outside this method, such as the order callbacks, can restore the card
     * after a request finishes.
     */
    fun enableCardPesan() {
        findViewById<CardView>(R.id.cardPesan).isClickable = true
        findViewById<CardView>(R.id.cardPesan).setCardBackgroundColor(
            Color.parseColor(
                "#004387"
            )
        )
    }

    /**
     * Shows the price panel. Any hargatukang other than the exact sentinel "Rp. ---,---" is parsed
     * as a number and formatted as currency, and only then is the order card enabled; for example
     * "150000" becomes 150000.0 and is shown with the Indonesian currency symbol and grouping.
     * Double.valueOf throws NumberFormatException on text that is not a number.
     */
    fun showHarga(jumlahtukang: String, hargatukang: String) {
        findViewById<ConstraintLayout>(R.id.layProgress).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.layHarga).visibility = View.VISIBLE
        if (hargatukang != "Rp. ---,---") {
            // "in" is the older ISO code for Indonesian; Java treats it the same as "id".
            val formatter: NumberFormat = NumberFormat.getCurrencyInstance(Locale("in", "ID"))
            findViewById<ConstraintLayout>(R.id.layHarga).findViewById<TextView>(R.id.tvHargaTukang).text =
                formatter.format(java.lang.Double.valueOf(hargatukang))
            findViewById<ConstraintLayout>(R.id.layHarga).findViewById<TextView>(R.id.tvJumlahTukang).text =
                jumlahtukang
            enableCardPesan()
        } else {
            findViewById<ConstraintLayout>(R.id.layHarga).findViewById<TextView>(R.id.tvHargaTukang).text =
                hargatukang
            findViewById<ConstraintLayout>(R.id.layHarga).findViewById<TextView>(R.id.tvJumlahTukang).text =
                jumlahtukang
            disableCardPesan()
        }
    }

    /**
     * Overlay shown while requestOrder runs. The failed callback and onRequestOrder both call
     * hideProcessOrder to remove it.
     */
    private fun showProcessOrder() {
        findViewById<LinearLayout>(R.id.layProcessOrder).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layProcessOrder).findViewById<AVLoadingIndicatorView>(
            R.id.avi
        ).smoothToShow()
    }

    fun hideProcessOrder() {
        findViewById<LinearLayout>(R.id.layProcessOrder).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layProcessOrder).findViewById<AVLoadingIndicatorView>(
            R.id.avi
        ).smoothToHide()
    }

    /**
     * Runs when the order card is tapped. checkForm(false) flags a missing date, time or address
     * first, then the task type held in tvIdJenisTugas is checked on its own. Only if both pass
     * does it lock the card, show the overlay and send the order. Price searches do not need a
     * task type, because that check is outside checkForm.
     */
    private fun startOrder() {
        if (checkForm(false)) {
            val id_job =
                findViewById<RelativeLayout>(R.id.etJenisTugas).findViewById<TextView>(R.id.tvIdJenisTugas).text.toString()
            var jenisTugasIsOk = true
            if (id_job == "") {
                jenisTugasIsOk = false
                findViewById<View>(R.id.tvErrorJenisTugas).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.etJenisTugas).background =
                    getDrawable(R.drawable.edittext_error_background)
                YoYo.with(Techniques.Shake).duration(1000)
                    .playOn(findViewById<RelativeLayout>(R.id.etJenisTugas))

            } else {
                findViewById<View>(R.id.tvErrorJenisTugas).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.etJenisTugas).background =
                    getDrawable(R.drawable.edittext_background)
            }
            if (jenisTugasIsOk) {
                // Locks the card before sending so a second tap cannot start a duplicate order;
                // both result paths enable it again.
                disableCardPesan()
                showProcessOrder()
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val date = dateFormat.format(date1)
                val timeString =
                    findViewById<TextView>(R.id.tvTime).text.toString().replace(" ", "")
                val timeSplit = timeString.split("-").dropLastWhile { it.isEmpty() }.toTypedArray()
                val jobName =
                    findViewById<RelativeLayout>(R.id.etJenisTugas).findViewById<TextView>(R.id.tvCaptionJenisTugas).text.toString()

                // Every adapter entry is added, including slots whose file is null, so the list
                // keeps one element per slot in adapter order.
                val listImageFile: ArrayList<File?> =
                    ArrayList()
                pickPictureAdapter?.let { adapter ->
                    for (modelImagePick in adapter.modelImagePicks) {
                        listImageFile.add(modelImagePick.file)
                    }
                }
                // The caption in tvCaptionJenisTugas is sent as the job name; the id in
                // tvIdJenisTugas is only used to decide whether a task type was chosen.
                orderPreparePresenter?.requestOrder(findViewById<TextView>(R.id.tvIdService).text.toString(),
                    findViewById<TextView>(R.id.tvIdAlamat).text.toString(),
                    date,
                    timeSplit[0],
                    timeSplit[1],
                    jobName,
                    findViewById<EditText>(R.id.etDeskripsi).text.toString(),
                    listImageFile,
                    findViewById<TextView>(R.id.tvVoucherId).text.toString(),
                    StartOrderErrorCallback(this),
                    object : Function.FailedHttpCallback {
                        // On a transport failure the error text is shown as a toast, then the card
                        // and the overlay are restored so the user can try again.
                        override fun execute(error: String?) {
                            Toasty.error(this@OrderPrepareActivity, error.orEmpty(), Toast.LENGTH_LONG).show()
                            enableCardPesan()
                            hideProcessOrder()
                        }

                    })

            }
        }
    }

    /**
     * Wires the fixed click handlers and fills the service header from the launching intent's
     * extras: "ivservice" is the image to load, plus "title", "subtitle" and the numeric "id".
     */
    private fun initView() {
        findViewById<FrameLayout>(R.id.viewArrowBack).setOnClickListener { finish() }
        findViewById<CardView>(R.id.cardPesan).setOnClickListener { v: View? -> startOrder() }
        findViewById<TextView>(R.id.tvUlang).setOnClickListener {
            searchHarga()

        }
        findViewById<CardView>(R.id.laySematkanLokasi).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@OrderPrepareActivity, AlamatActivity::class.java)
                intent.putExtra("from", "OrderPrepareActivity")
                // Request code 22 is matched in onActivityResult to read the address that was
                // picked.
                startActivityForResult(intent, 22)
            }
        })

        findViewById<RelativeLayout>(R.id.etJenisTugas).setOnClickListener { v: View? ->
            showJenisTugas()
        }
        // viewDisable is the dimming overlay behind both the date sheet and the time sheet;
        // tapping it collapses the date sheet and hides the time sheet together.
        findViewById<View>(R.id.viewDisable).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                if (bottomSheetBehaviorDate != null) {
                    findViewById<View>(R.id.viewDisable).visibility = View.GONE
                    bottomSheetBehaviorDate!!.state = BottomSheetBehavior.STATE_COLLAPSED
                    findViewById<ConstraintLayout>(R.id.layBottomSheetTime).visibility =
                        View.GONE
                }
            }
        })

        val ivservice = intent.getStringExtra("ivservice")
        val subtitle = intent.getStringExtra("subtitle")
        val title = intent.getStringExtra("title")
        // 0 is the default when no id extra was passed, and it becomes empty text in tvIdService
        // below.
        val id = intent.getIntExtra("id", 0)
        Glide.with(this)
            .load(ivservice)
            .skipMemoryCache(true)
            .placeholder(R.drawable.placeholder_image)
            .into(findViewById<ImageView>(R.id.ivServiceKategori))
        findViewById<TextView>(R.id.tvSubtitle).text = subtitle
        findViewById<TextView>(R.id.tvTitle).text = title
        // An id of 0 becomes "", any other id becomes its digits, e.g. 12 gives "12".
        findViewById<TextView>(R.id.tvIdService).text = "" + if (id == 0) "" else id


        findViewById<RelativeLayout>(R.id.btnVoucher).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Request code 23 sends the chosen voucher back to onActivityResult.
                startActivityForResult(
                    Intent(
                        this@OrderPrepareActivity,
                        VoucherListActivity::class.java
                    ), 23
                )
            }
        })
    }

    /**
     * The open task-type dialog. It is a field because the item-click and close-button lambdas are
     * created before builder.create() runs, and they dismiss the dialog through this reference.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Builds a new searchable list dialog of three fixed task types each time it is opened.
     * Choosing an item writes its name into tvCaptionJenisTugas and its id into tvIdJenisTugas,
     * which startOrder reads, then hides the keyboard and closes the dialog. Because the dialog is
     * not cancelable, it closes only through an item or the close button.
     */
    private fun showJenisTugas() {
        val modelSpinnerDialogs =
            ArrayList<ModelSpinnerDialog>()
        modelSpinnerDialogs.add(ModelSpinnerDialog("1", "Instalasi", ""))
        modelSpinnerDialogs.add(ModelSpinnerDialog("2", "Perbaikan", ""))
        modelSpinnerDialogs.add(ModelSpinnerDialog("3", "Lainnya", ""))
        val builder = AlertDialog.Builder(
            this
        )

        val inflater = layoutInflater
        val dialogView =
            inflater.inflate(R.layout.dialog_spinner, null)
        val searchManager =
            getSystemService(SEARCH_SERVICE) as SearchManager

        val simpleSearchView =
            dialogView.findViewById<SearchView>(R.id.search)
        val simpleListView =
            dialogView.findViewById<ListView>(R.id.listItems)

        simpleSearchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        simpleSearchView.setIconifiedByDefault(false)
        simpleSearchView.setOnQueryTextListener(JenisTugasQueryListener(simpleSearchView, simpleListView))
        simpleSearchView.setOnCloseListener(JenisTugasCloseListener)
        simpleSearchView.clearFocus()
        val arrayAdapter = SpinnerDialogAdapter(
            this, modelSpinnerDialogs
        )
        simpleListView.adapter = arrayAdapter
        simpleListView.isTextFilterEnabled = true
        simpleListView.onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    findViewById<RelativeLayout>(R.id.etJenisTugas).findViewById<TextView>(
                        R.id.tvCaptionJenisTugas
                    ).text = modelSpinnerDialogs[position].name
                    findViewById<RelativeLayout>(R.id.etJenisTugas).findViewById<TextView>(
                        R.id.tvIdJenisTugas
                    ).text = modelSpinnerDialogs[position].id
                    // Hides the keyboard that the search field may have opened, so it does not
                    // stay up after the dialog closes.
                    val focusedView = currentFocus
                    if (focusedView != null) {
                        val imm =
                            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
                    }
                    alertDialog?.dismiss()

                }
            }
        builder.setView(dialogView)
        builder.setCancelable(false)
        builder.setPositiveButton(
            "Tutup"
        ) { dialog: DialogInterface?, id: Int ->
            val focusedView =
                currentFocus
            if (focusedView != null) {
                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
            }
            alertDialog?.dismiss()
        }
        alertDialog = builder.create()
        alertDialog?.show()
    }

    /**
     * Handles the image picker, the address screen (code 22) and the voucher list (code 23). The
     * picker dialog sees every result first, before the request code is checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        imagePicker1?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // The address screen returns "id", "name" and "alamat". An id of 0 clears tvIdAlamat and
        // resets the price panel to the sentinel instead of starting a search.
        if (requestCode == 22 && resultCode == RESULT_OK && data != null) {
            val id = data.getIntExtra("id", 0)
            findViewById<TextView>(R.id.tvIdAlamat).text = (if (id == 0) "" else id).toString()
            findViewById<TextView>(R.id.tvSematkan).text = data.getStringExtra("name")
            findViewById<TextView>(R.id.tvAlamatLengkap).text =
                data.getStringExtra("alamat")
            if (findViewById<TextView>(R.id.tvIdAlamat).text == "") {
                showHarga("Silahkan isi form", "Rp. ---,---")
            } else {
                searchHarga()
            }
        }

        // A voucher result swaps the add-voucher button for a card that shows the voucher's image
        // and name, stores its id in tvVoucherId, and searches for a price again with it.
        if (requestCode == 23) {
            if (resultCode == RESULT_OK) {
                val model: VoucherModel? = if (data != null) {
                    data.getParcelableExtra("voucher")
                } else {
                    null
                }
                if (model != null) {
                    findViewById<RelativeLayout>(R.id.btnVoucher).visibility = View.GONE
                    findViewById<ShadowView>(R.id.layVoucher).visibility = View.VISIBLE
                    Glide.with(this)
                        .load(model.image)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.placeholder_image)
                        .into(findViewById<ImageView>(R.id.ivCoupon))
                    findViewById<TextView>(R.id.tvTitleVoucher).text = model.name
                    findViewById<TextView>(R.id.tvVoucherId).text = "" + model.id
                    // The close handler is attached again each time a voucher is applied; each new
                    // listener replaces the previous one on the same icon.
                    findViewById<ImageView>(R.id.ivClose).setOnClickListener {
                        (                        findViewById<View>(R.id.tvVoucherId) as TextView).text = ""
                        findViewById<ImageView>(R.id.ivCoupon).setImageResource(R.drawable.ic_sample_job)
                        findViewById<TextView>(R.id.tvTitleVoucher).text = ""
                        findViewById<RelativeLayout>(R.id.btnVoucher).visibility = View.VISIBLE
                        findViewById<ShadowView>(R.id.layVoucher).visibility = View.GONE
                        // Re-prices without the voucher, as applying one re-prices with it.
                        searchHarga()
                    }
                    searchHarga()
                }
            }

        }
    }

    /**
     * Sets up a horizontal strip of photo slots, seeded with four empty ModelImagePick entries.
     * Tapping a slot that holds a file opens the change/remove dialog, while the add button has
     * its own listener.
     */
    private fun setUpImagePicker() {
        findViewById<ImageView>(R.id.ivPickPicture).setOnClickListener(ImagePickClickListener(this))
        pickPictureAdapter = PickPictureAdapter(this, object : PickPictureAdapter.ImageKlikCallback {
            override fun execute(modelImagePick: ModelImagePick, position: Int) {
                // Slots without a file ignore taps here.
                if (modelImagePick.file != null) {
                    showConfirmAksi(position)
                }
            }
        })
        findViewById<RecyclerView>(R.id.recyclerImage).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerImage).adapter = pickPictureAdapter
        val itemDecorator = DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.divider_pick_image)
        // If the divider drawable cannot be loaded, no decoration is added at all, rather than one
        // without a drawable.
        if (drawable != null) {
            itemDecorator.setDrawable(drawable)
            findViewById<RecyclerView>(R.id.recyclerImage).addItemDecoration(itemDecorator)
        }
        val datas = ArrayList<ModelImagePick>()
        datas.add(ModelImagePick("", null))
        datas.add(ModelImagePick("", null))
        datas.add(ModelImagePick("", null))
        datas.add(ModelImagePick("", null))
        pickPictureAdapter?.setDatas(datas)
    }

    /**
     * Shows a change/remove/cancel dialog for the slot at position. Remove calls delData on that
     * slot and dismisses the dialog; change and cancel use separate listener objects that are
     * given the same dialog.
     */
    private fun showConfirmAksi(position: Int) {
        val mInflater = LayoutInflater.from(this)
        val mView = mInflater.inflate(R.layout.dialog_change_remove_image, null, false)
        val alertBuilder = AlertDialog.Builder(this)
        alertBuilder.setCancelable(true)
        alertBuilder.setView(mView)
        val alertDialog = alertBuilder.create()
        val window =
            alertDialog.window
        // A transparent window background lets the inflated layout's own shape show without the
        // default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val change =
            mView.findViewById<TextView>(R.id.textview_change)
        val remove =
            mView.findViewById<TextView>(R.id.textview_delete)
        val cancel =
            mView.findViewById<TextView>(R.id.textview_cancel)
        change.setOnClickListener(ConfirmAksiChangeListener(this, position, alertDialog))
        remove.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pickPictureAdapter?.delData(position)
                alertDialog.dismiss()
            }
        })
        cancel.setOnClickListener(ConfirmAksiCancelListener(alertDialog))
        alertDialog.show()
    }


    /**
     * Fills a PickSetup with the picker dialog's title, colours, button texts and camera and
     * gallery icons.
     */
    fun customize(setup: PickSetup) {
        setup.title = "Choice Image"
        setup.titleColor = Color.parseColor("#00AAB5")
        setup.backgroundColor = Color.parseColor("#FFFFFF")
        setup.progressText = "Process"
        setup.progressTextColor = Color.parseColor("#00AAB5")
        setup.cancelText = "Cancel"
        setup.cancelTextColor = Color.parseColor("#00AAB5")
        setup.buttonTextColor = Color.parseColor("#394546")
        setup.cameraButtonText = "Camera"
        setup.galleryButtonText = "Gallery"
        setup.galleryIcon = R.drawable.gallery
        setup.cameraIcon = R.drawable.camera
    }

    /**
     * Pads 0 to 9 with a leading zero, e.g. 7 gives "07" and 15 gives "15", so wheel items and the
     * time label always have two digits.
     */
    private fun format2LenStr(num: Int): String {
        return if (num < 10) "0$num" else num.toString()
    }

    /**
     * The time window is kept twice: as the four position fields and as the tvTime text "HH:mm -
     * HH:mm". This method writes the 09:00 - 09:30 default, makes the wheels update the fields,
     * and makes the confirm card copy the fields back into tvTime. Opening the sheet parses tvTime
     * back into the fields, so a cancelled edit is thrown away and the wheels reopen at the last
     * confirmed window.
     */
    private fun setUpTimePicker() {
        hourPos = 9
        minPos = 0
        hourPos1 = 9
        minPos1 = 30
        findViewById<TextView>(R.id.tvTime).text =
            MessageFormat.format(
                "{0}:{1} - {2}:{3}",
                format2LenStr(hourPos),
                format2LenStr(
                    minPos
                ),
                format2LenStr(hourPos1),
                format2LenStr(minPos1)
            )
        findViewById<CardView>(R.id.cardSelesai).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Rejects a window whose end is not strictly after its start. Hours are compared
                // first, and minutes only when the hours are equal; e.g. 10:30 - 10:15 and 10:30 -
                // 10:30 both fail, while 10:30 - 11:00 passes. The sheet stays open so the user
                // can adjust.
                if (hourPos1 < hourPos) {
                    Toasty.warning(
                        this@OrderPrepareActivity,
                        "Jam MULAI harus lebih kecil dari jam SELESAI"
                    )
                        .show()
                    return
                } else if (hourPos1 == hourPos) {
                    if (minPos1 < minPos) {
                        Toasty.warning(
                            this@OrderPrepareActivity,
                            "Jam MULAI harus lebih kecil dari jam SELESAI"
                        )
                            .show()
                        return
                    } else if (minPos1 == minPos) {
                        Toasty.warning(
                            this@OrderPrepareActivity,
                            "Jam MULAI harus lebih kecil dari jam SELESAI"
                        )
                            .show()
                        return
                    }
                }
                findViewById<ConstraintLayout>(R.id.layBottomSheetTime).visibility =
                    View.GONE
                findViewById<View>(R.id.viewDisable).visibility = View.GONE
                findViewById<TextView>(R.id.tvTime).text =
                    MessageFormat.format(
                        "{0}:{1} - {2}:{3}",
                        format2LenStr(hourPos),
                        format2LenStr(minPos),
                        format2LenStr(hourPos1),
                        format2LenStr(
                            minPos1
                        )
                    )
                // A confirmed window triggers a new price search at once.
                searchHarga()

            }
        })
        findViewById<LinearLayout>(R.id.layEtWaktu).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Parses tvTime back into positions, e.g. "09:00 - 09:30" gives start ["09", "00"]
                // and end ["09", "30"]. A leading '0' is dropped before parseInt, so "09" gives 9
                // and "00" gives 0.
                val timeString =
                    findViewById<TextView>(R.id.tvTime).text.toString().replace(" ", "")
                val timeSplit = timeString.split("-").dropLastWhile { it.isEmpty() }.toTypedArray()
                val start = timeSplit[0].split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
                findViewById<LoopView>(R.id.hourLoopView).initLoopView(this@OrderPrepareActivity)
                findViewById<LoopView>(R.id.hourLoopView).setTextSize(22f)
                hourPos =
                    if (start[0].toCharArray()[0] == '0') Integer.parseInt(start[0].toCharArray()[1].toString()) else Integer.parseInt(
                        start[0]
                    )
                // Hour items are "00" to "23" in order, so the item index equals the hour and
                // hourPos can be used directly as the start position.
                val hour = ArrayList<String>()
                for (i in 0..23) {
                    hour.add(format2LenStr(i))
                }
                findViewById<LoopView>(R.id.hourLoopView).setInitPosition(hourPos)
                findViewById<LoopView>(R.id.hourLoopView).setArrayList(hour)
                findViewById<LoopView>(R.id.minLoopView).initLoopView(this@OrderPrepareActivity)
                findViewById<LoopView>(R.id.minLoopView).setTextSize(22f)
                minPos =
                    if (start[1].toCharArray()[0] == '0') Integer.parseInt(start[1].toCharArray()[1].toString()) else Integer.parseInt(
                        start[1]
                    )
                // Minute items are "00" to "59", so the index again equals the minute.
                val min = ArrayList<String>()
                for (i in 0..59) {
                    min.add(format2LenStr(i))
                }
                findViewById<LoopView>(R.id.minLoopView).setInitPosition(minPos)
                findViewById<LoopView>(R.id.minLoopView).setArrayList(min)
                findViewById<LoopView>(R.id.hourLoopView1).initLoopView(this@OrderPrepareActivity)
                findViewById<LoopView>(R.id.hourLoopView1).setTextSize(22f)
                val end = timeSplit[1].split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
                hourPos1 =
                    if (end[0].toCharArray()[0] == '0') Integer.parseInt(end[0].toCharArray()[1].toString()) else Integer.parseInt(
                        end[0]
                    )
                val hour1 = ArrayList<String>()
                for (i in 0..23) {
                    hour1.add(format2LenStr(i))
                }
                findViewById<LoopView>(R.id.hourLoopView1).setInitPosition(hourPos1)
                findViewById<LoopView>(R.id.hourLoopView1).setArrayList(hour1)
                findViewById<LoopView>(R.id.minLoopView1).initLoopView(this@OrderPrepareActivity)
                findViewById<LoopView>(R.id.minLoopView1).setTextSize(22f)
                minPos1 =
                    if (end[1].toCharArray()[0] == '0') Integer.parseInt(end[1].toCharArray()[1].toString()) else Integer.parseInt(
                        end[1]
                    )
                val min1 = ArrayList<String>()
                for (i in 0..59) {
                    min1.add(format2LenStr(i))
                }
                findViewById<LoopView>(R.id.minLoopView1).setInitPosition(minPos1)
                findViewById<LoopView>(R.id.minLoopView1).setArrayList(min1)
                // The overlay is shown together with the sheet, so a tap outside closes it through
                // the viewDisable handler.
                findViewById<ConstraintLayout>(R.id.layBottomSheetTime).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.viewDisable).visibility = View.VISIBLE

            }
        })
        // Cancel only hides the sheet. The fields may still hold the unconfirmed wheel values, but
        // tvTime is unchanged, and tvTime is what searchHarga, startOrder and the next opening
        // read.
        findViewById<TextView>(R.id.tvBatalTime).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<ConstraintLayout>(R.id.layBottomSheetTime).visibility =
                    View.GONE
                findViewById<View>(R.id.viewDisable).visibility = View.GONE
            }
        })
        // Each wheel listener only records the selected index. Because the item lists are in order
        // from zero, that index is the hour or the minute itself.
        findViewById<LoopView>(R.id.hourLoopView).setListener(object :
            LoopListener {
            override fun onItemSelect(item: Int) {
                hourPos = item
            }
        })
        // The two divider wheels do not loop, hold a single item, and only show the separator
        // between hour and minute.
        findViewById<LoopView>(R.id.picker_divider).setNotLoop()
        findViewById<LoopView>(R.id.picker_divider).setTextSize(22f)
        val time = ArrayList<String>()
        time.add("::")
        findViewById<LoopView>(R.id.picker_divider).setArrayListSingle(time)
        findViewById<LoopView>(R.id.picker_divider).setInitPosition(0)
        findViewById<LoopView>(R.id.minLoopView).setListener(object :
            LoopListener {
            override fun onItemSelect(item: Int) {
                minPos = item
            }
        })
        findViewById<LoopView>(R.id.hourLoopView1).setListener(object :
            LoopListener {
            override fun onItemSelect(item: Int) {
                hourPos1 = item
            }
        })
        findViewById<LoopView>(R.id.picker_divider1).setNotLoop()
        findViewById<LoopView>(R.id.picker_divider1).setTextSize(22f)
        val time1 = ArrayList<String>()
        time1.add("::")
        findViewById<LoopView>(R.id.picker_divider1).setArrayListSingle(time1)
        findViewById<LoopView>(R.id.picker_divider1).setInitPosition(0)
        findViewById<LoopView>(R.id.minLoopView1).setListener(object :
            LoopListener {
            override fun onItemSelect(item: Int) {
                minPos1 = item
            }
        })
    }

    /**
     * Defaults the date to tomorrow and wires a month calendar inside a bottom sheet. A tapped
     * date is accepted only if its timestamp is later than the current moment, since Date()
     * includes the time of day; other taps are ignored without a message. An accepted date
     * collapses the sheet, updates tvDate and date1, and searches for a price.
     */
    private fun setUpDatePicker() {
        findViewById<TextView>(R.id.tvBatalDate).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<View>(R.id.viewDisable).visibility = View.GONE
                if (bottomSheetBehaviorDate != null) bottomSheetBehaviorDate!!.state =
                    BottomSheetBehavior.STATE_COLLAPSED
            }
        })
        findViewById<MyDynamicCalendar>(R.id.myCalendar).isSundayOff(true, "#ffffff", "#ff0000")
        findViewById<MyDynamicCalendar>(R.id.myCalendar).showMonthView()
        val today = Date()
        val cal = Calendar.getInstance()
        cal.time = today
        // Adds one day, rolling over months and years as needed. setCalendarDate takes a 1-based
        // month, while Calendar months start at 0, hence MONTH + 1.
        cal.add(Calendar.DATE, +1)
        findViewById<MyDynamicCalendar>(R.id.myCalendar).setCalendarDate(
            cal[Calendar.DAY_OF_MONTH],
            cal[Calendar.MONTH] + 1,
            cal[Calendar.YEAR]
        )
        val dateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.US)
        // date1 keeps the current time of day as well; searchHarga and startOrder send only its
        // yyyy-MM-dd part.
        date1 = cal.time
        // Locale.US gives English month names whatever the device language is.
        findViewById<TextView>(R.id.tvDate).text = dateFormat.format(date1)
        findViewById<MyDynamicCalendar>(R.id.myCalendar).setOnDateClickListener(object :
            OnDateClickListener {
            override fun onClick(date: Date) {
                if (date.after(Date())) {
                    val calendarNew = Calendar.getInstance()
                    calendarNew.time = date
                    findViewById<MyDynamicCalendar>(R.id.myCalendar).setCalendarDate(
                        calendarNew[Calendar.DAY_OF_MONTH],
                        calendarNew[Calendar.MONTH] + 1,
                        calendarNew[Calendar.YEAR]
                    )
                    findViewById<View>(R.id.viewDisable).visibility = View.GONE
                    if (bottomSheetBehaviorDate != null) bottomSheetBehaviorDate!!.state =
                        BottomSheetBehavior.STATE_COLLAPSED
                    val dateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.US)
                    date1 = date
                    findViewById<TextView>(R.id.tvDate).text = dateFormat.format(date)
                    searchHarga()
                }
            }

            override fun onLongClick(date: Date) {}
        })
        findViewById<LinearLayout>(R.id.layEtTanggal).setOnClickListener {
            // Taps are ignored while the sheet is already expanded.
            if (bottomSheetBehaviorDate != null && bottomSheetBehaviorDate!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                return@setOnClickListener
            }
            findViewById<ConstraintLayout>(R.id.layBottomSheetDate).visibility =
                View.VISIBLE
            findViewById<View>(R.id.viewDisable).visibility = View.VISIBLE
            if (bottomSheetBehaviorDate != null) bottomSheetBehaviorDate!!.state =
                BottomSheetBehavior.STATE_EXPANDED
        }
        // The behaviour is obtained after the listeners above are attached. They read it only when
        // clicked, so it just needs to exist by then, and the null checks cover a click before
        // this line runs.
        bottomSheetBehaviorDate =
            BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.layBottomSheetDate))

            // Keeps the overlay and the sheet visibility in step with drags and swipes. Collapsing
            // or hiding the sheet hides both, while dragging, expanding or half-expanding shows
            // the overlay.
            if(bottomSheetBehaviorDate!=null) bottomSheetBehaviorDate!!.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HIDDEN -> {
                            findViewById<View>(R.id.viewDisable).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.layBottomSheetDate).visibility =
                                View.GONE
                        }
                        BottomSheetBehavior.STATE_DRAGGING, BottomSheetBehavior.STATE_EXPANDED,
                        BottomSheetBehavior.STATE_HALF_EXPANDED -> findViewById<View>(
                            R.id.viewDisable
                        ).visibility =
                            View.VISIBLE
                        else -> {
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })

    }

    /**
     * Saves a picked bitmap as a new file named after the current time in milliseconds, in an app
     * folder on external storage. The folder is created first when it does not exist; both
     * branches then save in the same way. A picker error is shown as a toast.
     */
    override fun onPickResult(r: PickResult) {
        if (r.error == null) {
            val root =
                Environment.getExternalStorageDirectory().absolutePath + "/initukang/images/prepareorder"
            val fileStorageOnline = File(root)
            if (!fileStorageOnline.exists()) {
                fileStorageOnline.mkdirs()
                val file =
                    File(fileStorageOnline, System.currentTimeMillis().toString() + ".png")
                val fullpath = file.absolutePath
                saveBitmap(r.bitmap, fullpath)
            } else {
                val file =
                    File(fileStorageOnline, System.currentTimeMillis().toString() + ".png")
                val fullpath = file.absolutePath
                saveBitmap(r.bitmap, fullpath)
            }
        } else {
            Toast.makeText(this, r.error?.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Writes the bitmap as PNG, where the quality value is ignored because PNG is lossless, then
     * reloads it through ImageUtils' getCompressedBitmap and overwrites the same path with the
     * result. The hidden tvStatusPick and tvPositionPick markers then decide whether the image is
     * appended or replaces a slot. A null bitmap is skipped without any message.
     */
    private fun saveBitmap(
        bitmap: Bitmap?,
        path: String
    ) {
        if (bitmap != null) {
            var out: FileOutputStream? = null
            try {
                out = FileOutputStream(path)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.close()
                // This File refers to the same path that is rewritten below, so the adapter entry
                // points at the compressed image.
                val file = File(path)
                var bitmapCompress = ImageUtils.getInstance().getCompressedBitmap(path)
                // The second stream is not closed in the try block; the finally block closes it
                // along with any other open stream.
                out = FileOutputStream(path)
                bitmapCompress.compress(Bitmap.CompressFormat.PNG, 100, out)
                // tvStatusPick is a hidden marker. "add" appends a new image; any other value
                // replaces the slot whose index is in tvPositionPick. An empty or non-numeric
                // position throws in toInt and is shown by the catch below as a toast, and the
                // picked image is dropped.
                if (findViewById<TextView>(R.id.tvStatusPick).text.toString() == "add") {
                    pickPictureAdapter?.addData(
                        ModelImagePick(
                            path,
                            file
                        )
                    )
                } else {
                    val pos =
                        (findViewById<TextView>(R.id.tvPositionPick).text.toString()).toInt()
                    pickPictureAdapter?.setData(
                        pos, ModelImagePick(
                            path,
                            file
                        )
                    )
                }
            } catch (e: Exception) {
                // Any failure, whether file I/O, compression or the position parse, is logged and
                // shown as a toast with the exception's message.
                e.printStackTrace()
                Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
            } finally {
                try {
                    out?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The banner is visible exactly when the device is offline.
     */
    private fun setIsOnline(online: Boolean) {
        if (online) findViewById<View>(R.id.layNoConnection).visibility =
            View.GONE else findViewById<View>(R.id.layNoConnection).visibility = View.VISIBLE
    }

    /**
     * An inner class, so onReceive can call the activity's setIsOnline. The status is read before
     * the action is checked, but only the connectivity-change action updates the banner.
     */
    inner class NetworkReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val network = getConnectivityStatus(context)
            if (("android.net.conn.CONNECTIVITY_CHANGE") == intent.action) {
                setIsOnline(network)
            }
        }
        /**
         * Online means there is an active network and it reports connected; no active network
         * counts as offline.
         */
        private fun getConnectivityStatus(context: Context): Boolean {
            val cm =
                context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnected
        }
    }

    /**
     * Presenter success for a price search. It labels the number of available workers and passes
     * the raw price text, which showHarga parses unless it is the sentinel.
     */
    override fun onPrepareOrder(total_artisan: String, price: String) {
        showHarga("$total_artisan tukang tersedia", price)
    }

    /**
     * Presenter result of the getAlamat call made in onCreate. It fills the same three fields that
     * the address screen result fills, then searches for a price.
     */
    override fun onAlamat(model: ModelAlamat) {
        findViewById<TextView>(R.id.tvIdAlamat).text = model.id.toString()
        findViewById<TextView>(R.id.tvSematkan).text = model.name
        findViewById<TextView>(R.id.tvAlamatLengkap).text = model.address
        searchHarga()
    }

    /**
     * The order was created. It restores the card and the overlay, then opens OrderDetailActivity
     * with the new id passed as a String "id" extra. This activity is not finished, so it stays on
     * the back stack.
     */
    override fun onRequestOrder(id: Int) {
        enableCardPesan()
        hideProcessOrder()
        val intent =
            Intent(this, OrderDetailActivity::class.java)
        intent.putExtra("id", id.toString())
        startActivity(intent)
    }
}
