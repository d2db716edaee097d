/*
 * Collects device information for the system settings pages as string properties. Most of them
 * ignore their stored value and recompute on every read from system properties, the package
 * manager, dlpManager, ActivityManager or Storage. focusMcuVersion, deviceModel, hardwareVersion
 * and both IMEI values are read once, when the object is built. getIMEI also stores the
 * TelephonyManager it fetches in telephonyManager. appManager comes from AppManager.getInstance,
 * and the three helper fields start as null.
 */
package com.solreren.setting.module.system

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.SystemProperties
import android.telephony.TelephonyManager
import android.text.format.Formatter

import com.solreren.middleware.projector.JmGODlpManager
import com.solreren.setting.parseOverseas
import com.solreren.setting.x.R

class SystemData(private val context: Context, private val dlpManager: JmGODlpManager) {
    var imeHelper : IMEHelper? = null
    var languageHelper : LanguageHelper? = null
    var timePickerHelper : TimePickerHelper? = null

    var telephonyManager : TelephonyManager? = null

    var systemVersion = context.getString(R.string.device_info_default)
        get() = SystemProperties.get("ro.build.version.incremental", context.getString(R.string.device_info_default))

    var uiVersion = context.getString(R.string.device_info_default)
        get() {
            val pi = context.packageManager
            try {
                // parseOverseas decides which launcher package's versionName is reported; a
                // missing package or any other exception gives the default string.
                return if (parseOverseas()) pi.getPackageInfo("com.solreren.launcher.x", 0).versionName
                else pi.getPackageInfo("com.solreren.launcher", 0).versionName
            } catch (e: Exception) {
                return context.getString(R.string.device_info_default)
            }

        }

    /**
     * The getter returns this literal whatever value was assigned.
     */
    var settingVersion: String = "1.1.897"
        get() = "1.1.897"

    /**
     * Read from dlpManager on each access, like dlpVersion and sn.
     */
    var mcuVersion = context.getString(R.string.device_info_default)
        get() = dlpManager.getString(127)

    /**
     * Unlike the getters around it, this is read once at construction.
     */
    var focusMcuVersion = SystemProperties.get("sys.focusmcu.version", context.getString(R.string.device_info_default))

    var dlpVersion = context.getString(R.string.device_info_default)
        get() = dlpManager.getString(126)

    var sn = context.getString(R.string.device_info_default)
        get() = dlpManager.getString(147)

    var mac = context.getString(R.string.device_info_default)
        get() {
            val macSource = dlpManager.getString(148)
            if (!macSource.isNullOrEmpty()) {
                // insert ':' after every two characters and drop the trailing one
                val formatted = macSource.replace("(.{2})".toRegex(), "$1:")
                // e.g. "a1b2c3" becomes "a1:b2:c3:" and then "a1:b2:c3".
                return formatted.substring(0, formatted.length - 1)
            }

            return context.getString(R.string.device_info_default)
        }

    var memory: String? = null
        get() {
            val memInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memInfo)
            val availMem = memInfo.availMem
            var totalMem = memInfo.totalMem
            // Rounds the total up to 1, 2 or 3 GiB. For example, 1.8 GiB is shown as 2 GiB,
            // exactly 2 GiB stays in the second range, and anything above 3 GiB is left as
            // reported.
            if (totalMem < (1024L * 1024 * 1024)) {
                totalMem = 1024L * 1024 * 1024
            } else if (totalMem in (1024L * 1024 * 1024)..2 * 1024L * 1024 * 1024) {
                totalMem = 2*1024L * 1024 * 1024
            } else if (totalMem in (2*1024L * 1024 * 1024 + 1)..3 * 1024L * 1024 * 1024) {
                totalMem = 3*1024L * 1024 * 1024
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0: the formatter counts 1000 bytes to a kB
                // e.g. 2 GiB (2147483648 bytes) becomes 2000000000 bytes, so the formatter shows 2
                // GB. availMem is not scaled.
                totalMem = totalMem * 1000 * 1000 * 1000 / (1024L * 1024 * 1024)
            }

            return Formatter.formatFileSize(context, availMem) + "/" + Formatter.formatFileSize(context, totalMem)
        }

    var storage: String? = null
        get() {
            val mInternalSpace = Storage.getInternalFreeSpace(context)
            val mInternalTotalStorage = Storage.getInternalTotalStorage(context)

            // Joins the free and total strings from Storage as free/total, in the same form as
            // memory.
            return mInternalSpace + "/" + mInternalTotalStorage
        }

    private val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    val appManager : AppManager = AppManager.getInstance(context)

    var deviceModel: String = Build.MODEL

    var hardwareVersion: String = SystemProperties.get("sys.jmgo.hardware_version", "OXQA")

    /**
     * Both slots, 0 and 1, are read once at construction.
     */
    var imei1: String? = getIMEI(0)

    var imei2: String? = getIMEI(1)

    @SuppressLint("MissingPermission")
    fun getIMEI(slotId : Int) : String? {
        // Below Android 8.0 the result is an empty string rather than null. From 8.0 on, getImei's
        // result for the slot is returned as is, and it may be null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager?.getImei(slotId)
        } else "";
    }
}
