/*
 * Lets a user cancel one order by picking a reason from a list the server supplies, then
 * confirming in a dialog. onCreate attaches an OrderCancelPresenter and asks it for reasons.
 * onReason turns each reason into a radio button whose view id is the reason id and whose tag is
 * "radioButton" plus its position. Confirming runs actionBatalkan, which locks the form and sends
 * the order id and the checked id through setCancelled. Failures come back through the callbacks
 * passed in and unlock the form, while success arrives in onCancelled, which returns RESULT_OK and
 * closes the screen.
 */
package indev.initukang.user.activity.order.cancel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.wang.avi.AVLoadingIndicatorView
import es.dmoral.toasty.Toasty
import indev.initukang.user.R
import indev.initukang.user.utils.Function
import indev.initukang.user.utils.ViewDialog

class OrderCancelActivity: AppCompatActivity(), OrderCancelView {
    private var mViewDialog: ViewDialog? = null
    private var presenter: OrderCancelPresenter? = null

    override fun onDestroy() {
        // Detaching before super clears the presenter's view, so replies that arrive later skip
        // onReason and onCancelled on a destroyed screen.
        presenter?.detachView()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_cancel)

        initView()
        setupToolbar()
        // initView only enqueues the reason request, so this runs before any reason buttons exist
        // and touches only children already in the layout.
        enableForm()

