/*
 * Tests the signal-source module and its sub-pages. Each test seeds the TV and picture managers,
 * boots with jmgo.* properties that decide which items exist, opens a page by intent action, moves
 * focus and checks what the managers report afterwards. The file also defines settle, moveTo and
 * item as top-level internal helpers, which SystemModuleTest imports. settle waits for background
 * coroutines by alternating sleeps and drains, and moveTo steers focus by comparing screen
 * positions, so it works on any vertical list without knowing its order.
 */
package com.solreren.setting.module.signal

import android.view.View
import android.widget.TextView
import com.solreren.middleware.tv.JmGOPictureManager
import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.middleware.tv.JmGOTVManager.TV_SOURCE
import com.solreren.setting.Harness
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.x.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Lets the module's background coroutines finish and runs what they post to the main thread. */
internal fun settle() = repeat(10) { Thread.sleep(30); Harness.drain(100) }

/** Moves the focus with UP/DOWN onto the shown view with this id. */
internal fun moveTo(id: String) = moveTo(Harness.find(id) ?: error("$id not shown\n${Harness.dump()}"))

/** Moves the focus with UP/DOWN onto this view. */
internal fun moveTo(target: View) {
    // Screen y of a view's top-left corner, used to pick the key direction.
    fun y(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }[1]
    // At most 20 presses; it returns as soon as the target holds focus, so a target that is
    // already focused costs no key press.
    repeat(20) {
        val focused = target.rootView.findFocus() ?: error("no focus")
        if (focused === target) return
        // A target above the focused view gets UP; anything else, including a view on the same
        // row, gets DOWN.
        Harness.press(if (y(target) < y(focused)) "UP" else "DOWN")
    }
    // Fails if 20 presses did not reach the target.
    assertSame(target, target.rootView.findFocus())
}

internal fun item(id: String) = Harness.find(id) as ConfigItem?

@RunWith(RobolectricTestRunner::class)
class SignalModuleTest {
    // Getters fetch the manager instances from Harness.app on each use.
    private val tv get() = JmGOTVManager.getInstance(Harness.app)
    private val picture get() = JmGOPictureManager.getInstance(Harness.app)

    // The properties become the boot map; action comes after a vararg, so callers must pass it by
    // name.
    private fun open(vararg props: Pair<String, String>, action: String = "android.settings.SIGNAL_SOURCE") {
        Harness.boot(props.toMap())
        Harness.start(action)
        settle()
    }

    @Test
    fun moduleShowsTheDeviceValuesAndHidesWhatItLacks() {
        // HDMI input, AV boot source, EDID type 2, CEC at 1 and colour range 1 give the values
        // asserted below.
        tv.setInputSource(TV_SOURCE.HDMI); tv.setSystemBootSource(TV_SOURCE.AV); tv.setEDIDType(2)
        tv.setHdmiCecOnoff(1); picture.setColorRange(1)
        // One HDMI port shows only the first HDMI item, zero AV ports hide AV, and with no
        // jmgo.enable.arc the ARC item stays hidden.
        open("jmgo.srcCount.hdmi" to "1", "jmgo.srcCount.av" to "0", "jmgo.enable.edid" to "true",
            "jmgo.enable.cec" to "true", "jmgo.enable.colorRange" to "true")

        assertTrue(item("item_signal_hdmi")!!.checked)
        assertEquals("HDMI", Harness.find("item_signal_hdmi")!!.findViewById<TextView>(R.id.item_title).text)
        assertTrue(item("edid_20")!!.checked)
        assertEquals("AV", item("item_signal_startup")!!.valueString)
        assertEquals("Full range", item("item_signal_colorRange")!!.valueString)
        assertTrue(item("item_signal_cec")!!.checked)
        for (gone in listOf("item_signal_hdmi1", "item_signal_av", "item_signal_arc")) assertNull(gone, Harness.find(gone))
        // The VGA and startup items appear without any property.
        assertTrue(Harness.find("item_signal_vga") != null && Harness.find("item_signal_startup") != null)
    }

    @Test
    fun noHdmiPortHidesBothHdmiSourcesHereAndOnTheStartupPage() {
        open("jmgo.srcCount.hdmi" to "0")
        assertNull(Harness.find("item_signal_hdmi"))
        assertNull(Harness.find("item_signal_hdmi1"))
        // RIGHT enters the item list from the nav entry before moveTo can steer; the startup page
        // opened from here must also leave out the second HDMI source.
        Harness.press("RIGHT"); moveTo("item_signal_startup"); Harness.press("OK")
        settle()
        assertTrue(Harness.find("signal_startup_group") != null)
        assertNull(Harness.find("item_signal_hdmi1"))
    }

