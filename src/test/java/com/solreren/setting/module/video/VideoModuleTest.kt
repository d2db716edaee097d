/*
 * Robolectric tests that drive the video settings module, plus some sound and luminance pages, as
 * a remote would, then check what reached the picture, TV, sound and DLP managers and what the
 * ConfigItem rows show. Each test sets device values first and then opens a page, because the page
 * reads them when it is built. To open a page, a test boots the Harness with system properties and
 * a task list, starts an intent action and waits in settle(). Input goes through focus and key
 * presses in choose(), and the asserts read back through the manager singletons, Harness.find and
 * the sent user events. device() runs before every test and is the only place the shared device
 * state is reset.
 */
package com.solreren.setting.module.video

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import com.solreren.middleware.projector.JmGODlpManager
import com.solreren.middleware.tv.JmGOPictureManager
import com.solreren.middleware.tv.JmGOPictureManager.PICTURE_MODE
import com.solreren.middleware.tv.JmGOSoundManager
import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.middleware.tv.JmGOTVManager.ENUM_3D_MODE
import com.solreren.middleware.tv.JmGOTVManager.TV_SOURCE
import com.solreren.setting.Harness
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.SeekBarWheel
import com.solreren.userevent.JGUserEventMessager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.util.DataSource

/** The picture settings, driven from the dialog down to the picture/TV stand-ins. */
@RunWith(RobolectricTestRunner::class)
class VideoModuleTest {
    /**
     * Both are getters, so each use calls getInstance again instead of keeping a reference in the
     * test instance.
     */
    private val pic get() = JmGOPictureManager.getInstance(Harness.app)
    private val tv get() = JmGOTVManager.getInstance(Harness.app)
    /**
     * This is the default value of jmgo.option.video, and every test uses it except the first one,
     * which passes a shorter list to check that the rows left out are absent.
     */
    private val all = "dnlp,thrD,lrS,picM,mcdi,compatible,hdr,inr,colorTemp,delay,ctUser"

    /**
     * Tests that need other starting values set them after this runs and before they call video().
     */
    @Before
    fun device() {
        // The stand-ins live as long as the test JVM: every test starts from the same device state.
        tv.setInputSource(TV_SOURCE.HDMI); tv.set3DMode(ENUM_3D_MODE.NONE); tv.set3DLRSwitch(0)
        pic.setPictureMode(PICTURE_MODE.STANDARD); pic.setMEMCLevel(0); pic.setNoiseReduction(0)
        pic.setMpegNoiseReduction(0); pic.setHdrMode(0); pic.setColorTemp(1); pic.setGameMode(0)
        pic.enableDynamicContrastEnhance(false); pic.enableReproductionRatio(false); pic.setPCMode(0)
    }

    /** Opens the video module from its action and moves into its list. */
    private fun video(options: String = all, props: Map<String, String> = emptyMap(), vararg tasks: String = arrayOf(Harness.PKG, Harness.LAUNCHER)) {
        // The property maps are merged left to right, so a jmgo.option.video entry in props
        // overrides options. The tasks array is spread into Harness.boot; tests pass
        // com.solreren.tv, jmgo.launcher or nothing at all to change it.
        Harness.boot(mapOf("jmgo.option.video" to options) + props, *tasks)
        Harness.start("android.settings.VIDEO_SETTINGS"); settle()
        Harness.press("RIGHT"); settle()
    }

    /** Lets the coroutines and threads the pages start finish, and runs what they post. */
    private fun settle() = repeat(6) { Thread.sleep(30); Harness.drain(100) }

    /**
     * This takes the focused view of every window and keeps the last one found, or returns null
     * when no window has focus.
     */
    private fun focusedId() = Harness.windows().mapNotNull { it.findFocus() }.lastOrNull()?.let { Harness.idName(it) }

