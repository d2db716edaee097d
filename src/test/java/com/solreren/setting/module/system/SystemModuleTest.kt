/*
 * Tests the system module and its pages: language, time zone, input method, boot-start apps,
 * upgrade, factory reset, one-touch clean and system info. Each test prepares platform state
 * through Robolectric shadows or SystemLiveData, boots with jmgo.* properties, opens a page by
 * intent action and drives it with keys through Harness. It reuses settle, moveTo and item from
 * the signal test file. LocalePickerShadow replaces the locale call so that the chosen locale can
 * be read back; only the test that names it in @Config uses it. Rows on list pages are found by
 * their title text.
 */
package com.solreren.setting.module.system

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.UserHandle
import android.provider.Settings
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import com.android.internal.app.LocalePicker
import com.solreren.setting.Harness
import com.solreren.setting.module.signal.item
import com.solreren.setting.module.signal.moveTo
import com.solreren.setting.module.signal.settle
import com.solreren.setting.widget.ConfigItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale
import java.util.TimeZone

/** Plays the platform's locale change: keeps the locale the app asked for. */
@Implements(LocalePicker::class, isInAndroidSdk = false)
class LocalePickerShadow {
    /**
     * State is kept in the companion because the replaced method is static; the test that uses it
     * clears it before starting.
     */
    companion object {
        var updated: Locale? = null

        @JvmStatic
        @Implementation
        fun updateLocale(locale: Locale) {
            // Records the argument instead of changing the configuration.
            updated = locale
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class SystemModuleTest {
    private val app get() = Harness.app

    private fun open(action: String, vararg props: Pair<String, String>) {
        Harness.boot(props.toMap())
        Harness.start(action)
        settle()
    }

    /** The row of a list page whose title is this text. */
    private fun row(title: String) = Harness.text(title)!!.parent as ConfigItem

    private fun pressExitKey() {
        // Sends only a key-down with code 608 straight to the topmost window, bypassing
        // Harness.press; the pages under test close on that down event.
        Harness.windows().last().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, 608))
        settle()
    }

    /** A non-system app with a boot receiver and the boot permission granted. */
    private fun installBootApp(): ComponentName {
        val receiver = ComponentName("com.example.boot", "com.example.boot.BootReceiver")
        val pm = shadowOf(app.packageManager)
        // No system flag is set on its ApplicationInfo, and its label becomes the row title Boot
        // app.
        pm.installPackage(PackageInfo().apply {
            packageName = receiver.packageName
            applicationInfo = ApplicationInfo().apply { packageName = receiver.packageName; nonLocalizedLabel = "Boot app" }
            requestedPermissions = arrayOf("android.permission.RECEIVE_BOOT_COMPLETED")
            // Marks the boot permission as granted, not only requested.
            requestedPermissionsFlags = intArrayOf(PackageInfo.REQUESTED_PERMISSION_GRANTED)
        })
        // Registers the receiver with a BOOT_COMPLETED filter so that package queries for boot
        // receivers find it.
        pm.addReceiverIfNotPresent(receiver)
        pm.addIntentFilterForReceiver(receiver, IntentFilter(Intent.ACTION_BOOT_COMPLETED))
        return receiver
    }

    @Test
    fun moduleShowsLanguageTimeZoneBootCountAndTips() {
        // The zone name is set straight on the shared live data's helper, so the module shows
        // Tokyo without the JVM default changing.
        SystemLiveData.getInstance(app).systemData.timePickerHelper!!.currentTimeZone = "Tokyo"
        installBootApp()
        open("android.settings.SYSTEM_SETTING", "jmgo.enable.overseas" to "true")
        assertEquals("English", item("item_system_language")!!.valueString)
        assertEquals("Tokyo", item("item_system_timepicker")!!.valueString)
        // The expected count is read from AppManager itself rather than fixed.
        assertEquals("${AppManager.getInstance(app).startUpCount}", item("item_system_startup")!!.valueString)
        Harness.press("RIGHT"); moveTo("item_system_recovery")
        // The tip appears after a delay.
        Harness.drain(600)
        assertNotNull(Harness.text(app.getString(com.solreren.setting.x.R.string.tip_system_recovery)))
    }

    @Test
    fun timeZoneItemIsOnlyOnOverseasBuilds() {
        open("android.settings.SYSTEM_SETTING")
        // Without jmgo.enable.overseas the time-zone item is not built.
        assertNull(Harness.find("item_system_timepicker"))
    }

    @Test
    @Config(shadows = [LocalePickerShadow::class])
    fun pickingALanguageClosesTheDialogAndChangesTheLocale() {
        // Cleared so that a value left from before cannot pass the check.
        LocalePickerShadow.updated = null
        open("android.settings.LANGUAGE")
        assertTrue(row("English").checked)
        // OK closes the language dialog at once; the locale change arrives up to 500 ms later
        // through the shadowed updateLocale.
        moveTo(row("Deutsch")); Harness.press("OK")
        assertNull(Harness.find("language_group"))
        Harness.drain(500)
        assertEquals(Locale.GERMANY, LocalePickerShadow.updated)
    }

    @Test
    fun languagePageOpensOnTheCurrentRowAndScrollsToTheLast() {
        open("android.settings.LANGUAGE", "jmgo.enable.overseas" to "true")
        // The page opens with focus on the checked row.
        assertTrue((Harness.focused() as ConfigItem).checked)
        val group = Harness.find("language_group") as ViewGroup
        val last = group.getChildAt(group.childCount - 1)
        moveTo(last); Harness.drain(500)
        // The page scrolls with a Scroller that moves as the screen is drawn.
        group.rootView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        // Passes when the last row's bottom, minus the scroll offset, fits within the group's
        // height, that is, the row is fully shown.
        assertTrue(last.bottom - group.scrollY <= group.height)
    }

    @Test
    fun choosingAnInputMethodSelectsItAndTheModuleShowsIt() {
        val imm = shadowOf(app.getSystemService(InputMethodManager::class.java))
        // Two methods of one package; their ids are the strings the secure setting stores.
        val first = InputMethodInfo("com.example.ime", "com.example.ime.First", "First keyboard", null)
        val second = InputMethodInfo("com.example.ime", "com.example.ime.Second", "Second keyboard", null)
        imm.setInputMethodInfoList(listOf(first, second))
        // The first is the current default.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, first.id)
        open("android.settings.SYSTEM_SETTING")
        Harness.press("RIGHT"); moveTo("item_system_IME"); Harness.press("OK")
        settle()
        assertTrue(row("First keyboard").checked)
        moveTo(row("Second keyboard")); Harness.press("OK")
        // Selecting writes the second id to Settings.Secure and broadcasts INPUT_METHOD_CHANGED to
        // the current user, with the id as input_method_id.
        assertEquals(second.id, Settings.Secure.getString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD))
        val changed = shadowOf(app).getBroadcastIntentsForUser(UserHandle.CURRENT).last()
        assertEquals(Intent.ACTION_INPUT_METHOD_CHANGED, changed.action)
        assertEquals(second.id, changed.getStringExtra("input_method_id"))
        // LEFT returns to the module, which rereads the setting and shows the new label.
        Harness.press("LEFT")
        settle()
        assertEquals("Second keyboard", item("item_system_IME")!!.valueString)
    }

