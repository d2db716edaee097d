/*
 * Exposes TV and picture settings as properties that read from and write to the two managers.
 * Every getter asks its manager for the value, so the backing fields are written but never decide
 * what a read returns. Calls that a manager may not support are wrapped in try/catch: a failure is
 * logged, the field is left unchanged and the getter returns a default (0 for edid, true for cec
 * and arc, 2 for colorRange). SignalLiveData owns one instance and posts it after each change.
 */
package com.solreren.setting.module.signal

import com.solreren.middleware.tv.JmGOPictureManager
import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.setting.utils.Log

class SignalData(
    private val tvManager: JmGOTVManager,
    private val pictureManager: JmGOPictureManager
) {
    /**
     * The initial STORAGE value is never returned, because the getter always reads
     * tvManager.inputSource.
     */
    var currentSignal: JmGOTVManager.TV_SOURCE = JmGOTVManager.TV_SOURCE.STORAGE
        get() {
            return tvManager.inputSource
        }
        set(channelType) {
            // If setInputSource throws, the error is logged and the field is still updated, but
            // reads keep coming from the manager.
            try {
                tvManager.setInputSource(channelType)
            } catch (e: Exception) {
                Log.i("SignalData", "hdmi is no find")
            }
            field = channelType
        }

    var signalStartup: JmGOTVManager.TV_SOURCE = JmGOTVManager.TV_SOURCE.STORAGE
        get() {
            return tvManager.systemBootSource
        }
        set(channelType) {
            // There is no try here, so an exception from setSystemBootSource reaches the caller
            // and the field is not set.
            tvManager.setSystemBootSource(channelType)
            field = channelType
        }

    var edid: Int = 0
        get() {
            var res = 0
            try {
                res = tvManager.edidType
            } catch (e: Throwable) {
                Log.i("please add interface")
            }
            return res
        }
        set(edidType) {
            try {
                tvManager.setEDIDType(edidType)
                // The field changes only after setEDIDType returns normally.
                field = edidType
            } catch (e: Throwable) {
                Log.i("please add interface")
            }
        }

    var hdmiAuto: Boolean = false
        get() {
            // Each read copies the manager's value into the field before returning it.
            field = tvManager.isEnableHdmiAuto
            return field
        }
        set(enable) {
            tvManager.enableHdmiAuto(enable)
            field = enable
        }

    var cec: Boolean = true
        get() {
            var value = true
            try {
                // The manager reports CEC as an int where 1 means on; any other value, such as 0,
                // reads as off.
                value = tvManager.hdmiCecOnoff == 1
            } catch (e: Throwable) {
                Log.i("please add interface")
            }

            return value
        }
        set(enable) {
            try {
                tvManager.hdmiCecOnoff = if (enable) 1 else 0
                field = enable
            } catch (e: Throwable) {
                Log.i("please add interface")
            }
        }

    var colorRange: Int = 2
        get() {
            var value = 2
            try {
                value = pictureManager.colorRange
            } catch (e: Throwable) {
                Log.e("error, please add interface")
            }

            return value
        }
        set(value) {
            try {
                pictureManager.colorRange = value
                field = value
            } catch (e: Throwable) {
                Log.e("error, please add interface")
            }
        }

    var arc: Boolean = false
        get() {
            // If reading hdmiArcOnoff throws, the getter returns true, not the field's initial
            // false.
            var value = true
            try {
                value = tvManager.hdmiArcOnoff == 1
            } catch (e: Throwable) {
                Log.e("error, please add interface")
            }

            return value
        }
        set(enabled) {
            try {
                tvManager.hdmiArcOnoff = if (enabled) 1 else 0
                Log.e("set hdmiArcOnoff==$enabled")
                field = enabled
            } catch (e: Throwable) {
                Log.e("error, please add interface")
            }

        }

    companion object {
        /**
         * Linear search by code that returns the first match; an unknown code such as 7 yields
         * NONE.
         */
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
    }
}
