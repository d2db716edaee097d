/*
 * Lets the user pick a projection light mode from a radio group and writes the choice into
 * settingViewModel.projectionLiveData. Whenever that data changes, it checks the matching item
 * again. onViewCreated looks up and relabels the items, hides those the device does not list as
 * supported, and then wires the group listener. On the S920 device the group reflects the newLight
 * field (AI or custom); elsewhere it reflects the numeric light code. A broadcast receiver
 * registered in onStart and removed in onDestroy switches newLight to 1 when the brightness action
 * arrives.
 */
package com.solreren.setting.module.projection

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import com.solreren.setting.ModuleView
import com.solreren.setting.module.video.RGBAdjustCfg
import com.solreren.setting.parseLightMode
import com.solreren.setting.parseNewLightMode
import com.solreren.setting.parseProjectionOption
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.utils.Log
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class LightCfg : ModuleView {

    constructor(context: Context) : super(context)

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.projection_light_cfg, null)
    }

    private lateinit var lightGroup: ConfigLinearLayout

    /**
     * Items are nullable because findViewById returns null when the inflated layout lacks that id,
     * and every use goes through ?.
     */
    private var projectionLightHigh: ConfigItem? = null
    private var projectionLightMedium: ConfigItem? = null
    private var projectionLightLow: ConfigItem? = null
    private var projectionLightLow2: ConfigItem? = null
    private var projectionLightLow3: ConfigItem? = null
    private var projectionLightEyecare: ConfigItem? = null
    private var projectionLightUser: ConfigItem? = null
    private var projectionLightAi: ConfigItem? = null
    private var projectionLightCustom: ConfigItem? = null

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.projectionLiveData.observe(view, object : Observer<ProjectionData> {
            override fun onChanged(data: ProjectionData?) {
                // Changes are ignored while the owner is a hidden ConfigLinearLayout, so an
                // off-screen page does not move its checked item.
                if (view is ConfigLinearLayout && view.visibility != View.VISIBLE) {
                    return
                }
                data?.let {
                    // On S920, newLight 1 checks custom and every other value, including 0, checks
                    // AI, matching the codes the listener writes.
                    if(Build.DEVICE == "S920"){
                        lightGroup.setGroupChecked(
                            GROUP,
                            when (data.newLight) {
                                (1) -> {
                                    R.id.projection_light_custom
                                }
                                else -> {
                                    R.id.projection_light_ai
                                }
                            }
                        )
                    }else{
                        lightGroup.setGroupChecked(
                            GROUP,
                            when (data.light) {
                                (1) -> {
                                    R.id.projection_light_low
                                }
                                (2) -> {
                                    R.id.projection_light_normal
                                }
                                (4) -> {
                                    R.id.projection_light_user
                                }
                                (10) -> {
                                    R.id.projection_light_eyecare
                                }
                                (11) -> {
                                    R.id.projection_light_low2
                                }
                                (12) -> {
                                    R.id.projection_light_low3
                                }
                                else -> {
                                    R.id.projection_light_highlight
                                }
                            }
                        )
                    }
                }
            }
        })
    }

    override fun onViewCreated(view: View) {
        // initView must run before checkSupport, which hides items through the fields that
        // initView fills.
        initView(view)
        checkSupport()
        if (view is ConfigLinearLayout) {
            view.active = true
        }
        lightGroup = view.findViewById(R.id.projection_light_group)
        lightGroup.requestFocus()
        // Checks from any group other than GROUP are ignored; AI and custom write newLight, and
        // the other items write the light code.
        lightGroup.setOnRadioCheckListener { group, id, position ->
            if (group == GROUP) {
                when (id) {
                    R.id.projection_light_ai -> {
                        // newLight 0 is AI and 1 is custom, the same codes the S920 branch of the
                        // observer reads back.
                        settingViewModel.projectionLiveData.changNewLight(0)
                    }
                    R.id.projection_light_custom -> {
                        settingViewModel.projectionLiveData.changNewLight(1)
                    }
                    R.id.projection_light_highlight -> {
                        settingViewModel.projectionLiveData.changLight(3)
                    }
                    R.id.projection_light_normal -> {
                        settingViewModel.projectionLiveData.changLight(2)
                    }
                    R.id.projection_light_low -> {
                        settingViewModel.projectionLiveData.changLight(1)
                    }
                    R.id.projection_light_low2 -> {
                        settingViewModel.projectionLiveData.changLight(11)
                    }
                    R.id.projection_light_low3 -> {
                        settingViewModel.projectionLiveData.changLight(12)
                    }
                    R.id.projection_light_eyecare -> {
                        settingViewModel.projectionLiveData.changLight(10)
                    }
                    R.id.projection_light_user -> {
                        // Picking user stores code 4 and then passes a new RGBAdjustCfg to
                        // mainLiveData.setOperation.
                        settingViewModel.projectionLiveData.changLight(4)
                        settingViewModel.mainLiveData.setOperation(RGBAdjustCfg(mContext))
                    }
                }
            }
        }
    }

    /**
     * Hides each item whose mode name is absent from parseLightMode(); items that are null are
     * skipped.
     */
    private fun checkSupport(){
        val lightSupport = parseLightMode()
        if(!lightSupport.contains("high")){
            projectionLightHigh?.visibility = View.GONE
        }
        if(!lightSupport.contains("medium")){
            projectionLightMedium?.visibility = View.GONE
        }
        if(!lightSupport.contains("low")){
            projectionLightLow?.visibility = View.GONE
        }
        if(!lightSupport.contains("low2")){
            projectionLightLow2?.visibility = View.GONE
        }
        if(!lightSupport.contains("low3")){
            projectionLightLow3?.visibility = View.GONE
        }
        if(!lightSupport.contains("eyecare")){
            projectionLightEyecare?.visibility = View.GONE
        }
        if(!lightSupport.contains("user")){
            projectionLightUser?.visibility = View.GONE
        }
        if(!lightSupport.contains("ai")){
            projectionLightAi?.visibility = View.GONE
        }
        if(!lightSupport.contains("custom")){
            projectionLightCustom?.visibility = View.GONE
        }
    }

    /**
     * GROUP names the radio group that both the observer and the check listener filter on.
     */
    companion object {
        const val GROUP: String = "light"
    }

    private fun initView(view: View){
        projectionLightHigh = view.findViewById(R.id.projection_light_highlight)
        projectionLightMedium = view.findViewById(R.id.projection_light_normal)
        projectionLightLow = view.findViewById(R.id.projection_light_low)
        projectionLightLow2 = view.findViewById(R.id.projection_light_low2)
        projectionLightLow3 = view.findViewById(R.id.projection_light_low3)
        projectionLightEyecare = view.findViewById(R.id.projection_light_eyecare)
        projectionLightUser = view.findViewById(R.id.projection_light_user)
        projectionLightAi = view.findViewById(R.id.projection_light_ai)
        projectionLightCustom = view.findViewById(R.id.projection_light_custom)

        // Titles change only when the projection options include lowBlueLight or
        // parseNewLightMode() is true; otherwise the layout's own titles stay.
        if(parseProjectionOption().contains("lowBlueLight") || parseNewLightMode()){
            // H760 gets five numbered titles, highest light first: high gets mode 5, down to low3
            // with mode 1. Other devices relabel only high, medium and low.
            if(JgUtils.isContains("H760")){
                projectionLightHigh?.mTitleString = resources.getString(R.string.projection_light_five_mode_5)
                projectionLightMedium?.mTitleString = resources.getString(R.string.projection_light_five_mode_4)
                projectionLightLow?.mTitleString = resources.getString(R.string.projection_light_five_mode_3)
                projectionLightLow2?.mTitleString = resources.getString(R.string.projection_light_five_mode_2)
                projectionLightLow3?.mTitleString = resources.getString(R.string.projection_light_five_mode_1)
            }else{
                projectionLightHigh?.mTitleString = resources.getString(R.string.projection_light_day)
                projectionLightMedium?.mTitleString = resources.getString(R.string.projection_light_mode_2)
                projectionLightLow?.mTitleString = resources.getString(R.string.projection_light_night)
            }
            projectionLightEyecare?.mTitleString = resources.getString(R.string.projection_light_eyecare2)
        }
    }

    /**
     * There is one receiver instance per LightCfg, so registering in onStart and unregistering in
     * onDestroy act on the same object.
     */
    var receiver: LightReceiver = LightReceiver()

    /**
     * Listens for the brightness action so that an outside brightness change reaches the model
     * while this page exists.
     */
    override fun onStart() {
        super.onStart()
        val filter = IntentFilter()
        filter.addAction("android.jmgo.action.brightness")
        mContext.registerReceiver(receiver, filter)
        Log.d("LightCfg", "changeLight registerReceiver")
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, separately from the receiver, which stays registered until
        // onDestroy.
        settingViewModel.projectionLiveData.updateUI()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver in onStart; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        mContext.unregisterReceiver(receiver)
        Log.d("LightCfg", "changeLight unregisterReceiver")
    }

    /**
     * As a nested class it holds no reference to LightCfg, so it reaches the model through the
     * ProjectionLiveData singleton.
     */
    class LightReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Other actions are ignored. For the brightness action newLight is set to 1, which the
            // observer shows as the custom item on S920, and context!! throws if the system passes
            // null.
            if (intent?.action == "android.jmgo.action.brightness") {
                Log.d("LightCfg", "lightreceiver")
                ProjectionLiveData.getInstance(context!!).changNewLight(1)
            }
        }
    }
}
