/*
 * Carries one OVO payment result decoded by OvoPresenter; the failure fields and the date may be
 * null.
 */
package indev.initukang.user.activity.order.payment

data class OvoModel (
    val id: Int,
    val order_id: String,
    val invoice_id: String,
    val status: String,
    val failure_code: String?,
    val failure_message: String?,
    val transaction_date: String?
)
