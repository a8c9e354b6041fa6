/*
 * Screen callbacks the presenter uses to deliver reasons and cancel success.
 */
package indev.initukang.user.activity.order.cancel

interface OrderCancelView {
    fun onReason(datas: List<CancelModel>)
    fun onCancelled()
}
