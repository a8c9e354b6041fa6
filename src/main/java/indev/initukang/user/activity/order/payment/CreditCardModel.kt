/*
 * Order id and token parsed from the credit card response's data.
 */
package indev.initukang.user.activity.order.payment

data class CreditCardModel(val order_id: String, val token: String)
