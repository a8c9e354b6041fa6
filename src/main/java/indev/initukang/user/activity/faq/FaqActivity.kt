package indev.initukang.user.activity.faq

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import indev.initukang.user.R
import indev.initukang.user.utils.ApiUtils

import kotlinx.android.synthetic.main.activity_faq.*

class FaqActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        // The loading overlay stays over the page until onPageFinished hides it.
        layLoadingPage.visibility = View.VISIBLE
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: String?
            ): Boolean {
                // Returning false lets this WebView load the link itself rather than handing it to
                // another app.
                return false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                layLoadingPage.visibility = View.GONE
            }
        }
        webView.loadUrl("${ApiUtils.baseURL}faq")
    }

    override fun onBackPressed() {
        // Back steps through the page history first, and leaves the screen only when there is no
        // earlier page.
        if (webView.canGoBack()) webView.goBack()
        else super.onBackPressed()
    }

}
