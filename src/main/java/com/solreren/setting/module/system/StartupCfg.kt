/*
 * Shows one toggle row per app in the app manager's boot-start list and writes each toggle change
 * back through the system live data. addStartUpItems builds the rows in the same order as
 * appInfos, so the bulk button's click handler can reach a row and its app through the same index.
 * registerObserve keeps isAllClose and the button label in step with startUpCount, and a click
 * then sets every app to the opposite of isAllClose. A key listener leaves the module when one
 * particular key code is pressed.
 */
package com.solreren.setting.module.system

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.solreren.setting.ModuleView
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.x.R

class StartupCfg(context: Context) : ModuleView(context) {

    private var group: LinearLayout? = null

    private var pm: PackageManager? = null

    private var allClose: Button? = null

    private var appInfos: List<AppInfo>? = null

    /**
     * True while startUpCount is non-zero or no SystemData has arrived yet; only the observer in
     * registerObserve changes it.
     */
    private var isAllClose = false

    /**
     * Holds the rows in the same order as appInfos; addStartUpItems fills it, and the bulk
     * button's handler reads it by index.
     */
    private lateinit var items: MutableList<ConfigItem>

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.system_start_up_cfg, null, false)
    }

    override fun onViewCreated(view: View) {
        val title = view.findViewById<View>(R.id.third_item_title) as TextView
        title.text = resources.getString(R.string.start_up_title)

        group = view.findViewById<View>(R.id.list_group) as LinearLayout

        pm = mContext?.packageManager

        allClose = view.findViewById<View>(R.id.all_close) as Button
        allClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Walking by index keeps appInfos[i] and items[i] paired; e.g. with isAllClose
                // true, every app is set to false and every row is unchecked. The handler reads
                // appInfos only when clicked, which happens after the assignment below.
                appInfos!!.indices.forEach {
                    settingViewModel.systemLiveData.changeBootStartSettings(appInfos!![it], !isAllClose)
                    items[it].checked = !isAllClose
                }
            }
        })

        appInfos = settingViewModel.systemLiveData.systemData.appManager.getBootStartAppList()
        addStartUpItems(appInfos!!, group!!)

        setOnKeyCodeListener { event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Exit is sent only on the key press, not on its release.
                if (event.keyCode == 608) {
                    settingViewModel.mainLiveData.exit(true)
                }
            }
        }
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.systemLiveData.observe(view,
                Observer<SystemData> { systemData ->
                    isAllClose = !(systemData != null && systemData.appManager.startUpCount == 0)
                    if (isAllClose) { // 未全部关闭时，显示全部关闭
                        allClose?.setText(R.string.all_close)
                    } else { // 全部关闭时，显示全部打开
                        allClose?.setText(R.string.all_open)
                    }
                })
    }

    private fun addStartUpItems(appInfos: List<AppInfo>, root: LinearLayout) {
        var requestFocus = false
        items = ArrayList<ConfigItem>()
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.thirdly_item_height))

        for (appInfo in appInfos) {
            val item = View.inflate(mContext, R.layout.enable, null) as ConfigItem
            item.icon = appInfo.icon
            item.mTitleString = appInfo.label.toString()
            // A row is checked as soon as one receiver is in any state other than explicitly
            // disabled, the default state included; if every receiver is disabled, checked is left
            // as the layout set it.
            for (componentName in appInfo.receivers!!) {
                val component = ComponentName(appInfo.packageName, componentName)
                if (pm?.getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    item.checked = true
                    break
                }
            }
            // Each callback captures its own appInfo, so toggling a row changes only that app.
            item.toggleChanged = { _, isChecked ->
                settingViewModel.systemLiveData.changeBootStartSettings(appInfo, isChecked)
            }

            root.addView(item, lp)
            items.add(item)

            // Only the first row added takes focus.
            if (!requestFocus) {
                item.requestFocus()
                requestFocus = true
            }
        }
    }
}
