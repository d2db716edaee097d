/*
 * Builds the projection settings panel and connects each of its rows to the shared
 * settingViewModel. onCreateView inflates the layout, then onViewCreated runs initView to bind the
 * row fields before any listener is attached. Clicks mostly hand a configuration operation to
 * mainLiveData and record the clicked row's id, while focus changes show or clear a tip popup
 * through popLiveData. registerObserve feeds projection and video changes back into the rows, and
 * checkSupport starts a support check on a background dispatcher.
 */
package com.solreren.setting.module.projection

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.setting.ModuleView
import com.solreren.setting.module.video.VideoData
import com.solreren.setting.parseProjectionOption
import com.solreren.setting.parseTrapezoidDigitalZoom
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Holds the rows as nullable fields, so every listener call in onViewCreated uses a safe call.
 */
class ProjectionModule(context: Context, owner: LifecycleOwner) : ModuleView(context, owner) {

    // 当前投影是否为 低蓝 模式
    var lowBLMode: Boolean = parseProjectionOption().contains("lowBlueLight")
    /**
     * Row references stay null until initView runs from onViewCreated.
     */
    var item_projection_light: ConfigItem? = null
    var item_projection_glare: ConfigItem? = null
    var item_projection_low_blue_light: ConfigItem? = null
    /**
     * The line fields are plain Views and, unlike the ConfigItem rows, are not cast in initView.
     */
    var item_projection_light_line: View? = null
    var item_projection_automatic_trapezoid: ConfigItem? = null
    var item_projection_automatic_align: ConfigItem? = null
    var item_projection_automatic_adjust: ConfigItem? = null
    var item_projection_trapezoid_line: View? = null
    var item_projection_manual_trapezoid: ConfigItem? = null
    var item_projection_digital_zoom: ConfigItem? = null
    var item_projection_automatic_focus: ConfigItem? = null
    var item_projection_automatic_focus_calibration: ConfigItem? = null
    var item_projection_automatic_focus_recovery: ConfigItem? = null
    var item_projection_correction_focus: ConfigItem? = null
    var item_projection_aspect_ratio: ConfigItem? = null
    var item_projection_model: ConfigItem? = null

    /**
     * These two rows start calibrations on projectionLiveData instead of opening a configuration
     * operation.
     */
    var item_projection_gradienter_calibration: ConfigItem? = null
    var item_projection_auto_calibration: ConfigItem? = null

