package com.solreren.setting

import android.app.Activity
import android.app.HolatekOSManager
import android.app.ActivityManager
import android.app.Service
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleRegistry
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.Checkable
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.loostone.tuning.VolumeControlBinder
import com.solreren.setting.host.BluetoothHost
import com.solreren.setting.host.NetHost
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowViewRootImpl
import java.time.Duration

/**
 * Plays the device around the app under Robolectric: system properties, the task list, starting
 * the app from the launcher or an action, starting what the app asks for (Robolectric only records
 * it), D-pad keys through the focused window's input path, and finding views in visible windows.
 */
object Harness {
    const val PKG = "com.solreren.setting.x"
    const val LAUNCHER = "com.solreren.launcher"
    private val EXEMPT = setOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_LOCALE_CHANGED, "android.intent.action.SIM_STATE_CHANGED")

    val app get() = RuntimeEnvironment.getApplication()

    /** The device's focus-limit service and the tuning app's volume service (bound by the mic page). */
    val holatek = HolatekOSManager()
    val volumeService = VolumeControlBinder()

    /** Every intent the app started (services and activities), in order. */
    val started = mutableListOf<Intent>()
    private val services = LinkedHashMap<Class<*>, ServiceController<out Service>>()
    private val activities = mutableListOf<ActivityController<out Activity>>()
    private var startId = 0
    private var receivers = listOf<ShadowApplication.Wrapper>()

    /**
     * Closes what the test opened (best from @After; boot() does it otherwise): the dialog, services
     * and activities, so that the process-wide LiveData singletons drop their observers.
     */
    fun close() {
        for (c in services.values) {
            // A dialog never shown is still CREATED, with its modules' observers on the singletons.
            dialog(c)?.let { if (it.isShowing) it.dismiss() else (it.lifecycle as LifecycleRegistry).markState(Lifecycle.State.DESTROYED) }
            c.destroy()
        }
        activities.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        services.clear(); activities.clear(); started.clear()
        drain()
    }

    /** Sets the system properties and the task list (top first). */
    fun boot(props: Map<String, String> = emptyMap(), vararg tasks: String = arrayOf(PKG, LAUNCHER)) {
        if (services.isNotEmpty() || activities.isNotEmpty()) {
            // The last test did not call close(): its components still observe the process-wide
            // singletons. Its receivers went with it; they come back for a moment so closing works.
            val live = shadowOf(app).registeredReceivers.map { it.broadcastReceiver }
            val old = receivers.filter { it.broadcastReceiver !in live }
            old.forEach { app.registerReceiver(it.broadcastReceiver, it.intentFilter) }
            runCatching { close() }.onFailure { println("Harness: closing what the last test left open: $it") }
            old.forEach { runCatching { app.unregisterReceiver(it.broadcastReceiver) } }
            services.clear(); activities.clear()
        }
        // As from API 26, receivers declared in the manifest get implicit broadcasts only for the
        // exempt actions; Robolectric registers them for all their actions.
        for (w in shadowOf(app).registeredReceivers) {
            app.unregisterReceiver(w.broadcastReceiver)
            val exempt = IntentFilter().apply { w.intentFilter.actionsIterator().forEach { if (it in EXEMPT) addAction(it) } }
            if (exempt.countActions() > 0) app.registerReceiver(w.broadcastReceiver, exempt)
        }
        props.forEach { (k, v) -> ShadowSystemProperties.override(k, v) }
        // The installed system app holds the permissions its manifest asks for.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(PKG, android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions)
        tasks(*tasks)
        // The host's radios as after a boot: no hotspot, Ethernet on DHCP, the Bluetooth profiles there.
        NetHost.reset()
        BluetoothHost.reset()
        shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(emptyList())
        Settings.System.putInt(app.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, 1)
        // The vendor focus service (asked for by name) and the tuning app's volume service, as on a device.
        Shadow.extract<ShadowContextImpl>(app.baseContext).setSystemService(HolatekOSManager.SERVICE_NAME, holatek)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(VolumeControlBinder.ACTION).setPackage(VolumeControlBinder.PACKAGE),
            ComponentName(VolumeControlBinder.PACKAGE, VolumeControlBinder.PACKAGE + ".VolumeControlService"), volumeService)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    /** getRunningTasks answers with these packages (or "package/activity"), the first on top. */
    fun tasks(vararg packages: String) {
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(packages.map { p ->
            ActivityManager.RunningTaskInfo().apply { baseActivity = ComponentName.unflattenFromString(p) ?: ComponentName(p, "$p.Main"); topActivity = baseActivity }
        })
    }

    /** Delivers the launcher intent (action MAIN), an action, or an intent to a component ("pkg/cls"). */
    fun start(action: String? = Intent.ACTION_MAIN, component: String? = null, extras: Map<String, String> = emptyMap()): Harness {
        val intent = Intent(action)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        if (component != null) intent.component = ComponentName.unflattenFromString(component)
        else if (action == Intent.ACTION_MAIN) intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG)
        if (intent.component == null) {
            val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
            intent.component = ComponentName(PKG, info?.name ?: error("no activity for $intent"))
        }
        launch(intent)
        return drain()
    }

    /** Runs the main looper (and delayed work up to [ms]), starting every service/activity asked for. */
    fun drain(ms: Long = 0): Harness {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(app).nextStartedService ?: shadowOf(app).nextStartedActivity ?: break
            launch(next)
        }
        receivers = shadowOf(app).registeredReceivers.toList()
        return this
    }

    private fun launch(intent: Intent) {
        started += intent
        val cls = runCatching { Class.forName(intent.component?.className ?: "") }.getOrNull()
        @Suppress("UNCHECKED_CAST")
        when {
            cls != null && Service::class.java.isAssignableFrom(cls) -> {
                val c = services.getOrPut(cls) { Robolectric.buildService(cls as Class<Service>, intent).create() }
                c.withIntent(intent).startCommand(0, ++startId)
            }
            cls != null && Activity::class.java.isAssignableFrom(cls) -> {
                val c = Robolectric.buildActivity(cls as Class<Activity>, intent).create()
                if (c.get().isFinishing) c.destroy() else activities += c.start().postCreate(null).resume().visible()
            }
            else -> println("Harness: not in this app, recorded only: $intent")
        }
    }

    fun <T : Service> service(cls: Class<T>): T? = cls.cast(services[cls]?.get())

    private fun dialog(c: ServiceController<out Service>) = (c.get() as? SettingService)?.let {
        SettingService::class.java.getDeclaredField("dialog").apply { isAccessible = true }.get(it) as LifecycleDialog
    }

    /** Visible window roots, bottom to top. */
    fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }

    /** Presses keys (KeyEvent names without KEYCODE_ or DPAD_: DOWN, LEFT, CENTER or OK, BACK, MENU). */
    fun press(vararg keys: String): Harness {
        for (name in keys) {
            val n = name.uppercase().let { if (it == "OK") "DPAD_CENTER" else it }
            var code = KeyEvent.keyCodeFromString("KEYCODE_$n")
            if (code == KeyEvent.KEYCODE_UNKNOWN) code = KeyEvent.keyCodeFromString("KEYCODE_DPAD_$n")
            require(code != KeyEvent.KEYCODE_UNKNOWN) { "unknown key $name" }
            val roots = windows()
            val top = roots.lastOrNull {
                (it.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0
            } ?: error("no window for key $name")
            roots.forEach { Shadow.extract<ShadowViewRootImpl>(it.viewRootImpl).callWindowFocusChanged(it === top) }
            val now = SystemClock.uptimeMillis()
            top.viewRootImpl.dispatchInputEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
            drain()
            top.viewRootImpl.dispatchInputEvent(KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0))
            drain()
        }
        return this
    }

    /** Shown views of all visible windows. */
    fun views(): List<View> = windows().flatMap { all(it) }.filter { it.isShown }

    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    fun idName(v: View): String? =
        if (v.id == View.NO_ID) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    /** The shown view with this id name, or null. */
    fun find(id: String): View? = views().firstOrNull { idName(it) == id }

    /** The shown TextView with this text, or null. */
    fun text(text: String): TextView? = views().filterIsInstance<TextView>().firstOrNull { it.text?.toString() == text }

    fun focused(): View? = windows().lastOrNull()?.findFocus()

    /** One line per shown view: class, id name, text, checked/focused. */
    fun dump(): String = windows().joinToString("\n") { root ->
        "window ${(root.layoutParams as WindowManager.LayoutParams).let { "type=${it.type} ${it.title}" }}\n" + all(root).filter { it.isShown }.joinToString("\n") { v ->
            var depth = 0; var p = v.parent
            while (p is View) { depth++; p = p.parent }
            "  ".repeat(depth) + listOfNotNull(v.javaClass.simpleName, idName(v)?.let { "#$it" },
                (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { "\"$it\"" },
                (v as? Checkable)?.let { if (it.isChecked) "checked" else "unchecked" },
                if (v.isFocused) "FOCUSED" else null).joinToString(" ")
        }
    }
}
