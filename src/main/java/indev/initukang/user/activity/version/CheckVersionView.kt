/*
 * Receives version check results; update is null when the server sends a JSON null for it.
 */
package indev.initukang.user.activity.version

interface CheckVersionView {
    fun onCheckVersion(update : String? ,
                       current_apk_version : String ,
                       latest_version : String ,
                       latest_version_date : String ,
                       user_app_url : String ,
                       artisan_app_url : String)
}
