/*
 * Finds installed non-system apps that hold the boot-completed permission and declare a
 * BOOT_COMPLETED receiver, and switches those receivers on or off. getBootStartAppList queries the
 * receivers once and hands each to the app whose package matches, wrapping the results in AppInfo.
 * setBootStartEnable works on the receiver names collected there, and startUpCount rebuilds that
 * list on every read. One shared instance keeps the PackageManager of the first Context given to
 * getInstance.
 */
package com.solreren.setting.module.system

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.text.TextUtils

class AppManager private constructor(application: Context) {

    private val pm: PackageManager

    private val ignorePackages = arrayOf(
            "service.jmgo.com.service"
    )

    init {
        pm = application.packageManager
    }

    fun getBootStartAppList(): List<AppInfo> {
        val result = ArrayList<AppInfo>()
        val applications = pm.getInstalledApplications(0)
        // GET_DISABLED_COMPONENTS keeps receivers that were already turned off, so an app disabled
        // here still shows up and can be re-enabled.
        val broadcastReceivers = pm.queryBroadcastReceivers(Intent("android.intent.action.BOOT_COMPLETED"), PackageManager.GET_DISABLED_COMPONENTS)

        for (item in applications) {
            if (item.flags and ApplicationInfo.FLAG_SYSTEM > 0) continue

            if (ignorePackages.contains(item.packageName)) continue

            if (PackageManager.PERMISSION_GRANTED != pm.checkPermission("android.permission.RECEIVE_BOOT_COMPLETED", item.packageName)) continue

            val receivers = ArrayList<String>()
            val list = ArrayList<ResolveInfo>()
            // Iterating a copy lets matched entries be removed from broadcastReceivers without a
            // ConcurrentModificationException, and each removed entry is skipped when later apps
            // are scanned.
            list.addAll(broadcastReceivers)
            for (broadcastReceiver in list) {
                if (TextUtils.equals(broadcastReceiver.activityInfo.packageName, item.packageName)) {
                    receivers.add(broadcastReceiver.activityInfo.name)
                    broadcastReceivers.remove(broadcastReceiver)
                }
            }
            if (receivers.size > 0) {
                val label = item.loadLabel(pm)
                val icon = item.loadIcon(pm)
                val packageName = item.packageName
                result.add(AppInfo(label, icon, packageName, receivers))
            }
        }
        return result
    }

    fun setBootStartEnable(info: AppInfo, checked: Boolean) {
        // Throws if receivers is null, so the AppInfo must carry receiver names, as those from
        // getBootStartAppList do.
        for (receiver in info.receivers!!) {
            val componentName = ComponentName(info.packageName, receiver)
            pm.setComponentEnabledSetting(componentName,
                    if (checked)
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    else
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            )
        }
    }

    // Number of boot-start apps with at least one receiver not disabled
    var startUpCount: Int = 0
        get() {
            var count = 0
            for (info in getBootStartAppList()) {
                for (receiver in info.receivers!!) {
                    val componentName = ComponentName(info.packageName, receiver)
                    // A receiver in the default state counts as enabled because only the explicit
                    // DISABLED state is excluded, and the break counts each app once.
                    if (pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        count++
                        break
                    }
                }
            }
            return count
        }

    companion object {

        @Volatile
        private var instance: AppManager? = null

        /**
         * Double-checked locking on the volatile field creates one instance; Contexts passed on
         * later calls are ignored.
         */
        fun getInstance(application: Context): AppManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = AppManager(application)
                    }
                }
            }
            return instance!!
        }
    }
}
