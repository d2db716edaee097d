/*
 * Builds a scrollable wheel of picture sliders for brightness, contrast, hue, saturation and
 * sharpness. Each slider appears only if its code occurs in the string from
 * parsePictureAdjustMode, and each starts from the current value in the shared video data. The
 * list is built in a runnable posted 60 ms after view creation, so seekbars stays empty until it
 * runs. Moving any slider first forces the picture mode to USER unless it is already USER or
 * USER1, then writes only that slider's value. onResume scrolls to the item whose type equals
 * selectedType, and pausing re-initialises the video data.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View

import com.solreren.middleware.tv.JmGOPictureManager
import com.solreren.setting.ModuleView
import com.solreren.setting.parseHueRange
import com.solreren.setting.parsePictureAdjustMode
import com.solreren.setting.parseRangeAdjust
import com.solreren.setting.parseShnRange
import com.solreren.setting.utils.Log
import com.solreren.setting.widget.SeekBarWheel
import com.solreren.setting.x.R

class PictureAdjustCfg internal constructor(context: Context) : ModuleView(context) {
    var wheelView: SeekBarWheel? = null
    lateinit var seekbars: MutableList<SeekBarWheel.SeekBarItem>
    /**
     * Read only by onResume and never changed here, so the wheel always returns to the contrast
     * item when one exists.
     */
    var selectedType: String = TYPE_CONTRAST

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.picture_adjust_cfg, null, false)
    }

    override fun onViewCreated(view: View) {
        // Cleared every time the view is created, before any slider can change a value.
        settingViewModel.videoLiveData.videoData.userModeDataChnage = false
        wheelView = view.findViewById<View>(R.id.wheel) as SeekBarWheel
        seekbars = ArrayList()
        val mFunctions: String = parsePictureAdjustMode()

        // The Handler is bound to the looper of the thread that creates it. If onResume runs
        // before this fires, its scan finds no items and nothing scrolls.
        Handler().postDelayed({
            // The check is a substring test, so for example "brn,shn" enables only brightness and
            // sharpness. The wheel order comes from these if blocks, not from the order in the
            // string.
            if (mFunctions.contains("brn")) {
                val brightness = SeekBarWheel.SeekBarItem()
                brightness.title = resources.getString(R.string.picture_adjust_luminance) //亮度
                brightness.index = settingViewModel.videoLiveData.videoData.brightness
                brightness.type = TYPE_BRIGHTNESS
                seekbars.add(brightness)
            }
            if (mFunctions.contains("contr")) {
                val contrast = SeekBarWheel.SeekBarItem()
                contrast.title = resources.getString(R.string.picture_adjust_contrast) //对比度
                contrast.index = settingViewModel.videoLiveData.videoData.contrast
                contrast.type = TYPE_CONTRAST
                seekbars.add(contrast)
            }
            if (mFunctions.contains("hue")) {
                val hue = SeekBarWheel.SeekBarItem()
                hue.title = resources.getString(R.string.picture_adjust_hue) //色调
                hue.index = settingViewModel.videoLiveData.videoData.hue
                hue.type = TYPE_HUE
                // When range adjustment is off, hue keeps SeekBarItem's own minimum and maximum.
                // Sharpness below follows the same rule with parseShnRange.
                if (parseRangeAdjust()) {
                    hue.adjust = true
                    hue.minV = parseHueRange("min")
                    hue.maxV = parseHueRange("max")
                }
                seekbars.add(hue)
            }
            if (mFunctions.contains("satr")) {
                val saturarion = SeekBarWheel.SeekBarItem()
                saturarion.title = resources.getString(R.string.picture_adjust_saturarion) //饱和度
                saturarion.index = settingViewModel.videoLiveData.videoData.saturarion
                saturarion.type = TYPE_SATURARION
                seekbars.add(saturarion)
            }
            if (mFunctions.contains("shn")) {
                val sharpness = SeekBarWheel.SeekBarItem()
                sharpness.title = resources.getString(R.string.picture_adjust_sharpness) //锐度
                sharpness.index = settingViewModel.videoLiveData.videoData.sharpness
                sharpness.type = TYPE_SHARPNESS
                if (parseRangeAdjust()) {
                    sharpness.adjust = true
                    sharpness.minV = parseShnRange("min")
                    sharpness.maxV = parseShnRange("max")
                }
                seekbars.add(sharpness)
            }
            wheelView?.setItems(seekbars)

            wheelView?.requestFocus()
            // The listener is attached after setItems and requestFocus.
            wheelView?.setOnSeekBarWheelListener { item, index ->
                val mode = settingViewModel.videoLiveData.videoData.pictureMode
                Log.d("SeekBarWheel", "index=$index ------pictureMode=$mode")
                // For example, if the mode is any value other than USER or USER1, it is set to
                // USER first and then the slider value is written, so the new value lands in the
                // user mode.
                if (mode != JmGOPictureManager.PICTURE_MODE.USER && mode != JmGOPictureManager.PICTURE_MODE.USER1) {
                    settingViewModel.videoLiveData.setPictureMode(JmGOPictureManager.PICTURE_MODE.USER)
                }

                // An item whose type is not one of the five constants writes nothing.
                when (item.type) {
                    TYPE_BRIGHTNESS -> {
                        settingViewModel.videoLiveData.setBrightness(index)
                    }
                    TYPE_CONTRAST -> {
                        settingViewModel.videoLiveData.setContrast(index)
                    }
                    TYPE_HUE -> {
                        settingViewModel.videoLiveData.setHue(index)
                    }
                    TYPE_SATURARION -> {
                        settingViewModel.videoLiveData.setSaturarion(index)
                    }
                    TYPE_SHARPNESS -> {
                        settingViewModel.videoLiveData.setSharpness(index)
                    }
                }

            }
        }, 60)
        setOnKeyCodeListener {
            // 608 is a non-standard, device-specific key code
            if (it.action == KeyEvent.ACTION_DOWN && it.keyCode == 608) {
                settingViewModel.mainLiveData.exit(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The scan stops at the first item with a matching type. If no item matches, the wheel
        // keeps its current position.
        for ((i, item) in seekbars.withIndex()) {
            if (item.type == selectedType) {
                wheelView?.scrollSelection(i)
                break
            }
        }
    }

    override fun onPause() {
        super.onPause()
        settingViewModel.videoLiveData.initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This sets a transparency flag on the main data when the page is destroyed. It does not
        // remove the floating window the way the noise-reduction page does.
        settingViewModel.mainLiveData.data.isTransparent = true
    }

    /**
     * This neither calls super.registerObserve nor adds an observer. Slider values are therefore
     * read only once, when the list is built, and later live data changes do not update the wheel.
     */
    override fun registerObserve(view: LifecycleOwner) {
    }

    companion object {
        const val TYPE_BRIGHTNESS = "TYPE_BRIGHTNESS"
        const val TYPE_CONTRAST = "TYPE_CONTRAST"
        const val TYPE_HUE = "TYPE_HUE"
        const val TYPE_SATURARION = "TYPE_SATURARION"
        const val TYPE_SHARPNESS = "TYPE_SHARPNESS"
    }

}
