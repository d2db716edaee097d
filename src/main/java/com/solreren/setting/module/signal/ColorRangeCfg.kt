/*
 * A settings panel with three radio items for choosing the color range, kept in step with the
 * shared SignalLiveData held by settingViewModel. onCreateView inflates the layout, and
 * onViewCreated binds the items and turns radio checks into setColorRange calls. The observer
 * added in registerObserve checks the item that matches the stored value, and onPause re-posts the
 * data so observers read the hardware again. Stored values map as level1 = 0, level2 = 1 and auto
 * = 2.
 */
package com.solreren.setting.module.signal

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.solreren.setting.ModuleView
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class ColorRangeCfg(context: Context) : ModuleView(context) {

    private lateinit var colorRangeGroup: ConfigLinearLayout
    private lateinit var colorRangeauto: ConfigItem
    private lateinit var colorRangelevel1: ConfigItem
    private lateinit var colorRangelevel2: ConfigItem

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.color_range_cfg, null, false)
    }

    override fun onViewCreated(view: View) {
        colorRangelevel1 = view.findViewById(R.id.color_range_level1) as ConfigItem
        colorRangelevel2 = view.findViewById(R.id.color_range_level2) as ConfigItem
        colorRangeauto = view.findViewById(R.id.color_range_auto) as ConfigItem
        colorRangeGroup = view.findViewById(R.id.color_range_group) as ConfigLinearLayout
        checkSupport()
        // Only checks from the GROUP group are handled; setColorRange writes to the hardware
        // without posting, so this listener does not cause the observer to re-check the group.
        colorRangeGroup.setOnRadioCheckListener { group, id, checked ->
            if (group == GROUP) {
                when (id) {
                    R.id.color_range_auto -> settingViewModel.signalLiveData.setColorRange(2)
                    R.id.color_range_level1 -> settingViewModel.signalLiveData.setColorRange(0)
                    R.id.color_range_level2 -> settingViewModel.signalLiveData.setColorRange(1)
                }
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // initData posts the same SignalData again, so observers re-read colorRange from the
        // picture manager.
        settingViewModel.signalLiveData.initData()
    }

    private fun checkSupport() {

    }

    override fun registerObserve(owner: LifecycleOwner) {
        settingViewModel.signalLiveData.observe(owner, Observer {
            // Updates are dropped while the owner is a ConfigLinearLayout that is not visible.
            if (owner is ConfigLinearLayout && owner.visibility != View.VISIBLE) return@Observer
            if (it != null) {
                colorRangeGroup.setGroupChecked(
                    GROUP, when (it.colorRange) {
                        0 -> R.id.color_range_level1
                        1 -> R.id.color_range_level2
                        else -> R.id.color_range_auto
                    }
                )
            }
        })
    }

    companion object {
        /**
         * Key that the radio listener filters on and that setGroupChecked targets.
         */
        const val GROUP = "color_range"
    }
}
