/*
 * Shows a radio group of preset shutdown delays plus a custom entry, kept in step with the shared
 * advanced settings. A selection either opens the custom screen or stores the checked id and a
 * minute count. onResume maps the current shutdown time back onto a checked row, and the observer
 * from registerObserve writes the countdown text into the checked row only. Both this list and the
 * custom screen read and write the same advancedData object.
 */
package com.solreren.setting.module.advanced

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solreren.setting.ModuleView
import com.solreren.setting.vm.MainLiveData
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class ShutdownDelayList(context: Context) : ModuleView(context) {
    companion object {
        /**
         * Group name the listener filters on and onResume passes to setGroupChecked.
         */
        const val GROUP = "shutdown"
    }
    private var timeChooseGroup: ConfigLinearLayout? = null
    private var cancel: ConfigItem? = null
    private var mini15: ConfigItem? = null
    private var mini30: ConfigItem? = null
    private var hour1: ConfigItem? = null
    private var hour2: ConfigItem? = null
    private var hour3: ConfigItem? = null
    private var custom: ConfigItem? = null
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.shutdown_delay_layout, null)
    }

    override fun onViewCreated(view: View) {
        val titleView = view.findViewById<View>(R.id.third_item_title) as TextView
        titleView?.text = resources.getString(R.string.shutdown_delay_title)
        timeChooseGroup = view.findViewById<View>(R.id.shutdown_time_group) as ConfigLinearLayout
        timeChooseGroup?.groupCheckedFocus = false
        timeChooseGroup?.setOnRadioCheckListener { group: String, checkedId: Int, _: Int ->
            if (group == GROUP) {
                // Custom stores nothing here; the custom screen sets the delay and checked id when
                // its OK is pressed.
                if (checkedId == R.id.custom) {
                    MainLiveData.instance.setOperation(ShutdownDelayCustom(mContext))
                } else {
                    settingViewModel.advancedLiveData.advancedData.shutDownCheckedId = checkedId
                    settingViewModel.advancedLiveData.setShutdownDelay(
                        when (checkedId) {
                            R.id.mini15 -> 15
                            R.id.mini30 -> 30
                            R.id.hour1 -> 60
                            R.id.hour2 -> 120
                            R.id.hour3 -> 180
                            else -> 0
                        })
                }
            }
        }
        cancel = timeChooseGroup?.findViewById<View>(R.id.cancel_action) as ConfigItem
        mini15 = timeChooseGroup?.findViewById<View>(R.id.mini15) as ConfigItem
        mini30 = timeChooseGroup?.findViewById<View>(R.id.mini30) as ConfigItem
        hour1 = timeChooseGroup?.findViewById<View>(R.id.hour1) as ConfigItem
        hour2 = timeChooseGroup?.findViewById<View>(R.id.hour2) as ConfigItem
        hour3 = timeChooseGroup?.findViewById<View>(R.id.hour3) as ConfigItem
        custom = timeChooseGroup?.findViewById<View>(R.id.custom) as ConfigItem
        // Only the custom row gets an arrow, since choosing it opens another screen.
        custom?.arrowVisibility = true

    }

    override fun onResume() {
        super.onResume()
        val delay = settingViewModel.advancedLiveData.advancedData.currentShutdownTime
        // Thresholds are minute counts times 60. Each branch takes the range above the previous
        // preset up to and including its own, e.g. 1000 lies in (900, 1800] and checks mini30. A
        // custom 6000 checks hour2 rather than custom.
        if (delay == 0) { //取消
            settingViewModel.advancedLiveData.changeShutDownCheckedId(R.id.cancel_action)
        }else if (delay>0 && delay<=15*60){ //15min
            settingViewModel.advancedLiveData.changeShutDownCheckedId(R.id.mini15)
        }else if (delay>15*60 && delay<=30*60){
            settingViewModel.advancedLiveData.changeShutDownCheckedId(R.id.mini30)
        }else if (delay>30*60 && delay<=60*60){
            settingViewModel.advancedLiveData.changeShutDownCheckedId(R.id.hour1)
        }else if (delay>60*60 && delay<=120*60){
            settingViewModel.advancedLiveData.changeShutDownCheckedId(R.id.hour2)
        }else if (delay>120*60 && delay<=180*60){
            settingViewModel.advancedLiveData.changeShutDownCheckedId(R.id.hour3)
        }else if (delay>180*60){
            settingViewModel.advancedLiveData.changeShutDownCheckedId(R.id.custom)
        }else {
            settingViewModel.advancedLiveData.changeShutDownCheckedId(R.id.cancel_action)
        }

        // Applied after changeShutDownCheckedId so the group reflects the id just chosen.
        timeChooseGroup?.setGroupChecked(GROUP,settingViewModel.advancedLiveData.advancedData.shutDownCheckedId)
    }

    override fun registerObserve(view: LifecycleOwner) {
        super.registerObserve(view)
        settingViewModel.advancedLiveData.observe(view, Observer { advancedData ->
            mini15?.valueString = ""
            mini30?.valueString = ""
            hour1?.valueString = ""
            hour2?.valueString = ""
            hour3?.valueString = ""
            custom?.valueString = ""
            val checkedId = advancedData?.shutDownCheckedId
            when(checkedId) {
                R.id.mini15 -> mini15?.valueString = advancedData?.countDownString
                R.id.mini30 -> mini30?.valueString = advancedData?.countDownString
                R.id.hour1 -> hour1?.valueString = advancedData?.countDownString
                R.id.hour2 -> hour2?.valueString = advancedData?.countDownString
                R.id.hour3 -> hour3?.valueString = advancedData?.countDownString
                R.id.custom -> custom?.valueString = advancedData?.countDownString
            }
        })
    }
}
