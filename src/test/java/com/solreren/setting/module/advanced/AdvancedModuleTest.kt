/*
 * Robolectric tests that open the advanced settings dialog through its intent action, move the
 * focus with key presses and check what each row writes into the DLP, TV, picture and focus-limit
 * managers. Before each test, device() puts the shared manager values back. advanced() then boots
 * with an option list and steps into the list, and choose() moves the focus onto a row by its id
 * and presses OK. After each step, settle() sleeps and drains in rounds so the pages' coroutines
 * and timers post their results before an assertion reads them. holatek() reaches into the
 * module's data object to register the focus-limit service on the context that object keeps.
 */
package com.solreren.setting.module.advanced

import android.app.HolatekOSManager
import android.content.Context
import android.content.ContextWrapper
import android.os.SystemProperties
import android.widget.TextView
import com.solreren.middleware.projector.JmGODlpManager
import com.solreren.middleware.tv.JmGOPictureManager
import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.setting.Harness
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.x.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowContextImpl

/** The advanced settings, driven from the dialog down to the DLP/TV/picture stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AdvancedModuleTest {
    /**
     * A getter, not a stored value, so each use calls getInstance again with the app of the
     * current test.
     */
    private val dlp get() = JmGODlpManager.getInstance(Harness.app)
    /**
     * Default option list that advanced() puts into jmgo.option.advance; the first test passes a
     * shorter list to hide rows.
     */
    private val all = "hdmiA,fLi,lenS,led,suspension,camera,fan,ai,hel,oldMovie,runner,afCali"

    /**
     * Zeroes the nine DLP keys, turns HDMI auto off, sets saturation to 40 and puts the
     * focus-limit value at 6. Because saturation starts at 40, the old-movie test's check for 50
     * passes only if switching the mode off wrote that value.
     */
    @Before
    fun device() {
        // The stand-ins live as long as the test JVM: every test starts from the same device state.
        for (key in listOf(112, 129, 146, 149, 157, 175, 186, 213, 219)) dlp.set(key, 0)
        JmGOTVManager.getInstance(Harness.app).enableHdmiAuto(false)
        JmGOPictureManager.getInstance(Harness.app).setSaturation(40)
        // Goes through holatek() so the service is registered on the context that AdvancedData
        // keeps before the value 6 is written.
        holatek().set(0, 701, 6)
    }

    @After
    fun close() = Harness.close()

    /** Opens the advanced module from its action and moves into its list. */
    private fun advanced(options: String = all, props: Map<String, String> = emptyMap()) {
        // Map plus lets the right side win, so a props key named jmgo.option.advance would replace
        // the options argument.
        Harness.boot(mapOf("jmgo.option.advance" to options) + props)
        // The module's rows fill in asynchronously, so settle() runs after the start and again
        // after RIGHT before choose() looks for a focused row.
        Harness.start("android.settings.ADVANCED_SETTING"); settle()
        Harness.press("RIGHT"); settle()
    }

    /** Lets the coroutines and timers the pages start finish, and runs what they post. */
    private fun settle() = repeat(6) { Thread.sleep(30); Harness.drain(100) }

    /**
     * Takes the focused view of the last window in Harness.windows() order that has one. Returns
     * null when no window holds focus, which makes choose() keep pressing.
     */
    private fun focusedId() = Harness.windows().mapNotNull { it.findFocus() }.lastOrNull()?.let { Harness.idName(it) }

    /**
     * Uses up to 20 UP presses and then up to 20 DOWN presses, each skipped once the id has focus.
     * If the id is not reached, the assertion fails and names the row that was focused instead.
     */
    private fun choose(id: String) {
        // Up first: from low in the scrolled list the focus may jump to the top, and downward it visits every row.
        for (key in listOf("UP", "DOWN")) repeat(20) { if (focusedId() != id) Harness.press(key) }
        assertEquals(id, focusedId())
        // OK is pressed only after the focus is confirmed, and settle() lets the row's handler and
        // any page it opens finish.
        Harness.press("OK"); settle()
    }

    /**
     * The cast throws on a missing row instead of returning null, so tests check that a row is
     * absent with Harness.find.
     */
    private fun item(id: String) = Harness.find(id) as ConfigItem

    /**
     * Class name of the last intent in Harness.started, or null when that intent has no component.
     */
    private fun startedClass() = Harness.started.last().component?.className

    /** The focus-limit service, also on the context the app's singletons kept from the first test. */
    private fun holatek(): HolatekOSManager {
        // AdvancedData keeps its own context in the private field app, read here by reflection.
        val data = Harness.app.let { AdvancedLiveData.getInstance(it).advancedData }
        var c = AdvancedData::class.java.getDeclaredField("app").apply { isAccessible = true }.get(data) as Context
        // Unwraps every ContextWrapper layer down to the base context, whose ShadowContextImpl can
        // hold a system service.
        while (c is ContextWrapper) c = c.baseContext
        // After this call, that context returns Harness.holatek for SERVICE_NAME, so the module
        // reads and writes the object the tests assert on.
        Shadow.extract<ShadowContextImpl>(c).setSystemService(HolatekOSManager.SERVICE_NAME, Harness.holatek)
        return Harness.holatek
    }

    @Test
    fun moduleShowsTheDeviceValuesAndHidesWhatTheOptionLeavesOut() {
        // These values read back below as Full speed on the fan row, On for the camera, a checked
        // LED, On for the proximity sensor and, with -1 in key 129, Off for the shutdown delay.
        dlp.set(112, 1); dlp.set(157, 1); dlp.set(146, 1); dlp.set(149, 1); dlp.set(129, -1)
        JmGOTVManager.getInstance(Harness.app).enableHdmiAuto(true)
        // This list leaves out lenS, suspension, ai, hel, oldMovie, runner and afCali. The loop
        // below checks that each matching row, including both voice rows for ai, is absent.
        advanced("hdmiA,fLi,led,camera,fan")
        assertEquals("Full speed", item("item_advanced_fan").valueString)
        assertEquals("On", item("item_advanced_ai_eye").valueString)
        assertEquals("On", item("item_advanced_proximitySensor").valueString)
        assertEquals("Off", item("item_advanced_shutdown_delay").valueString)
        assertTrue(item("item_advanced_led").checked)
        assertTrue(item("item_advanced_hdmiAuto").checked)
        assertTrue(item("item_advanced_focusLimit").checked)
        for (id in listOf("item_advanced_lensSwitch", "item_advanced_suspension", "item_advanced_ai_voice", "item_advanced_ai_voice_tmall",
                "item_advanced_helper", "item_video_old_movie", "item_video_runner", "item_advanced_autoFocusCalibration")) assertNull(id, Harness.find(id))

        // A Q6 has the three-level fan, so level 1 reads as such; with the tmall wakeup only the Tmall row shows.
        Harness.close(); ShadowBuild.setDevice("JmGO_Q6")
        // The harness is closed first so advanced() can boot again under the new device name; the
        // wakeup word comes in through props.
        advanced("fan,ai", mapOf("jmgo.ai.wakeup_word" to "tmall"))
        assertEquals("Level 1", item("item_advanced_fan").valueString)
        assertNull(Harness.find("item_advanced_ai_voice"))
        assertNotNull(Harness.find("item_advanced_ai_voice_tmall"))
    }

    @Test
    fun shutdownTimerPresetCustomTimeAndItsAction() {
        advanced()
        choose("item_advanced_shutdown_delay")
        choose("hour2")
        // Presets store seconds, so hour2 writes 120 × 60 = 7200 into key 129.
        assertEquals(120 * 60, dlp.get(129))
        assertEquals("2:00:00", item("hour2").valueString)

        choose("custom")
        // These six presses set and confirm a custom time on the page; the result is pinned at 80
        // × 60 = 4800 seconds.
        Harness.press("RIGHT", "DOWN", "RIGHT", "RIGHT", "DOWN", "OK"); settle()
        assertEquals(80 * 60, dlp.get(129))
        assertNull("the custom page closes", Harness.find("time_hour"))

        // Reopening through the SHUTDOWN action checks that the action page reads the stored time
        // back.
        Harness.start("android.settings.SHUTDOWN"); settle()
        assertTrue("80 minutes fall under the 2 hour preset", item("hour2").checked)
        // cancel_action writes 0, the same value device() resets to.
        choose("cancel_action")
        assertEquals(0, dlp.get(129))
    }

    @Test
    fun checkedShutdownPresetShowsTheTimeLeft() {
        advanced()
        choose("item_advanced_shutdown_delay")
        choose("hour2")
        // Reads the item_value text view directly, so the drawn text is compared with the string
        // that valueString reports.
        val shown = Harness.find("hour2")!!.findViewById<TextView>(R.id.item_value)?.text?.toString()
        assertEquals(item("hour2").valueString, shown)
    }

    @Test
    fun shutdownTimerCountsDown() {
        advanced()
        choose("item_advanced_shutdown_delay")
        choose("mini15")
        // Draining 60 000 ms takes one minute off the 15-minute preset: 900 − 60 = 840 seconds,
        // which is 14 × 60.
        Harness.drain(60_000)
        assertEquals(14 * 60, dlp.get(129))
        Harness.start("android.settings.SHUTDOWN"); settle()
        assertEquals("00:14:00", item("mini15").valueString)
    }

    @Test
    fun fanLevelFromTheItemAndFromItsActionByDevice() {
        advanced()
        choose("item_advanced_fan")
        // With the default device there is no fan_three row. The three-level list appears only
        // after setDevice("J6B"), opened through the FAN action.
        assertNull(Harness.find("fan_three"))
        choose("fan_full")
        assertEquals(1, dlp.get(112))

        ShadowBuild.setDevice("J6B")
        Harness.start("android.settings.FAN"); settle()
        // Key 112 still holds 1 from fan_full, and the J6B list shows that value as fan_one.
        assertTrue(item("fan_one").checked)
        choose("fan_three")
        assertEquals(3, dlp.get(112))
    }

    @Test
    fun aiCameraSwitchAndGestureActivity() {
        advanced()
        choose("item_advanced_ai_eye")
        // The gesture row cannot take focus while the camera key is 0. choose() reaches it only
        // after the toggle writes 1.
        assertFalse(item("item_advanced_gesture").isFocusable)
        choose("item_advanced_ai_camera_toggle")
        assertEquals(1, dlp.get(157))
        choose("item_advanced_gesture")
        assertEquals("com.solreren.launcher.view.setting.JGSettingsGestureActivity", startedClass())
        assertNull("the dialog closes", Harness.find("item_advanced_gesture"))
    }

    @Test
    fun proximitySensorAndItsSensitivity() {
        // Sensitivity starts at 10, so two RIGHT presses on its slider give 12, both in key 186
        // and in the eye_protect_value label.
        dlp.set(186, 10)
        advanced()
        choose("item_advanced_proximitySensor")
        choose("proximitySensor")
        assertEquals(1, dlp.get(149))
        assertEquals("10", item("proximity_sensor_sensitivity").valueString)
        choose("proximity_sensor_sensitivity")
        Harness.press("RIGHT", "RIGHT")
        assertEquals(12, dlp.get(186))
        assertEquals("12", (Harness.find("eye_protect_value") as android.widget.TextView).text.toString())
    }

    @Test
    fun switchesWriteTheirDeviceKeys() {
        advanced()
        // Each switch starts from the device() values. lensSwitch writes 3 into key 157, the key
        // the camera toggle sets to 1, and the focus-limit row moves the holatek value from 6 to
        // 7.
        choose("item_advanced_led"); assertEquals(1, dlp.get(146))
        choose("item_advanced_suspension"); assertEquals(1, dlp.get(219))
        choose("item_advanced_lensSwitch"); assertEquals(3, dlp.get(157))
        choose("item_advanced_focusLimit"); assertEquals(7, holatek().get(0, 701))
        choose("item_advanced_hdmiAuto"); assertTrue(JmGOTVManager.getInstance(Harness.app).isEnableHdmiAuto)
        choose("item_video_runner"); assertEquals(1, dlp.get(175))
        choose("item_advanced_proximitySensor_t"); assertEquals(1, dlp.get(149))
    }

    @Test
    fun aiVoiceAndOldMovieAreBroadcast() {
        // Voice starts enabled and old movie starts off, so the first press on each row turns it
        // the other way.
        SystemProperties.set("persist.enable.ai_voice", "1"); SystemProperties.set("persist.sys.old_movie", "false")
        advanced()
        choose("item_advanced_ai_voice")
        // last { } throws when no broadcast with that action was sent, so this line also checks
        // that the broadcast happened.
        val voice = shadowOf(Harness.app).broadcastIntents.last { it.action == "com.solreren.action.AI_VOICE" }
        assertEquals("STOP", voice.getStringExtra("operate"))
        assertEquals("0", SystemProperties.get("persist.enable.ai_voice"))

        choose("item_video_old_movie")
        assertTrue(shadowOf(Harness.app).broadcastIntents.last { it.action == "com.solreren.bgview" }.getBooleanExtra("isShow", false))
        assertEquals("true", SystemProperties.get("persist.sys.old_movie"))
        // An extra settle and a 2000 ms drain come before the second press, which turns old movie
        // off and is expected to move saturation from 40 to 50.
        settle(); Harness.drain(2000)
        choose("item_video_old_movie")
        assertEquals(50, JmGOPictureManager.getInstance(Harness.app).getSaturation())
        assertEquals("false", SystemProperties.get("persist.sys.old_movie"))
    }

    @Test
    fun tmallHomePageAndCalibrationLeaveTheDialog() {
        advanced(props = mapOf("jmgo.ai.wakeup_word" to "tmall"))
        choose("item_advanced_ai_voice_tmall")
        // Picks the last started intent that carries a type extra, not simply the last intent.
        assertEquals("com.solreren.launcher.view.setting.JGSettingActivity", Harness.started.last { it.hasExtra("type") }.component?.className)
        assertEquals("tmall_bind_user", Harness.started.last { it.hasExtra("type") }.getStringExtra("type"))
        // The helper row is absent after each exit, which shows the dialog is closed.
        assertNull(Harness.find("item_advanced_helper"))

        // Each reopening runs start, settle and RIGHT by hand, because advanced() would boot the
        // harness again.
        Harness.start("android.settings.ADVANCED_SETTING"); settle(); Harness.press("RIGHT")
        choose("item_advanced_jmgoHome")
        assertTrue(Harness.started.any { it.component?.className == "com.solreren.setting.CaptivePortalLogin" })

        Harness.start("android.settings.ADVANCED_SETTING"); settle(); Harness.press("RIGHT")
        choose("item_advanced_autoFocusCalibration")
        // Calibration writes 1 into key 213, one of the keys device() zeroes.
        assertEquals(1, dlp.get(213))
        assertNull(Harness.find("item_advanced_helper"))
    }

    @Test
    fun helperFunctionPagesFromTheItemAndItsAction() {
        advanced()
        choose("item_advanced_helper")
        choose("screen_install")
        // The guide is found by the text of its string resource, so the check follows whatever
        // wording the resource holds.
        assertNotNull(Harness.text(Harness.app.getString(com.solreren.setting.x.R.string.screen_install_guide)))

        Harness.start("android.settings.AUXILIARY_FUNCTION"); settle()
        choose("focus_helper")
        assertNotNull(Harness.text(Harness.app.getString(com.solreren.setting.x.R.string.focus_helper_guide)))
    }
}
