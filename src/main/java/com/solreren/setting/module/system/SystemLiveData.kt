/*
 * Keeps one process-wide LiveData whose value is always the same mutable SystemData. Each change
 * method passes the request to a helper or the app manager and then posts that same object again,
 * so observers re-read its fields. onActive reposts it, so a newly active observer receives the
 * current state.
 */
package com.solreren.setting.module.system

import android.arch.lifecycle.LiveData
import android.content.Context
import android.util.Log
import com.solreren.middleware.projector.JmGODlpManager
import java.util.Locale

class SystemLiveData private constructor(context: Context) : LiveData<SystemData>() {
    /**
     * The helpers are attached right after construction; if one is null, its ?. call skips the
     * change but the object is still posted.
     */
    val systemData = SystemData(context, JmGODlpManager.getInstance(context)).apply {
        languageHelper = LanguageHelper(context)
        timePickerHelper = TimePickerHelper(context)
        imeHelper = IMEHelper(context)
    }

    fun updateLocale(locale: Locale) {
        systemData.languageHelper?.updateLocale(locale)
        // postValue may be called from any thread and delivers on the main thread; several posts
        // before delivery collapse into one.
        this.postValue(systemData)
    }

    fun setInputMethod(id: String, subtypeId: Int) {
        systemData.imeHelper?.setInputMethod(id, subtypeId)
        this.postValue(systemData)
    }

    fun changeBootStartSettings(info: AppInfo, checked: Boolean) {
        systemData.appManager.setBootStartEnable(info, checked)
        this.postValue(systemData)
    }

    fun changeTimeZone(name: String, timeZone: String) {
        systemData.timePickerHelper?.setTimeZone(name, timeZone)
        Log.d("qmx", "changeTimeZone")
        this.postValue(systemData)
    }

    override fun onActive() {
        super.onActive()
        this.postValue(systemData)
    }

    override fun onInactive() {
        super.onInactive()
    }

    companion object {
        @Volatile
        private var instance: SystemLiveData? = null

        fun getInstance(context: Context) =
            instance ?: synchronized(this) {
                instance ?: SystemLiveData(context).also {
                    instance = it
                }
            }
    }
}
