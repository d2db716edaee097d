/*
 * Fan setting with auto plus three fixed levels, stored in the advanced live data as 0 for auto
 * and 1 to 3 for the levels. The radio listener turns a checked id into a level and saves it. On
 * creation the stored level is mapped back to the matching radio, so both mappings must change
 * together.
 */
package com.solreren.setting.module.advanced

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.solreren.setting.ModuleView
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class FanCfgT866(context: Context) : ModuleView(context) {
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.advance_fan_t866_cfg, null)
    }

    private lateinit var fanGroup: ConfigLinearLayout

    override fun onViewCreated(view: View) {
        view.findViewById<TextView>(R.id.third_item_title).text =
            resources.getString(R.string.advanced_fan)
        fanGroup = view.findViewById(R.id.fan_level_group)
        fanGroup.setOnRadioCheckListener { group, checkedId, lastCheckedId ->
            if (group == GROUP) {
                // Ids other than the three levels, fan_auto included, save 0.
                val level = when (checkedId) {
                    R.id.fan_one -> 1
                    R.id.fan_two -> 2
                    R.id.fan_three -> 3
                    else -> 0
                }
                settingViewModel.advancedLiveData.changeFanLevel(level)
            }
        }

        val fanLevel = settingViewModel.advancedLiveData.advancedData.fanLevel
        // A stored 3 checks fan_three, while 0 or any value outside 1..3 checks fan_auto.
        fanGroup.setGroupChecked(GROUP, when (fanLevel) {
            1 -> R.id.fan_one
            2 -> R.id.fan_two
            3 -> R.id.fan_three
            else -> R.id.fan_auto
        })
    }

    override fun registerObserve(view: LifecycleOwner) {
        super.registerObserve(view)
        settingViewModel.advancedLiveData.observe(view, Observer {

        })
    }

    /**
     * This is the same key string as in FanCfg, so both read and write the fanLevel group name.
     */
    companion object {
        const val GROUP = "fanLevel"
    }
}
