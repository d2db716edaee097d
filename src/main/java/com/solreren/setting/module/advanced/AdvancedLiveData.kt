/*
 * Publishes one shared AdvancedData to observers through a process-wide singleton LiveData. Each
 * change method writes through the matching AdvancedData property and then posts the same object,
 * so observers always re-read one instance rather than a snapshot. While at least one observer is
 * active, a Handler loop reformats the shutdown countdown once a second. onActive starts that loop
 * and onInactive stops it.
 */
package com.solreren.setting.module.advanced

import android.arch.lifecycle.LiveData
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.SystemProperties

import com.solreren.middleware.projector.JmGODlpManager
import com.solreren.middleware.tv.JmGOPictureManager

class AdvancedLiveData private constructor(application: Context) : LiveData<AdvancedData>() {

    /**
     * Handler() binds to the Looper of the thread that first calls getInstance, so that first call
     * must run on a Looper thread, and the countdown ticks run there too.
     */
    private val handler = Handler()
    private val runnable = object : Runnable {
        override fun run() {
            refreshCountDownString()
        }
    }

    private val app: Context = application

    companion object {

        @Volatile private var instance: AdvancedLiveData? = null

        fun getInstance(application: Context): AdvancedLiveData {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = AdvancedLiveData(application)
                    }
                }
            }
            return instance!!
        }
    }

    val advancedData: AdvancedData

    init {
        val dlpManager = JmGODlpManager.getInstance(application)
        val pictureManager = JmGOPictureManager.getInstance(application)
        advancedData = AdvancedData(application,dlpManager,pictureManager)
    }

    private fun refreshCountDownString() {
        // Each tick re-reads the device. While time remains, it reformats the string and schedules
        // the next tick; removeCallbacks first keeps at most one tick pending, even when
        // setShutdownDelay calls in mid-loop. At zero or below, it stops the loop and formats
        // once, giving "00:00:00" or "".
        if (advancedData.currentShutdownTime >0) {
            changeCountDownString()
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, 1000)
        } else {
            handler.removeCallbacks(runnable)
            changeCountDownString()
        }
    }

    override fun onActive() {
        super.onActive()
        postValue(advancedData)
        refreshCountDownString()
    }

    override fun onInactive() {
        super.onInactive()
        // Stops the countdown while no one observes; onActive restarts it.
        handler.removeCallbacks(runnable)
    }

    fun setShutdownDelay(time: Int) {
        advancedData.currentShutdownTime=time
        refreshCountDownString()
        postValue(advancedData)
    }

    fun changeShutDownCheckedId(id: Int) {
        advancedData.shutDownCheckedId=id
        postValue(advancedData)
    }

    private fun changeCountDownString() {
        advancedData.countDownString=(formatTime(advancedData.currentShutdownTime))
        postValue(advancedData)
    }

    fun changeFanLevel(level: Int) {
        advancedData.fanLevel=level
        postValue(advancedData)
    }

    fun updateView(){
        postValue(advancedData)
    }

    fun changeAICheckedId(enable: Boolean) {
        advancedData.aiVoice=enable
        postValue(advancedData)
    }

    fun changeAIModeCheckedId(mode: Int) {
        advancedData.aiVoiceMode=mode
        postValue(advancedData)
    }



    fun setProximitySensorEnable(value: Int) {
        advancedData.proximitySensor=value
        postValue(advancedData)
    }


    fun setProximitySensorSensitivity(value: Int) {
        advancedData.proximitySensorSensitivity=value
        postValue(advancedData)
    }

    fun setSuspensionEnable(value: Int) {
        advancedData.suspension=value
        postValue(advancedData)
    }

    fun setCameraEnable(value: Int) {
        advancedData.camera=value
        postValue(advancedData)
    }

    private fun formatTime(shutDownTime:Int?): String {
        val buffer = StringBuffer()
        // Null throws, and negative values give an empty string, so a -1 from the device shows
        // nothing.
        if(shutDownTime==null)throw NullPointerException()
        if(shutDownTime< 0) return ""

        // Example: 3725 gives hour 1, minute 2 and second 5, so "1:02:05". Hours above zero are
        // not padded, while zero hours print as "00".
        val hour = shutDownTime / 60 / 60
        if (hour > 0) {
            buffer.append(hour)
            buffer.append(":")
        } else {
            buffer.append("00")
            buffer.append(":")
        }
        val minute = (shutDownTime - hour * 60 * 60) / 60
        if (minute > 0) {
            if (minute >= 10) {

                buffer.append(minute)
                buffer.append(":")
            } else {
                buffer.append("0")
                buffer.append(minute)
                buffer.append(":")
            }
        } else {
            buffer.append("00")
            buffer.append(":")
        }

        val second = (shutDownTime - hour * 60 * 60 - minute * 60)
        if (second >= 10) {
            buffer.append(second)
        } else {
            buffer.append("0")
            buffer.append(second)
        }
        return buffer.toString()
    }
    fun setOldMovie(b: Boolean) {
        val intent = Intent("com.solreren.bgview")
        intent.putExtra("isShow",b)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        app.sendBroadcast(intent)
        if(b==false){
            // Turning off resets saturation to 50 through the oldMovie setter.
            advancedData.oldMovie=50
        }
        // Stored as "true" or "false", which getOldMovie reads back with getBoolean, defaulting to
        // false.
        SystemProperties.set("persist.sys.old_movie",b.toString())

    }
    fun getOldMovie():Boolean {
        return SystemProperties.getBoolean("persist.sys.old_movie",false)
    }
    fun setRunner(value: Boolean) {
        // Unlike the change methods above, setRunner and autoFocusCalibration do not post, so
        // observers learn of the change only on a later post.
        advancedData.run { runner=value }
    }
    fun autoFocusCalibration(value: Boolean) {
        advancedData.autoFocusCalibration =value
    }
}
