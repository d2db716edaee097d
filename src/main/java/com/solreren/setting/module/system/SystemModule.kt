/*
 * Builds the system-settings panel: inflates a layout of ConfigItem rows, shows current values in
 * four of them and sets the click and focus behaviour of the rest. onViewCreated calls initView to
 * bind the row fields before it attaches listeners, and registerObserve refreshes the language,
 * time zone, input method and startup rows on every emission of systemLiveData. Most clicks post a
 * configuration operation to mainLiveData and record the clicked row's id there. Focus on the
 * startup, recovery and about rows pushes a popup view through popLiveData, and losing focus
 * clears it.
 */
package com.solreren.setting.module.system

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solreren.setting.ModuleView
import com.solreren.setting.parseNetOption
import com.solreren.setting.parseOverseas
import com.solreren.setting.vm.MainLiveData
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * mContext, inflater, resources and settingViewModel come from ModuleView, so they must be ready
 * before onViewCreated or registerObserve runs.
 */
class SystemModule(context: Context, owner: LifecycleOwner) : ModuleView(context, owner) {

    /**
     * These stay null until initView runs, so every later access uses a safe call and simply skips
     * a row that is not yet bound.
     */
    private var item_system_language: ConfigItem? = null
    private var item_system_timepicker: ConfigItem? = null
    private var item_system_IME: ConfigItem? = null
    private var item_system_startup: ConfigItem? = null
    private var item_system_upgrade: ConfigItem? = null
    private var item_system_recovery: ConfigItem? = null
    private var item_system_clean: ConfigItem? = null
    private var item_system_about: ConfigItem? = null
    private var item_system_storage: ConfigItem? = null

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.system_module_layout, null)
    }

    override fun registerObserve(view: LifecycleOwner) {
        // Each emission starts a new main-thread coroutine. It computes four values in parallel on
        // Dispatchers.Default and writes them back on the main thread, where view updates belong.
        settingViewModel.systemLiveData.observe(view, Observer<SystemData> { data ->
            MainScope().launch {
                val languageV = async(Dispatchers.Default) {
                    // If data or its languageHelper is null the result is null; otherwise the
                    // current locale's display language is title-cased.
                    data?.languageHelper?.let { helper ->
                        helper.toTitleCase(helper.currentLanguage.displayLanguage)
                    }
                }

                val timepickerV = async(Dispatchers.Default) {
                    data?.timePickerHelper?.currentTimeZone
                }

                val imeV = async(Dispatchers.Default) {
                    data?.imeHelper?.getCurrentInputMethodName(mContext).toString()

                }
                // The string template renders startUpCount as text, and gives the text "null" if
                // data or appManager is null.
                val startupV = async(Dispatchers.Default) {
                    "${data?.appManager?.startUpCount}"
                }
                // Awaiting in this fixed order means a slow language lookup delays all four
                // valueString writes, even if the other results are ready.
                item_system_language?.valueString = languageV.await()
                item_system_timepicker?.valueString = timepickerV.await()
                item_system_IME?.valueString = imeV.await()
                item_system_startup?.valueString = startupV.await()
            }
        })
    }

    private fun initView(view: View) {
        // Each id must exist in system_module_layout as a ConfigItem; the non-null cast throws on
        // a missing id or another view type.
        item_system_language = view.findViewById<View>(R.id.item_system_language) as ConfigItem
        item_system_timepicker = view.findViewById<View>(R.id.item_system_timepicker) as ConfigItem
        item_system_IME = view.findViewById<View>(R.id.item_system_IME) as ConfigItem
        item_system_startup = view.findViewById<View>(R.id.item_system_startup) as ConfigItem
        item_system_upgrade = view.findViewById<View>(R.id.item_system_upgrade) as ConfigItem
        item_system_recovery = view.findViewById<View>(R.id.item_system_recovery) as ConfigItem
        item_system_clean = view.findViewById<View>(R.id.item_system_clean) as ConfigItem
        item_system_about = view.findViewById<View>(R.id.item_system_about) as ConfigItem
        item_system_storage = view.findViewById<View>(R.id.item_system_storage) as ConfigItem
    }

    override fun onViewCreated(view: View) {
        (view as? ConfigLinearLayout)?.active = true
        initView(view)
        // All operation rows follow the same order: post the operation first, then store the row's
        // id in the shared main data.
        item_system_language?.setOnClickAction {
            settingViewModel.mainLiveData.setOperation(LanguageCfg(mContext))
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
        }
        item_system_timepicker?.setOnClickAction {
            settingViewModel.mainLiveData.setOperation(TimeCfg(mContext))
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
        }
        item_system_IME?.setOnClickAction {
            settingViewModel.mainLiveData.setOperation(IMECfg(mContext))
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
        }
        item_system_startup?.setOnClickAction {
            settingViewModel.mainLiveData.setOperation(StartupCfg(mContext))
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
        }
        // On focus, a fresh pop_layout is inflated with the startup tip and posted with true, 1
        // and the row as anchor. On blur, the popup is cleared with false, 0 and nulls.
        item_system_startup?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val popview = inflater.inflate(R.layout.pop_layout, null)
                val popTitle = popview.findViewById<TextView>(R.id.guide_title)
                popTitle.text = resources.getText(R.string.tip_system_startup)
                settingViewModel.popLiveData.setPopData(true, 1, popview, v)
            } else {
                settingViewModel.popLiveData.setPopData(false, 0, null, null)
            }
        }
        item_system_upgrade?.setOnClickAction {
            // The upgrade row posts no operation. It launches an activity in another package and
            // still records the row id.
            startActivityIntent("com.solreren.update", "com.solreren.update.HolaUpdateActivity")
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
        }
        item_system_recovery?.setOnClickAction {
            settingViewModel.mainLiveData.setOperation(RecoveryCfg(mContext))
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
        }
        item_system_recovery?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val popview = inflater.inflate(R.layout.pop_layout, null)
                val popTitle = popview.findViewById<TextView>(R.id.guide_title)
                popTitle.text = resources.getText(R.string.tip_system_recovery)
                settingViewModel.popLiveData.setPopData(true, 1, popview, v)
            } else {
                settingViewModel.popLiveData.setPopData(false, 0, null, null)
            }
        }
        item_system_clean?.setOnClickAction {
            settingViewModel.mainLiveData.setOperation(CleanCfg(mContext))
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
        }
        item_system_about?.setOnClickAction {
            settingViewModel.mainLiveData.setOperation(SystemInfoCfg(mContext))
            settingViewModel.mainLiveData.data.mModuleItemId = it.id
        }
        item_system_about?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // A new info view is built on each focus, so it shows the system and Wi-Fi values
                // held at that moment.
                settingViewModel.popLiveData.setPopData(true, 1, getSystemInfoView(), v)
            } else {
                settingViewModel.popLiveData.setPopData(false, 0, null, null)
            }
        }

        //System storage: clicking does nothing
        item_system_storage?.setOnClickAction {
        }

        // Runs only after initView, because it may hide the already-bound time picker row.
        checkSupport()

    }


    private fun checkSupport() {
        // parseOverseas runs on the IO dispatcher. Hiding the row is switched to Main, because
        // views must be changed on the UI thread.
        MainScope().launch(Dispatchers.IO) {

            if (!parseOverseas()) {
                withContext(Dispatchers.Main) {
                    item_system_timepicker?.run { visibility = View.GONE }
                }
            }
        }
    }

    private fun getSystemInfoView(): View {
        val view = inflater.inflate(R.layout.system_info_layout, null)
        val systemVersionView = view.findViewById<TextView>(R.id.system_version_value)
        systemVersionView.text = settingViewModel.systemLiveData.systemData.systemVersion
        // The wired MAC title and value are hidden unless the network option string contains
        // "eth".
        if (!parseNetOption().contains("eth")) {
            val macTitle = view.findViewById<TextView>(R.id.mac_address_title)
            macTitle?.run { visibility = View.GONE }
            val macValue = view.findViewById<TextView>(R.id.mac_address_value)
            macValue?.run { visibility = View.GONE }
        }
        // This is the same view as macValue above, so it gets the MAC text even when it is hidden.
        val macView = view.findViewById<TextView>(R.id.mac_address_value)
        macView.text = settingViewModel.systemLiveData.systemData.mac

        val wifiMacView = view.findViewById<TextView>(R.id.wifimac_address_value)
        wifiMacView.text = settingViewModel.wifiLiveData.wifiData.wifiMac

        val snView = view.findViewById<TextView>(R.id.sn_info_value)
        snView.text = settingViewModel.systemLiveData.systemData.sn
        return view
    }

    /**
     * Starts an activity by explicit package and class name. FLAG_ACTIVITY_NEW_TASK lets the start
     * work from a context that is not an Activity.
     */
    private fun startActivityIntent(packageName: String, className: String) {
        try {
            val intent = Intent()
            intent.component = ComponentName(packageName, className)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The main dismissal runs before startActivity, so it happens even when the launch
            // then throws and the exception is caught.
            MainLiveData.instance.dismiss(true)
            mContext.startActivity(intent)
        } catch (e: Exception) {
        }
    }
}
