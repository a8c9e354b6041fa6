/*
 * Callbacks the presenter calls on success: the primary address, the order quote and the created
 * order's id.
 */
package indev.initukang.user.activity.order

import indev.initukang.user.activity.alamat.ModelAlamat

interface OrderPrepareView {
    fun onAlamat(data: ModelAlamat)
    fun onPrepareOrder(total_artisan: String, price: String)
    fun onRequestOrder(id: Int)
}
