/*
 * Hosts the settings screen: it builds the module navigation list, gives its FragmentHelper the
 * activity lifecycle, and reacts to the shared SettingViewModel. A null mOperation in mainLiveData
 * clears the operation container. Each popLiveData value opens or dismisses one reused PopupWindow
 * placed beside or above an anchor view. Back presses go first to a pending back function, then
 * close the current operation, and only then reach the default behaviour. A configuration change
 * that reaches onConfigurationChanged restarts the activity in a fresh task.
 */
package com.solreren.setting

import android.app.ActivityManager
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.solreren.setting.module.advanced.AdvancedModule
import com.solreren.setting.module.audio.AudioModule
import com.solreren.setting.module.bluetooth.BluetoothModule
import com.solreren.setting.module.individuation.IndividuationModule
import com.solreren.setting.module.net.NetModule
import com.solreren.setting.module.projection.ProjectionModule
import com.solreren.setting.module.signal.SignalModule
import com.solreren.setting.module.system.SystemModule
import com.solreren.setting.module.video.VideoModule
import com.solreren.setting.utils.Log
import com.solreren.setting.vm.MainData
import com.solreren.setting.vm.PopData
import com.solreren.setting.vm.SettingViewModel
import com.solreren.setting.widget.Nav2
import com.solreren.setting.x.R

class MainActivity : AppCompatActivity() {

    /**
     * Created on the first show request and reused afterwards. A later show request dismisses the
     * current popup before swapping in new content.
     */
    private var mPopupWindow: PopupWindow? = null

    private lateinit var vm: SettingViewModel
    private lateinit var mFH: FragmentHelper
    private lateinit var moduleMap: Map<String, ModuleBean>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val window = getWindow()
        val lp = window.getAttributes()
        lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT

        mFH = FragmentHelper(supportFragmentManager)
        // Registering before any show() call lets the helper's active flag follow this activity's
        // start and stop.
        lifecycle.addObserver(mFH)
        initView()

        vm = SettingViewModel.getInstance(this)
        vm.mainLiveData.observe(this, object : Observer<MainData> {
            override fun onChanged(data: MainData?) {
                Log.d("main data changed " + data)
                if (data != null) {
                    // Only a null operation acts here: it removes the fragments FragmentHelper
                    // tracks in operation_container. This observer does nothing for non-null
                    // operations.
                    if (data.mOperation == null) {
                        mFH.removeAll(R.id.operation_container)
                    }
                }
            }
        })

