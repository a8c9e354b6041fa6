package indev.initukang.user

import java.sql.Timestamp
import java.text.DecimalFormat
import java.text.SimpleDateFormat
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
    // The time passed since the receiver (epoch ms) in its largest whole unit: 23:59 against 00:01
    // the next day gives "2 minutes ago", 31 Dec against 1 Jan "1 day ago".
    val minutes = (System.currentTimeMillis() - this) / 60000
    val (diff, unit) = when {
        minutes >= 525600 -> minutes / 525600 to "year"
        minutes >= 43200 -> minutes / 43200 to "month"
        minutes >= 1440 -> minutes / 1440 to "day"
        minutes >= 60 -> minutes / 60 to "hour"
        minutes >= 1 -> minutes to "minute"
        else -> return "a moment ago"
    }
    return if (diff == 1L) "${diff} ${unit} ago" else "${diff} ${unit}s ago"
}
