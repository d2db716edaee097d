/*
 * Shares one process-wide SimData as LiveData so settings screens follow SIM and data changes.
 * Every post carries that same object, and its getters read live state. The nested receiver
 * reposts it on each broadcast it gets.
 */
package com.solreren.setting.module.net.sim

import android.arch.lifecycle.MutableLiveData
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.widget.Toast
import com.solreren.setting.utils.Log
import com.solreren.setting.x.R

class SimLiveData private constructor(private val context: Context) : MutableLiveData<SimData>() {

    companion object {
        const val TAG = "SIM_SETTINGS"
        @Volatile
        private var instance: SimLiveData? = null

        /**
         * Double-checked locking. The volatile field lets the fast path skip the lock, and the
         * inner check stops two threads from both constructing. The first caller's context is
         * kept.
         */
        fun getInstance(context: Context): SimLiveData {
            return instance ?: synchronized(this) {
                instance ?: SimLiveData(context).also { instance = it }
            }
        }
    }

    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    private val subscriptionManager = SubscriptionManager.from(context)
    val simData = SimData(telephonyManager, subscriptionManager)

    class SimReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(SimLiveData.TAG, "intent:" + intent)
            if (intent.action == "android.intent.action.SIM_STATE_CHANGED") {
                // "ss" is the ICC state extra key
                val stateExtra = intent.getStringExtra("ss")
                if ("IMSI" == stateExtra) {
                    Toast.makeText(context, context.getString(R.string.sim_check_in), Toast.LENGTH_SHORT).show();
                } else if ("ABSENT" == stateExtra) {
                    Toast.makeText(context, context.getString(R.string.sim_check_out), Toast.LENGTH_SHORT).show();
                }
            }
            // This runs for any intent, not only SIM changes. It does nothing until getInstance
            // has created the instance.
            instance?.updateMobileData()
        }

    }

    /**
     * This block must follow simData's declaration, because initializers run in order.
     */
    init {
        simData.numSlots = telephonyManager.simCount
    }

    override fun onActive() {
        super.onActive()
        Log.d(TAG, "onActive")
        postValue(simData)
    }

    override fun onInactive() {
        super.onInactive()
        Log.d(TAG, "onInactive")
    }

    fun setDefaultDataSubId(subId: Int?) {
        val currentSubId = simData.defaultDataSubId
        // The write is skipped only when the id is unchanged and data is already on. For example,
        // a current id of 3, a request for 3 and data off rewrites 3, which turns data back on.
        // Nothing is posted here.
        if (subId == null || currentSubId != subId || !simData.enableData) {
            simData.defaultDataSubId = subId ?: 0
        }
    }

    fun setMobileDataEnable(enable: Boolean) {
        if (simData.enableData != enable) {
            simData.enableData = enable
            postValue(simData)
        }
    }

    fun updateMobileData() {
        postValue(simData)
    }
}
