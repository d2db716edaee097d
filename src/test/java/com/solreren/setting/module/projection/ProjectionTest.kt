/*
 * Drives the projection settings module and its sub-pages under Robolectric through Harness. Each
 * test seeds numbered device keys on the shared JmGODlpManager, boots with system properties,
 * starts a page by its intent action and moves focus with key presses. It then checks the values
 * written back to those keys, to the eight-value corner array on key 168, and to persist.sys
 * properties. Off-thread work is waited for with settle, which alternates short sleeps with looper
 * drains. The manager and the 3D mode persist between tests, so the @Before method resets them,
 * and the @After method dismisses the dialog before the context goes.
 */
package com.solreren.setting.module.projection

import android.content.Intent
import android.os.SystemProperties
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.solreren.middleware.projector.JmGODlpManager
import com.solreren.middleware.projector.JmGOOSConfig
import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.setting.Harness
import com.solreren.setting.widget.ConfigItem
import com.solreren.userevent.JGUserEventMessager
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
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

/** The projection module and its pages, each job run from the start command. */
@RunWith(RobolectricTestRunner::class)
class ProjectionTest {
    /**
     * A getter, so each use calls getInstance again with the current Harness.app rather than
     * keeping an instance from an earlier test.
     */
    private val dlp get() = JmGODlpManager.getInstance(Harness.app)
    /**
     * Corner array of an uncorrected 1920 by 1080 frame as x,y pairs: (0,0), (1920,0), (0,1080),
     * (1920,1080). Tests compare key 168 against it to see that the corners were reset.
     */
    private val full = intArrayOf(0, 0, 1920, 0, 0, 1080, 1920, 1080)

    @Before
    fun device() {
        // The stand-in and the projection data outlive a test: start from a full frame and no 3D.
        dlp.setArray(168, full)
        JmGOTVManager.getInstance(Harness.app).set3DMode(JmGOTVManager.ENUM_3D_MODE.NONE)
    }

    /** Closes the dialog as the system would, so the pages leave while their context still lives. */
    @After
    fun close() {
        Harness.start("android.intent.action.SETTINGS_DISMISS")
    }

    /** Background reads (coroutines on Dispatchers.Default, threads) finish, then the main looper runs. */
    private fun settle(ms: Long = 100) {
        // Eight rounds of a 25 ms sleep and a drain, about 200 ms of real time, let background
        // work post its results before each drain. The last drain then runs with ms, which tests
        // elsewhere use to let delayed posts fall due.
        repeat(8) { Thread.sleep(25); Harness.drain() }
        Harness.drain(ms)
    }

    /**
     * Resource-id name of the first view Harness reports as focused, or null when nothing holds
     * focus, so it can be compared with id strings.
     */
    private fun focusedId() = Harness.views().firstOrNull { it.isFocused }?.let { Harness.idName(it) }

    /**
     * Null when the id is not shown, so tests can assert an item is absent; a shown view of
     * another type would throw ClassCastException.
     */
    private fun item(id: String) = Harness.find(id) as ConfigItem?

    /** From the projection nav entry, moves into the list, to its top, then down to [id]. */
    private fun focusItem(id: String) {
        // RIGHT leaves the projection nav entry for the item list.
        Harness.press("RIGHT")
        // Pressing UP until focus stops changing reaches the top, so the walk down does not depend
        // on where focus landed; it gives up after 20 presses.
        for (i in 0 until 20) {
            val before = focusedId()
            Harness.press("UP")
            if (focusedId() == before) break
        }
        // At most 20 DOWN presses, skipped once id has focus; the assert fails if id is further
        // down than that or cannot take focus.
        repeat(20) { if (focusedId() != id) Harness.press("DOWN") }
        assertEquals(id, focusedId())
    }

    private fun openItem(id: String) {
        focusItem(id)
        // OK on the focused item opens its page or flips its toggle; settle lets the resulting
        // write and redraw finish.
        Harness.press("OK")
        settle()
    }

