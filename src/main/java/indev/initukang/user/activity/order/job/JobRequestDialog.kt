/*
 * Shows an incoming order's id with a 60-second countdown. Tapping the view card stops the timer,
 * closes this screen and opens JobDetailActivity for that order in request mode. If the countdown
 * runs out first, the request layout is swapped for a failure layout whose button only closes the
 * screen.
 */
package indev.initukang.user.activity.order.job

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import indev.initukang.user.R

class JobRequestDialog : AppCompatActivity() {
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_request_dialog)
        val tvId = findViewById<TextView>(R.id.tvId)
        tvId.text = intent.getStringExtra("orderId")

        // The timer runs 60000 ms with a 1000 ms tick. The label shows millisUntilFinished / 1000
        // truncated, so 59500 ms shows 59.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                showFail()
            }

            override fun onTick(millisUntilFinished: Long) {
                val countDown = findViewById<TextView>(R.id.countdown)
                countDown.text = (millisUntilFinished / 1000).toString()
            }
        }.start()

        val cardLihat = findViewById<CardView>(R.id.cardLihat)
        cardLihat.setOnClickListener {
            countDownTimer?.cancel()
            finish()
            val intent = Intent(this, JobDetailActivity::class.java)

            val tvId = findViewById<TextView>(R.id.tvId)
            // The id is read back from the label, so it carries the incoming orderId extra, now
            // passed under the key order_id.
            intent.putExtra("order_id", tvId.text.toString())
            intent.putExtra("isRequest", true)

            startActivity(intent)
        }
    }

    override fun onDestroy() {
        // Left before the countdown ends, the timer stops with the screen.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    private fun showFail() {
        val layRequest = findViewById<RelativeLayout>(R.id.layRequest)
        layRequest.visibility = View.GONE
        val layFail = findViewById<RelativeLayout>(R.id.layFail)
        layFail.visibility = View.VISIBLE
        val cardOkeFail = findViewById<CardView>(R.id.cardOkeFail)

        cardOkeFail.setOnClickListener {
            finish()
        }
    }
}