        // Tapping tvBatalkan only opens a confirmation dialog; the request itself is sent from the
        // dialog's tvSubmit.
        findViewById<TextView>(R.id.tvBatalkan).setOnClickListener {
            val mDialog = AlertDialog.Builder(this).create()
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The title feature is requested before show, so the dialog shows nothing but the
            // inflated layout.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val dialogView = inflater.inflate(R.layout.dialog_cancelorder, null)
            val tvSubmit = dialogView.findViewById<TextView>(R.id.tvSubmit)
            val tvTidak = dialogView.findViewById<TextView>(R.id.tvTidak)

            tvSubmit.setOnClickListener {
                // The dialog is dismissed first, so it is gone before the form locks and the
                // request starts.
                mDialog.dismiss()
                actionBatalkan()
            }

            tvTidak.setOnClickListener {
                mDialog.dismiss()
            }

            mDialog.setView(dialogView)
            // Because it is cancelable, back or an outside tap closes the dialog without sending
            // anything, just like tvTidak.
            mDialog.setCancelable(true)
            mDialog.show()
        }
    }

    companion object {
        const val codeActivity = 23
    }

    private fun initView() {
        // actionBatalkan reads the order id back from tvId's text, so tvId must keep holding the
        // raw extra.
        findViewById<TextView>(R.id.tvId).text = intent.getStringExtra("orderId")

        mViewDialog = ViewDialog(this)
        presenter = OrderCancelPresenter()
        // Attach comes before getReason because the presenter hands the list to whichever view is
        // attached when the reply arrives.
        presenter?.attachView(this, this)

        // The loading dialog is hidden again by onReason on success, or by either callback below
        // on failure.
        mViewDialog?.showDialog()

        presenter?.getReason(object : Function.ErrorHttpCallback {
            override fun execute(code: String?, message: String?) {
                mViewDialog?.hideDialog()
                Toasty.warning(this@OrderCancelActivity, message.orEmpty()).show()
            }
        }, object : Function.FailedHttpCallback {
            override fun execute(message: String?) {
                mViewDialog?.hideDialog()
                Toasty.error(this@OrderCancelActivity, message.orEmpty()).show()
            }
        })
    }

    private fun enableForm() {
        // Buttons are found by the tags onReason gives them, so the loop expects tags radioButton0
        // up to childCount minus one, and it swaps the drawable to match the enabled state.
        for (index in 0 until findViewById<RadioGroup>(R.id.radioGroup).childCount) {
            findViewById<RadioGroup>(R.id.radioGroup).findViewWithTag<View>("radioButton$index").isEnabled = true
            (findViewById<RadioGroup>(R.id.radioGroup).findViewWithTag<View>("radioButton$index") as RadioButton).setButtonDrawable(R.drawable.custom_radio_button)
        }
    }

    private fun disableForm() {
        // Used while the cancel request is in flight, so the chosen reason cannot change before
        // the reply.
        for (index in 0 until findViewById<RadioGroup>(R.id.radioGroup).childCount) {
            findViewById<RadioGroup>(R.id.radioGroup).findViewWithTag<View>("radioButton$index").isEnabled = false
            (findViewById<RadioGroup>(R.id.radioGroup).findViewWithTag<View>("radioButton$index") as RadioButton).setButtonDrawable(R.drawable.custom_radio_button_disable)
        }
    }

    private fun setupToolbar() {
        findViewById<FrameLayout>(R.id.flBack).setOnClickListener { onBackPressed() }
        setSupportActionBar(findViewById<Toolbar>(R.id.anim_toolbar))
        findViewById<CollapsingToolbarLayout>(R.id.collapseToolbarLayout).isTitleEnabled = false
    }

    private fun actionBatalkan(){
        // The checked button's view id is the server's reason id, set in onReason, so it is sent
        // as reasonId. With no reason loaded nothing is checked, and nothing is sent.
        val button = findViewById<RadioGroup>(R.id.radioGroup).findViewById<RadioButton?>(findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId) ?: return
        // Hiding the button stops a second tap during the request; both failure callbacks and
        // onCancelled show it again.
        findViewById<TextView>(R.id.tvBatalkan).visibility = View.GONE
        findViewById<AVLoadingIndicatorView>(R.id.aviLoading).visibility = View.VISIBLE

        disableForm()

        presenter?.apply {
            setCancelled(findViewById<TextView>(R.id.tvId).text.toString(), button.id.toString(),
                object : Function.ErrorHttpCallback {
                    // Both failure paths undo the locking done above; orEmpty covers a null
                    // message.
                    override fun execute(code: String?, message: String?) {
                        findViewById<AVLoadingIndicatorView>(R.id.aviLoading).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBatalkan).visibility = View.VISIBLE

                        enableForm()
                        Toasty.warning(
                            this@OrderCancelActivity,
                            message.orEmpty()
                        ).show()
                    }
                }, object : Function.FailedHttpCallback {
                    override fun execute(message: String?) {
                        findViewById<AVLoadingIndicatorView>(R.id.aviLoading).visibility = View.GONE
                        findViewById<TextView>(R.id.tvBatalkan).visibility = View.VISIBLE

                        enableForm()
                        Toasty.warning(
                            this@OrderCancelActivity,
                            message.orEmpty()
                        ).show()
                    }
                })
        }
    }

    override fun onReason(datas: List<CancelModel>) {
        mViewDialog?.hideDialog()
        for (index in datas.indices) {
            // attachToRoot is false, so inflate returns the RadioButton itself, which the cast
            // needs; the button is then added to the group by hand.
            val radioButton: RadioButton = LayoutInflater.from(this).inflate(R.layout.row_order_cancel, findViewById<RadioGroup>(R.id.radioGroup), false) as RadioButton
            // For example, three reasons give tags radioButton0, radioButton1 and radioButton2,
            // each with its server id as view id, and actionBatalkan sends that id.
            radioButton.id = datas[index].id
            radioButton.tag = "radioButton$index"
            radioButton.text = datas[index].description
            radioButton.isChecked = false
            findViewById<RadioGroup>(R.id.radioGroup).addView(radioButton)
        }

        // Checking the first button means a confirmed cancel always carries a reason when the list
        // is not empty; an empty list leaves nothing checked.
        if (datas.isNotEmpty()) {
            (findViewById<RadioGroup>(R.id.radioGroup).findViewWithTag<View>("radioButton0") as RadioButton).isChecked = true
        }
    }

    override fun onCancelled() {
        findViewById<AVLoadingIndicatorView>(R.id.aviLoading).visibility = View.GONE
        findViewById<TextView>(R.id.tvBatalkan).visibility = View.VISIBLE

        enableForm()
        // An empty Intent with RESULT_OK tells the caller the cancel went through, and no extra
        // data comes back.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }
}
