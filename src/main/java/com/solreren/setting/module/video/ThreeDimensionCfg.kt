/*
 * Builds the video 3D mode settings page. After inflating its layout it binds the radio items,
 * hides the ones that parseThreeDimensionMode does not list, and blocks focus on the mode items
 * while a 3D mode is already active. Choosing an item in the radio group closes the settings
 * through mainLiveData and writes the mode to videoLiveData, either at once or after the user
 * confirms a ThreeDTipDialog. The videoLiveData observer moves the checked item to match the
 * stored mode. The item fields are lateinit and are only assigned in onViewCreated, so any earlier
 * use throws.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.setting.ModuleView
import com.solreren.setting.parseThreeDimensionMode
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class ThreeDimensionCfg(context: Context) : ModuleView(context) {

    private lateinit var threeDimensioGroup: ConfigLinearLayout
    private lateinit var close: ConfigItem
    private lateinit var auto: ConfigItem
    private lateinit var leftRight: ConfigItem
    private lateinit var topBottom: ConfigItem
    private lateinit var leftRight2D: ConfigItem
    private lateinit var topBottom2D: ConfigItem
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.three_dimension_cfg, null, false)
    }

    private fun checkSupport() {
        // Auto stays visible unless the current signal is STORAGE and the mode list also contains
        // "autoOnlyHdmi". For example, "auto" plus "autoOnlyHdmi" with STORAGE gives false ||
        // false, so the item is hidden. If signalData is null, currentSignal is null and not
        // STORAGE, so auto is shown.
        var supportAuto = parseThreeDimensionMode().contains("auto")
        if (supportAuto) {
            // "autoOnlyHdmi" hides auto mode while no signal source is active
            supportAuto = settingViewModel.signalLiveData.signalData?.currentSignal != JmGOTVManager.TV_SOURCE.STORAGE
                    || !parseThreeDimensionMode().contains("autoOnlyHdmi")
        }

        val supportLR = parseThreeDimensionMode().contains("lr")
        val supportTB = parseThreeDimensionMode().contains("tb")
        val supportlr2d = parseThreeDimensionMode().contains("lr2d")
        val supporttb2d = parseThreeDimensionMode().contains("tb2d")
        if (!supportAuto) {
            auto.visibility = View.GONE
        }

        if (!supportLR) {
            leftRight.visibility = View.GONE
        }

        if (!supportTB) {
            topBottom.visibility = View.GONE
        }
        if (!supportlr2d) {
            leftRight2D.visibility = View.GONE
        }

        if (!supporttb2d) {
            topBottom2D.visibility = View.GONE
        }

        // mCheck3dTip only ever moves from false to true. Once set, choosing auto, left-right or
        // top-bottom opens the tip dialog instead of applying the mode.
        if (parseThreeDimensionMode().contains("3dtip")) {
            mCheck3dTip = true
        }
    }


    override fun onViewCreated(view: View) {
        threeDimensioGroup = view.findViewById(R.id.item_video_3d_group)
        threeDimensioGroup.groupCheckedFocus = false
        close = view.findViewById(R.id.item_video_3d_close)
        auto = view.findViewById(R.id.item_video_3d_auto)
        leftRight = view.findViewById(R.id.item_video_3d_leftRight)
        topBottom = view.findViewById(R.id.item_video_3d_topBottom)
        leftRight2D = view.findViewById(R.id.item_video_3d_leftRight_2d)
        topBottom2D = view.findViewById(R.id.item_video_3d_topBottom_2d)
        // Close is focused first because checkout3DMode may make every other mode item
        // unfocusable.
        close.requestFocus()
        // Both checks read the lateinit items, so they must run after all the findViewById
        // assignments above.
        checkSupport()
        checkout3DMode()
        threeDimensioGroup.setOnRadioCheckListener { group, curCheckPos, _ ->
            if (group == GROUP) {
                when (curCheckPos) {
                    R.id.item_video_3d_close -> {
                        // Choosing close when the mode is already NONE does nothing, so the
                        // settings stay open.
                        if (settingViewModel.videoLiveData.videoData.threeDimensionType != JmGOTVManager.ENUM_3D_MODE.NONE) {
                            settingViewModel.mainLiveData.exit(true)
                            settingViewModel.videoLiveData.setThreeDimension(JmGOTVManager.ENUM_3D_MODE.NONE)
                        }
                    }

                    R.id.item_video_3d_auto -> {
                        // The settings exit before the tip or the mode change. With the tip
                        // enabled, the mode is only written later, if the user confirms.
                        settingViewModel.mainLiveData.exit(true)
                        if (mCheck3dTip) {
                            show3DTip(JmGOTVManager.ENUM_3D_MODE.AUTO)
                        } else {
                            settingViewModel.videoLiveData.setThreeDimension(JmGOTVManager.ENUM_3D_MODE.AUTO)
                            // changLowBlueLight(0) runs only on this direct path when
                            // JgUtils.isContains("H760") is true. The confirm path in show3DTip
                            // does not call it.
                            if (JgUtils.isContains("H760"))
                                settingViewModel.projectionLiveData.changLowBlueLight(0)
                        }
                    }

                    R.id.item_video_3d_leftRight -> {
                        settingViewModel.mainLiveData.exit(true)
                        if (mCheck3dTip) {
                            show3DTip(JmGOTVManager.ENUM_3D_MODE.SIDE_BY_SIDE)
                        } else {
                            settingViewModel.videoLiveData.setThreeDimension(JmGOTVManager.ENUM_3D_MODE.SIDE_BY_SIDE)
                            if (JgUtils.isContains("H760"))
                                settingViewModel.projectionLiveData.changLowBlueLight(0)
                        }
                    }

                    R.id.item_video_3d_topBottom -> {
                        settingViewModel.mainLiveData.exit(true)
                        if (mCheck3dTip) {
                            show3DTip(JmGOTVManager.ENUM_3D_MODE.TOP_BUTTOM)
                        } else {
                            settingViewModel.videoLiveData.setThreeDimension(JmGOTVManager.ENUM_3D_MODE.TOP_BUTTOM)
                            if (JgUtils.isContains("H760"))
                                settingViewModel.projectionLiveData.changLowBlueLight(0)
                        }
                    }
                }
            }
        }

    }


    override fun onPause() {
        super.onPause()
        settingViewModel.videoLiveData.initData()
    }

    private var mCheck3dTip = false
    var mThreeDTipDialog: ThreeDTipDialog? = null
    /**
     * Any message sent to this handler cancels and clears the current tip dialog. Returning false
     * lets the handler's own handleMessage run as well.
     */
    var handler = Handler(Handler.Callback {
        mThreeDTipDialog?.cancel()
        mThreeDTipDialog = null
        false
    })

    /**
     * Stores the new dialog in mThreeDTipDialog so the handler can cancel it. The chosen mode is
     * captured by the listener and applied only in doConfirm.
     */
    private fun show3DTip(mode: JmGOTVManager.ENUM_3D_MODE) {
        mThreeDTipDialog = ThreeDTipDialog(mContext, mContext.getString(R.string.tdtips)
                , mContext.getString(R.string.ok), mContext.getString(R.string.cancle)
        )
        mThreeDTipDialog?.show()
        //设置按钮监听
        mThreeDTipDialog?.setClicklistener(object : ThreeDTipDialog.ClickListenerInterface {
            override fun doConfirm() {
                // Dismissal goes through the handler, so it runs as a later message on the
                // handler's looper, after this callback returns. The what value -1 is not read.
                handler.sendEmptyMessage(-1)
                settingViewModel.videoLiveData.setThreeDimension(mode)
            }

            override fun doCancel() {
                // Cancelling only dismisses the dialog. The 3D mode and the radio group's stored
                // value are left unchanged.
                handler.sendEmptyMessage(-1)
            }

        })
    }

    /**
     * Mode items are focusable only while no 3D mode is set; with a mode active, focus can only
     * reach close. This runs once, from onViewCreated, not on every data change.
     */
    private fun checkout3DMode() {
        val normal = settingViewModel.videoLiveData.videoData.threeDimensionType == JmGOTVManager.ENUM_3D_MODE.NONE
        auto.isFocusable = normal
        leftRight.isFocusable = normal
        topBottom.isFocusable = normal
        leftRight2D.isFocusable = normal
        topBottom2D.isFocusable = normal
    }


    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.videoLiveData.observe(view, Observer {
            it?.apply {
                // Each mode without its own case, including NONE, checks the close item.
                when (threeDimensionType) {
                    JmGOTVManager.ENUM_3D_MODE.SIDE_BY_SIDE -> threeDimensioGroup.setGroupChecked(
                            GROUP,
                            R.id.item_video_3d_leftRight
                    )
                    JmGOTVManager.ENUM_3D_MODE.TOP_BUTTOM -> threeDimensioGroup.setGroupChecked(
                            GROUP,
                            R.id.item_video_3d_topBottom
                    )
                    JmGOTVManager.ENUM_3D_MODE.AUTO -> threeDimensioGroup.setGroupChecked(
                            GROUP,
                            R.id.item_video_3d_auto
                    )
                    else -> {
                        threeDimensioGroup.setGroupChecked(GROUP, R.id.item_video_3d_close)
                    }
                }

            }
        })

    }

    companion object {
        const val GROUP = "three_dimension"
    }
}