        vm.popLiveData.observe(this, object : Observer<PopData> {
            override fun onChanged(t: PopData?) {
                if (t != null) {
                    showPopupWindow(t.show, t.type, t.childView, t.anchorView)
                }
            }

        })

    }

    /**
     * True only when the top activity of the task just below this one belongs to the launcher
     * package. initView uses the result to choose which modules to list.
     */
    private fun isHomeTop(): Boolean {
        var am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Index 1 is the task below this one; with fewer than two running tasks there is none.
        var componentInfo = am.getRunningTasks(2).getOrNull(1)?.topActivity
        return "com.solreren.launcher".equals(componentInfo?.packageName)
    }

    /**
     * Type 1 puts childView into a vertical root layout with a tip image and places it to the
     * right of anchorView. Type 2 uses a horizontal root and places it centred above the anchor.
     * Any other type, or a null view, makes a show request do nothing; show=false only dismisses.
     */
    private fun showPopupWindow(show: Boolean, type: Int, childView: View?, anchorView: View?) {
        if (show) {
            if (type < 1 || type > 2 || childView == null || anchorView == null) {
                return
            }
            if (mPopupWindow != null) {
                mPopupWindow?.dismiss()
            } else {
                mPopupWindow = PopupWindow(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // A non-focusable popup does not take key focus, so key presses, including back,
                // keep going to the activity.
                mPopupWindow?.setFocusable(false)
            }
            var contentView: View
            if (type == 1) {
                contentView =
                    LayoutInflater.from(applicationContext).inflate(R.layout.pop_root_layout, null)
                (childView.parent as? ViewGroup)?.removeView(childView)
                (contentView as ViewGroup).addView(childView)
            } else {
                contentView = LayoutInflater.from(applicationContext)
                    .inflate(R.layout.pop_root_layout_h, null)
                (childView.parent as? ViewGroup)?.removeView(childView)
                // Measured without constraints so its natural width can be fixed in the layout
                // params. It is inserted at index 0, ahead of the root's own children.
                childView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                (contentView as ViewGroup).addView(
                    childView,
                    0, ViewGroup.LayoutParams(childView.measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                )
            }
            mPopupWindow?.setContentView(contentView)
            var pos: IntArray
            if (type == 1) {
                pos = calculatePopWindowPos(anchorView, contentView)
            } else {
                pos = calculatePopWindowPos2(anchorView, contentView)
            }
            // pos holds screen coordinates from getLocationOnScreen, applied here as offsets from
            // the top-left.
            mPopupWindow?.showAtLocation(anchorView, Gravity.START or Gravity.TOP, pos[0], pos[1])
        } else {
            mPopupWindow?.dismiss()
        }
    }

    /**
     * Places the popup 30 px right of the anchor at the anchor's top, moved up if it would extend
     * past the display height minus 24. It then shifts the tip image so the tip's centre lines up
     * with the anchor's vertical centre. Example: anchor at (100, 900), 200x60, content 300 high,
     * display 1080. Then x = 330; y = 900 overflows 1056, so y = 756; a 20 px tip gets top margin
     * 900+30-756-10 = 164.
     */
    private fun calculatePopWindowPos(anchorView: View, contentView: View): IntArray {
        val windowPos = IntArray(2)
        val anchorLoc = IntArray(2)
        anchorView.getLocationOnScreen(anchorLoc)
        val anchorHeight = anchorView.height
        val screenHeight = applicationContext.resources.displayMetrics.heightPixels - 24
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        Log.d("sssss   " + contentView.measuredWidth + "  x " + contentView.measuredHeight + " ")

        windowPos[0] = anchorLoc[0] + anchorView.width + 30
        windowPos[1] = anchorLoc[1]
        if (windowPos[1] + contentView.measuredHeight > screenHeight) {
            windowPos[1] = screenHeight - contentView.measuredHeight
        }
        var tip = contentView.findViewById<ImageView>(R.id.system_info_tip)
        var layoutParams = tip.layoutParams
        layoutParams = layoutParams as LinearLayout.LayoutParams
        // tip.measuredHeight is available because contentView was measured above, and measuring a
        // layout measures its children.
        layoutParams.setMargins(0, anchorLoc[1] + anchorHeight / 2 - windowPos[1] - tip.measuredHeight / 2, 0, 0)
        tip.layoutParams = layoutParams

        Log.d("sssss   " + windowPos[0] + "  x " + windowPos[1] + " ")
        return windowPos
    }

    /**
     * Centres the popup horizontally over the anchor and puts its bottom 30 px above the anchor's
     * top, with no clamp to the screen edges. Example: anchor at x 500, 100 wide, y 600, with
     * content 300x80. Then x = 500-(300-100)/2 = 400 and y = 600-80-30 = 490.
     */
    private fun calculatePopWindowPos2(anchorView: View, contentView: View): IntArray {
        val windowPos = IntArray(2)
        val anchorLoc = IntArray(2)
        anchorView.getLocationOnScreen(anchorLoc)
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        windowPos[0] = anchorLoc[0] - (contentView.measuredWidth - anchorView.width) / 2
        windowPos[1] = anchorLoc[1] - contentView.measuredHeight - 30
        return windowPos
    }

    private fun initView() {
        // The same modules as LifecycleDialog.initModuleMap, owned by this activity.
        moduleMap = mapOf("video" to ModuleBean(getString(R.string.video), R.drawable.icon_video, VideoModule(this, this)),
            "prj" to ModuleBean(getString(R.string.projection), R.drawable.icon_projection, ProjectionModule(this, this)),
            "net" to ModuleBean(getString(R.string.net), R.drawable.icon_net, NetModule(this, this)),
            "bt" to ModuleBean(getString(R.string.bluetooth), R.drawable.icon_bluetooth, BluetoothModule(this, this)),
            "src" to ModuleBean(getString(R.string.signal), R.drawable.icon_signal, SignalModule(this, this)),
            "audio" to ModuleBean(getString(R.string.audio), R.drawable.icon_audio, AudioModule(this, this)),
            "sys" to ModuleBean(getString(R.string.system), R.drawable.icon_system, SystemModule(this, this)),
            "adv" to ModuleBean(getString(R.string.advanced), R.drawable.icon_advance, AdvancedModule(this, this)),
            "inde" to ModuleBean(getString(R.string.individuation), R.drawable.icon_individuation, IndividuationModule(this, this)))
        val moduleList = ArrayList<ModuleBean>()
        val moduleIdList = parseModule()
        // Unless the launcher is directly below, the "inde" and "prj" modules are left out. List
        // order follows parseModule, and an id missing from moduleMap makes the !! throw.
        if (!isHomeTop()) {
            for (i in 0 until moduleIdList.size) {
                if ("inde" == moduleIdList[i]
                    || "prj" == moduleIdList[i]
                ) {
                    continue
                } else {
                    moduleList.add(moduleMap[moduleIdList[i]]!!)
                }
            }

        } else {
            for (i in 0 until moduleIdList.size) {
                moduleList.add(moduleMap[moduleIdList[i]]!!)
            }
        }

        findViewById<Nav2>(R.id.list_module).setData(moduleList.toTypedArray())
        findViewById<Nav2>(R.id.list_module).setItemSelectorListener { view, bean ->
        }
    }

    /**
     * The order matters. A pending mBackFunction gets the first chance and is cleared only when it
     * returns true; a false or null result falls through. Next, an open operation is closed and
     * focus returns to the item recorded in mModuleItemId. Only when there is neither does the
     * activity handle back itself.
     */
    override fun onBackPressed() {
        val liveData = vm.mainLiveData
        if (liveData.data.mBackFunction != null) {
            Log.d("mBackFunction")
            if (liveData.data.mBackFunction?.invoke() ?: false) {
                liveData.data.mBackFunction = null
                return
            }
        }
        if (liveData.data.mOperation != null) {
            liveData.setOperation(null)
            Log.d("mModuleItemId  " + liveData.data.mModuleItemId)
            // findViewById returns null when the recorded id is not in the current layout, hence
            // the safe call.
            findViewById<View>(liveData.data.mModuleItemId)?.requestFocus()
            return
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        val intent = Intent()
        intent.setClassName(packageName, localClassName)
        // Relaunches this activity by its own class name in a cleared task on every configuration
        // change that reaches here, and ends this instance.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

}
