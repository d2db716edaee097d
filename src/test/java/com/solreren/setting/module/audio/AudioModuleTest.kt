/*
 * Robolectric tests for the sound settings dialog. Each test opens the dialog through its action
 * with an option list, focuses rows by id and checks what reaches JmGOSoundManager, the DLP
 * manager, the system sound-effects setting, the mic tuning binder and the user-event sender.
 * device() resets every value the tests touch before each test, since those managers are shared
 * singletons. Unlike the advanced tests, choose() searches DOWN first, with at most ten presses
 * each way. dts() flips two private flags on the sound manager by reflection to hide the rows that
 * depend on them.
 */
package com.solreren.setting.module.audio

import android.provider.Settings
import com.solreren.middleware.projector.JmGODlpManager
import com.solreren.middleware.tv.JmGOSoundManager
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The sound settings, driven from the dialog down to the sound/DLP stand-ins and the mic service. */
@RunWith(RobolectricTestRunner::class)
class AudioModuleTest {
    /**
     * A getter, so each use fetches the singleton again; unlike the DLP getter, it passes no
     * context.
     */
    private val sound get() = JmGOSoundManager.getInstance()
    private val dlp get() = JmGODlpManager.getInstance(Harness.app)
    /**
     * Default option list naming all nine sound rows.
     */
    private val all = "souEff,bl,spOut,btSpeaker,mic,avc,surround,eq,audioMode"

    @Before
    fun device() {
        // The stand-ins live as long as the test JVM: every test starts from the same device state.
        sound.spdifOutMode = 0; sound.avcMode = false; sound.audioSurroundMode = 0; sound.audioSoundMode = 0
        sound.resetSoundBalance(); sound.resetEqBand120(); sound.resetEqBand500()
        // Key 163 is the one the Bluetooth speaker row writes, and key 169 holds the three-entry
        // array the EQ page writes; both return to 0.
        dlp.set(163, 0); dlp.setArray(169, intArrayOf(0, 0, 0))
        // Click sound starts enabled, so the first press in the switches test turns it to 0.
        Settings.System.putInt(Harness.app.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, 1)
    }

    @After
    fun close() = Harness.close()

    /** Opens the sound module from its action and moves into its list. */
    private fun audio(options: String = all) {
        Harness.boot(mapOf("jmgo.option.audio" to options))
        Harness.start("android.settings.SOUND_SETTINGS"); settle()
        Harness.press("RIGHT"); settle()
    }

    /** Lets the coroutines the module starts finish, and runs what they post. */
    private fun settle() = repeat(6) { Thread.sleep(30); Harness.drain(100) }

    private fun focusedId() = Harness.windows().mapNotNull { it.findFocus() }.lastOrNull()?.let { Harness.idName(it) }

    private fun choose(id: String) {
        // DOWN first and then UP, up to ten presses each, stopping once the id holds focus; a row
        // further away fails the assertion.
        for (key in listOf("DOWN", "UP")) repeat(10) { if (focusedId() != id) Harness.press(key) }
        assertEquals(id, focusedId())
        Harness.press("OK"); settle()
    }

    private fun item(id: String) = Harness.find(id) as ConfigItem

    /**
     * Writes the private sparkDtsSupport and normalDtsSupport fields by reflection. The first test
     * clears both, then restores spark false and normal true.
     */
    private fun dts(spark: Boolean, normal: Boolean) {
        for ((f, v) in listOf("sparkDtsSupport" to spark, "normalDtsSupport" to normal))
            JmGOSoundManager::class.java.getDeclaredField(f).apply { isAccessible = true }.setBoolean(sound, v)
    }

    @Test
    fun moduleShowsTheDeviceValuesAndHidesWhatTheDeviceLacks() {
        // spdif mode 1 should show as PCM, sound mode 2 as Cinema, and key 163 at 1 as a checked
        // Bluetooth row.
        sound.spdifOutMode = 1; sound.audioSoundMode = 2; dlp.set(163, 1)
        audio("souEff,bl,spOut,btSpeaker,audioMode")
        assertEquals("PCM", item("item_audio_output").valueString)
        assertEquals("Cinema", item("item_audio_mode").valueString)
        assertTrue(item("item_audio_click_sound").checked)
        assertTrue(item("item_audio_bluetooth").checked)
        for (id in listOf("item_audio_mic", "item_audio_avc", "item_audio_surround", "item_audio_eq")) assertNull(id, Harness.find(id))

        // Without DTS the click sound goes, whatever the option says.
        Harness.close(); dts(spark = false, normal = false)
        // try/finally restores the flags even when booting fails, because the sound manager
        // outlives this test.
        try {
            audio("souEff,bl,spOut,btSpeaker")
        } finally {
            dts(spark = false, normal = true)
        }
        // With both flags off the mode row goes too, while balance stays, so only some rows depend
        // on the flags.
        assertNull(Harness.find("item_audio_click_sound"))
        assertNull(Harness.find("item_audio_mode"))
        assertNotNull(Harness.find("item_audio_balance"))
    }

