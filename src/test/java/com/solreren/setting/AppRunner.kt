package com.solreren.setting

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Parcelable
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.WindowManager
import com.solreren.setting.host.BluetoothHost
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowSubscriptionManager
import org.robolectric.shadows.ShadowSystemProperties
import java.io.File
import java.lang.reflect.Method

private fun prop(name: String) = System.getProperty(name)?.takeIf { it.isNotBlank() }

/** "a=1,2,b=3" -> {a=1,2, b=3}: a comma starts a new pair only before "key=". */
private fun pairs(name: String) = prop(name)?.split(Regex(",(?=[^,=]+=)"))
    ?.associate { it.substringBefore('=') to it.substringAfter('=') } ?: emptyMap()

/** "a;b" -> [a, b] */
private fun list(name: String) = prop(name)?.split(';')?.filter { it.isNotBlank() } ?: emptyList()

/** Device time a person leaves between two keys. */
private const val PACE = 300L

/**
 * The start command (mvn -q -Prun test -Dapp.action=... -Dapp.component=pkg/cls -Dapp.keys=DOWN,OK,6000,BACK
 * -Dapp.props=k=v,k2=v2 -Dapp.extras=k=v -Dapp.board=... -Dapp.wifi=... -Dapp.bt=... -Dapp.sims=...
 * -Dapp.top=pkg/cls -Dapp.broadcasts=...): boots the app, delivers the intent, presses the keys at a
 * person's pace (a number of two digits or more lets that many ms of device time pass), prints every visible window's
 * views and, where native graphics runs (x86_64), writes app-screen.png into the build directory
 * (target/ by default).
 */
@RunWith(AppRunner.Runner::class)
class AppRunner {
    class Runner(c: Class<*>) : RobolectricTestRunner(c) {
        companion object {
            init {
                if (System.getProperty("os.arch") in setOf("amd64", "x86_64")) System.setProperty("robolectric.graphicsMode", "NATIVE")
            }
        }

        /** A device's properties are there before the app's process starts. */
        override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
            val set = sandbox.bootstrappedClass<Any>(ShadowSystemProperties::class.java).getMethod("override", String::class.java, String::class.java)
            pairs("app.props").forEach { (k, v) -> set.invoke(null, k, v) }
            super.beforeTest(sandbox, method, bootstrappedMethod)
        }
    }

    /**
     * "action?key=value&key=value": extras are ints or booleans where they read as one, else strings;
     * networkInfo=WIFI/CONNECTED (or ETHERNET/DISCONNECTED, ...) is the network's state, which the
     * connectivity service then reports too, and newState=DISCONNECTED a supplicant state.
     */
    private fun broadcast(spec: String): Intent {
        val intent = Intent(spec.substringBefore('?'))
        spec.substringAfter('?', "").split('&').filter { it.contains('=') }.forEach {
            val (k, v) = it.split('=', limit = 2)
            when {
                k == WifiManager.EXTRA_NETWORK_INFO -> {
                    val (type, state) = v.split('/')
                    val connected = state == "CONNECTED"
                    val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state),
                        ConnectivityManager::class.java.getField("TYPE_$type").getInt(null), 0, true,
                        if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED)
                    val cm = Harness.app.getSystemService(ConnectivityManager::class.java)
                    shadowOf(cm).setNetworkInfo(info.type, info)
                    if (connected || cm.activeNetworkInfo?.type == info.type) shadowOf(cm).setActiveNetworkInfo(info)
                    intent.putExtra(k, info)
                }
                k == WifiManager.EXTRA_NEW_STATE -> intent.putExtra(k, SupplicantState.valueOf(v) as Parcelable)
                v.toIntOrNull() != null -> intent.putExtra(k, v.toInt())
                v == "true" || v == "false" -> intent.putExtra(k, v.toBoolean())
                else -> intent.putExtra(k, v)
            }
        }
        return intent
    }

    @Test
    fun run() {
        Harness.boot(pairs("app.props"))
        // The device's surroundings: its board, the Wi-Fi networks (SSID:security:level) and the
        // Bluetooth devices (name/address/class in hex[/signal strength in dBm, -50 if not given]) in range.
        prop("app.board")?.let { ShadowBuild.setDevice(it) }
        shadowOf(Harness.app.getSystemService(WifiManager::class.java)).setScanResults(list("app.wifi").map {
            val (ssid, security, level) = it.split(':')
            ShadowScanResult.newInstance(ssid, "02:00:00:00:01:00", "[$security]", level.toInt(), 2412)
        })
        list("app.bt").forEach { val p = it.split('/'); BluetoothHost.inRange(p[1], p[0], p[2].toInt(16), p.getOrNull(3)?.toShort() ?: -50) }
        // The SIM cards in their slots (carrier names) and the app on top (package/activity).
        val sims = list("app.sims")
        if (sims.isNotEmpty()) {
            shadowOf(Harness.app.getSystemService(TelephonyManager::class.java)).setPhoneCount(sims.size)
            shadowOf(Harness.app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(*sims.mapIndexed { slot, carrier ->
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot)
                    .setDisplayName(carrier).setCarrierName(carrier).buildSubscriptionInfo()
            }.toTypedArray())
        }
        prop("app.top")?.let { Harness.tasks(it, Harness.LAUNCHER) }
        try {
            Harness.start(prop("app.action") ?: "android.intent.action.MAIN", prop("app.component"), pairs("app.extras"))
            Harness.drain(500)
            list("app.broadcasts").forEach { Harness.app.sendBroadcast(broadcast(it)); Harness.drain(500) }
            prop("app.keys")?.split(',')?.map { it.trim() }?.forEach { key ->
                // A single digit types it; a longer number is ms of device time.
                val ms = key.takeIf { it.length > 1 }?.toLongOrNull()
                if (ms != null) Harness.drain(ms) else Harness.press(key).drain(PACE)
            }
            Harness.drain(1000)
        } finally {
            println(Harness.dump())
            if (System.getProperty("robolectric.graphicsMode") == "NATIVE") screenshot()
        }
    }

    private fun screenshot() {
        val dm = Harness.app.resources.displayMetrics
        val bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.BLACK)
        for (root in Harness.windows()) {
            val lp = root.layoutParams as WindowManager.LayoutParams
            if (lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            val loc = IntArray(2).also { root.getLocationOnScreen(it) }
            canvas.save(); canvas.translate(loc[0].toFloat(), loc[1].toFloat()); root.draw(canvas); canvas.restore()
        }
        val out = File(File(javaClass.classLoader.getResource("robolectric.properties").toURI()).parentFile.parentFile, "app-screen.png")
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $out")
    }
}
