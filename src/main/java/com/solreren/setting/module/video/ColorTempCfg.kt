/*
 * Shows a radio group of four colour-temperature presets and keeps it in step with the shared
 * video settings. Tapping a preset writes its number, from 0 to 3, into videoLiveData. Choosing
 * the user preset also opens ColorTempAdjustCfg as the next operation. The observer set up in
 * registerObserve maps the stored number back to a checked button, so the group reflects changes
 * from any source. Leaving the page re-initialises the video data on pause and removes the video
 * floating window on destroy.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Build
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import com.solreren.setting.ModuleView
import com.solreren.setting.parseVideoOption
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class ColorTempCfg(context: Context) : ModuleView(context) {

    private lateinit var colorTemGroup: ConfigLinearLayout
    private lateinit var cool: ConfigItem
    private lateinit var nature: ConfigItem
    private lateinit var warm: ConfigItem
    private lateinit var user: ConfigItem


    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.color_temp_cfg, null, false)
    }

    /**
     * The user preset stays visible only if the parsed video options include ctUser or
     * Build.DEVICE is H710; otherwise it is hidden so it cannot be picked.
     */
    private fun checkSupport() {
        if (!parseVideoOption().contains("ctUser") && Build.DEVICE != "H710") {
            user.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View) {
        cool = view.findViewById(R.id.color_temp_cool)
        nature = view.findViewById(R.id.color_temp_nature)
        warm = view.findViewById(R.id.color_temp_warm)
        user = view.findViewById(R.id.color_temp_user)
        colorTemGroup = view.findViewById(R.id.color_temp_group)
        // Must run after user is bound above, since it reads that lateinit field.
        checkSupport()
        colorTemGroup.setOnRadioCheckListener { group, id, type ->
            if (group == GROUP) {
                when (id) {
                    R.id.color_temp_cool -> settingViewModel.videoLiveData.setColorTemp(0)
                    R.id.color_temp_nature -> settingViewModel.videoLiveData.setColorTemp(1)
                    R.id.color_temp_warm -> settingViewModel.videoLiveData.setColorTemp(2)
                    R.id.color_temp_user -> {
                        settingViewModel.videoLiveData.setColorTemp(3)
                        settingViewModel.mainLiveData.setOperation(ColorTempAdjustCfg(mContext))
                    }
                }
            }
        }

        setOnKeyCodeListener {
            if (it.action == KeyEvent.ACTION_DOWN) {
                when (it.keyCode) {
                    // Device key that closes the settings
                    608 -> {
                        settingViewModel.mainLiveData.exit(true)
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        settingViewModel.videoLiveData.initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        VideoFloatingWindow.getInstance(mContext).removeFloatingWindow()
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.videoLiveData.observe(view, object : Observer<VideoData> {
            override fun onChanged(t: VideoData?) {
                // When the owner is a ConfigLinearLayout, updates are applied only while it is
                // visible; any other owner always gets them.
                if ((view is ConfigLinearLayout && view.visibility
                                == View.VISIBLE) || view !is ConfigLinearLayout) {
                    t?.let {
                        colorTemGroup.setGroupChecked(GROUP, when (it.colorTemp) {
                            0 -> R.id.color_temp_cool
                            1 -> R.id.color_temp_nature
                            2 -> R.id.color_temp_warm
                            3 -> R.id.color_temp_user
                            else -> R.id.color_temp_nature
                        })
                    }
                }
            }

        })

    }

    companion object {
        const val GROUP = "color_temp"
    }
}