    private fun choose(id: String) {
        // The check comes before each press, so focus stops as soon as it reaches id. The target
        // is first looked for up to 14 DOWN presses away, then up to 14 UP presses from wherever
        // the first pass ended. A row that neither pass reaches fails the assert below, which
        // reports the id that holds focus instead.
        for (key in listOf("DOWN", "UP")) repeat(14) { if (focusedId() != id) Harness.press(key) }
        assertEquals(id, focusedId())
        Harness.press("OK"); settle()
    }

    /**
     * A missing row throws here rather than returning null, so the tests check absent rows with
     * Harness.find and assertNull.
     */
    private fun item(id: String) = Harness.find(id) as ConfigItem

    /**
     * This throws NoSuchElementException if no event has been sent.
     */
    private fun lastEvent() = JGUserEventMessager.getInstance().sentEvents.last()

    @Test
    fun moduleShowsTheDeviceValuesAndHidesUnsupportedRows() {
        // These values are set before video() so the rows show them when the module is built: MEMC
        // level 2 reads as Medium, noise reduction 4 as Auto and colour temperature 2 as Warm.
        pic.setMEMCLevel(2); pic.setNoiseReduction(4); pic.setColorTemp(2); pic.setPictureMode(PICTURE_MODE.VIVID)
        tv.set3DMode(ENUM_3D_MODE.TOP_BUTTOM); tv.set3DLRSwitch(1)
        video(options = "thrD,lrS,picM,mcdi,compatible,inr,colorTemp")
        assertEquals("Top and bottom", item("item_video_3d").valueString)
        assertEquals("On", item("item_video_3d_leftRight_switch").valueString)
        assertNotNull(Harness.find("item_video_3d_compatible"))
        assertEquals("Vivid", item("item_video_picture_mode").valueString)
        assertEquals("Medium", item("item_video_mcdi").valueString)
        assertEquals("Auto", item("item_video_nr").valueString)
        assertEquals("Warm", item("item_video_color_temp").valueString)
        // The id is passed as the failure message, so a failure names the row that unexpectedly
        // showed.
        for (id in listOf("item_video_dnlp", "item_video_hdr", "item_video_delay", "item_video_pc_mode")) assertNull(id, Harness.find(id))
    }

    @Test
    fun threeDModeFromTheItemAndFromOneKey3D() {
        video()
        choose("item_video_3d")
        choose("item_video_3d_leftRight")
        assertEquals(ENUM_3D_MODE.SIDE_BY_SIDE, tv.get3DMode())
        assertNull("the dialog closes", Harness.find("item_video_3d"))
        // Choosing the mode also sends one user event, with code 56 and the mode name in vstr1.
        assertEquals(56, lastEvent().eventCode); assertEquals("3d_左右", lastEvent().vstr1)

        // Over a signal source the one-key 3D action opens the page alone; only Close can be picked.
        JgUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        // Swapping the task list to com.solreren.tv puts the next action over a signal source.
        Harness.tasks("com.solreren.tv")
        Harness.start("android.intent.action.ONE_KEY_3D"); settle()
        assertNull(Harness.find("item_video_3d"))
        // The Auto row is present but cannot take focus, so choose() can only land on Close.
        assertFalse(item("item_video_3d_auto").isFocusable)
        choose("item_video_3d_close")
        assertEquals(ENUM_3D_MODE.NONE, tv.get3DMode())
    }

    @Test
    fun threeDWithTheTipIsAppliedOnlyOnConfirm() {
        // The 3dtip entry in the property makes a mode choice wait for the confirm button; the
        // device stays at NONE until confirm is chosen.
        video(props = mapOf("jmgo.mode.threeDimension" to "lr,tb,auto,3dtip"))
        choose("item_video_3d")
        choose("item_video_3d_topBottom")
        assertEquals(ENUM_3D_MODE.NONE, tv.get3DMode())
        choose("confirm")
        assertEquals(ENUM_3D_MODE.TOP_BUTTOM, tv.get3DMode())
        assertNull(Harness.find("confirm"))
    }

