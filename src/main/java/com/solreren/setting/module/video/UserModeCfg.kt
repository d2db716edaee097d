/*
 * A settings panel for the user picture mode. It lets the user pick a user mode slot, shows
 * brightness, contrast, hue, saturation, sharpness, noise reduction and color temperature items,
 * and hides any item whose key is missing from the parse results. Choosing a slot writes the
 * picture mode to videoLiveData and then calls initData. The observer from registerObserve copies
 * each videoLiveData update back into the items. Clicking an adjustment item opens a sub-panel
 * through mainLiveData.setOperation.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.solreren.middleware.tv.JmGOPictureManager
import com.solreren.setting.ModuleView
import com.solreren.setting.parsePictureAdjustMode
import com.solreren.setting.parsePictureMode
import com.solreren.setting.parseVideoOption
import com.solreren.setting.utils.Log
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.x.R

class UserModeCfg(context: Context) : ModuleView(context) {

    /**
     * This starts as USER and only onResume reassigns it, from the current video data.
     */
    private var prePictureMode = JmGOPictureManager.PICTURE_MODE.USER
    private lateinit var brightness: ConfigItem
    private lateinit var contrast: ConfigItem
    private lateinit var hue: ConfigItem
    private lateinit var saturarion: ConfigItem
    private lateinit var sharpness: ConfigItem
    private lateinit var userMode: ConfigItem
    /**
     * These two items are nullable and always reached with ?., unlike the lateinit items above.
     */
    private var item_video_color_temp: ConfigItem? = null
    private var item_video_nr: ConfigItem? = null
    /**
     * The observer uses it.nr as an index into this array, so an nr outside the array's range
     * throws.
     */
    private lateinit var nrLevels: Array<String>
    override fun onCreateView(inflater: LayoutInflater): View =
            inflater.inflate(R.layout.video_user_mode_cfg, null, false)

    override fun onViewCreated(view: View) {
        (view.findViewById<View>(R.id.third_item_title) as TextView).text = resources.getString(R.string.picture_mode_user_title)
        nrLevels = resources.getStringArray(R.array.nr_levels)
        item_video_color_temp = view.findViewById<View>(R.id.item_video_color_temp) as ConfigItem
        userMode = view.findViewById<View>(R.id.user_mode) as ConfigItem
        // The list has two entries when parsePictureMode lists "user1", and one entry otherwise.
        // With one entry, only index 0 (USER) can be chosen.
        userMode.selectionArray = if (parsePictureMode().contains("user1")) arrayOf(resources.getString(R.string.picture_mode_user1), resources.getString(R.string.picture_mode_user2)) else arrayOf(resources.getString(R.string.picture_mode_user))
        brightness = view.findViewById<View>(R.id.brightness) as ConfigItem
        contrast = view.findViewById<View>(R.id.contrast) as ConfigItem
        hue = view.findViewById<View>(R.id.hue) as ConfigItem
        saturarion = view.findViewById<View>(R.id.saturarion) as ConfigItem
        sharpness = view.findViewById<View>(R.id.sharpness) as ConfigItem
        item_video_nr = view.findViewById<View>(R.id.item_video_nr) as ConfigItem
        userMode.setOnSelectionListener { _, i ->
            Log.d("USER_MODE userMode:$i")
            // Any index other than 0 maps to USER1, so index 1 gives USER1.
            if (i != 0) {
                settingViewModel.videoLiveData.setPictureMode(JmGOPictureManager.PICTURE_MODE.USER1)
            } else {
                settingViewModel.videoLiveData.setPictureMode(JmGOPictureManager.PICTURE_MODE.USER)
            }
            // initData runs after setPictureMode, so it runs with the newly chosen mode already
            // set.
            settingViewModel.videoLiveData.initData()
        }
        brightness.setOnClickAction {
            intentAdjust("TYPE_BRIGHTNESS")
        }
        contrast.setOnClickAction {
            intentAdjust("TYPE_CONTRAST")
        }
        hue.setOnClickAction {
            intentAdjust("TYPE_HUE")
        }
        saturarion.setOnClickAction {
            intentAdjust("TYPE_SATURARION")
        }
        sharpness.setOnClickAction {
            intentAdjust("TYPE_SHARPNESS")
        }
        item_video_nr?.setOnClickAction {
            // Each sub-panel sets isTransparent before setOperation, the same order intentAdjust
            // uses.
            settingViewModel.mainLiveData.data.isTransparent = true
            settingViewModel.mainLiveData.setOperation(NoiseReductionCfg(mContext))
        }
        item_video_color_temp?.setOnClickAction {
            settingViewModel.mainLiveData.data.isTransparent = true
            settingViewModel.mainLiveData.setOperation(ColorTempCfg(mContext))
        }
    }

    /**
     * The type string is passed on unchanged as selectedType. For example, the brightness click
     * gives "TYPE_BRIGHTNESS".
     */
    private fun intentAdjust(type: String) {
        val cfg = PictureAdjustCfg(mContext)
        cfg.selectedType = type
        settingViewModel.mainLiveData.data.isTransparent = true
        settingViewModel.mainLiveData.setOperation(cfg)
    }

    override fun onStart() {
        super.onStart()
        // Noise reduction is checked here in onStart, while the other items are checked in
        // checkSupport from onResume. This class never makes a hidden item visible again.
        if (!parseVideoOption().contains("inr")) {
            item_video_nr?.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        prePictureMode = settingViewModel.videoLiveData.videoData.pictureMode
        // USER maps to index 0 and USER1 to index 1. Any other mode falls back to index 0, so the
        // selector always shows a valid slot.
        when (prePictureMode) {
            JmGOPictureManager.PICTURE_MODE.USER -> userMode.index = 0
            JmGOPictureManager.PICTURE_MODE.USER1 -> userMode.index = 1
            else -> userMode.index = 0
        }
        checkSupport()
    }

    override fun onDestroy() {
        super.onDestroy()
        settingViewModel.videoLiveData.initData()
    }

    // Hides the adjustment items that the device configuration does not list.
    private fun checkSupport() {
        // Each key hides one item. For example, items without "hue" hide only the hue row.
        // Matching is by contains on the parsed result.
        val items = parsePictureAdjustMode()
        if (!items.contains("brn"))
            brightness.visibility = View.GONE
        if (!items.contains("contr"))
            contrast.visibility = View.GONE
        if (!items.contains("hue"))
            hue.visibility = View.GONE
        if (!items.contains("satr"))
            saturarion.visibility = View.GONE
        if (!items.contains("shn"))
            sharpness.visibility = View.GONE

        if (!parseVideoOption().contains("colorTemp")) {
            item_video_color_temp?.visibility = View.GONE
        }
    }

    override fun registerObserve(view: LifecycleOwner) {
        super.registerObserve(view)
        settingViewModel.videoLiveData.observe(view, Observer { data ->
            data?.let {
                // Unlike onResume, this leaves the selected index unchanged for modes other than
                // USER and USER1.
                when (it.pictureMode) {
                    JmGOPictureManager.PICTURE_MODE.USER -> userMode.index = 0
                    JmGOPictureManager.PICTURE_MODE.USER1 -> userMode.index = 1
                    else -> {
                    }
                }
                // The values are shown as plain numbers, so a brightness of 50 shows as "50".
                brightness.valueString = it.brightness.toString()
                contrast.valueString = it.contrast.toString()
                hue.valueString = it.hue.toString()
                saturarion.valueString = it.saturarion.toString()
                sharpness.valueString = it.sharpness.toString()
                item_video_nr?.valueString = nrLevels[it.nr]
                item_video_color_temp?.valueString = (
                        when (it.colorTemp) {
                            0 -> resources.getString(R.string.color_temp_cool)
                            1 -> resources.getString(R.string.color_temp_nature)
                            2 -> resources.getString(R.string.color_temp_warm)
                            3 -> resources.getString(R.string.picture_mode_user)
                            else -> resources.getString(R.string.color_temp_nature)
                        }
                )
            }
        })
    }
}
