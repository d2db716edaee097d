/*
 * Drives the settings dialog end to end through Harness. Each test sets up the device, starts the
 * app through the launcher, an action or a broadcast, presses D-pad keys and inspects shown views
 * by id name. The helpers read the nav's labels, the focused view's id name and the number of
 * pages in operation_container. close runs after every test and tears down services and
 * activities, so the shared LiveData singletons lose their observers before the next boot.
 */
package com.solreren.setting

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Process
import android.view.ViewGroup
import android.widget.TextView
import com.solreren.setting.Harness.PKG
import com.solreren.setting.vm.MainLiveData
import com.solreren.setting.vm.SettingViewModel
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.x.R
import com.solreren.userevent.JGUserEventMessager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowProcess
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The settings dialog's jobs, each from the start: launcher/actions -> MainActivityTest -> SettingService -> LifecycleDialog. */
@RunWith(RobolectricTestRunner::class)
class SettingDialogTest {
    private val h = Harness
    /**
     * Limits the modules to sys and video, which the nav shows as Picture, then System.
     */
    private val sysAndVideo = mapOf("jmgo.option.module" to "sys,video")

    @After
    fun close() = h.close()

    /**
     * The dialog counts as showing while main_container is among the shown views.
     */
    private fun showing() = h.find("main_container") != null
    /**
     * Casts every nav child to TextView; a child of any other type makes it throw.
     */
    private fun nav() = (h.find("list_module") as ViewGroup).let { n -> (0 until n.childCount).map { (n.getChildAt(it) as TextView).text.toString() } }
    private fun focusedId() = h.focused()?.let { h.idName(it) }
    /**
     * Gives 0 both when no page is stacked and when the container is not shown.
     */
    private fun pages() = (h.find("operation_container") as ViewGroup?)?.childCount ?: 0

    @Test
    fun launcherShowsTheModuleListAndTheNavSwapsModulesAndLongPressToggles() {
        h.boot(sysAndVideo)
        h.start()
        assertEquals(listOf("Picture", "System"), nav())
        assertNull(h.find("item_system_language"))
        // DOWN moves nav focus to System, and its rows appear without OK.
        h.press("DOWN")
        assertNotNull(h.find("item_system_language"))
        // The first long-press action closes the dialog, the second opens it again.
        h.start("android.intent.action.LONG_PRESS_MENU_KEY")
        assertFalse(showing())
        h.start("android.intent.action.LONG_PRESS_MENU_KEY")
        assertEquals(listOf("Picture", "System"), nav())
    }

    @Test
    fun keyBroadcastsReachTheServiceAndTheSkinChangeEndsTheProcess() {
        // Another app's task is on top, with the launcher below it.
        h.boot(sysAndVideo, "com.example.player", Harness.LAUNCHER)
        h.start()
        // The key now arrives as a broadcast instead of a started intent, with the same effect.
        h.app.sendBroadcast(Intent("android.intent.action.LONG_PRESS_MENU_KEY"))
        h.drain()
        assertFalse(showing())
        h.app.sendBroadcast(Intent("android.intent.action.ONE_KEY_3D"))
        h.drain()
        // The broadcast leads to an intent with the same action, which opens exactly one page.
        assertEquals("android.intent.action.ONE_KEY_3D", h.started.last().action)
        assertEquals(1, pages())
        h.app.sendBroadcast(Intent("android.intent.action.JGMSG_SKINCHANGE"))
        h.drain()
        // ShadowProcess only records the kill, so the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun actionsSelectAModuleOrOpenAPage() {
        h.boot(sysAndVideo)
        // Selecting a module by action moves focus onto its nav label.
        h.start("android.settings.SYSTEM_SETTING")
        assertEquals("System", (h.focused() as TextView).text)
        assertNotNull(h.find("item_system_language"))
        h.start("android.settings.VIDEO_SETTINGS")
        assertEquals("Picture", (h.focused() as TextView).text)
        // VIDEO_SETTINGS only selects Picture; it opens no page.
        assertNull(h.find("operation_container"))
        h.start("android.settings.LANGUAGE")
        // LANGUAGE opens its page at once, and the nav is not shown.
        assertEquals(1, pages())
        assertNotNull(h.find("language_group"))
        assertNull(h.find("list_module"))
    }

    @Test
    fun backAndLeftGoBackAPageThenBackCloses() {
        h.boot(sysAndVideo)
        h.start()
        // DOWN to System, RIGHT into its first row; that row's id is kept to check that focus
        // comes back.
        h.press("DOWN", "RIGHT")
        val row = focusedId()
        h.press("OK")
        assertEquals(1, pages())
        // LEFT pops the page just as BACK does, and focus returns to the row that opened it.
        h.press("LEFT")
        assertEquals(0, pages())
        assertEquals(row, focusedId())
        h.press("OK", "BACK")
        assertEquals(row, focusedId())
        // BACK with no page open closes the dialog; a page opened by action closes it with one
        // BACK.
        h.press("BACK")
        assertFalse(showing())
        h.start("android.settings.LANGUAGE")
        h.press("BACK")
        assertFalse(showing())
    }

