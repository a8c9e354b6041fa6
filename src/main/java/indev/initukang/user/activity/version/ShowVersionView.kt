/*
 * Receives the version, change log and date strings for display.
 */
package indev.initukang.user.activity.version

interface ShowVersionView {
    fun onShowVersion(version : String , change_log : String , date : String)
}
