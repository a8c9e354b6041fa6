/*
 * Shows the app's version and change log, and lets the user check whether a newer build exists. On
 * create it attaches a ShowVersionPresenter to itself as ShowVersionView, shows a loading overlay
 * and starts the version request. That overlay is cleared by the request's error or failure
 * callback, or once the WebView finishes rendering the change log passed to onShowVersion. Each
 * tap on the update card attaches a new CheckVersionPresenter as CheckVersionView, and its
 * callbacks or onCheckVersion restore the card. Every presenter is detached in onDestroy.
 */
package indev.initukang.user.activity.version

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.wang.avi.AVLoadingIndicatorView
import es.dmoral.toasty.Toasty
import indev.initukang.user.R
import indev.initukang.user.fragment.FragmentActivity
import indev.initukang.user.utils.Function

class VersionActivity : AppCompatActivity(), ShowVersionView, CheckVersionView {
    private var showVersionPresenter: ShowVersionPresenter? = null
    private val checkVersionPresenters = mutableListOf<CheckVersionPresenter>()

    // Set when the screen was opened without a "from" extra, e.g. from a notification
    private var isFromNotif: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version)

        // Only whether the key is present matters, not its value; onBackPressed reads the flag
        // this sets.
        if (!intent.hasExtra("from")) {
            isFromNotif = true
        }

        showVersionPresenter = ShowVersionPresenter()
        showVersionPresenter?.attachView(this, this)
        // The overlay stays up until a callback below hides it or the change log page finishes in
        // onShowVersion.
        findViewById<LinearLayout>(R.id.layLoadingPage).visibility = View.VISIBLE

        // Both callbacks hide the overlay before the toast, so a failed load leaves the screen
        // usable; the error one shows the response text as a warning.
        showVersionPresenter?.setShowVersion(object : Function.ErrorHttpCallback {
            override fun execute(code: String, response: String) {
                findViewById<LinearLayout>(R.id.layLoadingPage).visibility = View.GONE
                Toasty.warning(this@VersionActivity, response).show()
            }
        }, object : Function.FailedHttpCallback {
            override fun execute(message: String?) {
                findViewById<LinearLayout>(R.id.layLoadingPage).visibility = View.GONE
                Toasty.error(this@VersionActivity, message).show()
            }
        })

        findViewById<CardView>(R.id.cardPembaruan).setOnClickListener {
            // The confirm text and spinner trade places while the check runs, and every path that
            // ends it (the two callbacks below and onCheckVersion) swaps them back.
            findViewById<TextView>(R.id.tvKonfirmasi).visibility = View.GONE
            findViewById<AVLoadingIndicatorView>(R.id.aviLoading).visibility = View.VISIBLE

            // A new presenter is made on each tap, so repeated taps each start their own check;
            // each is kept for onDestroy to detach.
            val presenter = CheckVersionPresenter()
            checkVersionPresenters.add(presenter)
            presenter.attachView(this, this)
            presenter.setCheckVersion(object : Function.ErrorHttpCallback {
                override fun execute(code: String, response: String) {
                    findViewById<AVLoadingIndicatorView>(R.id.aviLoading).visibility = View.GONE
                    findViewById<TextView>(R.id.tvKonfirmasi).visibility = View.VISIBLE
                    Toasty.warning(this@VersionActivity, response).show()
                }
            }, object : Function.FailedHttpCallback {
                override fun execute(message: String?) {
                    findViewById<AVLoadingIndicatorView>(R.id.aviLoading).visibility = View.GONE
                    findViewById<TextView>(R.id.tvKonfirmasi).visibility = View.VISIBLE
                    Toasty.error(this@VersionActivity, message).show()
                }
            })
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onShowVersion(version: String, change_log: String, date: String) {
        // For version "2.1" this reads "Version 2.1".
        findViewById<TextView>(R.id.tvVersion).text = "Version " + version

        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        // The change log is used as an HTML fragment inside a body with zero margins and full
        // width and height, so it fills the WebView edge to edge.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL("", "<head><style type=\"text/css\"> html, body { width:100%; height: 100%; margin: 0px; padding: 0px; } </style></head><body>" + change_log + "</body>", "text/html", "UTF-8", "")
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // This hides the overlay from onCreate once the change log has rendered.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                findViewById<LinearLayout>(R.id.layLoadingPage).visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        // Answers that come after this find no view, so no dialog opens on a finished screen.
        showVersionPresenter?.detachView()
        checkVersionPresenters.forEach { it.detachView() }
        super.onDestroy()
    }

    /**
     * When opened without the "from" extra, back opens FragmentActivity with a fade and finishes
     * this screen instead of the default back.
     */
    override fun onBackPressed() {
        if (isFromNotif) {
            startActivity(Intent(this@VersionActivity, FragmentActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCheckVersion(update: String?, current_apk_version: String, latest_version: String, latest_version_date: String, user_app_url: String, artisan_app_url: String) {
        findViewById<AVLoadingIndicatorView>(R.id.aviLoading).visibility = View.GONE
        findViewById<TextView>(R.id.tvKonfirmasi).visibility = View.VISIBLE

        // A null update shows the up-to-date dialog, and any non-null value shows the
        // update-available one.
        if (update == null) {
            val builder = AlertDialog.Builder(this)
            val dialog = builder.create()
            val inflate = layoutInflater.inflate(R.layout.dialog_version_updated, null)
            dialog.setView(inflate)
            val cardOke = inflate.findViewById<CardView>(R.id.cardOke)
            // Because it is not cancelable, back and outside taps are ignored, so the card is the
            // only way to close it.
            dialog.setCancelable(false)
            dialog.show()
            cardOke.setOnClickListener { dialog.dismiss() }
        } else {
            val builder = AlertDialog.Builder(this)
            val dialog = builder.create()
            val inflate = layoutInflater.inflate(R.layout.dialog_version_available, null)
            dialog.setView(inflate)
            val cardPerbarui = inflate.findViewById<CardView>(R.id.cardPerbarui)
            dialog.setCancelable(false)
            dialog.show()
            // This dismisses first, then hands user_app_url to whichever app handles ACTION_VIEW
            // for it.
            cardPerbarui.setOnClickListener {
                dialog.dismiss()
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(user_app_url)))
            }
        }
    }
}