    @Test
    fun timeoutPageRequestsAndSystemActionsCloseTheDialog() {
        h.boot(sysAndVideo)
        // 59 s of device time keep it open and one more second closes it, so the idle timeout
        // falls between them.
        h.start().drain(59_000)
        assertTrue(showing())
        h.drain(1_000)
        assertFalse(showing())
        // Each MainLiveData request closes a freshly started dialog.
        for (request in listOf<(MainLiveData) -> Unit>({ it.exit(true) }, { it.dismiss(true) }, { it.goBack() })) {
            h.start()
            request(MainLiveData.instance)
            h.drain()
            assertFalse(showing())
        }
        MainLiveData.instance.dismiss(true)   // while closed: must not close the next show
        h.start()
        // A close-system-dialogs broadcast whose reason is SETTINGS_SHOWING is ignored; homekey
        // closes it.
        h.app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "SETTINGS_SHOWING"))
        h.drain()
        assertTrue(showing())
        h.app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        h.drain()
        assertFalse(showing())
        h.start()
        h.start("android.intent.action.SETTINGS_DISMISS")
        assertFalse(showing())
        h.start()
        // UPDATE closes the dialog and starts another package's activity, which Harness only
        // records.
        h.start("android.settings.UPDATE")
        assertFalse(showing())
        assertEquals("com.solreren.update.HolaUpdateActivity", h.started.last().component?.className)
        h.start("android.media.FILE")
        assertEquals("com.solreren.browser.DeviceActivity", h.started.last().component?.className)
        h.app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        h.drain()
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    /**
     * Answers every query with one row holding 1 in column SPCOLUMNNAME; it is registered below
     * under the launcher's preference authority.
     */
    class LauncherPrefs : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("SPCOLUMNNAME")).apply { addRow(arrayOf(1)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun tipsUsageTimeScreenDistanceAndSkin() {
        h.boot(sysAndVideo)
        h.start().press("DOWN", "RIGHT")
        // Focusing the recovery row and waiting 600 ms shows its tip.
        h.find("item_system_recovery")!!.requestFocus()
        h.drain(600)
        assertNotNull(h.find("system_info_tip"))
        // Two seconds later a screen_distance event has been sent with code 54 and vint1 200.
        h.drain(2_000)
        val event = JGUserEventMessager.getInstance().sentEvents.last { it.eventName == "screen_distance" }
        assertEquals(54, event.eventCode)
        assertEquals(200, event.vint1)
        // Lets real time pass, not only looper time, before BACK; use_time must then be at least
        // 1.
        Thread.sleep(100)
        h.press("BACK")
        assertFalse(showing())
        assertTrue(h.app.getSharedPreferences("jmgo_settings", Context.MODE_PRIVATE).getLong("use_time", 0) >= 1)

        // The provider is registered before onCreate runs again, so the app reads the launcher's
        // skin value from it.
        Robolectric.setupContentProvider(LauncherPrefs::class.java, "com.solreren.launcher.preference.JGPreferencesProvider")
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out, true))
        // Stdout is captured to find the skin-load line and restored in finally, even if onCreate
        // throws.
        try { (h.app as App).onCreate() } finally { System.setOut(stdout) }
        assertTrue(out.toString().contains("SkinCompatManager.loadSkin(dark, 2)"))
    }

    @Test
    fun darkSkinGivesTheRowsTheirDarkBackground() {
        // The launcher's skin value 1, as the app keeps it when the launcher gives none.
        h.boot(sysAndVideo + ("persist.sys.skinmode" to "1"))
        (h.app as App).onCreate()
        h.start().press("DOWN", "RIGHT")
        // The row's background is a state drawable; its current drawable for the focused state
        // must not use the light focused colour.
        val row = (h.focused() as ConfigItem).background.current as GradientDrawable
        assertNotEquals(h.app.getColor(R.color.config_item_focused), row.color!!.defaultColor)
    }

    /** Shows [child] as a tip of each type in turn beside the nav, as the modules do. */
    private fun tips(vararg types: Int, child: TextView = TextView(h.app).apply { text = "tip" }) = types.forEach {
        // Each tip is first hidden with setPopData(false, ...), then shown beside list_module, and
        // gets 600 ms to appear.
        val pop = SettingViewModel.getInstance(h.app).popLiveData
        pop.setPopData(false, 0, null, null)
        pop.setPopData(true, it, child, h.find("list_module"))
        h.drain(600)
        assertTrue(child.isShown)
    }

    @Test
    fun aTipShownAgainWithTheSameViewShows() {
        h.boot(sysAndVideo)
        h.start()
        // The same type twice with the same child view: the second show must still display it.
        tips(2, 2)
    }

    @Test
    fun mainActivityShowsTipsAgainAndEndsOnAConfigurationChange() {
        // The settings package is alone in the task list.
        h.boot(sysAndVideo, PKG)   // no task below the app
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(listOf("Picture", "System"), nav())
        tips(1, 1, 2, 2)
        // A configuration change makes the activity finish, yet the module list is still among the
        // shown views after it is destroyed.
        c.get().onConfigurationChanged(Configuration(c.get().resources.configuration))
        assertTrue(c.get().isFinishing)
        c.pause().stop().destroy()
        h.drain()
        assertEquals(listOf("Picture", "System"), nav())
    }

    @Test
    fun mainActivityLeavesOutProjectionAndPersonalisationWithNoLauncherBelow() {
        // With no launcher task below, prj and inde are dropped and only System remains.
        h.boot(mapOf("jmgo.option.module" to "prj,sys,inde"), PKG)
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val shown = nav()
        c.pause().stop().destroy()
        assertEquals(listOf("System"), shown)
    }

    @Test
    fun mainActivityShowsTheModuleList() {
        h.boot(sysAndVideo)
        // The intent names MainActivity directly instead of resolving the launcher action.
        h.start(component = "$PKG/com.solreren.setting.MainActivity")
        assertEquals(listOf("Picture", "System"), nav())
    }
}
