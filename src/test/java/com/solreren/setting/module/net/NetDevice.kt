/*
 * Gives the network tests a fresh start and two helpers for driving broadcasts and background
 * work. reset nulls the cached singletons and the click timestamp through reflection, clears both
 * NetCheckState connection flags, then boots Harness with the given properties. It must run before
 * a test opens any screen, so no state from an earlier test reaches that screen.
 */
package com.solreren.setting.module.net

import android.content.Intent
import com.solreren.android80library.WifiAPUtilAndroid80
import com.solreren.setting.Harness
import com.solreren.setting.NetCheckState
import com.solreren.setting.module.net.hotspot.WifiAPUtil
import com.solreren.setting.module.net.sim.SimLiveData
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.vm.SettingViewModel
import org.robolectric.util.ReflectionHelpers

/** The net tests' boot: fresh net singletons, then the device (its radios played by NetHost). */
object NetDevice {
    fun reset(props: Map<String, String> = emptyMap()) {
        ReflectionHelpers.setStaticField(SettingViewModel::class.java, "instance", null)
        ReflectionHelpers.setStaticField(WifiLiveData::class.java, "sInstance", null)
        ReflectionHelpers.setStaticField(WifiAPUtil::class.java, "sInstance", null)
        ReflectionHelpers.setStaticField(WifiAPUtilAndroid80::class.java, "sInstance", null)
        ReflectionHelpers.setStaticField(SimLiveData::class.java, "instance", null)
        // Zero keeps a click time left by an earlier test from making this test's first click look
        // like a repeat.
        ReflectionHelpers.setStaticField(JgUtils::class.java, "lastClickTime", 0L)
        NetCheckState.hasConnected = false
        NetCheckState.hasConnectedEthernet = false
        Harness.boot(props)
    }

    fun broadcast(intent: Intent) {
        Harness.app.sendBroadcast(intent)
        // Drains the main looper so receivers have handled the broadcast before the caller checks
        // toasts or views.
        Harness.drain()
    }

    /** Lets the coroutines on the background dispatchers finish. */
    fun settle() = repeat(15) { Harness.drain(); Thread.sleep(20) }
}
