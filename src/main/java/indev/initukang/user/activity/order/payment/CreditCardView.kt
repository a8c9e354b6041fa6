/*
 * Receives the credit card order id and token once the presenter parses them.
 */
package indev.initukang.user.activity.order.payment

interface CreditCardView {
    fun onCreditCard(data: CreditCardModel)
}
