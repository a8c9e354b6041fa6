/*
 * Shows a paged reward history. onCreate wires the adapter, layout manager and presenter, then
 * loadData requests page 1 behind a shimmer placeholder. The presenter answers through the
 * RewardView callbacks. onRewardList shows the summary and first page and attaches a scroll
 * listener whose onLoadMore asks for the next page, which onRewardPaging then appends. Errors and
 * empty results share the layNoReward message panel.
 */
package indev.initukang.user.activity.reward

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import indev.initukang.user.R
import indev.initukang.user.library.EndlessRecyclerViewScrollListener
import indev.initukang.user.utils.Function
import kotlinx.android.synthetic.main.activity_reward.*

class RewardActivity : AppCompatActivity(), RewardView {
    private var rewardAdapter: RewardAdapter? = null
    private var llm : LinearLayoutManager? = null
    private var rewardPresenter : RewardPresenter? = null
    private var listener : EndlessRecyclerViewScrollListener? = null
    private var page : Int = 1
    // True while the first-page request is in flight, so repeated loadData calls are dropped; both
    // error callbacks and onRewardList clear it.
    private var isProsses : Boolean = false
    // Holds the last reported more-pages flag; onLoadMore reads it at scroll time to decide
    // whether another page is requested.
    private var isLoadMoreVar : Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward)
        val decorView = getWindow().decorView
        // Lets the layout draw under the status bar, which the next line makes transparent.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        getWindow().statusBarColor = Color.TRANSPARENT
        viewArrowBack.setOnClickListener {
            this.onBackPressed()
        }
        rewardAdapter = RewardAdapter(mutableListOf(), {})
        rewardPresenter = RewardPresenter()
        rewardPresenter?.attachView(this, this)
        llm = LinearLayoutManager(this)
        llm?.orientation = LinearLayoutManager.VERTICAL
        recyclerReward.layoutManager = llm
        recyclerReward.adapter = rewardAdapter
        loadData()
    }
    override fun onDestroy() {
        rewardPresenter?.detach()
        super.onDestroy()
    }
    private fun loadData(){
        if(!isProsses){
            // A fresh load always restarts at page 1 and empties the list before showing the
            // shimmer.
            page = 1
            isProsses = true
            rewardAdapter?.clearData()
            layNoReward.visibility = View.GONE
            recyclerReward.showShimmerAdapter()
            rewardPresenter?.getRewardList(page, Function.ErrorHttpCallback { errorCode, message ->
                isProsses = false
                recyclerReward.hideShimmerAdapter()
                layNoReward.visibility = View.VISIBLE
                layNoReward.findViewById<TextView>(R.id.tvMessage).text = message
            }, Function.FailedHttpCallback {
                isProsses = false
                recyclerReward.hideShimmerAdapter()
                layNoReward.visibility = View.VISIBLE
                layNoReward.findViewById<TextView>(R.id.tvMessage).text = it
            })
        }
    }
    override fun onRewardList(summary: String, datas: List<RewardModel>, isLoadMore: Boolean) {
        isLoadMoreVar = isLoadMore
        isProsses = false
        recyclerReward.hideShimmerAdapter()
        tvSummary.text = summary
        if(datas.isEmpty()){
            layNoReward.visibility = View.VISIBLE
            layNoReward.findViewById<TextView>(R.id.tvMessage).text = "Aduh sepertinya tidak ada reward"
        } else {
            layNoReward.visibility = View.GONE
            rewardAdapter?.setDatas(ArrayList(datas))
            // The listener's own pg argument is not used; the activity's page counter is
            // incremented instead, for example from 1 to 2 on the first load-more.
            listener = object : EndlessRecyclerViewScrollListener(llm) {
                override fun onLoadMore(pg: Int, totalItemsCount: Int, view: RecyclerView) {
                    if (isLoadMoreVar) {
                        loadingPaging.visibility = View.VISIBLE
                        page++
                        rewardPresenter?.getRewardPaging(page)
                    }
                }
            }
            listener?.let { recyclerReward.addOnScrollListener(it) }
        }
    }

    override fun onRewardPaging(datas: List<RewardModel>, isLoadmore: Boolean) {
        isLoadMoreVar = isLoadmore
        loadingPaging.visibility = View.GONE
        rewardAdapter?.addDatas(ArrayList(datas))
        if(datas.isEmpty()){
            // An empty page ends paging by removing the scroll listener, whatever the more-pages
            // flag says.
            listener?.let { recyclerReward.removeOnScrollListener(it) }
        }
    }
}
