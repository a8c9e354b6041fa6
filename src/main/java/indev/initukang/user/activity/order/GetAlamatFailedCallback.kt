/*
 * Failure handler for an HTTP call that ignores the error message and has no visible effect.
 */
package indev.initukang.user.activity.order

import indev.initukang.user.utils.Function

internal object GetAlamatFailedCallback: Function.FailedHttpCallback {
    override fun execute(errorMessage: String?) {
    }
}
