/*
 * Stores the chosen time zone name and a check id in the time_zone_sp preferences, and sets the
 * system time zone through AlarmManager.
 */
package com.solreren.setting.module.system

import android.app.AlarmManager
import android.content.Context
import android.content.SharedPreferences

import com.solreren.setting.utils.Log

class TimePickerHelper(private val mContext: Context) {

    var sp: SharedPreferences = mContext.getSharedPreferences("time_zone_sp", Context.MODE_PRIVATE)

    var editor: SharedPreferences.Editor = sp.edit()

    /**
     * The getter always reads preferences, defaulting to an empty string, so the backing field is
     * never returned; the setter commits synchronously.
     */
    var currentTimeZone: String = ""
        get() {
            return sp.getString("time_zone", "")!!
        }
        set(value) {
            field = value
            Log.d("dbg","settime")
            editor!!.putString("time_zone", field)
            editor!!.commit()
        }

    var timePickerCheckId: Int = -1
        get() = sp.getInt("time_zone_check_id", -1)
        set(value) {
            field = value
            editor!!.putInt("time_zone_check_id", field)
            editor!!.commit()
        }

    /**
     * timezone is the zone id passed to AlarmManager, while name is the display string saved as
     * currentTimeZone.
     */
    fun setTimeZone(name: String, timezone: String) {
        val alarmManager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setTimeZone(timezone)
        currentTimeZone = name
    }
}