    @Test
    fun clickSoundAndTheSwitchesReachTheDevice() {
        audio()
        choose("item_audio_click_sound")
        // The click-sound row writes the system SOUND_EFFECTS_ENABLED setting, here from 1 to 0.
        assertEquals(0, Settings.System.getInt(Harness.app.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED))
        choose("item_audio_bluetooth")
        assertEquals(1, dlp.get(163))
        choose("item_audio_avc")
        assertTrue(sound.avcMode)
        choose("item_audio_surround")
        assertEquals(1, sound.audioSurroundMode)
        // Checked states are read after all four presses, so earlier rows are shown to keep their
        // state while later ones change.
        assertFalse(item("item_audio_click_sound").checked)
        assertTrue(item("item_audio_surround").checked)
    }

    @Test
    fun outputModeFromTheItemAndFromItsAction() {
        audio()
        choose("item_audio_output")
        choose("audio_out_raw")
        // The raw mode value comes from the audio_out_raw integer resource, while PCM below is the
        // literal 1.
        assertEquals(Harness.app.resources.getInteger(com.solreren.setting.x.R.integer.audio_out_raw), sound.spdifOutMode)
        // LEFT returns from the output list to the module, whose row then shows RAW.
        Harness.press("LEFT"); settle()
        assertEquals("RAW", item("item_audio_output").valueString)

        // The SOUND_OUT action opens the output list by itself, and its checked row reflects the
        // raw mode set above.
        Harness.start("android.settings.SOUND_OUT"); settle()
        assertTrue(item("audio_out_raw").checked)
        choose("audio_out_pcm")
        assertEquals(1, sound.spdifOutMode)
        assertFalse(item("audio_out_raw").checked)
    }

    @Test
    fun balanceAndEqWheelWriteTheBandsAndMenuResetsThem() {
        audio()
        choose("item_audio_balance")
        // Two RIGHT presses on the first wheel row give 52 on the 500 band. Two UP presses then
        // reach balance, and one RIGHT there gives 51.
        Harness.press("RIGHT", "RIGHT")
        assertEquals(52, sound.eqBand500)
        Harness.press("UP", "UP", "RIGHT")
        assertEquals(51, sound.soundBalance)
        Harness.press("MENU"); settle()
        assertEquals(50, sound.soundBalance)
        assertEquals(50, sound.eqBand500)
    }

    @Test
    fun micVolumeAndReverbThroughTheTuningService() {
        // The binder starts at mic 50 and reverb 50, so one RIGHT is expected to give 51 and two
        // give 52.
        val binder = Harness.volumeService
        binder.setMic(50); binder.setReverb(50)
        audio()
        // The bind is answered later, so the first press only tells the user to wait.
        choose("item_audio_mic")
        assertEquals(Harness.app.getString(com.solreren.setting.x.R.string.mic_tip), ShadowToast.getTextOfLatestToast())
        assertNull(Harness.find("wheel"))
        // After settle the bind has been answered, so the second press opens the wheel.
        choose("item_audio_mic")
        assertNotNull(Harness.find("wheel"))
        // The wheel opens on its last row, the reverb.
        Harness.press("RIGHT")
        assertEquals(51, binder.reverb)
        // UP moves from reverb to the mic row before the two RIGHT presses.
        Harness.press("UP", "RIGHT", "RIGHT")
        assertEquals(52, binder.mic)
        // Closed by the home key, the page comes back with the dialog: bound again each time.
        repeat(2) {
            // SETTINGS_DISMISS closes the dialog and LONG_PRESS_MENU_KEY brings it back on the mic
            // wheel; the second round checks that a later reopen binds as well.
            Harness.start("android.intent.action.SETTINGS_DISMISS")
            Harness.start("android.intent.action.LONG_PRESS_MENU_KEY"); settle()
            assertNotNull(Harness.find("wheel"))
            assertTrue(shadowOf(Harness.app).boundServiceConnections.isNotEmpty())
        }
    }

    @Test
    fun eqPageWritesTheDlpArray() {
        audio()
        choose("item_audio_eq")
        Harness.press("RIGHT")
        // Only the sum is checked: one RIGHT raises one entry of key 169's array by 1, whichever
        // entry that is.
        assertEquals(1, dlp.getArray(169).sum())
    }

    @Test
    fun soundModeIsSentAndUserOpensBassAndTreble() {
        audio()
        choose("item_audio_mode")
        choose("item_audio_mode_music")
        assertEquals(1, sound.audioSoundMode)
        // The last sent event carries code 59, the mode name in vstr1 and its number in vint1,
        // which matches audioSoundMode 1.
        val event = JGUserEventMessager.getInstance().sentEvents.last()
        assertEquals(59, event.eventCode); assertEquals("mode_music", event.vstr1); assertEquals(1, event.vint1)
        choose("item_audio_mode_user")
        // User mode is 4, and choosing it opens the wheel straight away.
        assertEquals(4, sound.audioSoundMode)
        assertNotNull(Harness.find("wheel"))
    }
}
