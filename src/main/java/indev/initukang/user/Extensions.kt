package indev.initukang.user

import java.sql.Timestamp
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Treats the receiver as epoch milliseconds and formats it in the device's default time zone.
 * Locale.ENGLISH keeps month and day names in English whatever the device language is.
 */
fun Long.toDateFormat(pattern : String): String {
    val stamp = Timestamp(this)
    return SimpleDateFormat(pattern, Locale.ENGLISH).format(stamp)
}

fun Double.prettyMoney() : String {
    val suffix = charArrayOf(' ', 'K', 'M', 'B', 'T', 'P', 'E')
    // A zero or negative receiver makes log10 give -Infinity or NaN, so value is never 3 or more
    // and the plain grouped format is used.
    val value = Math.floor(Math.log10(this)).toInt()
    val base = value / 3
    // Shortens only from thousands upward. For example, 1,234,567 gives value 6 and base 2, so the
    // result is "1.2M". For 999, value is 2, so the result is "999".
    return if (value >= 3 && base < suffix.size) {
        DecimalFormat("0.#").format(this / Math.pow(10.0, (base * 3).toDouble())) + suffix[base]
    } else {
        DecimalFormat("#,##0").format(this)
    }
}

fun Long.getTimeAgo(): String {
    val currentCal = Calendar.getInstance();
    val longCal = Calendar.getInstance().apply {
        time = Timestamp(this@getTimeAgo)
    }

    val longYear = longCal.get(Calendar.YEAR)
    val longMonth = longCal.get(Calendar.MONTH)
    val longDay = longCal.get(Calendar.DATE)
    val longHours = longCal.get(Calendar.HOUR_OF_DAY)
    val longMins = longCal.get(Calendar.MINUTE)

    val currentYear = currentCal.get(Calendar.YEAR);
    val currentMonth = currentCal.get(Calendar.MONTH)
    val currentDay = currentCal.get(Calendar.DATE)
    val currentHours = currentCal.get(Calendar.HOUR_OF_DAY)
    val currentMins = currentCal.get(Calendar.MINUTE)

    // Fields are compared from year down to minute, and the first one where the stored value is
    // smaller decides the result. Only that field's difference is shown: stored hour 10 against
    // current hour 12 on the same day gives "2 hours ago".
    return when {
        longYear < currentYear -> {
            val diff = currentYear - longYear
            if (diff == 1) "${diff} year ago" else "${diff} years ago"
        }
        longMonth < currentMonth -> {
            val diff = currentMonth - longMonth
            if (diff == 1) "${diff} month ago" else "${diff} months ago"
        }
        longDay < currentDay -> {
            val diff = currentDay - longDay
            if (diff == 1) "${diff} day ago" else "${diff} days ago"
        }
        longHours < currentHours -> {
            val diff = currentHours - longHours
            if (diff == 1) "${diff} hour ago" else "${diff} hours ago"
        }
        longMins < currentMins -> {
            val diff = currentMins - longMins
            if (diff == 1) "${diff} minute ago" else "${diff} minutes ago"
        }
        else -> "a moment ago"
    }


}
