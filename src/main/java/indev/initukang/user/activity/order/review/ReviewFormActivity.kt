/*
 * Collects a description and a star rating for an order's artisan and submits them through
 * ReviewFormPresenter. The presenter is created and attached in initView and detached in
 * onDestroy. sendReview locks the form, builds the request map from the views, and gives the
 * presenter two callbacks that show a toast when a request fails. On success the presenter calls
 * onSuccess, which opens ReviewSuccesActivity. A RESULT_OK from that screen becomes this
 * activity's result before it finishes.
 */
package indev.initukang.user.activity.order.review

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.wang.avi.AVLoadingIndicatorView
import com.willy.ratingbar.ScaleRatingBar

import de.hdodenhof.circleimageview.CircleImageView

import es.dmoral.toasty.Toasty

import indev.initukang.user.R
import indev.initukang.user.utils.Function

class ReviewFormActivity : AppCompatActivity(), ReviewFormView {

    private var mReviewFormPresenter: ReviewFormPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_form)

        initView()
    }

    private fun initView() {
        mReviewFormPresenter = ReviewFormPresenter()
        mReviewFormPresenter?.attachView(this, this)

        Glide.with(this)
                .load(intent.getStringExtra("tukang_image"))
                .skipMemoryCache(true)
                .placeholder(R.drawable.placeholder_user)
                .into(findViewById<CircleImageView>(R.id.mImage))

        val nameView = findViewById<TextView>(R.id.mName)
        nameView.text = intent.getStringExtra("tukang_name")

        val taskView = findViewById<TextView>(R.id.mTask)
        taskView.text = intent.getStringExtra("tukang_task")

        val orderIdView = findViewById<TextView>(R.id.tvOrderId)
        // The order id is stored in a TextView so that sendReview can read it back as the "order"
        // parameter.
        orderIdView.text = intent.getStringExtra("order_id")

        findViewById<RelativeLayout>(R.id.mBtnSend).setOnClickListener {
            sendReview()
        }

        findViewById<FrameLayout>(R.id.viewArrowBack).setOnClickListener {
            finish()
        }
    }

    private fun sendReview() {
        val descriptionEdit = findViewById<EditText>(R.id.mDescription)
        // Input and the send button are locked and the label is swapped for a spinner while the
        // request runs. Both failure callbacks undo this.
        descriptionEdit.isEnabled= false
        findViewById<RelativeLayout>(R.id.mBtnSend).isEnabled = false
        findViewById<TextView>(R.id.mSend).visibility = View.GONE
        findViewById<AVLoadingIndicatorView>(R.id.aviLoading).smoothToShow()

        // Every value is sent as a string, under the keys order, description and rating.
        val params = HashMap<String, String>()

        val orderIdView = findViewById<TextView>(R.id.tvOrderId)
        params["order"] = orderIdView.text.toString()

        params["description"] = descriptionEdit.text.toString()

        val ratingBar = findViewById<ScaleRatingBar>(R.id.mRatingBar)
        // toInt truncates the rating, so 3.5 stars is sent as "3" and 0.9 stars as "0".
        params["rating"] = ratingBar.rating.toInt().toString()

        // The error callback shows the server's message as a warning toast; a null message appears
        // as the text "null" because of toString.
        mReviewFormPresenter?.addReview(params, object : Function.ErrorHttpCallback {
            override fun execute(code: String?, errorMessage: String?) {
                findViewById<TextView>(R.id.mSend).visibility = View.VISIBLE
                findViewById<AVLoadingIndicatorView>(R.id.aviLoading).smoothToHide()
                descriptionEdit.isEnabled = true
                findViewById<RelativeLayout>(R.id.mBtnSend).isEnabled = true

                Toasty.warning(this@ReviewFormActivity, errorMessage.toString(), Toast.LENGTH_LONG).show()
            }
        }, object : Function.FailedHttpCallback {
            override fun execute(error: String?) {
                findViewById<TextView>(R.id.mSend).visibility = View.VISIBLE
                findViewById<AVLoadingIndicatorView>(R.id.aviLoading).smoothToHide()
                descriptionEdit.isEnabled = true
                findViewById<RelativeLayout>(R.id.mBtnSend).isEnabled = true

                // A failed request shows its message as an error toast instead of a warning; a
                // null message also appears as "null".
                Toasty.error(this@ReviewFormActivity, error.toString(), Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onSuccess() {
        // The same request code is matched in onActivityResult.
        startActivityForResult(Intent(this, ReviewSuccesActivity::class.java), ReviewSuccesActivity.codeActivity)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        // Detaches the presenter from this activity as it is destroyed.
        mReviewFormPresenter?.detach()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passing RESULT_OK up lets ReviewEmptyActivity, which starts this form, close as well.
        if (requestCode == ReviewSuccesActivity.codeActivity && resultCode == RESULT_OK) {
            setResult(RESULT_OK, Intent())
            finish()
        }
    }

    companion object {
        /**
         * Request code that ReviewEmptyActivity uses to start this form and match its result.
         */
        const val codeActivity = 47
    }
}
