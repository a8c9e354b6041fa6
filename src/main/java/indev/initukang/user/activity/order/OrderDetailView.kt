package indev.initukang.user.activity.order

/**
 * Implemented by the order detail screen and invoked from the presenter's Retrofit callbacks.
 */
interface OrderDetailView {

    fun onOrderDetail(modelOrderDetail: ModelOrderDetail)

    fun onShowReview(rating: String, description: String)

}