    private fun startModule(option: String, vararg props: Pair<String, String>) {
        // jmgo.option.projection is a comma list of item keys that decides which module items are
        // built; extra properties are merged into the same boot map.
        Harness.boot(mapOf("jmgo.option.projection" to option, *props))
        Harness.start("android.settings.IMAGE")
        settle()
    }

    @Test
    fun moduleListsCurrentValuesAndHidesWhatTheOptionLeavesOut() {
        // Seeds the values the module reads at start: key 100 at 2 shows Standard, key 103 at 2
        // shows 4:3, key 108 at 1 shows Rear, key 104 at 90 shows 90, and key 105 at 0 leaves
        // manual keystone focusable.
        dlp.set(100, 2); dlp.set(103, 2); dlp.set(108, 1); dlp.set(104, 90); dlp.set(105, 0)
        // No properties, so the default projection option decides the items.
        Harness.boot()
        Harness.start("android.settings.IMAGE")
        settle()
        assertEquals("Standard", item("item_projection_light")!!.valueString)
        assertEquals("4:3", item("item_projection_aspect_ratio")!!.valueString)
        assertEquals("Rear", item("item_projection_model")!!.valueString)
        assertEquals("90", item("item_projection_digital_zoom")!!.valueString)
        // The default option "prjMode,aspect,diZ,tra,autoF,light,autoTra,graCal" leaves these out.
        for (id in listOf("glare", "low_blue_light", "automatic_align", "automatic_adjust", "automatic_focus_calibration",
                "automatic_focus_recovery", "correction_focus", "auto_calibration")) {
            assertNull(id, Harness.find("item_projection_$id"))
        }
        assertTrue(item("item_projection_manual_trapezoid")!!.isFocusable)
        // Focus on manual keystone shows its tip, with the 3D note, beside the item.
        focusItem("item_projection_manual_trapezoid")
        // The tip appears after a delay, so the looper is run 600 ms ahead before its text is
        // looked up.
        Harness.drain(600)
        assertNotNull(Harness.text("Adjust the picture angle and its four corners by hand. Not available while 3D is on."))
    }

    @Test
    fun aNewDeviceShowsItsLightModeAndNoZoom() {
        // Light mode and zoom as a device comes: the defaults of a new stand-in.
        val fresh = JmGODlpManager::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        // Only keys 100 and 104 are copied into the shared manager, so values left by other tests
        // on those keys do not affect the check.
        dlp.set(100, fresh.get(100)); dlp.set(104, fresh.get(104))
        Harness.boot()
        Harness.start("android.settings.IMAGE")
        settle()
        assertEquals("Standard", item("item_projection_light")!!.valueString)
        assertEquals("100", item("item_projection_digital_zoom")!!.valueString)
    }

    @Test
    fun threeDModeAndAnAutomaticModeLockTheItemsTheyAffect() {
        // Side-by-side 3D locks every listed item, the automatic ones included.
        JmGOTVManager.getInstance(Harness.app).set3DMode(JmGOTVManager.ENUM_3D_MODE.SIDE_BY_SIDE)
        startModule("tra,diZ,aspect,prjMode,autoTra,autoF,lowBlueLight")
        for (id in listOf("manual_trapezoid", "digital_zoom", "aspect_ratio", "model", "automatic_trapezoid", "automatic_focus",
                "low_blue_light")) {
            assertFalse(id, item("item_projection_$id")!!.isFocusable)
        }
        // Without 3D, manual keystone stays locked while an automatic mode (key 105) is on.
        JmGOTVManager.getInstance(Harness.app).set3DMode(JmGOTVManager.ENUM_3D_MODE.NONE)
        // Key 105 at 1 checks the automatic keystone toggle and locks manual keystone, while low
        // blue light stays focusable.
        dlp.set(105, 1)
        // Each startModule call boots again, so the module rereads the 3D mode and key 105.
        startModule("tra,autoTra,lowBlueLight")
        assertTrue(item("item_projection_automatic_trapezoid")!!.checked)
        assertFalse(item("item_projection_manual_trapezoid")!!.isFocusable)
        assertTrue(item("item_projection_low_blue_light")!!.isFocusable)
        // With key 105 back at 0, manual keystone unlocks.
        dlp.set(105, 0)
        startModule("tra,autoTra")
        assertTrue(item("item_projection_manual_trapezoid")!!.isFocusable)
    }

