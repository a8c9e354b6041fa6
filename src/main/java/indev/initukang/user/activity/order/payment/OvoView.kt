/*
 * Receives an OVO payment result that OvoPresenter has decoded successfully.
 */
package indev.initukang.user.activity.order.payment

interface OvoView {
    fun onOvo(data: OvoModel)
}
