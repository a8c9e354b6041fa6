/*
 * A confirmation screen where the back arrow, the tvKembali button and the system back all go
 * through onBackPressed, which always reports RESULT_OK to the caller and closes the screen.
 */
package indev.initukang.user.activity.order.review

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import indev.initukang.user.R

import kotlinx.android.synthetic.main.activity_review_succes.*

class ReviewSuccesActivity : AppCompatActivity() {

    companion object {
        const val codeActivity = 35
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_succes)

        viewArrowBack.setOnClickListener {
            onBackPressed()
        }

        tvKembali.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // super is not called, so every way out sets RESULT_OK with an empty intent before
        // finishing.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }
}
