/*
 * Builds the signal settings page: input-source radios, EDID-version radios, CEC and ARC toggles,
 * and entries that open the startup-source and color-range sub-pages. onViewCreated binds every
 * item and starts checkSupport, which hides what the device config lacks. It then wires focus
 * tips, radio listeners and toggle listeners that write into settingViewModel.signalLiveData, and
 * finally calls initData. Values coming back through signalLiveData are handed to
 * registerObserveSignal on the main thread. On the H710 device, onStart then sets EDID and
 * color-range visibility from JgUtils' isSignalTop flag each time the page starts.
 */
package com.solreren.setting.module.signal

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.setting.ModuleView
import com.solreren.setting.isEdidEnable
import com.solreren.setting.parseARCEnable
import com.solreren.setting.parseAvCount
import com.solreren.setting.parseCECEnable
import com.solreren.setting.parseColorRangeEnable
import com.solreren.setting.parseHdmiCount
import com.solreren.setting.parseSignalStartupEnable
import com.solreren.setting.parseVgaCount
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.utils.Log
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignalModule(context: Context, owner: LifecycleOwner) :
    ModuleView(context, owner) {

    /**
     * Bound in onViewCreated; reading any lateinit field before that, including from
     * checkSupport's coroutine, throws UninitializedPropertyAccessException.
     */
    lateinit var local: ConfigItem
    lateinit var hdmi: ConfigItem
    lateinit var hdmi1: ConfigItem
    lateinit var av: ConfigItem
    lateinit var vga: ConfigItem
    lateinit var edidauto: ConfigItem
    lateinit var edid14: ConfigItem
    lateinit var edid20: ConfigItem
    /**
     * Divider that onStart shows and hides together with the three EDID items.
     */
    lateinit var edidLine: View
    lateinit var cec: ConfigItem
    lateinit var arc: ConfigItem
    lateinit var colorRange: ConfigItem
    /**
     * Root radio container; its check listener dispatches on the group names GROUP and EDID_GROUP.
     */
    var signal_root_layout: ConfigLinearLayout? = null
    var item_signal_startup: ConfigItem? = null
    /**
     * Stays 0 until checkSupport's IO coroutine reads the config; the hdmi focus listener reads it
     * to pick its tip text.
     */
    var hdmiCount: Int = 0

    override fun registerObserve(owner: LifecycleOwner) {
        // Null emissions are skipped. Each non-null value starts a fresh MainScope coroutine, so
        // registerObserveSignal runs on the main thread.
        settingViewModel.signalLiveData.observe(owner, Observer<SignalData> { data ->
            data?.let {
                MainScope().launch {
                    registerObserveSignal(this@SignalModule, it, data)
                }
            }
        })
    }

    /**
     * Inflated with a null parent, so no parent layout params are applied at this point.
     */
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.signal_module_layout, null)
    }

    // Reads the device config off the main thread and hides unsupported items on the main thread.
    private fun checkSupport() {
        // Each check below reads the config on the IO dispatcher and switches to Main only for the
        // view change, because views may be touched only on the UI thread.
        GlobalScope.launch(Dispatchers.IO) {
            hdmiCount = parseHdmiCount()
            // Zero HDMI ports hides the HDMI entries and also hdmi1 directly; exactly one shows a
            // single HDMI title; two leaves both items in place. Example: parseHdmiCount()
            // returning 1 takes only the second branch.
            if (hdmiCount == 0) {
                withContext(Dispatchers.Main) {
                    hideHdmi(this@SignalModule)
                    hdmi1.visibility = View.GONE
                }
            }
            if (hdmiCount == 1) {
                withContext(Dispatchers.Main) {
                    showHdmiTitle(this@SignalModule)
                }
            }
            // AV and VGA items are hidden only when their port count is exactly zero.
            if (parseAvCount() == 0) withContext(Dispatchers.Main) {
                hideAv(this@SignalModule)
            }
            if (parseVgaCount() == 0) withContext(Dispatchers.Main) {
                hideVga(this@SignalModule)
            }
            // With EDID disabled, H710 keeps its EDID items. With it enabled, hideEdidAuto
            // runs only when JgUtils matches H760 or S920.
            if (!isEdidEnable()) {
                if (Build.DEVICE != "H710") {
                    withContext(Dispatchers.Main) {
                        hideEdidGroup(this@SignalModule)
                    }
                }
            } else if (JgUtils.isContains("H760") || JgUtils.isContains("S920")) {
                withContext(Dispatchers.Main) {
                    hideEdidAuto(this@SignalModule)
                }
            }
            // The startup-source entry is hidden when the config turns that feature off.
            if (!parseSignalStartupEnable()) {
                withContext(Dispatchers.Main) {
                    hideStartupItem(this@SignalModule)
                }
            }
            // On H710, CEC, ARC and color range are never hidden here, whatever the config says;
            // for color range, onStart decides on that device.
            if (!parseCECEnable() && Build.DEVICE != "H710") {
                withContext(Dispatchers.Main) {
                    hideCec(this@SignalModule)
                }
            }
            if (!parseARCEnable() && Build.DEVICE != "H710") {
                withContext(Dispatchers.Main) {
                    arc.visibility = View.GONE
                }
            }
            if (!parseColorRangeEnable() && Build.DEVICE != "H710") {
                withContext(Dispatchers.Main) {
                    hideColorRange(this@SignalModule)
                }
            }
        }
    }


    override fun onViewCreated(view: View) {

        // Only a ConfigLinearLayout root is marked active; a root of any other type is left as it
        // is.
        if (view is ConfigLinearLayout)
            view.active = true

        signal_root_layout = view.findViewById(R.id.signal_root_layout) as ConfigLinearLayout
        signal_root_layout?.apply {
            groupCheckedFocus = false
        }

        item_signal_startup = view.findViewById(R.id.item_signal_startup) as ConfigItem
        local = view.findViewById(R.id.item_signal_local) as ConfigItem
        hdmi = view.findViewById(R.id.item_signal_hdmi) as ConfigItem
        hdmi1 = view.findViewById(R.id.item_signal_hdmi1) as ConfigItem
        av = view.findViewById(R.id.item_signal_av) as ConfigItem
        vga = view.findViewById(R.id.item_signal_vga) as ConfigItem
        edidauto = view.findViewById(R.id.edid_auto) as ConfigItem
        edid14 = view.findViewById(R.id.edid_14) as ConfigItem
        edid20 = view.findViewById(R.id.edid_20) as ConfigItem
        edidLine = view.findViewById(R.id.edid_line)
        cec = view.findViewById(R.id.item_signal_cec) as ConfigItem
        arc = view.findViewById(R.id.item_signal_arc) as ConfigItem
        colorRange = view.findViewById(R.id.item_signal_colorRange) as ConfigItem

        // Must follow the findViewById calls above, because the coroutine writes to lateinit views
        // such as hdmi1 and arc.
        checkSupport()

        // Every focus listener follows one pattern. On gain it inflates pop_layout, sets
        // guide_title to the item's tip and publishes setPopData(true, 1, popup, anchor). On loss
        // it publishes setPopData(false, 0, null, null) to clear the popup.
        local.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {

                if (hasFocus) {
                    val view = View.inflate(mContext, R.layout.pop_layout, null)
                    val title = view.findViewById<TextView>(R.id.guide_title)
                    title.text = resources.getText(R.string.tip_signal_local)
                    settingViewModel.popLiveData.setPopData(true, 1, view, local)
                } else {
                    settingViewModel.popLiveData.setPopData(false, 0, null, null)
                }
            }
        })

        hdmi.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {

                if (hasFocus) {
                    val view = View.inflate(mContext, R.layout.pop_layout, null)
                    val title = view.findViewById<TextView>(R.id.guide_title)

                    // The tip depends on the port count. With hdmiCount 2, the first HDMI item
                    // uses tip_signal_hdmi1. Otherwise (0, 1, or before checkSupport has set the
                    // count) it uses the generic tip_signal_hdmi.
                    title.text = if (hdmiCount == 2) {
                        resources.getText(R.string.tip_signal_hdmi1)
                    } else {
                        resources.getText(R.string.tip_signal_hdmi)
                    }
                    settingViewModel.popLiveData.setPopData(true, 1, view, hdmi)
                } else {
                    settingViewModel.popLiveData.setPopData(false, 0, null, null)
                }

            }

        })
        hdmi1.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {

                if (hasFocus) {
                    val view = View.inflate(mContext, R.layout.pop_layout, null)
                    val title = view.findViewById<TextView>(R.id.guide_title)
                    title.text = resources.getText(R.string.tip_signal_hdmi2)
                    settingViewModel.popLiveData.setPopData(true, 1, view, hdmi1)
                } else {
                    settingViewModel.popLiveData.setPopData(false, 0, null, null)
                }

            }

        })

        av.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {

                if (hasFocus) {
                    val view = View.inflate(mContext, R.layout.pop_layout, null)
                    val title = view.findViewById<TextView>(R.id.guide_title)
                    title.text = resources.getText(R.string.tip_signal_av)
                    settingViewModel.popLiveData.setPopData(true, 1, view, av)
                } else {
                    settingViewModel.popLiveData.setPopData(false, 0, null, null)
                }

            }

        })

        vga.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {

                if (hasFocus) {
                    val view = View.inflate(mContext, R.layout.pop_layout, null)
                    val title = view.findViewById<TextView>(R.id.guide_title)
                    title.text = resources.getText(R.string.tip_signal_vga)
                    settingViewModel.popLiveData.setPopData(true, 1, view, vga)
                } else {
                    settingViewModel.popLiveData.setPopData(false, 0, null, null)
                }

            }

        })

        // checkIndex is unused. Dispatch is by group name, then by the checked item's id, and ids
        // not listed here are ignored.
        signal_root_layout?.setOnRadioCheckListener { group, checkedId, checkIndex ->
            when (group) {
                GROUP -> {
                    when (checkedId) {
                        R.id.item_signal_local -> {
                            // The local item selects the STORAGE source.
                            settingViewModel.signalLiveData.setSource(JmGOTVManager.TV_SOURCE.STORAGE)
                        }

                        R.id.item_signal_hdmi -> {
                            settingViewModel.signalLiveData.setSource(JmGOTVManager.TV_SOURCE.HDMI)
                        }

                        R.id.item_signal_hdmi1 -> {
                            settingViewModel.signalLiveData.setSource(JmGOTVManager.TV_SOURCE.HDMI2)
                        }

                        R.id.item_signal_av -> {
                            settingViewModel.signalLiveData.setSource(JmGOTVManager.TV_SOURCE.AV)
                        }

                        // The VGA item maps to TV_SOURCE.ATV.
                        R.id.item_signal_vga -> {
                            settingViewModel.signalLiveData.setSource(JmGOTVManager.TV_SOURCE.ATV)
                        }
                    }
                }
                // EDID choices map to numeric modes: auto to 0, 1.4 to 1 and 2.0 to 2.
                EDID_GROUP -> {
                    when (checkedId) {
                        R.id.edid_auto -> {
                            settingViewModel.signalLiveData.setEdid(0)
                        }

                        R.id.edid_14 -> {
                            settingViewModel.signalLiveData.setEdid(1)
                        }

                        R.id.edid_20 -> {
                            settingViewModel.signalLiveData.setEdid(2)
                        }
                    }
                }
            }

        }

        // Opens the startup-source sub-page as a new SignalStartupCfg, then stores the clicked
        // item's id in mModuleItemId after the operation has been set.
        item_signal_startup?.setOnClickAction { parent: ConfigItem ->
            settingViewModel.mainLiveData.setOperation(SignalStartupCfg(mContext))
            settingViewModel.mainLiveData.data.mModuleItemId = parent.id
        }

        item_signal_startup?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {

                if (hasFocus) {
                    val view = View.inflate(mContext, R.layout.pop_layout, null)
                    val title = view.findViewById<TextView>(R.id.guide_title)
                    title.text = resources.getText(R.string.tip_signal_startup)
                    // Anchors the popup on v, the view that received focus, rather than on the
                    // field.
                    settingViewModel.popLiveData.setPopData(
                        true,
                        1,
                        view,
                        v
                    )
                } else {
                    settingViewModel.popLiveData.setPopData(false, 0, null, null)
                }

            }

        })

        // CEC and ARC are coupled so that ARC is never left on without CEC. Switching CEC off also
        // switches ARC off, and switching ARC on also switches CEC on. Example: turning ARC on
        // while CEC is off ends with both on.
        cec.setOnToggleChanged { _, status ->
            settingViewModel.signalLiveData.setCEC(status)
            if (!status) {
                settingViewModel.signalLiveData.setARC(status)
            }
        }

        arc.setOnToggleChanged { _, status ->
            settingViewModel.signalLiveData.setARC(status)
            if (status) {
                settingViewModel.signalLiveData.setCEC(status)
            }
        }

        // The ARC item's popup shows the tip_signal_cec string.
        arc.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {

                if (hasFocus) {
                    val view = View.inflate(
                        mContext,
                        R.layout.pop_layout, null
                    )
                    val title = view.findViewById<TextView>(R.id.guide_title)
                    title.text = resources.getText(R.string.tip_signal_cec)
                    settingViewModel.popLiveData.setPopData(
                        true, 1, view, arc
                    )
                } else {
                    settingViewModel.popLiveData.setPopData(false, 0, null, null)
                }
            }

        })
        // Opens the color-range sub-page the same way as the startup entry and records the clicked
        // item's id.
        colorRange?.setOnClickAction { parent: ConfigItem ->
            settingViewModel.mainLiveData.setOperation(ColorRangeCfg(mContext))
            settingViewModel.mainLiveData.data.mModuleItemId = parent.id
        }

        Log.d(TAG, "onCreate")

        // Runs last, after every view field and listener above has been set up.
        settingViewModel.signalLiveData.initData()

    }

    /**
     * Other devices skip this entirely. checkSupport never calls hideEdidGroup or hideColorRange
     * on H710, so on that device this block alone decides whether the EDID radios, their divider
     * and color range are visible, and it re-applies that each time the page starts.
     */
    override fun onStart() {
        super.onStart()
        if (Build.DEVICE == "H710") {
            if (JgUtils.getJgUtilsInstances(mContext).isSignalTop) {
                edidauto.visibility = View.VISIBLE
                edid14.visibility = View.VISIBLE
                edid20.visibility = View.VISIBLE
                edidLine.visibility = View.VISIBLE
                colorRange.visibility = View.VISIBLE
            } else {
                edidauto.visibility = View.GONE
                edid14.visibility = View.GONE
                edid20.visibility = View.GONE
                edidLine.visibility = View.GONE
                colorRange.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
    }

    companion object {
        private const val TAG = "SignalModule"
        /**
         * Group names compared against the name passed to the root's radio check listener.
         */
        const val GROUP = "signal"
        const val EDID_GROUP = "edid"
    }

}
