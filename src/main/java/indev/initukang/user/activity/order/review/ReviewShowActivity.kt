/*
 * Shows one review as read-only: the same artisan header extras as the review list, plus the
 * review text from tukang_ulasan. The rating bar is set from the rating string. The back arrow
 * just calls onBackPressed, and no result is returned.
 */
package indev.initukang.user.activity.order.review

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide

import indev.initukang.user.R

import kotlinx.android.synthetic.main.activity_review_show.*

class ReviewShowActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_show)

        tvArtisanNama.text = intent.getStringExtra("tukang_name")
        // The image URL is kept in a TextView and loaded by Glide without the memory cache.
        tvArtisanImage.text = intent.getStringExtra("tukang_image")
        Glide.with(this)
            .load(tvArtisanImage.text.toString())
            .skipMemoryCache(true)
            .placeholder(R.drawable.placeholder_user)
            .into(ivAvatar)
        tvRating.text = intent.getStringExtra("tukang_rating")
        tvArtisanTask.text = intent.getStringExtra("tukang_task")
        tvArtisanId.text = intent.getStringExtra("tukang_id")
        tvId.text = intent.getStringExtra("order_id")

        // Requires tukang_rating to be a numeric string such as "4.5".
        mRatingBar.rating = tvRating.text.toString().toFloat()

        tvArtisanUlasan.text = intent.getStringExtra("tukang_ulasan")

        viewArrowBack.setOnClickListener {
            onBackPressed()
        }
    }
}