    @Test
    fun lightModeWritesKey100() {
        // Starting from 3, focus opens on the highlight row; one DOWN reaches normal, and OK
        // writes its value 2.
        dlp.set(100, 3)
        Harness.boot()
        Harness.start("android.settings.DLP_LUMINANCE")
        settle()
        assertEquals("projection_light_highlight", focusedId())
        Harness.press("DOWN", "OK")
        settle()
        assertEquals(2, dlp.get(100))
        assertTrue(item("projection_light_normal")!!.checked)
    }

    @Test
    fun onS920TheLightPageWritesKey223AndTheBrightnessBroadcastSelectsCustom() {
        // The S920 device name moves the light page onto key 223, with its rows taken from
        // jmgo.mode.light.
        ShadowBuild.setDevice("S920")
        dlp.set(223, 0)
        Harness.boot(mapOf("jmgo.mode.light" to "ai,custom"))
        Harness.start("android.settings.DLP_LUMINANCE")
        settle()
        // Key 223 at 0 puts focus on the ai row; DOWN then OK selects custom, written as 1.
        assertEquals("projection_light_ai", focusedId())
        Harness.press("DOWN", "OK")
        settle()
        assertEquals(1, dlp.get(223))
        // Key 223 is put back to 0 before the broadcast, so reading 1 afterwards shows the
        // brightness broadcast itself selects custom.
        dlp.set(223, 0)
        Harness.app.sendBroadcast(Intent("android.jmgo.action.brightness"))
        settle()
        assertEquals(1, dlp.get(223))
    }

    @Test
    fun onS920CustomBrightnessStaysChecked() {
        ShadowBuild.setDevice("S920")
        dlp.set(223, 0)
        Harness.boot(mapOf("jmgo.mode.light" to "ai,custom"))
        Harness.start("android.settings.DLP_LUMINANCE")
        settle()
        // The device takes its time: the write of key 223 waits until the keys are handled.
        synchronized(dlp) { Harness.press("DOWN", "OK") }
        settle()
        // After settle, custom is still checked even though the key write finished late.
        assertTrue(item("projection_light_custom")!!.checked)
    }

    @Test
    fun antiGlareToggleWritesKey221() {
        dlp.set(221, 0)
        startModule("glare")
        // The OK inside openItem turns anti-glare on; the second OK, with focus still on the item,
        // turns it off. No settle comes before either check, so the write happens within the key
        // handling.
        openItem("item_projection_glare")
        assertEquals(1, dlp.get(221))
        Harness.press("OK")
        assertEquals(0, dlp.get(221))
    }

    @Test
    fun lowBlueLightPageWritesKey217() {
        dlp.set(217, 0)
        startModule("lowBlueLight")
        openItem("item_projection_low_blue_light")
        // Key 217 at 0 opens the page on the off row; UP then OK selects on and writes 1 at once.
        assertEquals("projection_low_blue_light_off", focusedId())
        Harness.press("UP", "OK")
        assertEquals(1, dlp.get(217))
        // BACK returns to the module, which rereads key 217 and shows On.
        Harness.press("BACK")
        settle()
        assertEquals("On", item("item_projection_low_blue_light")!!.valueString)
    }

