/*
 * Shows a paged list of rewards under a summary line, asking a presenter for data and receiving
 * the results through the RewardView callbacks. onAttach keeps the context, and onViewCreated
 * builds the adapter, presenter and layout manager before calling loadData for page one.
 * onRewardList fills the first page and installs an endless-scroll listener that asks the
 * presenter for further pages, which are then handled by onRewardPaging. These callbacks share the
 * page counter, the in-progress flag and the more-pages flag.
 */
package indev.initukang.user.fragment.reward

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import indev.initukang.user.R
import indev.initukang.user.activity.reward.RewardAdapter
import indev.initukang.user.activity.reward.RewardModel
import indev.initukang.user.activity.reward.RewardPresenter
import indev.initukang.user.activity.reward.RewardView
import indev.initukang.user.library.EndlessRecyclerViewScrollListener
import indev.initukang.user.utils.Function
import kotlinx.android.synthetic.main.fragment_reward.view.*

class RewardFragment : Fragment(),RewardView {

    // Set in onAttach and cleared in onDetach; onViewCreated sets nothing up while it is null.
    private var ctx:Context?=null
    private var rewardPresenter: RewardPresenter? = null
    // Blocks a second first-page request: loadData sets it, and onRewardList or either error
    // callback clears it.
    private var isProsses: Boolean = false
    // Page last requested: loadData resets it to 1 and each scroll-triggered load adds one, so
    // requests go 1, 2, 3.
    private var page: Int = 1
    private var rewardAdapter: RewardAdapter? = null
    private var viewGlobal: View? = null
    private var llm: LinearLayoutManager? = null
    private var listener: EndlessRecyclerViewScrollListener? = null
    // Latest more-pages flag passed to onRewardList or onRewardPaging; the scroll listener checks
    // it before asking for another page.
    private var isLoadMoreVar: Boolean = false


    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        this.ctx=ctx
    }

    override fun onDetach() {
        rewardPresenter?.detach()
        ctx=null
        super.onDetach()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stored before loadData runs, because loadData and both result callbacks do nothing while
        // viewGlobal is null.
        viewGlobal = view
        ctx?.let {
            rewardAdapter = RewardAdapter(ArrayList(), { })
            rewardPresenter = RewardPresenter()
            rewardPresenter?.attachView(it, this)
            llm = LinearLayoutManager(it)
            llm?.orientation = RecyclerView.VERTICAL
            view.recyclerReward.layoutManager = llm
            view.recyclerReward.adapter = rewardAdapter
            // Runs last, after the adapter, presenter and layout manager it relies on are in
            // place.
            loadData()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reward, container, false)
    }


    override fun onRewardList(summary: String, datas: List<RewardModel>, isLoadMore: Boolean) {
        viewGlobal?.let { view ->
            isLoadMoreVar = isLoadMore
            isProsses = false
            // Removes the placeholder shimmer that loadData showed.
            view.recyclerReward.hideShimmerAdapter()
            view.tvSummary.text = summary
            // An empty first page shows the no-reward message and installs no scroll listener, so
            // no further pages are requested.
            if (datas.isEmpty()) {
                view.layNoReward.visibility = View.VISIBLE
                view.layNoReward.findViewById<TextView>(R.id.tvMessage).text = "Aduh sepertinya tidak ada reward"
            } else {
                view.layNoReward.visibility = View.GONE
                rewardAdapter?.setDatas(ArrayList(datas))
                // Built on llm, which onViewCreated gave to the RecyclerView.
                listener = object : EndlessRecyclerViewScrollListener(llm) {
                    override fun onLoadMore(page: Int, totalItemsCount: Int, recyclerView: RecyclerView) {
                        if (isLoadMoreVar) {
                            // This indicator (in the fragment's view, not the list) is hidden
                            // again in onRewardPaging.
                            view.findViewById<FrameLayout>(R.id.loadingPaging).visibility = View.VISIBLE
                            // Advances the fragment's own counter rather than using the page
                            // argument the listener passes in.
                            this@RewardFragment.page = this@RewardFragment.page.plus(1)
                            rewardPresenter?.getRewardPaging(this@RewardFragment.page)
                        }
                    }
                }
                listener?.let {
                    view.recyclerReward.addOnScrollListener(
                        it
                    )
                }
            }

        }
    }

    private fun loadData() {
        viewGlobal?.let { view ->
            if (isProsses) return@let
            page=1
            isProsses = true
            rewardAdapter?.clearData()
            view.layNoReward.visibility = View.GONE
            view.recyclerReward.showShimmerAdapter()
            // Both callbacks clear the in-progress flag and the shimmer, so a failed or rejected
            // request leaves an empty list that a later loadData can retry.
            rewardPresenter?.getRewardList(page,object:Function.ErrorHttpCallback{
                override fun execute(status: String?, message: String?) {
                    isProsses = false
                    view.recyclerReward.hideShimmerAdapter()
                }

            },object:Function.FailedHttpCallback{
                override fun execute(error: String?) {
                    isProsses = false
                    view.recyclerReward.hideShimmerAdapter()
                }
            })
        }
    }

    override fun onRewardPaging(datas: List<RewardModel>, isLoadmore: Boolean) {
        viewGlobal?.let { view->
            isLoadMoreVar = isLoadmore
            view.findViewById<FrameLayout>(R.id.loadingPaging).visibility = View.GONE
            // Appends the new page after the items already shown.
            rewardAdapter?.addDatas(ArrayList(datas))
            // An empty page removes the scroll listener, so further scrolling requests no more
            // pages.
            if(datas.isEmpty()){
                listener?.let {
                    view.recyclerReward.removeOnScrollListener(
                        it
                    )
                }
            }
        }
    }
}
