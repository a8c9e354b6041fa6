/*
 * Shows an artisan's header (name, image, rating, task and ids taken from intent extras) above a
 * paged list of reviews that ReviewListPresenter fetches and returns through the ReviewListView
 * callbacks. initView fills the header and sets up the list, then loadData asks for the first
 * page. onReviewList fills the adapter and adds an endless scroll listener that requests later
 * pages, and onReviewListPaging appends each page and stops paging once a page comes back empty. A
 * connectivity receiver shows or hides a no-connection layout, and a RESULT_OK from the feedback
 * screen closes this screen with RESULT_OK too.
 */
package indev.initukang.user.activity.order.review

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import es.dmoral.toasty.Toasty

import indev.initukang.user.R
import indev.initukang.user.adapter.ReviewListAdapter
import indev.initukang.user.library.EndlessRecyclerViewScrollListener
import indev.initukang.user.utils.Function

import kotlinx.android.synthetic.main.activity_review_list.*

class ReviewListActivity : AppCompatActivity(), ReviewListView {

    // Created in initView and detached in onDestroy; every fetch goes through its safe call, so
    // nothing is requested while it is null.
    private var mReviewListPresenter: ReviewListPresenter? = null
    private var mReviewListAdapter: ReviewListAdapter? = null
    private lateinit var llm : LinearLayoutManager
    // Incremented before each paging request, so the first scroll-triggered request asks for page
    // 2, the next for page 3.
    private var page = 1
    // Held in a field so it can be removed when a page comes back empty and again in onDestroy.
    private var listener: EndlessRecyclerViewScrollListener? = null
    companion object {
        const val codeActivity = 23
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_list)
        initView()
    }

    private fun initView() {
        mReviewListPresenter = ReviewListPresenter()
        mReviewListPresenter?.attachView(this, this)

        tvArtisanNama.text = intent.getStringExtra("tukang_name")
        // The image URL is kept in a TextView so Glide and the feedback intent can both read it
        // back from the view.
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

        // Requires tukang_rating to be a numeric string; for example "4.5" gives a rating of 4.5f.
        mRatingBar.rating = tvRating.text.toString().toFloat()

        viewArrowBack.setOnClickListener {
            finish()
        }

        mFeedback.setOnClickListener {
            val intent = Intent(this, ReviewEmptyActivity::class.java)
            // Forwards the six header values under the same keys that this screen read them from.
            intent.putExtra("tukang_name", tvArtisanNama.text.toString())
            intent.putExtra("tukang_image", tvArtisanImage.text.toString())
            intent.putExtra("tukang_rating", tvRating.text.toString())
            intent.putExtra("tukang_task", tvArtisanTask.text.toString())
            intent.putExtra("tukang_id", tvArtisanId.text.toString())
            intent.putExtra("order_id", tvId.text.toString())
            // The request code must match the check in onActivityResult, or a successful review
            // will not close this list.
            startActivityForResult(intent,
                ReviewEmptyActivity.codeActivity
            )
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        // Both callback arguments are ignored, so tapping a review does nothing on this screen.
        mReviewListAdapter = ReviewListAdapter(this, ReviewListAdapter.ReviewListKlikCallback { _, _ ->

        })
        llm = LinearLayoutManager(
            this, RecyclerView.VERTICAL, false)
        mRecyclerView.layoutManager = llm
        mRecyclerView.adapter = mReviewListAdapter

        loadData()
        setUpNetworkReceiver()
    }

    private fun loadData() {
        // Each load starts with the no-connection layout hidden; the next connectivity broadcast
        // can show it again.
        findViewById<View>(R.id.layNoConnection).visibility = View.GONE

        // The shimmer placeholders stay until onReviewList or one of the two error callbacks below
        // hides them.
        mRecyclerView.showShimmerAdapter()

        // The artisan id is read back from its TextView. On both failure paths the shimmer is
        // hidden and the list is emptied; only the toast style differs: a warning for an HTTP
        // error message, an error toast for a failed request.
        mReviewListPresenter?.getReviewList(tvArtisanId.text.toString(), page, Function.ErrorHttpCallback { _, message ->
            mRecyclerView.hideShimmerAdapter()
            mReviewListAdapter?.clearData()
            Toasty.warning(this, message).show()
        }, Function.FailedHttpCallback { error ->
            mRecyclerView.hideShimmerAdapter()
            mReviewListAdapter?.clearData()
            Toasty.error(this, error).show()
        })
    }

    override fun onReviewList(modelItemReviews: List<ModelItemReview>) {
        mRecyclerView.hideShimmerAdapter()

        // setData puts the first page in the adapter, which the paging results then append to.
        mReviewListAdapter?.setData(modelItemReviews)
        // The listener's own pg argument is ignored; the activity's page counter decides which
        // page is requested.
        listener = object : EndlessRecyclerViewScrollListener(llm){
            override fun onLoadMore(pg: Int, totalItemsCount: Int, view: RecyclerView) {
                // Stays visible until onReviewListPaging hides it.
                loadingPaging.visibility = View.VISIBLE
                page++
                mReviewListPresenter?.getReviewListPaging(tvArtisanId.text.toString(), page)
            }
        }
        listener?.let { mRecyclerView.addOnScrollListener(it) }
    }

    override fun setFeedbackButton(isMine: Boolean) {
        // When isMine is true, the feedback action and its spacer are hidden; otherwise both are
        // shown.
        if (isMine) {
            mBottomAction.visibility = View.GONE
            findViewById<View>(R.id.viewHeightForm).visibility = View.GONE
        } else {
            mBottomAction.visibility = View.VISIBLE
            findViewById<View>(R.id.viewHeightForm).visibility = View.VISIBLE
        }
    }

    override fun setSummaryScore(summaryScore: String) {
        // isIndicator makes the bar display-only, so the user cannot change the summary score.
        mRatingBar.isIndicator = true
        tvRating.text = summaryScore
        // summaryScore must parse as a float, for example "4.2".
        mRatingBar.rating = summaryScore.toFloat()
    }

    override fun onReviewListPaging(modelItemReviews: List<ModelItemReview>) {
        loadingPaging.visibility = View.GONE
        // addData appends to the list. An empty page adds nothing and removes the scroll listener,
        // so no further pages are requested.
        mReviewListAdapter?.addData(modelItemReviews)
        if (modelItemReviews.isEmpty()) {
            listener?.let { mRecyclerView.removeOnScrollListener(it) }
        }
    }

    // Undoes what initView and onReviewList set up before the superclass runs its own teardown.
    override fun onDestroy() {
        listener?.let { mRecyclerView.removeOnScrollListener(it) }
        mReviewListPresenter?.detach()
        // The flag stops unregisterReceiver from running for a receiver that is not registered,
        // which would throw IllegalArgumentException.
        if(isReceiverRegistered){
            unregisterReceiver(networkReceiver)
            isReceiverRegistered = false
        }
        super.onDestroy()
    }

    private lateinit var networkReceiver: NetworkReceiver
    private var isReceiverRegistered: Boolean = false

    private fun setUpNetworkReceiver() {
        networkReceiver = NetworkReceiver()
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        // The guard stops the same activity from registering its receiver twice.
        if (!isReceiverRegistered) {
            registerReceiver(networkReceiver, filter)
            isReceiverRegistered = true
        }
    }

    inner class NetworkReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val mConnected = getConnectivityStatus(context)
            val action = intent.action
            if ("android.net.conn.CONNECTIVITY_CHANGE" == action) {
                setIsOnline(mConnected)
            }
        }

        private fun getConnectivityStatus(context: Context): Boolean {
            val cm = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNW = cm.activeNetworkInfo
            // Returns true only when there is an active network and it reports connected; no
            // active network counts as offline.
            return activeNW != null && activeNW.isConnected
        }
    }

    private fun setIsOnline(isOnline: Boolean) {
        if (isOnline) {
            findViewById<View>(R.id.layNoConnection).visibility = View.GONE
        } else {
            findViewById<View>(R.id.layNoConnection).visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from ReviewEmptyActivity closes this screen and passes OK to its caller;
        // a cancelled review leaves the list open.
        if (requestCode == ReviewEmptyActivity.codeActivity) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // No result is set here, so a caller waiting on this screen gets the default cancelled
        // result.
        super.onBackPressed()
        finish()
    }
}