    @Test
    fun threeDSubItemsSwapLeftRightAndSetCompatible() {
        // The module opens with side-by-side 3D already active, and the left/right swap row is
        // used from that state.
        tv.set3DMode(ENUM_3D_MODE.SIDE_BY_SIDE)
        video()
        choose("item_video_3d_leftRight_switch")
        choose("left_right_on")
        assertEquals(1, tv.get3DLRSwitch())
        // LEFT leaves the sub-page, so the row's value is read again from the list.
        Harness.press("LEFT"); settle()
        assertEquals("On", item("item_video_3d_leftRight_switch").valueString)
        choose("item_video_3d_compatible")
        assertTrue(pic.isReproductionRatioEnable())
        assertTrue(item("item_video_3d_compatible").checked)
    }

    @Test
    fun lowDelayParksMfcAndNrAndBringsThemBack() {
        // Non-zero starting values show what low delay parks: all three drop to 0 while game mode
        // is 1, and the same values come back when it is turned off.
        pic.setMEMCLevel(2); pic.setNoiseReduction(3)
        video()
        choose("item_video_delay")
        assertEquals(1, pic.getGameMode())
        assertEquals(0, pic.getMEMCLevel()); assertEquals(0, pic.getNoiseReduction()); assertEquals(0, pic.getMpegNoiseReduction())
        assertFalse(item("item_video_mcdi").isFocusable)
        // Focus is still on the delay row, so a second OK turns it off again.
        Harness.press("OK"); settle()
        assertEquals(0, pic.getGameMode())
        assertEquals(2, pic.getMEMCLevel()); assertEquals(3, pic.getNoiseReduction())
        // Switching to local media turns it off too, and brings them back as well.
        Harness.press("OK"); settle()
        // Low delay is turned on again, and then the source switches to local media. Reopening the
        // module must leave game mode at 0 with MEMC 2 and noise reduction 3 restored.
        tv.setInputSource(TV_SOURCE.STORAGE)
        video()
        assertEquals(0, pic.getGameMode())
        assertEquals(2, pic.getMEMCLevel()); assertEquals(3, pic.getNoiseReduction())
    }

    @Test
    fun lowDelayIsRefusedIn3DAndOnLocalMedia() {
        tv.set3DMode(ENUM_3D_MODE.AUTO)
        video()
        // With any 3D mode set, the delay row is disabled rather than hidden.
        assertFalse("greyed out in 3D", item("item_video_delay").isEnabled)

        tv.set3DMode(ENUM_3D_MODE.NONE); tv.setInputSource(TV_SOURCE.STORAGE)
        video()
        // On local media the row can still be chosen, but it stays unchecked and game mode stays
        // 0. A text message is shown instead.
        choose("item_video_delay")
        assertEquals(0, pic.getGameMode())
        assertFalse(item("item_video_delay").checked)
        assertNotNull(Harness.text("Low delay is not available for local media."))
    }

    @Test
    fun pictureModeFromTheItemAndFromTheGraphicAction() {
        video()
        choose("item_video_picture_mode")
        choose("item_video_picture_mode_natural")
        assertEquals(PICTURE_MODE.NATURAL, pic.getPictureMode())
        assertEquals("natural forces warm", 2, pic.getColorTemp())
        Harness.press("LEFT"); settle()
        assertEquals("Natural", item("item_video_picture_mode").valueString)

        // The graphic action opens the picture mode choices directly, with no list row to choose
        // first, and this runs while the earlier page is still open.
        Harness.start("android.settings.GRAPHIC_SETTINGS"); settle()
        choose("item_video_picture_mode_sports")
        assertEquals(PICTURE_MODE.SPORTS, pic.getPictureMode())
        assertEquals("sports keeps it", 2, pic.getColorTemp())
    }

    @Test
    fun pictureAdjustMovesToUserModeAndSetsTheLevel() {
        // Values are read before and compared relatively, so the test does not depend on the
        // manager's starting contrast.
        val contrast = pic.getContrast()
        video()
        choose("item_video_picture_adjust")
        Harness.press("RIGHT"); settle()
        assertEquals(PICTURE_MODE.USER, pic.getPictureMode())
        assertEquals(contrast + 1, pic.getContrast())
    }

