/*
 * Builds the advanced settings panel. It inflates a ConfigLinearLayout, binds each ConfigItem row
 * by id, starts a background support check, and then wires every row to settingViewModel. Click
 * rows either open a sub-page through mainLiveData.setOperation, or dismiss the panel and run an
 * action. Toggle rows turn the Boolean into a stored code, for example 3/2 for the lens switch and
 * 6/7 for the focus limit. Changes flow back through the AdvancedDataObserver set up in
 * registerObserve. initView has to run before any listener is attached, because every listener is
 * attached through a nullable field.
 */
package com.solreren.setting.module.advanced

import android.arch.lifecycle.LifecycleOwner
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solreren.setting.ModuleView
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class AdvancedModule(context: Context, owner: LifecycleOwner)
	: ModuleView(context, owner)
{
	/**
	 * Each row field stays null until initView assigns it. Any ?. call made before that point is
	 * skipped without an error.
	 */
	var item_advanced_hdmiAuto: ConfigItem? = null
	var item_advanced_focusLimit: ConfigItem? = null
	var item_advanced_led: ConfigItem? = null
	var item_advanced_lensSwitch: ConfigItem? = null
	var item_advanced_suspension: ConfigItem? = null
	var item_advanced_fan: ConfigItem? = null           //设置-风扇配置
	var item_advanced_ai_eye: ConfigItem? = null    //设置-AI配置
	var item_advanced_proximitySensor: ConfigItem? = null
	var item_advanced_proximitySensorT: ConfigItem? = null
	var item_advanced_proximitySensitivity: ConfigItem? = null
	var item_advanced_shutdown_delay: ConfigItem? = null
	var item_advanced_ai_voice: ConfigItem? = null
	var item_advanced_ai_voice_tmall: ConfigItem? = null
	var item_advanced_helper: ConfigItem? = null
	var item_advanced_jmgoHome: ConfigItem? = null
	var item_video_old_movie: ConfigItem? = null
	var item_video_runner: ConfigItem? = null
	var item_advanced_autoFocusCalibration: ConfigItem? = null
	var item_video_color_adjust: ConfigItem? = null
	var item_advanced_2_line: View? = null
	var item_advanced_3_line: View? = null


	/**
	 * The observer gets this module, and it is tied to the given owner's lifecycle. So it only
	 * gets data updates while that owner is active.
	 */
	override fun registerObserve(view: LifecycleOwner) {
		settingViewModel.advancedLiveData.observe(view, AdvancedDataObserver<Any>(this))
	}

	/**
	 * The view is inflated with no parent. onViewCreated runs before returning, so the caller gets
	 * a layout that is already wired. If the layout root is not a ConfigLinearLayout, the cast
	 * throws.
	 */
	override fun onCreateView(inflater: LayoutInflater): ConfigLinearLayout {
		val cl = inflater.inflate(R.layout.advanced_module_layout, null) as ConfigLinearLayout
		onViewCreated(cl)
		return cl
	}

	/**
	 * The check runs on the Default dispatcher, off the main thread. onViewCreated does not wait
	 * for it, so listeners can be attached before checkOptionSupport finishes.
	 */
	private fun checkSupport(){
		MainScope().launch(Dispatchers.Default) {
			checkOptionSupport()
		}
	}

	override fun onViewCreated(view: View) {
		(view as? ConfigLinearLayout)?.active = true
		//initView
		initView(view)
		// This is called after initView, so checkOptionSupport sees the bound row fields.
		checkSupport()
		//关机延时
		item_advanced_shutdown_delay?.setOnClickAction {
			// setOperation opens the sub-page. mModuleItemId records the id of the row that opened
			// it, and the other click rows below use the same pattern.
			settingViewModel.mainLiveData.setOperation(ShutdownDelayList(mContext))
			settingViewModel.mainLiveData.data.mModuleItemId = it.id
		}
		item_advanced_fan?.setOnClickAction {
			// The device name picks the fan page. For example, a DEVICE of "XJ6Y" contains "J6",
			// so it gets FanCfgT866. "H72H" must match exactly. Any other device gets FanCfg.
			if (Build.DEVICE.contains("J6")
				|| Build.DEVICE.contains("1895")
				|| Build.DEVICE == "H72H"
				|| JgUtils.isContains("JmGO_Q6")) {
				settingViewModel.mainLiveData.setOperation(FanCfgT866(mContext))
			} else {
				settingViewModel.mainLiveData.setOperation(FanCfg(mContext))
			}
			settingViewModel.mainLiveData.data.mModuleItemId = it.id
		}
		item_advanced_ai_eye?.setOnClickAction {
			settingViewModel.mainLiveData.setOperation(CameraCfg(mContext))
			settingViewModel.mainLiveData.data.mModuleItemId = it.id
		}
		// The value is written straight into signalData. If signalData is null, the toggle stores
		// nothing.
		item_advanced_hdmiAuto?.setOnToggleChanged { ret, isChecked ->
			settingViewModel.signalLiveData.signalData?.hdmiAuto = isChecked
		}
		item_advanced_proximitySensor?.setOnClickAction {
			settingViewModel.mainLiveData.setOperation(EyeProtectCfg(mContext))
			settingViewModel.mainLiveData.data.mModuleItemId = it.id
		}

		// The Boolean is sent as 1 or 0, the same encoding used by the LED and suspension toggles.
		item_advanced_proximitySensorT?.setOnToggleChanged { ret, isChecked ->
			settingViewModel.advancedLiveData.setProximitySensorEnable(if (isChecked) 1 else 0)
		}

		//LED开关
		item_advanced_led?.setOnToggleChanged { ret, isChecked ->
			settingViewModel.advancedLiveData.advancedData.ledEnable = if (isChecked) 1 else 0
		}
		// Each time the row gains focus, a new tip view is inflated and shown against the focused
		// view. When focus is lost, the popup is cleared with false, 0 and null anchors.
		item_advanced_led?.setOnFocusChangeListener { v, hasFocus ->
			if (hasFocus) {
                val tipView = inflater.inflate(R.layout.pop_layout, null)
                tipView.findViewById<TextView>(R.id.guide_title).apply {
                    text = this@AdvancedModule.resources.getText(R.string.led_switch_tip)
                }
				settingViewModel.popLiveData.setPopData(true, 1, tipView, v)
			} else {
				settingViewModel.popLiveData.setPopData(false, 0, null, null)
			}
		}



		//悬挂
		item_advanced_suspension?.setOnToggleChanged { ret, isChecked ->
			settingViewModel.advancedLiveData.setSuspensionEnable(if (isChecked) 1 else 0)
		}

		item_advanced_ai_voice?.setOnToggleChanged { view, isChecked ->
			settingViewModel.advancedLiveData.changeAICheckedId(isChecked)
		}
		// The panel is dismissed before the external activity starts. FLAG_ACTIVITY_NEW_TASK is
		// needed to start an activity from a non-Activity context. If the start fails, for example
		// because the target is not installed, the exception is only printed.
		item_advanced_ai_voice_tmall?.setOnClickAction {
			settingViewModel.mainLiveData.data.mModuleItemId = it.id
			settingViewModel.mainLiveData.dismiss(true)
			try {
				val intent = Intent()
				val componentName = ComponentName("com.solreren.launcher", "com.solreren.launcher.view.setting.JGSettingActivity")
				intent.component = componentName
				intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
				intent.putExtra("type", "tmall_bind_user")
				mContext.startActivity(intent)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		item_advanced_helper?.setOnClickAction {
			settingViewModel.mainLiveData.setOperation(HelperFunctionCfg(mContext))
			settingViewModel.mainLiveData.data.mModuleItemId = it.id
		}
		// This launches an explicit component with the same dismiss, flag and catch handling as
		// the row above.
		item_advanced_jmgoHome?.setOnClickAction {
			settingViewModel.mainLiveData.data.mModuleItemId = it.id
			settingViewModel.mainLiveData.dismiss(true)
			try {
				val intent = Intent()
				val componentName = ComponentName("com.solreren.setting.x", "com.solreren.setting.CaptivePortalLogin")
				intent.component = componentName
				intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
				mContext.startActivity(intent)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}

		//镜头切换-挤出，收入
		item_advanced_lensSwitch?.setOnToggleChanged { ret, isChecked ->
			settingViewModel.advancedLiveData.advancedData.lensSwitch = if (isChecked) 3 else 2
		}

		//镜头焦距
		item_advanced_focusLimit?.setOnToggleChanged { ret, isChecked ->
			settingViewModel.advancedLiveData.advancedData.focusLimit = if (isChecked) 6 else 7
		}

		//老电影
		item_video_old_movie?.setOnToggleChanged { v, isChecked ->
			item_video_old_movie?.disableTime = 2000
			// disableTime is set again on every toggle before setOldMovie runs: 2000 here and 1000
			// for the runner row.
			settingViewModel.advancedLiveData.setOldMovie(isChecked)
		}
		//V力赛车
		item_video_runner?.setOnToggleChanged { v, isChecked ->
			item_video_runner?.disableTime = 1000
			settingViewModel.advancedLiveData.setRunner(isChecked)
		}

		// The panel is dismissed first, and then calibration is started through advancedLiveData.
		item_advanced_autoFocusCalibration?.setOnClickAction {
			settingViewModel.mainLiveData.data.mModuleItemId = it.id
			settingViewModel.mainLiveData.dismiss(true)
			settingViewModel.advancedLiveData.autoFocusCalibration(true)
		}
	}

	/**
	 * 跳到系统手势指令
	 */
	fun startGestureActivity() {
		// The intent names an explicit component. This call has no try/catch, so any failure to
		// start the activity reaches the caller.
		val intent = Intent()
		val componentName = ComponentName("com.solreren.launcher", "com.solreren.launcher.view.setting.JGSettingsGestureActivity")
		intent.component = componentName
		intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
		mContext.startActivity(intent)
	}


	/**
	 * Each lookup uses a hard cast, so every listed id must exist in the layout as a ConfigItem,
	 * or the cast throws. The two line views are not looked up here.
	 */
	private fun initView(view: View) {
		item_advanced_hdmiAuto = view.findViewById<View>(R.id.item_advanced_hdmiAuto) as ConfigItem
		item_advanced_focusLimit = view.findViewById<View>(R.id.item_advanced_focusLimit) as ConfigItem
		item_advanced_led = view.findViewById<View>(R.id.item_advanced_led) as ConfigItem
		item_advanced_lensSwitch = view.findViewById<View>(R.id.item_advanced_lensSwitch) as ConfigItem
		item_advanced_suspension = view.findViewById<View>(R.id.item_advanced_suspension) as ConfigItem
		item_advanced_proximitySensor = view.findViewById<View>(R.id.item_advanced_proximitySensor) as ConfigItem
		item_advanced_fan = view.findViewById<View>(R.id.item_advanced_fan) as ConfigItem
		item_advanced_ai_eye = view.findViewById<View>(R.id.item_advanced_ai_eye) as ConfigItem
		item_advanced_proximitySensitivity = view.findViewById<View>(R.id.item_advanced_proximitySensitivity) as ConfigItem
		item_advanced_proximitySensorT = view.findViewById<View>(R.id.item_advanced_proximitySensor_t) as ConfigItem
		item_advanced_shutdown_delay = view.findViewById<View>(R.id.item_advanced_shutdown_delay) as ConfigItem
		item_advanced_ai_voice = view.findViewById<View>(R.id.item_advanced_ai_voice) as ConfigItem
		item_advanced_ai_voice_tmall = view.findViewById<View>(R.id.item_advanced_ai_voice_tmall) as ConfigItem
		item_advanced_helper = view.findViewById<View>(R.id.item_advanced_helper) as ConfigItem
		item_advanced_jmgoHome = view.findViewById<View>(R.id.item_advanced_jmgoHome) as ConfigItem
		item_video_old_movie = view.findViewById<View>(R.id.item_video_old_movie) as ConfigItem
		item_video_runner = view.findViewById<View>(R.id.item_video_runner) as ConfigItem
		item_video_color_adjust = view.findViewById<View>(R.id.item_video_color_adjust) as ConfigItem
		item_advanced_autoFocusCalibration = view.findViewById<View>(R.id.item_advanced_autoFocusCalibration) as ConfigItem
	}
}
