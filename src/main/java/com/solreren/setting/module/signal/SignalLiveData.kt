/*
 * A process-wide LiveData that publishes the single SignalData, built once from the TV and picture
 * manager singletons. The setters write through SignalData and then post the same object, so
 * observers re-read its manager-backed properties. onActive posts the object when the LiveData
 * gains an active observer. If either manager cannot be obtained, signalData stays null:
 * setSource, setStartupSource, setEdid, setCEC and setARC then post null, while setColorRange
 * never posts.
 */
package com.solreren.setting.module.signal

import android.arch.lifecycle.LiveData
import android.content.Context

import com.solreren.middleware.tv.JmGOPictureManager
import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.setting.utils.Log
import com.solreren.setting.vm.MainLiveData

class SignalLiveData private constructor(context: Context) : LiveData<SignalData>() {
    /**
     * Stays null when creating a manager failed in init; callers reach it through safe calls.
     */
    var signalData: SignalData? = null
    var isShowImage = false

    init {
        try {
            val tvManager = JmGOTVManager.getInstance(context)

            val pictureManager = JmGOPictureManager.getInstance(context)

            signalData = SignalData(tvManager, pictureManager)
        } catch (e: Exception) {
            Log.i("SignalLiveData", "JmGOTVManager or JmGOPictureManager  is no found\uff01")
        }

    }

    fun initData() {
        postValue(signalData)
    }

    fun setSource(source: JmGOTVManager.TV_SOURCE) {
        // This is an identity comparison against the source read live from the manager; with null
        // data the condition is true, so the dismiss call and a null post still happen.
        if (signalData?.currentSignal !== source) {
            signalData?.currentSignal = source
            MainLiveData.instance.dismiss(true)
            postValue(signalData)

        }
    }

    fun setStartupSource(source: JmGOTVManager.TV_SOURCE) {
        if (signalData?.signalStartup !== source) {
            signalData?.signalStartup = source
            postValue(signalData)

        }
    }

    fun setEdid(value: Int) {
        // The value is written and posted only when it differs from the current EDID, or when
        // there is no data at all.
        if (signalData == null || signalData!!.edid != value) {
            signalData?.edid = value
            postValue(signalData)
        }
    }

    override fun onActive() {
        super.onActive()
        Log.d("SignalLiveData", "SignalLiveData onActive ")
        initData()
    }

    override fun onInactive() {
        super.onInactive()
        Log.d("SignalLiveData", "onInactive ")
    }

    fun setCEC(enabled: Boolean) {
        if (signalData != null)
            signalData?.cec = enabled
        // The post happens even when signalData is null, so observers then receive null.
        postValue(signalData)
    }

    fun setARC(enabled: Boolean) {
        if (signalData != null)
            signalData?.arc = enabled
        postValue(signalData)
    }

    /**
     * Nothing is posted here; observers see the new range only on a later post, such as initData
     * called from ColorRangeCfg.onPause.
     */
    fun setColorRange(colorRange: Int) {
        if (signalData != null)
            signalData?.colorRange = colorRange
    }

    companion object {
        @Volatile
        private var instance: SignalLiveData? = null

        fun getSignal(value: Int): Signal {
            var signal = Signal.NONE
            for (item in Signal.values()) {
                if (item.signal == value) {
                    signal = item
                    break
                }
            }
            return signal
        }

        fun getInstance(context: Context): SignalLiveData {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = SignalLiveData(context)
                    }
                }
            }
            return instance!!
        }
    }
}
