package app.ble.scan

import com.google.gson.Gson
import com.lanlero.models.hpremineder.WeekDays

/**
 * Turns the week days of a reminder into the JSON text sent under the "WeekDays" key, one
 * capitalised day name per flag ({"Monday":true,...,"Sunday":false}). A null day is left out.
 */
class WeekDaysSerializer {
    private val gson = Gson()

    fun serialize(weekDays: WeekDays): String {
        return gson.toJson(weekDays)
    }
}