    /**
     * Inflates with a null parent, so the root's layout params are not applied to a parent here.
     * The cast throws if the layout root is not a ConfigLinearLayout, and onViewCreated later sets
     * that root active.
     */
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.projection_module_layout, null) as ConfigLinearLayout
    }

    override fun registerObserve(owner: LifecycleOwner) {
        // Projection changes go through ProjectionModuleObserver. Video changes only update whether
        // low blue light can take focus.
        settingViewModel.projectionLiveData.observe(owner, ProjectionModuleObserver(this))
        // An anonymous observer is used because only the low blue light row reacts to video
        // changes.
        settingViewModel.videoLiveData.observe(owner, object : Observer<VideoData> {
            override fun onChanged(t: VideoData?) {
                // A null VideoData makes the comparison false, so the row becomes unfocusable. For
                // example, any 3D type other than NONE blocks focus, while NONE allows it.
                item_projection_low_blue_light?.setFocusable(t?.threeDimensionType == JmGOTVManager.ENUM_3D_MODE.NONE)
            }
        })
    }

    /**
     * Each lookup is cast to a non-null ConfigItem, so a missing id fails here rather than leaving
     * the field null. This must run before onViewCreated attaches listeners.
     */
    private fun initView(view: View) {
        item_projection_light = view.findViewById<View>(R.id.item_projection_light) as ConfigItem
        item_projection_glare = view.findViewById<View>(R.id.item_projection_glare) as ConfigItem
        item_projection_low_blue_light = view.findViewById<View>(R.id.item_projection_low_blue_light) as ConfigItem
        item_projection_light_line = view.findViewById(R.id.item_projection_light_line)

        item_projection_automatic_trapezoid = view.findViewById<View>(R.id.item_projection_automatic_trapezoid) as ConfigItem
        item_projection_automatic_align = view.findViewById<View>(R.id.item_projection_automatic_align) as ConfigItem
        item_projection_automatic_adjust = view.findViewById<View>(R.id.item_projection_automatic_adjust) as ConfigItem
        item_projection_trapezoid_line = view.findViewById(R.id.item_projection_trapezoid_line)
        item_projection_manual_trapezoid = view.findViewById<View>(R.id.item_projection_manual_trapezoid) as ConfigItem
        item_projection_digital_zoom = view.findViewById<View>(R.id.item_projection_digital_zoom) as ConfigItem

        item_projection_automatic_focus = view.findViewById<View>(R.id.item_projection_automatic_focus) as ConfigItem
        item_projection_automatic_focus_calibration = view.findViewById<View>(R.id.item_projection_automatic_focus_calibration) as ConfigItem
        item_projection_automatic_focus_recovery = view.findViewById<View>(R.id.item_projection_automatic_focus_recovery) as ConfigItem
        item_projection_correction_focus = view.findViewById<View>(R.id.item_projection_correction_focus) as ConfigItem
        item_projection_aspect_ratio = view.findViewById<View>(R.id.item_projection_aspect_ratio) as ConfigItem
        item_projection_model = view.findViewById<View>(R.id.item_projection_model) as ConfigItem

        item_projection_gradienter_calibration = view.findViewById<View>(R.id.item_projection_gradienter_calibration) as ConfigItem
        item_projection_auto_calibration = view.findViewById<View>(R.id.item_projection_auto_calibration) as ConfigItem

    }

    /**
     * Each call creates a new MainScope and runs CheckSupportRunner on the Default pool, not on
     * the main thread.
     */
    private fun checkSupport(){
        MainScope().launch(Dispatchers.Default) { CheckSupportRunner(this@ProjectionModule).run() }
    }

    // 检测是否是3D模式
    fun checkout3DMode() {
        // Runs on MainScope's main dispatcher. It calls the checkout3DMode overload that takes the
        // module, not this method again.
        MainScope().launch(
                block = { checkout3DMode(this@ProjectionModule) }
        )
    }

    /**
     * Order matters: rows are bound first, then the support check starts, then the root is
     * activated and the listeners are attached.
     */
    override fun onViewCreated(view: View) {
        initView(view)

        checkSupport()

        if (view is ConfigLinearLayout) {
            view.active = true
        }
        //设置投影-亮度无鼠标监听事件处理
        item_projection_light?.setOnClickAction {
            settingViewModel.mainLiveData.data.isTransparent = true
            settingViewModel.mainLiveData.setOperation(LightCfg(mContext))
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
        }
        item_projection_light?.setOnFocusChangeListener { view: View, hasFocus: Boolean ->
            if (hasFocus) {
                // The light tip appears only on devices reporting "H760". Elsewhere, gaining focus
                // just clears any popup.
                if (Build.DEVICE == "H760") {
                    val layout = inflater.inflate(R.layout.pop_layout, null)
                    val guide_title = layout.findViewById<TextView>(R.id.guide_title)
                    guide_title.setText(resources.getText(R.string.projection_light_tip))
                    // Passes the focused row as the anchor along with a freshly inflated
                    // pop_layout. Each focus gain inflates a new layout.
                    settingViewModel.popLiveData.setPopData(true, 1, layout, view)
                } else {
                    settingViewModel.popLiveData.setPopData(false, 0, null, null)
                }
            } else {
                // Losing focus always clears the popup with empty data.
                settingViewModel.popLiveData.setPopData(false, 0, null, null)
            }
        }

        //防眩光
        item_projection_glare?.setOnToggleChanged { _, flag ->
            settingViewModel.projectionLiveData.changeGlare(flag)
        }

        // Opens LowBlueLightCfg. The row's focusability is controlled separately by the video
        // observer in registerObserve.
        item_projection_low_blue_light?.setOnClickAction {
            settingViewModel.mainLiveData.data.isTransparent = true
            settingViewModel.mainLiveData.setOperation(LowBlueLightCfg(mContext))
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
        }

        // The toggle listeners receive this module so they can reach its rows and view model.
        item_projection_automatic_trapezoid?.setOnToggleChanged(AutomaticTrapezoidToggleListener(this))

        item_projection_automatic_align?.setOnToggleChanged(AutomaticAlignToggleListener(this))
        // The automatic align, automatic adjust, automatic trapezoid, automatic focus, focus
        // calibration and projection model rows share the same focus pattern with different tip
        // strings.
        item_projection_automatic_align?.setOnFocusChangeListener { view: View, hasFocus: Boolean ->
            if (hasFocus) {
                val layout = inflater.inflate(R.layout.pop_layout, null)
                val guide_title = layout.findViewById<TextView>(R.id.guide_title)
                guide_title.setText(resources.getText(R.string.projection_align_tip))
                settingViewModel.popLiveData.setPopData(true, 1, layout, view)
            } else {
                settingViewModel.popLiveData.setPopData(false, 0, null, null)
            }
        }

        item_projection_automatic_adjust?.setOnToggleChanged(AutomaticAdjustToggleListener(this))
        item_projection_automatic_adjust?.setOnFocusChangeListener { view: View, hasFocus: Boolean ->
            if (hasFocus) {
                val layout = inflater.inflate(R.layout.pop_layout, null)
                val guide_title = layout.findViewById<TextView>(R.id.guide_title)
                guide_title.setText(resources.getText(R.string.projection_adjust_tip))
                settingViewModel.popLiveData.setPopData(true, 1, layout, view)
            } else {
                settingViewModel.popLiveData.setPopData(false, 0, null, null)
            }
        }

        // This focus listener is attached after the toggle listener set earlier. The two are
        // independent.
        item_projection_automatic_trapezoid?.setOnFocusChangeListener { view: View, hasFocus: Boolean ->
            if (hasFocus) {
                val layout = inflater.inflate(R.layout.pop_layout, null)
                val guide_title = layout.findViewById<TextView>(R.id.guide_title)
                guide_title.setText(resources.getText(R.string.tip_automatic_trapezoid))
                settingViewModel.popLiveData.setPopData(true, 1, layout, view)
            } else {
                settingViewModel.popLiveData.setPopData(false, 0, null, null)
            }
        }

        // Unlike the light row, this does not set isTransparent before opening KeystoneCfg.
        item_projection_manual_trapezoid?.setOnClickAction {
            settingViewModel.mainLiveData.setOperation(KeystoneCfg(mContext))
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
        }
        item_projection_manual_trapezoid?.setOnFocusChangeListener { view: View, hasFocus: Boolean ->
            if (hasFocus) {
                val layout = inflater.inflate(R.layout.pop_layout, null)
                val data: String
                // When isInfluence3D is set, disable3dTips is appended to the manual trapezoid
                // tip. For example, "tip" plus "3D note" yields one concatenated string.
                if (!settingViewModel.projectionLiveData.projectionData.isInfluence3D) {
                    data = resources.getText(R.string.tip_manual_trapezoid) as String
                } else {
                    data = (resources.getText(R.string.tip_manual_trapezoid) as String) +
                            resources.getText(R.string.disable3dTips)
                }
                val guide_title = layout.findViewById<TextView>(R.id.guide_title)
                guide_title.setText(data)
                settingViewModel.popLiveData.setPopData(true, 1, layout, view)
            } else {
                settingViewModel.popLiveData.setPopData(false, 0, null, null)
            }
        }

        item_projection_digital_zoom?.setOnClickAction {
            settingViewModel.mainLiveData.data.isTransparent = true
            // parseTrapezoidDigitalZoom picks the trapezoid variant of the digital zoom
            // configuration. Otherwise the plain DigitalZoomCfg is used.
            if (parseTrapezoidDigitalZoom()) {
                settingViewModel.mainLiveData.setOperation(DigitalZoomTrapezoidCfg(mContext))
            } else {
                settingViewModel.mainLiveData.setOperation(DigitalZoomCfg(mContext))
            }
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
        }

        // Writes autoFocus straight into projectionData, whereas the glare toggle goes through
        // changeGlare.
        item_projection_automatic_focus?.setOnToggleChanged { _, flag ->
            settingViewModel.projectionLiveData.projectionData.autoFocus = flag
        }

        item_projection_automatic_focus?.setOnFocusChangeListener { view: View, hasFocus: Boolean ->
            if (hasFocus) {
                val layout = inflater.inflate(R.layout.pop_layout, null)
                val guide_title = layout.findViewById<TextView>(R.id.guide_title)
                guide_title.setText(resources.getText(R.string.tip_automatic_focus))
                settingViewModel.popLiveData.setPopData(true, 1, layout, view)
            } else {
                settingViewModel.popLiveData.setPopData(false, 0, null, null)
            }
        }

        // Stores the row id, dismisses the main panel with true, then starts focus calibration
        // through advancedLiveData rather than mainLiveData.
        item_projection_automatic_focus_calibration?.setOnClickAction {
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
            settingViewModel.mainLiveData.dismiss(true)
            settingViewModel.advancedLiveData.autoFocusCalibration(true)
        }

        item_projection_automatic_focus_calibration?.setOnFocusChangeListener { view: View, hasFocus: Boolean ->
            if (hasFocus) {
                val layout = inflater.inflate(R.layout.pop_layout, null)
                val guide_title = layout.findViewById<TextView>(R.id.guide_title)
                guide_title.setText(resources.getText(R.string.tip_automatic_focus_calibration))
                settingViewModel.popLiveData.setPopData(true, 1, layout, view)
            } else {
                settingViewModel.popLiveData.setPopData(false, 0, null, null)
            }
        }

        // Opens AutoFocusRecoveryCfg as a mainLiveData operation without changing transparency.
        item_projection_automatic_focus_recovery?.setOnClickAction {
            settingViewModel.mainLiveData.setOperation(AutoFocusRecoveryCfg(mContext))
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
        }

        // Dismisses the main panel first, then shows FocusCorrectionCfg directly with showJust
        // instead of setOperation. The row id is still recorded afterwards.
        item_projection_correction_focus?.setOnClickAction {
            settingViewModel.mainLiveData.dismiss(true)
            FocusCorrectionCfg(mContext).showJust()
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
        }

        // Opens AspectRatioCfg without setting isTransparent.
        item_projection_aspect_ratio?.setOnClickAction {
            settingViewModel.mainLiveData.setOperation(AspectRatioCfg(mContext))
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
        }

        // Sets transparency, then opens ProjectionModelCfg.
        item_projection_model?.setOnClickAction {
            settingViewModel.mainLiveData.data.isTransparent = true
            settingViewModel.mainLiveData.setOperation(ProjectionModelCfg(mContext))
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
        }

        item_projection_model?.setOnFocusChangeListener { view: View, hasFocus: Boolean ->
            if (hasFocus) {
                val layout = inflater.inflate(R.layout.pop_layout, null)
                val guide_title = layout.findViewById<TextView>(R.id.guide_title)
                guide_title.setText(resources.getText(R.string.tip_projection_model))
                settingViewModel.popLiveData.setPopData(true, 1, layout, view)
            } else {
                settingViewModel.popLiveData.setPopData(false, 0, null, null)
            }
        }

        // Starts the gradienter calibration, then sets the row's disableTime to 2000L.
        item_projection_gradienter_calibration?.setOnClickAction {
            settingViewModel.projectionLiveData.startGradienterCalibration()
            item_projection_gradienter_calibration?.disableTime = 2000L
        }
        // Calls onBack before starting the auto calibration, then sets the same 2000L disableTime
        // on the row.
        item_projection_auto_calibration?.setOnClickAction {
            onBack()
            settingViewModel.projectionLiveData.startAutoCalibration()
            item_projection_auto_calibration?.disableTime = 2000L
        }

    }

}
