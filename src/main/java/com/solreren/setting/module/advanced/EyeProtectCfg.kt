/*
 * Binds the proximity sensor toggle and its sensitivity entry to advancedLiveData. The toggle
 * writes 1 or 0 through setProximitySensorEnable. The sensitivity item opens
 * EyeProtectSensitivityCfg through mainLiveData.setOperation. The observer shows the stored on
 * state and the sensitivity number on the two items.
 */
package com.solreren.setting.module.advanced

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solreren.setting.ModuleView
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.x.R

class EyeProtectCfg(context: Context) : ModuleView(context) {

   /**
    * These views are lateinit, so registerObserve relies on onViewCreated having bound them before
    * any value is delivered.
    */
   private lateinit var proximitySensor:ConfigItem
   private lateinit var proximitySensorSensitivity:ConfigItem

    override fun onCreateView(inflater: LayoutInflater): View {
       return inflater.inflate(R.layout.advance_eye_protect_cfg,null)
    }


    override fun onViewCreated(view: View) {
        (view.findViewById(R.id.third_item_title) as TextView).text = resources.getString(R.string.proximity_sensor)
        proximitySensor = view.findViewById(R.id.proximitySensor) as ConfigItem
         proximitySensorSensitivity = view.findViewById(R.id.proximity_sensor_sensitivity) as ConfigItem

        proximitySensor.setOnToggleChanged { _, isCheck ->
            settingViewModel.advancedLiveData.setProximitySensorEnable(if (isCheck) 1 else 0)
        }
        proximitySensorSensitivity.setOnClickAction {
            // Replaces the current operation with the sensitivity screen, built with the same
            // context.
            settingViewModel.mainLiveData.setOperation(EyeProtectSensitivityCfg(mContext))
        }
    }



    override fun registerObserve(view: LifecycleOwner) {
        super.registerObserve(view)
        settingViewModel.advancedLiveData.observe(view, Observer {
            it?.let {
                // Only the value 1 reads as on; for example, 0 or 2 leaves the toggle unchecked.
                proximitySensor.checked = it.proximitySensor == 1
                // The stored sensitivity is shown as its plain number in text.
                proximitySensorSensitivity.valueString = it.proximitySensorSensitivity.toString()
            }
        })
    }
}
