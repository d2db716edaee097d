/*
 * Presents the low blue light setting as a radio group of on, off and auto items and keeps it in
 * step with the projection live data held by settingViewModel. onCreateView inflates the layout.
 * onViewCreated looks up the items and wires the radio listener, which writes 1, 0 or 2 back
 * through changLowBlueLight. registerObserve checks the matching item whenever the observed data
 * changes, and onPause asks the projection live data to update its UI. storePictureMode and
 * resetPictureMode save and restore the video picture mode through the shared preferences file
 * picture_mode.
 */
package com.solreren.setting.module.projection

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.solreren.middleware.tv.JmGOPictureManager
import com.solreren.setting.ModuleView
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class LowBlueLightCfg(context: Context) : ModuleView(context) {

    private lateinit var lowBlueLightGroup: ConfigLinearLayout
    private lateinit var projectionLBLOn: ConfigItem
    private lateinit var projectionLBLOff: ConfigItem
    private lateinit var projectionLBLAuto: ConfigItem



    companion object {
        /**
         * Group key passed to setGroupChecked and compared in the radio listener, so both sides
         * must use this same string.
         */
        const val GROUP = "lowBlueLight"
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.projection_low_blue_light_cfg, null)

    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.run {
            projectionLiveData.observe(view, Observer {
                // Updates are dropped while the owner is a ConfigLinearLayout that is not visible,
                // and a null value is ignored by the it?.run below.
                if (view is ConfigLinearLayout && view.visibility != View.VISIBLE) {
                    return@Observer
                }
                it?.run {
                    // 1: 开启, 2: 自动, 其它: 关闭
                    lowBlueLightGroup.setGroupChecked(GROUP,
                            when (lowBlueLight) {
                                1 -> R.id.projection_low_blue_light_on
                                2 -> R.id.projection_low_blue_light_auto
                                0 -> R.id.projection_low_blue_light_off
                                else -> R.id.projection_low_blue_light_off
                            }
                    )
                }
            })
        }
    }

    override fun onViewCreated(view: View) {
        initView(view)
        if (view is ConfigLinearLayout) {
            view.active = true
        }
        lowBlueLightGroup = view.findViewById(R.id.projection_low_blue_light)
        lowBlueLightGroup.requestFocus()
        // Clicks reported for any other group are ignored, and an itemId outside the three known
        // ids changes nothing.
        lowBlueLightGroup.setOnRadioCheckListener { group, itemId, index ->
            if (group == GROUP) {
                // These values must match the mapping in registerObserve: on is 1, off is 0, auto
                // is 2. The index is not consulted.
                when (itemId) {
                    R.id.projection_low_blue_light_on -> settingViewModel.projectionLiveData.changLowBlueLight(1)
                    R.id.projection_low_blue_light_off -> settingViewModel.projectionLiveData.changLowBlueLight(0)
                    R.id.projection_low_blue_light_auto -> settingViewModel.projectionLiveData.changLowBlueLight(2)

                }
            }
        }
    }

    /**
     * Maps the current picture mode to a code from 1 to 5 under the key last_picture_mode. A mode
     * outside the five listed keeps the initial value 1, so it is stored the same way as STANDARD.
     * commit writes synchronously before returning.
     */
    fun storePictureMode() {
        val sp = mContext.getSharedPreferences("picture_mode", Context.MODE_PRIVATE)
        val mode = settingViewModel.videoLiveData.videoData.pictureMode
        val editor = sp.edit()

        var lastMode = 1
        when (mode) {
            JmGOPictureManager.PICTURE_MODE.STANDARD -> lastMode = 1
            JmGOPictureManager.PICTURE_MODE.OFFICE -> lastMode = 2
            JmGOPictureManager.PICTURE_MODE.VIVID -> lastMode = 3
            JmGOPictureManager.PICTURE_MODE.GAME -> lastMode = 4
            JmGOPictureManager.PICTURE_MODE.USER -> lastMode = 5
            else -> {}
        }
        editor.putInt("last_picture_mode", lastMode)

        editor.commit()

    }


    /**
     * Reverses storePictureMode by reading last_picture_mode, which defaults to 1 when nothing was
     * stored, and mapping codes 1 to 5 back to the same modes. Any other code falls back to
     * STANDARD. The chosen mode is then applied through setPictureMode with true as its second
     * argument.
     */
    fun resetPictureMode() {
        val sp = mContext.getSharedPreferences("picture_mode", Context.MODE_PRIVATE)
        val lastPictureMode = sp.getInt("last_picture_mode", 1);
        var mode = JmGOPictureManager.PICTURE_MODE.STANDARD;
        when(lastPictureMode) {
            1 -> mode = JmGOPictureManager.PICTURE_MODE.STANDARD
            2 -> mode = JmGOPictureManager.PICTURE_MODE.OFFICE
            3 -> mode = JmGOPictureManager.PICTURE_MODE.VIVID
            4 -> mode = JmGOPictureManager.PICTURE_MODE.GAME
            5 -> mode = JmGOPictureManager.PICTURE_MODE.USER
            else-> mode = JmGOPictureManager.PICTURE_MODE.STANDARD
        }
        settingViewModel.videoLiveData.setPictureMode(mode,true)

    }


    private fun initView(view: View) {
        projectionLBLOn = view.findViewById(R.id.projection_low_blue_light_on)
        projectionLBLOff = view.findViewById(R.id.projection_low_blue_light_off)
        projectionLBLAuto = view.findViewById(R.id.projection_low_blue_light_auto)
    }

    override fun onPause() {
        super.onPause()

        //更新 ProjectionData
        settingViewModel.projectionLiveData.updateUI()

    }



}
