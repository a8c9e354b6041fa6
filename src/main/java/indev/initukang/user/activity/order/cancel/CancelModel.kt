/*
 * Immutable data holder for an id with an optional name and description.
 */
package indev.initukang.user.activity.order.cancel

data class CancelModel(
    val id: Int,
    val name: String?,
    val description: String?
)
