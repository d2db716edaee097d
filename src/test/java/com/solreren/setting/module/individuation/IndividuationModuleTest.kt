/*
 * Walks the personalisation menu with Harness key presses and checks which rows it shows, first
 * with the default options and then with jmgo.option.Individuation set to wallpaper.
 * individuation() opens the style screen and moves right into the menu. open() walks focus to a
 * row, confirms it, and reads the component of the last intent that Harness recorded. Both helpers
 * call settle() after their key presses, so the checks that follow see the state after any delayed
 * work.
 */
package com.solreren.setting.module.individuation

import com.solreren.setting.Harness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The personalisation rows: each closes the dialog and starts the launcher's own screen. */
@RunWith(RobolectricTestRunner::class)
class IndividuationModuleTest {

    @After
    fun close() = Harness.close()

    private fun individuation() {
        Harness.start("android.settings.STYLE_SETTING"); settle()
        Harness.press("RIGHT"); settle()
    }

    /**
     * Six rounds of a 30 ms wall-clock sleep and a 100 ms looper drain. Work posted with a delay,
     * or from another thread, lands before the next check.
     */
    private fun settle() = repeat(6) { Thread.sleep(30); Harness.drain(100) }

    /**
     * Collects the focused view of every window and keeps the last one, so a dialog's focus is
     * read over the activity's.
     */
    private fun focusedId() = Harness.windows().mapNotNull { it.findFocus() }.lastOrNull()?.let { Harness.idName(it) }

    /** Picks the row and returns the class of the activity it started; the dialog is gone then. */
    private fun open(id: String): String? {
        // Up to four DOWN presses, then up to four UP, each skipped once the row has focus. A row
        // more than four steps away in both directions fails the next assertion.
        for (key in listOf("DOWN", "UP")) repeat(4) { if (focusedId() != id) Harness.press(key) }
        assertEquals(id, focusedId())
        Harness.press("OK"); settle()
        assertNull("the dialog closes", Harness.find(id))
        // Reads the last entry of Harness.started, so only the intent sent by this OK is checked.
        return Harness.started.last().component?.flattenToString()
    }

    @Test
    fun rowsFollowTheOptionAndEachStartsTheLauncherScreen() {
        Harness.boot()
        individuation()
        assertNull(Harness.find("item_individuation_theme"))
        assertNull(Harness.find("wallpaper"))
        assertNotNull(Harness.find("item_individuation_desktop"))
        assertEquals("com.solreren.launcher/com.solreren.launcher.view.setting.screen.JGScreenSetingActivity", open("item_individuation_screensaver"))
        individuation()
        assertEquals("com.solreren.launcher/com.solreren.launcher.view.setting.JGSettingActivity", open("item_individuation_desktop"))

        // A fresh boot carries the option, so the same entry shows the wallpaper row in place of
        // the desktop row.
        Harness.close(); Harness.boot(mapOf("jmgo.option.Individuation" to "wallpaper"))
        individuation()
        assertNull(Harness.find("item_individuation_desktop"))
        assertEquals("com.solreren.launcher.x/com.solreren.launcher.skin.SkinActivity", open("wallpaper"))
    }
}
