/*
 * Reads and writes SIM and mobile-data state through TelephonyManager and SubscriptionManager.
 * Each getter queries the managers afresh, so one instance always shows current state. numSlots
 * must be set first because it gates the slot getters.
 */
package com.solreren.setting.module.net.sim

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.solreren.setting.utils.Log

class SimData(private val telephonyManager: TelephonyManager, private val subscriptionManager: SubscriptionManager) {

    var numSlots = 0

    @SuppressLint("MissingPermission")
    var subscriptionInfo1: SubscriptionInfo? = null
        get() {
            // Slot 0 is reported only when numSlots is at least 1. Below API 22, no subscription
            // is returned.
            if (numSlots == 0) return null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                return subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0)
            }
            return null
        }

    @SuppressLint("MissingPermission")
    var subscriptionInfo2: SubscriptionInfo? = null
        get() {
            if (numSlots < 2) return null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                return subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1)
            }
            return null
        }

    var defaultDataSubscriptionInfo: SubscriptionInfo? = null
        get() {
            return subscriptionManager.getDefaultDataSubscriptionInfo()
        }

    var defaultDataSubId: Int = -1
        get() {
            return subscriptionManager.getDefaultDataSubscriptionInfo()?.subscriptionId ?: -1
        }
        set(value) {
            subscriptionManager.setDefaultDataSubId(value)
            Log.d(SimLiveData.TAG, "setDataStateEnable true subId:" + value)
            telephonyManager.setDataEnabled(value, true)
            field = value
        }
    var enableData: Boolean = false
        get() {
            return telephonyManager.getDataEnabled(defaultDataSubId)
        }
        set(value) {
            telephonyManager.setDataEnabled(defaultDataSubId, value)
            field = value
        }

}
