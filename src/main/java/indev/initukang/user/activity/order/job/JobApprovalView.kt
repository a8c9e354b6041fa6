/*
 * Called by the presenter when a job approval post succeeds, so the screen refreshes.
 */
package indev.initukang.user.activity.order.job

interface JobApprovalView {
    fun reload()
}