    @Test
    fun automaticKeystoneTogglesWriteTheModeToKey105AndResetTheCorners() {
        dlp.set(105, 0)
        // The top corners are inset so that a reset to the full frame can be seen.
        dlp.setArray(168, intArrayOf(20, 20, 1900, 20, 0, 1080, 1920, 1080))
        startModule("autoTra,autoA,autoAdapt")
        openItem("item_projection_automatic_adjust")
        settle()
        // Turning automatic adjust on writes mode 3 to key 105, restores the full corner array and
        // zeros all eight persisted corner offsets.
        assertEquals(3, dlp.get(105))
        assertEquals(full.toList(), dlp.getArray(168).toList())
        assertEquals("0 0 0 0 0 0 0 0 ", SystemProperties.get("persist.sys.pointOffset"))
        // The adjust toggle, not the align one, waits out its second with a spinner.
        assertFalse(item("item_projection_automatic_adjust")!!.findViewById<View>(com.solreren.setting.x.R.id.item_checkedText).isEnabled)
        assertTrue(item("item_projection_automatic_align")!!.findViewById<View>(com.solreren.setting.x.R.id.item_checkedText).isEnabled)
        // UP moves to automatic align; turning it on writes mode 2 and unchecks adjust, so the two
        // toggles exclude each other.
        Harness.press("UP", "OK")
        settle()
        assertEquals(2, dlp.get(105))
        assertFalse(item("item_projection_automatic_adjust")!!.checked)
        // OK again on align turns it off, and key 105 drops to 0.
        Harness.press("OK")
        settle()
        assertEquals(0, dlp.get(105))
    }

    @Test
    fun manualKeystoneSendsTheCornersOfTheCentreAngleAndTheCornerMovesAndReportsThemOnExit() {
        // Recorded events are cleared so the exit report found below belongs to this test.
        JGUserEventMessager.getInstance().sentEvents.clear()
        Harness.boot()
        Harness.start("android.settings.MANUAL_TRAPEZOID")
        settle()
        assertEquals("keystone_handle_center", focusedId())
        // One UP step on the centre handle sets persist.sys.manualTrapezoidY to 1 and the handle
        // label to 0,1.
        Harness.press("UP")
        // Utility.correctKeyStoneCoordinate(offsets 0, H 0, V 1, 1.1, 1920, 1080, front)
        assertEquals(listOf(8, 9, 1911, 9, 0, 1080, 1919, 1080), dlp.getArray(168).toList())
        assertEquals("1", SystemProperties.get("persist.sys.manualTrapezoidY"))
        assertEquals("0,1", (Harness.find("keystone_handle_center")!!.findViewById<TextView>(com.solreren.setting.x.R.id.keystone_coordinate_text)).text)
        Thread.sleep(210) // one step per 200 ms
        // The second step moves the top corners further: x from 8 to 16 and from 1911 to 1903, y
        // from 9 to 19.
        Harness.press("UP")
        assertEquals(listOf(16, 19, 1903, 19, 0, 1080, 1919, 1080), dlp.getArray(168).toList())
        // OK on the centre handle passes focus to the left-top corner handle.
        Harness.press("OK")
        assertEquals("keystone_handle_left_top", focusedId())
        Harness.press("RIGHT")
        // The left-top corner moves 5 px; the move is kept as an offset.
        assertEquals(listOf(21, 19, 1903, 19, 0, 1080, 1919, 1080), dlp.getArray(168).toList())
        assertEquals("5 0 0 0 0 0 0 0 ", SystemProperties.get("persist.sys.pointOffset"))
        // BACK leaves the page and sends event 57 with one x,y string per corner.
        Harness.press("BACK")
        settle()
        val event = JGUserEventMessager.getInstance().sentEvents.last { it.eventCode == 57 }
        assertEquals("Keystone_correction_value", event.eventName)
        assertEquals(listOf("4,-3", "-3,-3", "0,0", "0,0"), listOf(event.vstr1, event.vstr2, event.vstr3, event.vstr4))
    }

