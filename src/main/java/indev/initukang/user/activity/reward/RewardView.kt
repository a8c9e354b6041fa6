/*
 * Receives reward results from RewardPresenter: a first page with a formatted summary, and later
 * pages.
 */
package indev.initukang.user.activity.reward

interface RewardView {
    fun onRewardList( summary : String , datas: List<RewardModel> , isLoadMore : Boolean )
    fun onRewardPaging( datas : List<RewardModel> , isLoadmore : Boolean )
}
