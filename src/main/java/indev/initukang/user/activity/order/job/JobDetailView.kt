/*
 * Receives the parsed job detail from the presenter to fill the job header.
 */
package indev.initukang.user.activity.order.job

interface JobDetailView {
    fun setHeaderJob(modelJobDetail: ModelJobDetail)
}
