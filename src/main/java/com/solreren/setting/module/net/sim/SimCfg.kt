/*
 * Shows a settings panel with radio choices for which SIM slot carries mobile data, or none.
 * onViewCreated stores the views and sends radio choices to the shared SimLiveData.
 * registerObserve watches that same LiveData and redraws the row titles and the checked radio from
 * each SimData it delivers. Views are stored only by onViewCreated, so an update that arrives
 * earlier finds them null and does nothing.
 */
package com.solreren.setting.module.net.sim

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.telephony.SubscriptionInfo
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.solreren.setting.ModuleView
import com.solreren.setting.utils.Log
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class SimCfg(context: Context) : ModuleView(context) {

    companion object {
        const val GROUP = "sim"
    }
    private var simGroup: ConfigLinearLayout? = null
    private var sim1: ConfigItem? = null
    private var sim2: ConfigItem? = null

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.sim_cfg, null)
    }

    override fun onViewCreated(view: View) {
        // init title header
        val titleHeader = view.findViewById<View>(R.id.third_item_title) as TextView
        titleHeader.text = resources.getString(R.string.sim_title)
        simGroup = view.findViewById<View>(R.id.sim_group) as ConfigLinearLayout
        simGroup?.groupCheckedFocus = false
        sim1 = view.findViewById<View>(R.id.sim1) as ConfigItem
        sim2 = view.findViewById<View>(R.id.sim2) as ConfigItem
        // SIM 1 or SIM 2 makes that slot's subscription the default for data, and the toast shows
        // whatever the outcome. An empty slot gives a null id, which SimLiveData writes as 0. The
        // off choice only turns data off and keeps the current default subscription.
        simGroup?.setOnRadioCheckListener { _, checkedId, _ ->
            val data = settingViewModel.simLiveData
            data?.let {
                when (checkedId) {
                    R.id.sim1 -> {
                        val subId = data.simData.subscriptionInfo1?.subscriptionId
                        data.setDefaultDataSubId(subId)
                        Toast.makeText(mContext, mContext.getString(R.string.sim1_ok), Toast.LENGTH_SHORT).show()
                    }
                    R.id.sim2 -> {
                        val subId = data.simData.subscriptionInfo2?.subscriptionId
                        data.setDefaultDataSubId(subId)
                        Toast.makeText(mContext, mContext.getString(R.string.sim2_ok), Toast.LENGTH_SHORT).show()
                    }
                    R.id.sim_close -> {
                        data.setMobileDataEnable(false)
                    }
                }
            }
        }
    }

    override fun registerObserve(view: LifecycleOwner) {
        super.registerObserve(view)
        // The radio is picked by matching the default data id against each slot. For example,
        // default id 5 with SIM 2's id 5 checks sim2. No match, such as -1 when no default exists,
        // checks sim_close.
        settingViewModel.simLiveData?.observe(view, Observer {
            it?.let {
                val sim1Info = it.subscriptionInfo1
                val sim2Info = it.subscriptionInfo2
                initSimInfo(sim1, sim1Info)
                initSimInfo(sim2, sim2Info)
                Log.d("SimCfg", "jdoe defaultDataSubId:" + it.defaultDataSubId)
                val subID = it.defaultDataSubId
                if (sim1Info != null && subID == sim1Info.subscriptionId) {
                    simGroup?.setGroupChecked(GROUP, R.id.sim1)
                } else if (sim2Info != null && subID == sim2Info.subscriptionId) {
                    simGroup?.setGroupChecked(GROUP, R.id.sim2)
                } else {
                    simGroup?.setGroupChecked(GROUP, R.id.sim_close)
                }
                // This runs after the match so that disabled data always shows as off, even when
                // the default subscription sits in a slot.
                if (!it.enableData) {
                    simGroup?.setGroupChecked(GROUP, R.id.sim_close)
                }
            }
        })
    }

    /**
     * The title is the slot label, an underscore, and the carrier display name, or the empty-slot
     * text when there is no active subscription. Any other row id gets an empty label before the
     * underscore, and empty slots are made not focusable.
     */
    private fun initSimInfo(sim: ConfigItem?, subscriptionInfo: SubscriptionInfo?) {
        var title = ""
        when (sim?.id) {
            R.id.sim1 -> title = mContext.getString(R.string.sim1)
            R.id.sim2 -> title = mContext.getString(R.string.sim2)
        }
        subscriptionInfo?.displayName?.toString()?.let {
            sim?.mTitleString = "$title" + "_" + it
        } ?: run {
            sim?.mTitleString = "$title" + "_" + mContext.getString(R.string.sim_slot_empty)
        }
        sim?.isFocusable = subscriptionInfo != null
    }
}
