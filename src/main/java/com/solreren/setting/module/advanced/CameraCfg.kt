/*
 * Binds the AI camera toggle, a camera-play item and a gesture entry, and mirrors the camera
 * setting from advancedLiveData. Toggling writes 1 or 0 through setCameraEnable. The observer then
 * checks the toggle and makes the other two items focusable only when camera equals 1. The gesture
 * item dismisses the settings and opens a gesture settings screen in the launcher package.
 */
package com.solreren.setting.module.advanced

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solreren.setting.ModuleView
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.x.R

class CameraCfg(context: Context) : ModuleView(context) {

    /**
     * These fields are nullable, so the observer's safe calls do nothing if data arrives before
     * onViewCreated binds the views.
     */
    private var cameraToggle: ConfigItem? = null
    private var cameraPlay: ConfigItem? = null
    private var gesture: ConfigItem? = null

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.advanced_ai_camera_cfg, null)
    }

    override fun registerObserve(view: LifecycleOwner) {
        super.registerObserve(view)
        settingViewModel.advancedLiveData.observe(view, Observer {
            // A null value counts as off, so the toggle ends up unchecked and both dependent items
            // unfocusable.
            val isFocus = it?.camera == 1
            cameraToggle?.checked = isFocus
            cameraPlay?.setFocusable(isFocus)
            gesture?.setFocusable(isFocus)
        })
    }

    override fun onViewCreated(view: View) {
        (view.findViewById(R.id.third_item_title) as TextView).text = resources.getString(R.string.advanced_ai_eye)
        cameraToggle = view.findViewById(R.id.item_advanced_ai_camera_toggle) as ConfigItem
        cameraToggle?.setOnToggleChanged { _, isCheck ->
            settingViewModel.advancedLiveData.setCameraEnable(if (isCheck) 1 else 0)
        }
        cameraPlay = view.findViewById(R.id.item_advanced_camera_play) as ConfigItem
        gesture = view.findViewById(R.id.item_advanced_gesture) as ConfigItem
        gesture?.setOnClickAction {
            // Dismisses the settings before the other screen is started.
            settingViewModel.mainLiveData.dismiss(true)
            startGestureActivity()
        }
        checkSupport()
    }

    fun checkSupport() {
    }

    fun startGestureActivity() {
        val intent = Intent()
        val cn = ComponentName(
            "com.solreren.launcher",
            "com.solreren.launcher.view.setting.JGSettingsGestureActivity"
        )
        intent.component = cn
        // Lets startActivity work when mContext is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mContext.startActivity(intent)
    }

}