    @Test
    fun edidItemsAreHiddenForLocalMediaAndWhenDisabled() {
        // EDID is hidden while the input is local storage even with its flag on, and while the
        // flag is false even on HDMI.
        tv.setInputSource(TV_SOURCE.STORAGE)
        open("jmgo.enable.edid" to "true")
        assertNull(Harness.find("edid_auto"))
        tv.setInputSource(TV_SOURCE.HDMI)
        open("jmgo.enable.edid" to "false")
        assertNull(Harness.find("edid_14"))
    }

    @Test
    fun choosingASourceSwitchesTheInputAndClosesTheDialog() {
        tv.setInputSource(TV_SOURCE.STORAGE)
        open()
        // Choosing the vga item sets the input source to ATV and closes the dialog.
        Harness.press("RIGHT"); moveTo("item_signal_vga"); Harness.press("OK")
        settle()
        assertEquals(TV_SOURCE.ATV, tv.inputSource)
        assertNull(Harness.find("signal_root_layout"))
    }

    @Test
    fun sourceSettingsActionSwitchesToHdmiWithoutTheDialog() {
        tv.setInputSource(TV_SOURCE.AV)
        // SOURCE_SETTINGS switches the input to HDMI and opens no window; a later SIGNAL_SOURCE
        // start still builds the module.
        open(action = "android.settings.SOURCE_SETTINGS")
        assertEquals(TV_SOURCE.HDMI, tv.inputSource)
        assertTrue(Harness.windows().isEmpty())
        Harness.start("android.settings.SIGNAL_SOURCE")
        settle()
        assertTrue(Harness.find("item_signal_hdmi") != null)
    }

    @Test
    fun edidChoiceSetsTheEdidType() {
        tv.setInputSource(TV_SOURCE.HDMI); tv.setEDIDType(0)
        open("jmgo.enable.edid" to "true")
        // edid_14 maps to EDID type 1, as edid_20 maps to 2 in the first test.
        Harness.press("RIGHT"); moveTo("edid_14"); Harness.press("OK")
        settle()
        assertEquals(1, tv.edidType)
        assertTrue(item("edid_14")!!.checked)
    }

    @Test
    fun startupSourcePageSetsTheBootSource() {
        tv.setSystemBootSource(TV_SOURCE.STORAGE)
        Harness.boot()
        Harness.start("android.settings.SIGNAL_START_UP")
        settle()
        // The startup page is started directly, so focus is already in its list and no RIGHT is
        // needed.
        moveTo("item_signal_av"); Harness.press("OK")
        settle()
        assertEquals(TV_SOURCE.AV, tv.systemBootSource)
        assertTrue(item("item_signal_av")!!.checked)
    }

    @Test
    fun cecAndArcToggleEachOtherAsTheRuleSays() {
        // Both start off. Turning ARC on also turns CEC on; turning CEC off then turns ARC off
        // too, and the items follow.
        tv.setInputSource(TV_SOURCE.HDMI); tv.setHdmiCecOnoff(0); tv.setHdmiArcOnoff(0)
        open("jmgo.enable.cec" to "true", "jmgo.enable.arc" to "true")
        Harness.press("RIGHT"); moveTo("item_signal_arc"); Harness.press("OK")
        settle()
        assertEquals(1, tv.hdmiArcOnoff)
        assertEquals(1, tv.hdmiCecOnoff)
        assertTrue(item("item_signal_cec")!!.checked)
        moveTo("item_signal_cec"); Harness.press("OK")
        settle()
        assertEquals(0, tv.hdmiCecOnoff)
        assertEquals(0, tv.hdmiArcOnoff)
        assertFalse(item("item_signal_arc")!!.checked)
    }

    @Test
    fun colorRangePageSetsTheRangeAndTheModuleShowsIt() {
        tv.setInputSource(TV_SOURCE.HDMI); picture.setColorRange(2)
        open("jmgo.enable.colorRange" to "true")
        Harness.press("RIGHT"); moveTo("item_signal_colorRange"); Harness.press("OK")
        settle()
        // color_range_level1 writes range 0 at once; LEFT returns to the module, which shows it as
        // Limited range, while 1 showed Full range.
        moveTo("color_range_level1"); Harness.press("OK")
        assertEquals(0, picture.colorRange)
        Harness.press("LEFT")
        settle()
        assertEquals("Limited range", item("item_signal_colorRange")!!.valueString)
    }

    @Test
    fun advancedModuleReadsAndSetsHdmiAutoSwitch() {
        tv.enableHdmiAuto(true)
        // The hdmiA advance option shows the HDMI auto-switch item; OK turns it off with no settle
        // needed.
        open("jmgo.option.advance" to "hdmiA", action = "android.settings.ADVANCED_SETTING")
        assertTrue(item("item_advanced_hdmiAuto")!!.checked)
        Harness.press("RIGHT"); moveTo("item_advanced_hdmiAuto"); Harness.press("OK")
        assertFalse(tv.isEnableHdmiAuto)
    }
}
