/*
 * One reward entry; value holds numeric text and created_at begins with a year-month-day date.
 */
package indev.initukang.user.activity.reward

data class RewardModel(var id: Int,
                       var name: String,
                       var value: String,
                       var type: String,
                       var description: String,
                       var created_at: String)
