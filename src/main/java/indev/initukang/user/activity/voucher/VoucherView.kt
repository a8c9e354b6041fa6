/*
 * Receives parsed voucher pages, with a flag saying whether more can be loaded.
 */
package indev.initukang.user.activity.voucher

interface VoucherView {
    fun onVoucherList(datas: MutableList<VoucherModel>, isLoadMore: Boolean)
    fun onVoucherPaging(datas: MutableList<VoucherModel>, isLoadmore: Boolean)
}
