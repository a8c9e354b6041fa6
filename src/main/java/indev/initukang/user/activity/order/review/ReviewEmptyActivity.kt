/*
 * Shows an artisan's details and current rating for an order, all taken from string intent extras.
 * A button opens ReviewFormActivity with the same extras. The TextViews also store the values:
 * every forwarded extra is read back from a view, and so is the image URL used by Glide. When the
 * form returns RESULT_OK, this screen also returns RESULT_OK and closes, so success passes back
 * through both screens to the caller.
 */
package indev.initukang.user.activity.order.review

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.willy.ratingbar.ScaleRatingBar

import de.hdodenhof.circleimageview.CircleImageView

import indev.initukang.user.R

class ReviewEmptyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_empty)

        val artisanNameView = findViewById<TextView>(R.id.tvArtisanNama)
        artisanNameView.text = intent.getStringExtra("tukang_name")

        // The image URL is kept in a TextView and read back from it, both for Glide below and for
        // the intent sent to the form.
        val artisanImageView = findViewById<TextView>(R.id.tvArtisanImage)
        artisanImageView.text = intent.getStringExtra("tukang_image")

        Glide.with(this)
                .load(artisanImageView.text.toString())
                .skipMemoryCache(true)
                .placeholder(R.drawable.placeholder_user)
                .into(findViewById<CircleImageView>(R.id.ivAvatar))

        val ratingView = findViewById<TextView>(R.id.tvRating)
        ratingView.text = intent.getStringExtra("tukang_rating")

        val taskView = findViewById<TextView>(R.id.tvArtisanTask)
        taskView.text = intent.getStringExtra("tukang_task")

        val artisanIdView = findViewById<TextView>(R.id.tvArtisanId)
        artisanIdView.text = intent.getStringExtra("tukang_id")

        val orderIdView = findViewById<TextView>(R.id.tvId)
        orderIdView.text = intent.getStringExtra("order_id")

        val ratingBar = findViewById<ScaleRatingBar>(R.id.mRatingBar)
        // The rating extra must parse as a float; for example, "4.5" gives 4.5 stars, and a
        // non-numeric value makes toFloat throw NumberFormatException.
        ratingBar.rating = ratingView.text.toString().toFloat()

        findViewById<TextView>(R.id.mFeedbackEmpty).setOnClickListener {
            val intent = Intent(this@ReviewEmptyActivity, ReviewFormActivity::class.java)
            intent.putExtra("tukang_name", artisanNameView.text.toString())
            intent.putExtra("tukang_image", artisanImageView.text.toString())
            intent.putExtra("tukang_rating", ratingView.text.toString())
            intent.putExtra("tukang_task", taskView.text.toString())
            intent.putExtra("tukang_id", artisanIdView.text.toString())
            intent.putExtra("order_id", orderIdView.text.toString())
            startActivityForResult(intent, ReviewFormActivity.codeActivity)
        }

        findViewById<FrameLayout>(R.id.viewArrowBack).setOnClickListener {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the form closes this screen; a cancelled form leaves it open so the
        // user can try again.
        if (requestCode == ReviewFormActivity.codeActivity && resultCode == RESULT_OK) {
            setResult(RESULT_OK, Intent())
            finish()
        }
    }

    companion object {
        /**
         * Request code used when this activity is started for a result.
         */
        const val codeActivity = 36
    }
}
