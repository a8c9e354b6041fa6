/*
 * The callback through which VoucherDetailPresenter hands a loaded voucher to its screen.
 */
package indev.initukang.user.activity.voucher

interface VoucherDetailView {
    fun onVoucherDetail(data: VoucherModel)
}
