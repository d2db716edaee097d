/*
 * Lets the user pick automatic or full fan speed with a radio group and stores the pick as a fan
 * level in the advanced live data. Level 1 means full, and every other pick saves 0. When the view
 * is built, the stored level is mapped back to a checked radio.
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

class FanCfg(context: Context) : ModuleView(context) {
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.advance_fan_cfg, null)
    }

    private lateinit var fanGroup: ConfigLinearLayout

    override fun onViewCreated(view: View) {
        view.findViewById<TextView>(R.id.third_item_title).text =
            resources.getString(R.string.advanced_fan)
        fanGroup = view.findViewById(R.id.fan_level_group)
        // The layout's radio groups share this listener, so only events tagged with GROUP change
        // the fan level; fan_full saves 1 and any other id saves 0.
        fanGroup.setOnRadioCheckListener { group, checkedId, lastCheckedId ->
            if (group == GROUP) {
                settingViewModel.advancedLiveData.changeFanLevel(
                    when (checkedId) {
                        R.id.fan_full -> 1
                        else -> 0
                    }
                )
            }
        }

        // Any stored value other than 1, such as 2, shows as auto.
        val fanLevel = settingViewModel.advancedLiveData.advancedData.fanLevel
        fanGroup.setGroupChecked(
            GROUP, when (fanLevel) {
                1 -> R.id.fan_full
                else -> R.id.fan_auto
            }
        )
    }

    override fun registerObserve(view: LifecycleOwner) {
        super.registerObserve(view)
        settingViewModel.advancedLiveData.observe(view, Observer {

        })
    }

    /**
     * GROUP ties the radio group to both setGroupChecked and the listener filter.
     */
    companion object {
        const val GROUP = "fanLevel"
    }
}
