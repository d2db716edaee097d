/*
 * Builds the video settings page: it inflates its layout, binds each ConfigItem row and wires
 * clicks, toggles and focus changes to settingViewModel. Rows that open a sub-page mark
 * mainLiveData transparent, hand it a configuration object and record the row id, and they may
 * show VideoFloatingWindow, which a left or back key removes. Toggles pass their state to
 * videoLiveData. Turning low delay on parks the current MFC and NR levels in shared preferences
 * and zeroes them; turning it off, or switching to the STORAGE source, brings them back. Observers
 * added in registerObserve show or hide the 3D rows and lock low delay while a 3D mode is active.
 * onViewCreated fills the level arrays and row fields, so it must run before anything reads them.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Build
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.setting.ModuleView
import com.solreren.setting.module.signal.SignalData
import com.solreren.setting.parseIsHW
import com.solreren.setting.parseVideoTrapezoid
import com.solreren.setting.parsesourceSignal
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class VideoModule : ModuleView {

    /**
     * Label arrays read from resources in onViewCreated. As lateinit fields they throw if read
     * before that runs. mfcLevels depends on the SDK level.
     */
    internal lateinit var nrLevels: Array<String>
    internal lateinit var mfcLevels: Array<String>
    internal lateinit var hdrLevels: Array<String>
    /**
     * Nullable handles to the layout's rows, set by findView. The listener blocks reach them
     * through ?. so a null row is skipped.
     */
    internal var item_video_nr: ConfigItem? = null
    internal var item_video_mcdi: ConfigItem? = null
    internal var item_video_dnlp: ConfigItem? = null
    internal var item_video_hdr: ConfigItem? = null
    internal var item_video_3d: ConfigItem? = null
    internal var item_video_3d_leftRight_switch: ConfigItem? = null
    internal var item_video_3d_compatible: ConfigItem? = null
    internal var item_video_picture_mode: ConfigItem? = null
    internal var item_video_picture_adjust: ConfigItem? = null
    internal var item_video_low_delay: ConfigItem? = null
    internal var item_video_pc_mode: ConfigItem? = null
    internal var item_video_color_temp: ConfigItem? = null
    internal var line1: View? = null
    /**
     * Obtained once in the constructor from VideoFloatingWindow.getInstance. Its isPlaying flag
     * gates the 3D entry and whether the other rows open the floating window.
     */
    private var videoFloatingWindow: VideoFloatingWindow

    constructor(context: Context, owner: LifecycleOwner) : super(context, owner) {
        videoFloatingWindow = VideoFloatingWindow.getInstance(mContext)
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.video_module_layout, null)
    }

    /**
     * Each id must exist in the inflated layout as a ConfigItem, because a null from findViewById
     * makes the non-null cast throw. line1 comes from the skin.support resources and is not cast.
     */
    private fun findView(view: View) {
        item_video_mcdi = view.findViewById(R.id.item_video_mcdi) as ConfigItem
        item_video_dnlp = view.findViewById(R.id.item_video_dnlp) as ConfigItem

        item_video_hdr = view.findViewById(R.id.item_video_hdr) as ConfigItem
        item_video_3d = view.findViewById(R.id.item_video_3d) as ConfigItem

        item_video_picture_mode = view.findViewById(R.id.item_video_picture_mode) as ConfigItem
        item_video_picture_adjust = view.findViewById(R.id.item_video_picture_adjust) as ConfigItem
        item_video_low_delay = view.findViewById(R.id.item_video_delay) as ConfigItem

        item_video_3d_leftRight_switch = view.findViewById(R.id.item_video_3d_leftRight_switch) as ConfigItem
        item_video_3d_compatible = view.findViewById(R.id.item_video_3d_compatible) as ConfigItem

        item_video_pc_mode = view.findViewById(R.id.item_video_pc_mode) as ConfigItem
        item_video_nr = view.findViewById(R.id.item_video_nr) as ConfigItem
        item_video_color_temp = view.findViewById(R.id.item_video_color_temp) as ConfigItem
        line1 = view.findViewById(skin.support.R.id.line1)
    }

    override fun onViewCreated(view: View) {
        // Only a ConfigLinearLayout root gets active set; any other root is left as inflated.
        if (view is ConfigLinearLayout) {
            view.active = true
        }
        nrLevels = resources.getStringArray(R.array.nr_levels)
        // SDK 22 or lower picks mfc_levels_1, while SDK 23 reads mfc_levels. The mcdi click
        // handler below splits on the same test.
        mfcLevels = if (Build.VERSION.SDK_INT <= 22) {
            resources.getStringArray(R.array.mfc_levels_1)
        } else {
            resources.getStringArray(R.array.mfc_levels)
        }
        hdrLevels = resources.getStringArray(R.array.hdr_levels)

        // Must run before the listener blocks, which reach the rows through the fields it sets.
        findView(view)

        // checkSupport runs on the IO dispatcher, and the listener setup below carries on without
        // waiting for it.
        MainScope().launch(Dispatchers.IO) { checkSupport() }

        item_video_3d?.run {
            setOnClickAction {
                // The 3D page opens only when the floating window is not playing and the launcher
                // is not on top. The other rows use the reverse launcher check to decide whether
                // to show the floating window.
                if (!videoFloatingWindow.isPlaying && !JgUtils.getJgUtilsInstances(mContext).isLauncherTop()) {
                    // On models matched by isEquals("H770") or isContains("H760"), one of the four
                    // source checks must also hold. On any other model the page opens directly.
                    // The focus listener below repeats these tests to pick its tip.
                    if (JgUtils.isEquals("H770") || JgUtils.isContains("H760")) {
                        if (parseIsHW() || parseVideoTrapezoid() == 1 ||
                            JgUtils.getJgUtilsInstances(mContext).isSignalTop() || parsesourceSignal() == 1
                        ) {
                            // isTransparent and the operation are set before mModuleItemId, the
                            // same order every other click handler in this method uses.
                            settingViewModel.mainLiveData.data.isTransparent = true
                            settingViewModel.mainLiveData.setOperation(ThreeDimensionCfg(mContext))
                            settingViewModel.mainLiveData.data.mModuleItemId = it.id
                        }
                    } else {
                        settingViewModel.mainLiveData.data.isTransparent = true
                        settingViewModel.mainLiveData.setOperation(ThreeDimensionCfg(mContext))
                        settingViewModel.mainLiveData.data.mModuleItemId = it.id
                    }
                }

            }

            // Focus shows a tip explaining why the 3D page may not open. It shows switch_3d_tip
            // while the floating window plays or the launcher is on top, and soft_decodec_3d_toast
            // on the matched models when none of the source checks hold. Losing focus clears the
            // pop.
            setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    val popView = inflater.inflate(R.layout.pop_layout, null)
                    if (videoFloatingWindow.isPlaying || JgUtils.getJgUtilsInstances(mContext).isLauncherTop()) {
                        val text = this@VideoModule.resources.getString(R.string.switch_3d_tip)
                        val title = popView.findViewById<TextView>(R.id.guide_title)
                        title.text = text
                        settingViewModel.popLiveData.setPopData(true, 1, popView, v)
                    } else if (JgUtils.isEquals("H770") || JgUtils.isContains("H760")) {
                        if (parseIsHW() || parseVideoTrapezoid() == 1 || JgUtils.getJgUtilsInstances(mContext).isSignalTop() || parsesourceSignal() == 1
                        ) {
                            settingViewModel.popLiveData.setPopData(false, 0, null, null)
                        } else {
                            val text = this@VideoModule.resources.getString(R.string.soft_decodec_3d_toast)
                            val title = popView.findViewById<TextView>(R.id.guide_title)
                            title.text = text
                            settingViewModel.popLiveData.setPopData(true, 1, popView, v)
                        }
                    } else {
                        // On other models setPopData gets false together with the inflated view
                        // and anchor, rather than the null arguments used elsewhere to clear it.
                        settingViewModel.popLiveData.setPopData(false, 1, popView, v)
                    }
                } else {
                    settingViewModel.popLiveData.setPopData(false, 0, null, null)
                }
            }
        }

        item_video_3d_leftRight_switch?.run {
            setOnClickAction {
                settingViewModel.mainLiveData.setOperation(LeftRight3DCfg(mContext))
                settingViewModel.mainLiveData.data.mModuleItemId = it.id
            }
        }

        // This toggle, like dnlp and PC mode, writes straight to videoLiveData with no source or
        // 3D check, unlike low delay.
        item_video_3d_compatible?.run {
            setOnToggleChanged { _, isChecked ->
                settingViewModel.videoLiveData.changeCompatible(isChecked)
            }
        }

        item_video_low_delay?.run {
            setOnToggleChanged { _, isChecked ->
                val signal = settingViewModel.signalLiveData.signalData?.currentSignal
                // Low delay can change only on a non-STORAGE source with no 3D mode. Otherwise the
                // toggle is forced back to unchecked and videoLiveData is left alone.
                if (signal != JmGOTVManager.TV_SOURCE.STORAGE) {
                    val value3D = settingViewModel.videoLiveData.videoData.threeDimensionType
                    if (value3D != JmGOTVManager.ENUM_3D_MODE.NONE) {
                        item_video_low_delay?.checked = false
                    } else {
                        settingViewModel.videoLiveData.changeDelay(isChecked)
                        // Turning it on stores the current mcdi and nr values before zeroing both,
                        // so restoreMcdiMode can bring them back. For example, with mcdi 2 and nr
                        // 1, both values are stored and then set to 0; unchecking sets them back
                        // to 2 and 1.
                        if (isChecked) {
                            storeMcdiMode(
                                settingViewModel.videoLiveData.videoData.mcdi,
                                settingViewModel.videoLiveData.videoData.nr
                            )
                            settingViewModel.videoLiveData.changeMfc(0)
                            settingViewModel.videoLiveData.changeNr(0)
                        } else {
                            restoreMcdiMode()
                        }
                    }
                } else {
                    item_video_low_delay?.checked = false
                }
            }

            // The tip matches the toggle's refusals: low_delay_tip_3D while a 3D mode is on,
            // low_delay_tip on the STORAGE source, and no pop otherwise.
            setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    val popView = inflater.inflate(R.layout.pop_layout, null)

                    val signal = settingViewModel.signalLiveData.signalData?.currentSignal
                    if (signal != JmGOTVManager.TV_SOURCE.STORAGE) {
                        val value3D = settingViewModel.videoLiveData.videoData.threeDimensionType
                        if (value3D != JmGOTVManager.ENUM_3D_MODE.NONE) {
                            val text = this@VideoModule.resources.getText(R.string.low_delay_tip_3D)
                            val title = popView.findViewById<TextView>(R.id.guide_title)
                            title.text = text
                            settingViewModel.popLiveData.setPopData(true, 1, popView, v)
                        } else {
                            settingViewModel.popLiveData.setPopData(false, 0, null, null)
                        }
                    } else {
                        val text = this@VideoModule.resources.getText(R.string.low_delay_tip)
                        val title = popView.findViewById<TextView>(R.id.guide_title)
                        title.text = text
                        settingViewModel.popLiveData.setPopData(true, 1, popView, v)
                    }
                } else {
                    settingViewModel.popLiveData.setPopData(false, 0, null, null)
                }
            }
        }

        item_video_picture_mode?.run {
            setOnClickAction {
                settingViewModel.mainLiveData.data.isTransparent = true
                settingViewModel.mainLiveData.setOperation(PictureModeCfg(mContext))
                // The floating window is shown with the "picture" tag only when it is not playing
                // and the launcher is on top. The other sub-page rows below follow the same
                // pattern with their own tags.
                if (!videoFloatingWindow.isPlaying && JgUtils.getJgUtilsInstances(mContext).isLauncherTop()) {
                    videoFloatingWindow.showFloatingWindow("picture")
                }
                settingViewModel.mainLiveData.data.mModuleItemId = it.id
            }
        }

        // Same flow as picture mode, including the "picture" tag.
        item_video_picture_adjust?.run {
            setOnClickAction {
                settingViewModel.mainLiveData.data.isTransparent = true
                settingViewModel.mainLiveData.setOperation(PictureAdjustCfg(mContext))
                if (!videoFloatingWindow.isPlaying && JgUtils.getJgUtilsInstances(mContext).isLauncherTop()) {
                    videoFloatingWindow.showFloatingWindow("picture")
                }
                settingViewModel.mainLiveData.data.mModuleItemId = it.id
            }
        }

        item_video_mcdi?.run {
            setOnClickAction {
                settingViewModel.mainLiveData.data.isTransparent = true
                // SDK 22 or lower gets VideoMfcCfg968, in step with the mfc_levels_1 choice made
                // in onViewCreated.
                settingViewModel.mainLiveData.setOperation(if (Build.VERSION.SDK_INT <= 22) VideoMfcCfg968(mContext) else VideoMfcCfg(mContext))
                if (!videoFloatingWindow.isPlaying && JgUtils.getJgUtilsInstances(mContext).isLauncherTop()) {
                    videoFloatingWindow.showFloatingWindow("mcdi")
                }

                settingViewModel.mainLiveData.data.mModuleItemId = it.id
            }
        }

        item_video_dnlp?.run {
            setOnToggleChanged { _, isChecked ->
                settingViewModel.videoLiveData.changeDnlp(isChecked)
            }
        }

        item_video_hdr?.run {
            setOnClickAction {
                settingViewModel.mainLiveData.data.isTransparent = true
                settingViewModel.mainLiveData.setOperation(VideoHDRCfg(mContext))
                if (!videoFloatingWindow.isPlaying && JgUtils.getJgUtilsInstances(mContext).isLauncherTop()) {
                    videoFloatingWindow.showFloatingWindow("hdr")
                }
                settingViewModel.mainLiveData.data.mModuleItemId = it.id
            }
        }

        item_video_nr?.run {
            setOnClickAction {
                settingViewModel.mainLiveData.data.isTransparent = true
                settingViewModel.mainLiveData.setOperation(NoiseReductionCfg(mContext))
                if (!videoFloatingWindow.isPlaying && JgUtils.getJgUtilsInstances(mContext).isLauncherTop()) {
                    videoFloatingWindow.showFloatingWindow("nr")
                }
                settingViewModel.mainLiveData.data.mModuleItemId = it.id
            }
        }

        item_video_color_temp?.run {
            setOnClickAction {
                settingViewModel.mainLiveData.data.isTransparent = true
                settingViewModel.mainLiveData.setOperation(ColorTempCfg(mContext))
                if (!videoFloatingWindow.isPlaying && JgUtils.getJgUtilsInstances(mContext).isLauncherTop()) {
                    videoFloatingWindow.showFloatingWindow("color")
                }
                settingViewModel.mainLiveData.data.mModuleItemId = it.id
            }
        }

        item_video_pc_mode?.run {
            setOnToggleChanged { _, isChecked ->
                settingViewModel.videoLiveData.changePCMode(isChecked)
            }
        }

        // Left or back removes the floating window that the click handlers may have shown; other
        // keys leave it in place.
        setOnKeyCodeListener {
            if (it.keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                    it.keyCode == KeyEvent.KEYCODE_BACK) {
                videoFloatingWindow.removeFloatingWindow()
            }
        }
    }

    // Remembers the MFC and NR levels so they can be restored when low delay is switched off
    private fun storeMcdiMode(mcdiMode: Int, nrMode: Int) {
        // Uses the same file and keys that restoreMcdiMode reads.
        val sp = mContext.getSharedPreferences("mcdi_mode", Context.MODE_PRIVATE)
        val edit = sp.edit()
        edit.putInt("last_mcdi_mode", mcdiMode)
        edit.putInt("last_nr_mode", nrMode)
        // commit writes synchronously, so both values are saved before the toggle handler zeroes
        // MFC and NR.
        edit.commit()
    }

    private fun restoreMcdiMode() {
        val sp = mContext.getSharedPreferences("mcdi_mode", Context.MODE_PRIVATE)
        // Falls back to 3 for either level when nothing has been stored yet.
        val mcdiMode = sp.getInt("last_mcdi_mode", 3)
        val nrMode = sp.getInt("last_nr_mode", 3)
        // Applies the levels through videoLiveData, the same path the low delay toggle uses to
        // zero them.
        settingViewModel.videoLiveData.changeMfc(mcdiMode)
        settingViewModel.videoLiveData.changeNr(nrMode)
    }

    /**
     * coroutineScope suspends until every coroutine that refresh launches in it has finished, so
     * applyOfficeMode runs only after the refresh work is done.
     */
    internal suspend fun handleVideoData(videoData: VideoData, observer: VideoModuleObserver, data: VideoData) {
        coroutineScope { VideoRefresh(videoData, observer, data).refresh(this) }
        applyOfficeMode(videoData)
    }

    override fun registerObserve(view: LifecycleOwner) {
        // Summaries, toggles and focus come from VideoRefresh through VideoModuleObserver.
        settingViewModel.videoLiveData.observe(view, VideoModuleObserver(this))
        // Handles 3D state from videoLiveData.videoData; the emitted value is only checked for
        // null. An active 3D mode clears isRestoreFullScreen, copies it to isShowImage, shows the
        // left-right and compatible rows unless osdLayer is "0x4", and disables low delay. With no
        // 3D mode both rows are hidden and low delay is enabled again.
        settingViewModel.videoLiveData.observe(view, Observer {
            it ?: return@Observer

            val value3D = settingViewModel.videoLiveData.videoData.threeDimensionType
            if (value3D != JmGOTVManager.ENUM_3D_MODE.NONE) {
                VideoFloatingWindow.isRestoreFullScreen = false
                settingViewModel.signalLiveData.isShowImage = VideoFloatingWindow.isRestoreFullScreen
                if (VideoFloatingWindow.osdLayer != "0x4") {
                    item_video_3d_leftRight_switch?.visibility = View.VISIBLE
                    item_video_3d_compatible?.visibility = View.VISIBLE
                }
                item_video_low_delay?.isEnabled = false
            } else {
                item_video_3d_leftRight_switch?.visibility = View.GONE
                item_video_3d_compatible?.visibility = View.GONE

                item_video_low_delay?.isEnabled = true
            }
        })

        settingViewModel.signalLiveData.observe(view, object : Observer<SignalData> {
            override fun onChanged(t: SignalData?) {
                if (t == null) return

                val signal = t.currentSignal
                // Switching to the STORAGE source turns low delay off, so a value set on another
                // source is not kept; the MFC and NR levels it parked come back.
                if (signal == JmGOTVManager.TV_SOURCE.STORAGE) {
                    // The delay flag is checked before changeDelay(false) runs, so the levels are
                    // restored only when low delay had been on.
                    if (settingViewModel.videoLiveData.videoData.delay) restoreMcdiMode()
                    settingViewModel.videoLiveData.changeDelay(false)
                }
            }
        })
    }

}