    @Test
    fun cornersStayInTheirThirdAndMenuResetsTheKeystone() {
        // A left-top offset of 5 is seeded to match the corner array below, as the page would have
        // left it.
        SystemProperties.set("persist.sys.pointOffset", "5 0 0 0 0 0 0 0 ")
        dlp.setArray(168, intArrayOf(5, 0, 1920, 0, 0, 1080, 1920, 1080))
        Harness.boot()
        Harness.start("android.settings.MANUAL_TRAPEZOID")
        settle()
        // OK moves from the centre to the left-top handle, and UP then tries to push that corner
        // above the frame.
        Harness.press("OK", "UP")
        // The left-top corner cannot leave the frame: y stays 0.
        assertEquals(listOf(5, 0, 1920, 0, 0, 1080, 1920, 1080), dlp.getArray(168).toList())
        // MENU resets everything: corners to the full frame, offsets to zeros and both
        // centre-angle properties to 0.
        Harness.press("MENU")
        settle()
        assertEquals(full.toList(), dlp.getArray(168).toList())
        assertEquals("0 0 0 0 0 0 0 0 ", SystemProperties.get("persist.sys.pointOffset"))
        assertEquals("0", SystemProperties.get("persist.sys.manualTrapezoidX"))
        assertEquals("0", SystemProperties.get("persist.sys.manualTrapezoidY"))
    }

    @Test
    fun keystoneShownAgainEnablesTheCentreAloneAndShowsItOnceAutomaticKeystoneIsOff() {
        // With automatic keystone on, the page opens on the left-top handle rather than the
        // centre.
        dlp.set(105, 1)
        Harness.boot()
        Harness.start("android.settings.MANUAL_TRAPEZOID")
        settle()
        assertEquals("keystone_handle_left_top", focusedId())
        // Closed by the home key, the page comes back with the dialog and resumes.
        Harness.start("android.intent.action.SETTINGS_DISMISS")
        // Key 105 is cleared while the page is hidden, so the resume reads it as off.
        dlp.set(105, 0)
        Harness.start("android.intent.action.LONG_PRESS_MENU_KEY")
        settle()
        assertEquals("keystone_handle_center", focusedId())
        // setEnable is read from each handle in turn; only the centre is enabled.
        val enabled = listOf("center", "left_top", "right_top", "left_bottom", "right_bottom")
            .map { (Harness.find("keystone_handle_$it") as KeystoneHandle).setEnable }
        assertEquals(listOf(true, false, false, false, false), enabled)
    }

    @Test
    fun digitalZoomWritesKey104() {
        // Starting at 80, one RIGHT on the seek bar writes 81, and the label follows.
        dlp.set(104, 80)
        Harness.boot()
        Harness.start("android.settings.DIGITAL_ZOOM")
        settle()
        assertEquals("projection_zoom_seek", focusedId())
        Harness.press("RIGHT")
        settle()
        assertEquals(81, dlp.get(104))
        assertEquals("81", (Harness.find("projection_zoom_value") as TextView).text)
    }

    @Test
    fun digitalZoomByTheCornersInsetsKey168() {
        // With jmgo.enable.keystone.digitalZ true, zoom moves the corners of key 168, and a full
        // frame shows as progress 35.
        startModule("diZ", "jmgo.enable.keystone.digitalZ" to "true")
        openItem("item_projection_digital_zoom")
        assertEquals(35, (Harness.find("projection_zoom_seek") as SeekBar).progress)
        // One LEFT step insets every corner, by 9 px in x and 5 px in y: left x 9, right x 1920 −
        // 9 = 1911, top y 5, bottom y 1080 − 5 = 1075. The label reads 99 and
        // persist.sys.digitalZoom is 1.
        Harness.press("LEFT")
        settle()
        assertEquals(listOf(9, 5, 1911, 5, 9, 1075, 1911, 1075), dlp.getArray(168).toList())
        assertEquals("1", SystemProperties.get("persist.sys.digitalZoom"))
        assertEquals("99", (Harness.find("projection_zoom_value") as TextView).text)
        // RIGHT back to the starting progress restores the full frame.
        Harness.press("RIGHT")
        settle()
        assertEquals(full.toList(), dlp.getArray(168).toList())
    }