    @Test
    fun vendorExitKeyClosesTheInputMethodPage() {
        open("android.settings.INPUT_METHOD_SETTINGS")
        assertNotNull(Harness.find("ime_group"))
        pressExitKey()
        assertTrue(Harness.windows().isEmpty())
    }

    @Test
    fun choosingATimeZoneSetsItAndTheModuleShowsIt() {
        // TimeZone.setDefault is JVM-wide, so the default is saved here and restored in finally.
        val before = TimeZone.getDefault()
        try {
            open("android.settings.SYSTEM_SETTING", "jmgo.enable.overseas" to "true")
            Harness.press("RIGHT"); moveTo("item_system_timepicker"); Harness.press("OK")
            settle()
            moveTo(row("America/Los_Angeles")); Harness.press("OK")
            settle()
            assertEquals("America/Los_Angeles", TimeZone.getDefault().id)
            Harness.press("LEFT")
            settle()
            assertEquals("America/Los_Angeles", item("item_system_timepicker")!!.valueString)
        } finally {
            TimeZone.setDefault(before)
        }
    }

    @Test
    fun bootStartPageSwitchesAppReceivers() {
        val receiver = installBootApp()
        val pm = app.packageManager
        open("android.settings.START_UP")
        val appRow = row("Boot app")
        // all_close switches every listed receiver, and its text names the action it will take
        // next.
        val allButton = Harness.find("all_close") as Button
        assertTrue(appRow.checked)
        assertEquals("Close all", allButton.text)
        // Close all disables the receiver and unchecks the row, and the button then reads Open
        // all.
        moveTo(allButton); Harness.press("OK")
        settle()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver))
        assertFalse(appRow.checked)
        assertEquals("Open all", allButton.text)
        // Focus stays on the button, so OK again re-enables the receiver.
        Harness.press("OK")
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver))
        // A row toggles only its own app's receiver; the exit key then closes the page.
        moveTo(appRow); Harness.press("OK")
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver))
        pressExitKey()
        assertTrue(Harness.windows().isEmpty())
    }

    @Test
    fun upgradeClosesTheDialogAndStartsTheUpdateApp() {
        open("android.settings.SYSTEM_SETTING")
        Harness.press("RIGHT"); moveTo("item_system_upgrade"); Harness.press("OK")
        settle()
        assertTrue(Harness.windows().isEmpty())
        assertEquals(ComponentName("com.solreren.update", "com.solreren.update.HolaUpdateActivity"), Harness.started.last().component)
    }

    @Test
    fun factoryResetUnlocksAfterTheCountdownAndSendsTheReset() {
        Harness.boot()
        Harness.start("android.settings.RECOVERY")
        // The button starts disabled, with a five-second countdown in its text.
        val button = Harness.find("recovery_btn") as Button
        assertFalse(button.isEnabled)
        assertEquals("Factory reset(5)", button.text)
        // After 5000 ms of looper time it enables and drops the number.
        Harness.drain(5000)
        assertTrue(button.isEnabled)
        assertEquals("Factory reset", button.text)
        // OK broadcasts FACTORY_RESET to the android package with reason MasterClearConfirm and
        // shows a loading item.
        Harness.press("OK")
        val reset = shadowOf(app).broadcastIntents.last()
        assertEquals("android.intent.action.FACTORY_RESET", reset.action)
        assertEquals("android", reset.`package`)
        assertEquals("MasterClearConfirm", reset.getStringExtra("android.intent.extra.REASON"))
        assertNotNull(Harness.find("item_loading"))
    }

    @Test
    fun oneTouchCleanKillsBackgroundAppsOutsideTheWhitelist() {
        val am = app.getSystemService(ActivityManager::class.java)
        // Two cached background processes: a game and the launcher, the latter on the whitelist.
        shadowOf(am).setProcesses(listOf("com.example.game", "com.solreren.launcher").map { pkg ->
            ActivityManager.RunningAppProcessInfo(pkg, 1, arrayOf(pkg)).apply {
                importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
            }
        })
        open("android.settings.ONE_TOUCH_OPTMIZE")
        Harness.press("OK")
        // The shadow reports the package last passed to killBackgroundProcesses, which is the
        // game.
        assertEquals("com.example.game", shadowOf(am).backgroundPackage)
        // After 4000 ms the finish view appears and the button reads Done; OK then closes the
        // page.
        Harness.drain(4000)
        assertNotNull(Harness.find("finish"))
        assertEquals("Done", (Harness.find("clear") as Button).text)
        Harness.press("OK")
        assertNull(Harness.find("clear"))
    }

    @Test
    fun systemInfoShowsTheDeviceValuesByItsOptions() {
        // Installs the launcher package so that the UI version row reads its versionName 3.2.1.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.solreren.launcher"; versionName = "3.2.1"
            applicationInfo = ApplicationInfo().apply { packageName = "com.solreren.launcher" }
        })
        // The incremental build property feeds the version row; simNum 1 shows one IMEI row, and
        // deviceModel shows the model item.
        open("android.settings.DEVICE_INFO_SETTINGS", "ro.build.version.incremental" to "V1.2.3",
            "jmgo.enable.system.simNum" to "1", "jmgo.enable.system.deviceModel" to "true")
        assertEquals("V1.2.3", item("system_info_version")!!.valueString)
        assertEquals("3.2.1", item("system_info_ui_version")!!.valueString)
        assertEquals("MCU-1.0.0", item("system_info_mcu_version")!!.valueString)
        assertEquals("DLP-1.0.0", item("system_info_dlp_version")!!.valueString)
        assertEquals("SN0000000001", item("system_info_sn")!!.valueString)
        assertEquals("00:11:22:33:44:55", item("system_info_mac_address")!!.valueString)
        // Storage is only checked to contain a slash.
        assertTrue(item("system_info_storage")!!.valueString!!.contains("/"))
        assertNotNull(Harness.find("system_device_model"))
        assertNotNull(Harness.find("system_info_imei1"))
        // The second IMEI, hardware version and focus MCU version rows stay hidden with these
        // options.
        for (gone in listOf("system_info_imei2", "system_info_hardware_version", "system_info_focus_mcu_version")) {
            assertNull(gone, Harness.find(gone))
        }
    }
}
