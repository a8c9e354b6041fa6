/*
 * Collects a phone number for paying an order by OVO, sends it through OvoPresenter with the order
 * id and type, and closes with a result for the calling screen. The order id and type arrive as
 * extras and are kept in labels, and the request reads them back from there. While a request runs,
 * the button is replaced by a loading indicator and the number field is locked. An HTTP error or a
 * failure restores both and shows the message under the field. Success sets RESULT_OK and back
 * sets RESULT_CANCELED.
 */
package indev.initukang.user.activity.order.payment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.wang.avi.AVLoadingIndicatorView
import indev.initukang.user.R
import indev.initukang.user.utils.Function

class OvoActivity : AppCompatActivity(), OvoView {
    private var presenter: OvoPresenter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ovo)
        findViewById<TextView>(R.id.tvId).text = intent.getStringExtra("orderId")
        findViewById<TextView>(R.id.tvType).text = intent.getStringExtra("type")

        presenter = OvoPresenter()
        presenter?.attachView(this, this)

        findViewById<FrameLayout>(R.id.viewArrowBack).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tvPrimary).setOnClickListener {
            findViewById<TextView>(R.id.tvPrimary).visibility = View.GONE
            findViewById<AVLoadingIndicatorView>(R.id.aviLoading).visibility = View.VISIBLE

            // Clears any error look left by an earlier attempt before the new request goes out.
            normaView()
            findViewById<EditText>(R.id.etPhoneNumber).isEnabled = false

            // A leading 0 is added to the typed digits, so typing 8123 sends 08123.
            presenter?.getOvo(findViewById<TextView>(R.id.tvId).text.toString(), "0${findViewById<EditText>(R.id.etPhoneNumber).text}", findViewById<TextView>(R.id.tvType).text.toString(),
                    object : Function.ErrorHttpCallback {
                override fun execute(code: String?, message: String?) {
                    findViewById<EditText>(R.id.etPhoneNumber).isEnabled = true
                    findViewById<TextView>(R.id.tvPrimary).visibility = View.VISIBLE
                    findViewById<AVLoadingIndicatorView>(R.id.aviLoading).visibility = View.GONE
                    errorView(message)
                }
            },
                object : Function.FailedHttpCallback {
                    override fun execute(message: String?) {
                        findViewById<EditText>(R.id.etPhoneNumber).isEnabled = true
                        findViewById<TextView>(R.id.tvPrimary).visibility = View.VISIBLE
                        findViewById<AVLoadingIndicatorView>(R.id.aviLoading).visibility = View.GONE
                        errorView(message)

                    }

                })
        }
    }

    /**
     * A red field background, a red divider and the message text mark the error. normaView undoes
     * all three.
     */
    private fun errorView(message: String?) {
        findViewById<RelativeLayout>(R.id.layPhone).setBackgroundResource(R.drawable.ovo_background_error)
        findViewById<View>(R.id.viewDivider1).setBackgroundColor(Color.parseColor("#d52121"))
        findViewById<TextView>(R.id.tvErrorPhone).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvErrorPhone).text = message
    }

    private fun normaView() {
        findViewById<RelativeLayout>(R.id.layPhone).setBackgroundResource(R.drawable.ovo_background)
        findViewById<View>(R.id.viewDivider1).setBackgroundColor(ContextCompat.getColor(this, R.color.border_softgray))
        findViewById<TextView>(R.id.tvErrorPhone).visibility = View.GONE
    }

    /**
     * Back reports a cancel with an empty intent instead of the default back handling.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    /**
     * The OvoModel content is not used: reaching this callback is the success signal. Only the
     * field is re-enabled, because the screen finishes right away.
     */
    override fun onOvo(data: OvoModel) {
        findViewById<EditText>(R.id.etPhoneNumber).isEnabled = true
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    companion object {
        const val codeActivity = 67
    }
}