    @Test
    fun aspectRatioWritesKey103() {
        // Key 103 at 1 focuses the 16:9 row; DOWN then OK selects 16:10, written as 0.
        dlp.set(103, 1)
        Harness.boot()
        Harness.start("android.settings.ASPECT_RATIO")
        settle()
        assertEquals("projection_ratio_16_9", focusedId())
        Harness.press("DOWN", "OK")
        assertEquals(0, dlp.get(103))
        assertTrue(item("projection_ratio_16_10")!!.checked)
    }

    @Test
    fun projectionModelWritesKey108AndHoldsFocusForASecond() {
        // Key 108 at 0 focuses front; DOWN then OK writes 1, and front then stays unfocusable for
        // 1000 ms of looper time.
        dlp.set(108, 0)
        Harness.boot()
        Harness.start("android.settings.PROJECTION_MODE")
        settle()
        assertEquals("projection_model_front", focusedId())
        Harness.press("DOWN", "OK")
        assertEquals(1, dlp.get(108))
        assertFalse(item("projection_model_front")!!.isFocusable)
        Harness.drain(1000)
        assertTrue(item("projection_model_front")!!.isFocusable)
    }

    @Test
    fun autoFocusToggleWritesKey156() {
        dlp.set(156, 0)
        startModule("autoF")
        // The OK inside openItem turns auto focus on.
        openItem("item_projection_automatic_focus")
        assertEquals(1, dlp.get(156))
    }

    @Test
    fun focusCalibrationClosesTheDialogAndWritesKey213() {
        dlp.set(213, 0)
        startModule("afCali")
        // Starting calibration writes 1 to key 213 and closes the whole dialog, leaving no window.
        openItem("item_projection_automatic_focus_calibration")
        assertEquals(1, dlp.get(213))
        assertTrue(Harness.windows().isEmpty())
    }

    @Test
    fun focusRecoverySendsTheMotorCommandToKey150() {
        // Key 150 starts at -1 so that any command written to it can be seen.
        dlp.set(150, -1)
        startModule("autoFRecovery")
        openItem("item_projection_automatic_focus_recovery")
        // The item opens a page titled Focus recovery with focus on its button; OK writes the
        // ordinal of MOTOR_ATUO_CALIB to key 150 and removes the button.
        assertEquals("Focus recovery", (Harness.find("third_item_title") as TextView).text)
        assertEquals("recovery_btn", focusedId())
        Harness.press("OK")
        assertEquals(JmGOOSConfig.DEV_VAL_AUTO_MOTOR_CMD.MOTOR_ATUO_CALIB.ordinal, dlp.get(150))
        assertNull(Harness.find("recovery_btn"))
    }

    @Test
    fun focusCorrectionShowsA35SecondCountdownAndWrites701() {
        dlp.set(701, 0)
        startModule("correctFocus")
        // Opening writes 5 to key 701, and the countdown already reads 34 s; after 35 s of looper
        // time the dialog closes.
        openItem("item_projection_correction_focus")
        assertEquals(5, dlp.get(701))
        assertNotNull(Harness.text("Focus correction, 34 s left"))
        Harness.drain(35_000)
        assertTrue(Harness.windows().isEmpty())
    }

    @Test
    fun levelCalibrationWritesKey160AndTells() {
        dlp.set(160, 0)
        startModule("graCal")
        // Writes 1 to key 160 and shows a toast asking the user to keep the projector still.
        openItem("item_projection_gradienter_calibration")
        assertEquals(1, dlp.get(160))
        assertEquals("Level calibration started. Keep the projector still.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun autoCalibrationWritesKey211() {
        dlp.set(211, 0)
        startModule("autoCal")
        // Writes 1 to key 211.
        openItem("item_projection_auto_calibration")
        assertEquals(1, dlp.get(211))
    }
}