    @Test
    fun leftOnAWheelPageStepsDownAndStays() {
        val contrast = pic.getContrast()
        video()
        choose("item_video_picture_adjust")
        Harness.press("LEFT"); settle()
        assertEquals(contrast - 1, pic.getContrast())
        // The wheel is still found after LEFT, so LEFT steps the value down here instead of
        // closing the page.
        assertNotNull(Harness.find("wheel"))
    }

    @Test
    fun aWheelTouchScrolledARowDownAdjustsThatRow() {
        val contrast = pic.getContrast(); val hue = pic.getHue()
        video()
        choose("item_video_picture_adjust")
        val wheel = Harness.find("wheel") as SeekBarWheel
        // This is the height of one wheel row, taken from the second child of the wheel's first
        // child.
        val row = (wheel.getChildAt(0) as ViewGroup).getChildAt(1).height.toFloat()
        val t = SystemClock.uptimeMillis()
        // The y value is 100 minus the offset, so the finger moves up. With a 40 px row the
        // positions are 100, 80, 40 and 40, at 0, 300, 600 and 900 ms, with x fixed at 20.
        // Scrolling one row moves the selection from contrast to hue, so RIGHT then changes hue
        // and leaves contrast as it was.
        val drag = listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 20f, MotionEvent.ACTION_MOVE to 20 + row, MotionEvent.ACTION_UP to 20 + row)
        for ((i, move) in drag.withIndex()) wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300L * i, move.first, 20f, 100 - move.second, 0))
        settle()
        Harness.press("RIGHT"); settle()
        assertEquals(hue + 1, pic.getHue())
        assertEquals(contrast, pic.getContrast())
    }

    @Test
    fun pictureAdjustOpensWhenTheTaskListIsEmpty() {
        // An empty spread gives Harness.boot no tasks at all.
        video(tasks = *arrayOf())
        choose("item_video_picture_adjust")
        assertNotNull(Harness.find("wheel"))
    }

    @Test
    fun mfcLevelIsSentRememberedAndShown() {
        video()
        choose("item_video_mcdi")
        choose("mfc_high")
        assertEquals(3, pic.getMEMCLevel())
        // The level is also saved to the mcdi_mode preferences under last_mcdi_mode; -1 is only
        // the read default for a missing key.
        assertEquals(3, Harness.app.getSharedPreferences("mcdi_mode", Context.MODE_PRIVATE).getInt("last_mcdi_mode", -1))
        Harness.press("LEFT"); settle()
        assertEquals("High", item("item_video_mcdi").valueString)
    }

    @Test
    fun dynamicContrastToggle() {
        video()
        choose("item_video_dnlp")
        assertTrue(pic.isEnableDynamicContrastEnhance())
        assertTrue(item("item_video_dnlp").checked)
    }

    @Test
    fun hdrLevelIsSentWithAUsageEvent() {
        video()
        choose("item_video_hdr")
        choose("hdr_low")
        assertEquals(2, pic.getHdrStatus())
        // HDR low is sent as status 2, together with a user event with code 55 whose vstr1 names
        // the choice.
        assertEquals(55, lastEvent().eventCode); assertEquals("hdr_low", lastEvent().vstr1)
    }

    @Test
    fun noiseReductionLevelGoesToBothFilters() {
        video()
        choose("item_video_nr")
        choose("nr_middle")
        // One choice sets both the noise reduction filter and the MPEG noise reduction filter to
        // the same level, 2 for middle.
        assertEquals(2, pic.getNoiseReduction()); assertEquals(2, pic.getMpegNoiseReduction())
    }

    @Test
    fun userColourTemperatureOpensWhiteBalance() {
        video()
        choose("item_video_color_temp")
        choose("color_temp_user")
        // Colour temperature 3 is the user setting, and choosing it leads to the white balance
        // page. The RIGHT and MENU presses below are checked without a settle.
        assertEquals(3, pic.getColorTemp())
        val redOffset = pic.getWbRedOffset()
        Harness.press("RIGHT")
        assertEquals(redOffset + 1, pic.getWbRedOffset())
        pic.setWbBlueGain(7)
        Harness.press("MENU")
        // The blue gain was written directly as 7, and after MENU it reads 50.
        assertEquals(50, pic.getWbBlueGain())
    }

    @Test
    fun pcModeShowsOverASignalSourceOnItsPlatform() {
        // The PC mode row appears only with this platform property and the TV task, and choosing
        // it sets PC mode 1.
        video(props = mapOf("jmgo.pf.platform" to "AML_T968"), tasks = arrayOf("com.solreren.tv"))
        choose("item_video_pc_mode")
        assertEquals(1, pic.getPCMode())
    }

    @Test
    fun demoPreviewRunsOverTheLauncherAndStopsWithThePage() {
        ShadowSettings.setCanDrawOverlays(true)
        // The raw preview video is registered with a 3000 ms duration and no preparation delay, so
        // the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(Harness.app, Uri.parse("android.resource://${Harness.PKG}/raw/imagenrvideo")),
            ShadowMediaPlayer.MediaInfo(3000, 0))
        // The launcher task puts the page over the launcher, where choosing noise reduction starts
        // the floating preview.
        video(tasks = arrayOf("jmgo.launcher"))
        choose("item_video_nr")
        assertNotNull(Harness.find("surfaceview"))
        assertTrue(VideoFloatingWindow.getInstance(Harness.app).isPlaying)
        Harness.press("LEFT"); settle()
        assertNull(Harness.find("surfaceview"))
        assertFalse(VideoFloatingWindow.getInstance(Harness.app).isPlaying)
        // Without the overlay permission no preview shows, and leaving the page still works.
        ShadowSettings.setCanDrawOverlays(false)
        choose("item_video_nr")
        assertNull(Harness.find("surfaceview"))
        Harness.press("LEFT"); settle()
        assertFalse(VideoFloatingWindow.getInstance(Harness.app).isPlaying)
    }

    @Test
    fun bassAndTrebleFromTheUserSoundMode() {
        val sound = JmGOSoundManager.getInstance(Harness.app)
        val treble = sound.getTreble()
        // Only the audio options are set here, so the video properties are the Harness defaults.
        Harness.boot(mapOf("jmgo.option.audio" to "audioMode,eq"))
        Harness.start("android.settings.SOUND_SETTINGS"); settle()
        Harness.press("RIGHT"); settle()
        choose("item_audio_mode")
        choose("item_audio_mode_user")
        Harness.press("RIGHT")
        assertEquals(treble + 1, sound.getTreble())
    }

    @Test
    fun eqBandsGoToDlpKey169() {
        Harness.boot(mapOf("jmgo.option.audio" to "audioMode,eq"))
        Harness.start("android.settings.SOUND_SETTINGS"); settle()
        Harness.press("RIGHT"); settle()
        choose("item_audio_eq")
        // The equaliser bands are read as the array under key 169, and the test checks that band 1
        // goes up by one after RIGHT.
        val eq = JmGODlpManager.getInstance(Harness.app).getArray(169)
        Harness.press("RIGHT")
        assertEquals(eq[1] + 1, JmGODlpManager.getInstance(Harness.app).getArray(169)[1])
    }

    @Test
    fun userLightRgbGoesToDlpKey109() {
        // The page is opened straight from its action, with no RIGHT into a list, and user light
        // writes its RGB values to the array under key 109.
        Harness.boot(mapOf("jmgo.mode.light" to "high,low,medium,user"))
        Harness.start("android.settings.DLP_LUMINANCE"); settle()
        choose("projection_light_user")
        val rgb = JmGODlpManager.getInstance(Harness.app).getArray(109)
        Harness.press("RIGHT")
        assertEquals(rgb[1] + 1, JmGODlpManager.getInstance(Harness.app).getArray(109)[1])
    }
}
