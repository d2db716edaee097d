/*
 * Exposes the projector's 3D and picture settings as Kotlin properties, each backed by a call into
 * the picture manager or the TV manager. Every getter except the two user-change flags and
 * resetWbGainOffset asks the manager for the live value, so reading back after an assignment shows
 * what the device reports, not the stored field. Many accessors catch any Throwable from the
 * manager and fall back to a default (0, false or STANDARD) so the settings screen keeps working.
 * Setting the 3D mode also records usage in shared preferences and sends a user event.
 */
package com.solreren.setting.module.video

import android.content.Context

import com.solreren.middleware.projector.JmGODlpManager
import com.solreren.middleware.tv.JmGOPictureManager
import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.middleware.tv.JmGOTVManager.ENUM_3D_MODE
import com.solreren.setting.parseUserEvent
import com.solreren.setting.utils.Log
import com.solreren.userevent.JGUserEventData
import com.solreren.userevent.JGUserEventMessager

class VideoData(
        private val dlpManager: JmGODlpManager,
        private val pictureManager: JmGOPictureManager,
        private val tvManager: JmGOTVManager,
        private val context: Context) {

    /**
     * The getter always asks the TV manager. The setter applies the mode first and then, only when
     * parseUserEvent() is true and the mode is not NONE, counts and reports the change.
     */
    var threeDimensionType = JmGOTVManager.ENUM_3D_MODE.NONE // 3D类型
        get() = tvManager.get3DMode()
        set(value) {
            tvManager.set3DMode(value)
            field = value
            if (parseUserEvent() && value != JmGOTVManager.ENUM_3D_MODE.NONE) {
                val modeName: String
                // Maps the mode to the label stored and sent with the event. Enum values not
                // listed fall to else and use the same label as NONE.
                when (value) {
                    ENUM_3D_MODE.NONE -> {
                        modeName = "3d_off"
                    }
                    ENUM_3D_MODE.SIDE_BY_SIDE -> {
                        modeName = "3d_左右"
                    }
                    ENUM_3D_MODE.TOP_BUTTOM -> {
                        modeName = "3d_上下"
                    }
                    ENUM_3D_MODE.AUTO -> {
                        modeName = "3d_自动"
                    }
                    else -> {
                        modeName = "3d_off"
                    }
                }
                val prefs = context.getSharedPreferences("user_event_data", Context.MODE_PRIVATE) //实例化SharedPreferences对象
                // Running total kept across restarts. For example, a stored 4 is pre-incremented
                // to 5, and 5 is both saved and sent as vint1.
                var count = prefs.getInt("3dCount", 0)
                val editor = prefs.edit() //实例化SharedPreferences.Editor对象
                editor.putInt("3dCount", ++count)
                editor.putString("3dcurmode", modeName)
                // commit() writes synchronously, so the new count is saved before the event is
                // built from it.
                editor.commit()
                val eventData = JGUserEventData()
                // Event code 56 with name "3d_count" carries the mode label in vstr1 and the
                // updated total in vint1.
                eventData.eventCode = 56
                eventData.eventName = "3d_count"
                eventData.vstr1 = modeName
                eventData.vint1 = count
                JGUserEventMessager.getInstance().send(eventData) // 发送数据
                Log.d("dev","3d_count=" + eventData.vint1 + ",3dcurmode=" + eventData.vstr1)
            }

        }

    var leftRightSwitch = 0 //左右切换
        get() = tvManager.get3DLRSwitch()
        set(value) {
            tvManager.set3DLRSwitch(value)
            field = value
        }

    /**
     * True when the reproduction ratio option is enabled on the picture manager. Failures from
     * either call are not caught here.
     */
    var compatible = false
        get() = pictureManager.isReproductionRatioEnable()
        set(value) {
            pictureManager.enableReproductionRatio(value)
            field = value
        }

    /**
     * Game mode is stored as an int, where 1 means on and any other value means off. Any exception
     * while reading gives false.
     */
    var delay = false
        get() {
            var enabled = false
            try {
                enabled = pictureManager.getGameMode() == 1
            } catch (e: Throwable) {
            }
            return enabled
        }
        set(value) {
            // A failure is only logged, and the field is still updated afterwards.
            try {
                pictureManager.setGameMode(if (value) 1 else 0)
            } catch (e: Throwable) {
                Log.i("please add interface !")
            }

            field = value
        }

    // 图像模式
    var pictureMode: JmGOPictureManager.PICTURE_MODE // 图像模式
        get() {
            var cuMode: JmGOPictureManager.PICTURE_MODE
            try { cuMode = pictureManager.getPictureMode()
            }catch (e:Throwable){
                cuMode = JmGOPictureManager.PICTURE_MODE.STANDARD
            }
            return cuMode
        }
        set(value) {
            try {pictureManager.setPictureMode(value)
            }catch (e:Throwable){
                Log.i("please add interface !")
            }
        }

    /**
     * Dynamic contrast enhancement. Reading swallows errors and gives false, but the setter does
     * not catch exceptions from the manager.
     */
    var dnlp = false
        get() {
            var result = false
            try {
                 result = pictureManager.isEnableDynamicContrastEnhance()
            }catch (e:Throwable){
                Log.i("please add interface")
            }
            return result
        }
        set(value) {
            pictureManager.enableDynamicContrastEnhance(value)
            field = value
        }

    var hdr = 0
        get() {
            var state = 0
            try {
                // Any status outside 0..4 is shown as 0. For example, -1 → 0, 3 → 3, 7 → 0. The
                // status is read up to three times, once per comparison and once for the value.
                state = if (pictureManager.getHdrStatus() < 0 || pictureManager.getHdrStatus() > 4) 0 else pictureManager.getHdrStatus()
            }catch (e:Throwable){}
            return state
        }
        set(value) {
            try {pictureManager.setHdrMode(value)
                // The field is written only if setHdrMode returned without throwing.
                field = value
            }catch (e:Throwable){
                Log.i("please add interface")
            }
        }

    var nr = 0
        get() {
            var nr = 0
            // A reported -1 is shown as 0. An exception also gives 0, while the setter below lets
            // exceptions propagate.
            try { nr = if (pictureManager.getNoiseReduction() == -1) 0 else pictureManager.getNoiseReduction()
            }catch (e:Throwable){}
            return nr
        }
        set(value) {
            pictureManager.setNoiseReduction(value)
            field = value
        }

    var nrm = 0
        get() {
            var nrm = 0
            // Same -1 → 0 mapping as nr, applied to the MPEG noise reduction level.
            try { nrm = if (pictureManager.getMpegNoiseReduction() == -1) 0 else pictureManager.getMpegNoiseReduction()
            }catch (e:Throwable){}
            return nrm
        }
        set(value) {
            pictureManager.setMpegNoiseReduction(value)
            field = value
        }

    /**
     * The MEMC level uses the same -1 → 0 mapping, but neither accessor catches exceptions.
     */
    var mcdi = 0
        get() = if (pictureManager.getMEMCLevel() == -1) 0 else pictureManager.getMEMCLevel()
        set(value) {
            pictureManager.setMEMCLevel(value)
            field = value
        }


    /**
     * Brightness through sharpness and colorTemp pass values straight to the picture manager. No
     * range check or exception handling happens here.
     */
    var brightness = 0 // 亮度
        get() = pictureManager.getBright()
        set(value) {
            pictureManager.setBright(value)
            field = value
        }

    var contrast = 0 // 对比度
        get() = pictureManager.getContrast()
        set(value) {
            pictureManager.setContrast(value)
            field = value
        }

    var hue = 0 // 色度
        get() = pictureManager.getHue()
        set(value) {
            pictureManager.setHue(value)
            field = value
        }

    var saturarion = 0 // 饱和度
        get() = pictureManager.getSaturation()
        set(value) {
            pictureManager.setSaturation(value)
            field = value
        }

    var sharpness = 0 // 锐度
        get() = pictureManager.getSharpness()
        set(value) {
            pictureManager.setSharpness(value)
            field = value
        }

    var colorTemp = 0
        get() = pictureManager.getColorTemp()
        set(value) {
            pictureManager.setColorTemp(value)
            field = value
        }

    /**
     * The six white-balance gain and offset properties share one pattern. The getter returns 0 if
     * the manager throws, and the setter logs and leaves the field unchanged on failure.
     */
    var redGain = 0
        get() {
            var n: Int
            try {
                n = pictureManager.getWbRedGain()
            }catch (e:Throwable){
                Log.i("please add interface")
                return 0
            }

            return n
        }
        set(value) {
            try {
                pictureManager.setWbRedGain(value)
                field = value
            }catch (e:Throwable){
                Log.i("please add interface")
            }
        }

    var redOffset = 0
        get() {
            var n:Int
            try { n = pictureManager.getWbRedOffset()
            }catch (e:Throwable){
                Log.i("please add interface")
                return 0
            }
            return n
        }
        set(value) {
            try { pictureManager.setWbRedOffset(value)
                field = value
            }catch (e:Throwable){
                Log.i("please add interface")
            }
        }

    var greenGain = 0
        get() {
            var n:Int
            try { n = pictureManager.getWbGreenGain()
            }catch (e:Throwable){
                Log.i("please add interface")
                return 0
            }
            return n
        }
        set(value) {
            try { pictureManager.setWbGreenGain(value)
                field = value
            }catch (e:Throwable){
                Log.i("please add interface")
            }
        }

    var greenOffset = 0
        get() {
            var n:Int
            try { n = pictureManager.getWbGreenOffset()
            }catch (e:Throwable){
                Log.i("please add interface")
                return 0
            }
            return n
        }
        set(value) {
            try { pictureManager.setWbGreenOffset(value)
                field = value
            }catch (e:Throwable){
                Log.i("please add interface")
            }
        }

    var blueGain = 0
        get() {
            var n:Int
            try { n = pictureManager.getWbBlueGain()
            }catch (e:Throwable){
                Log.i("please add interface")
                return 0
            }
            return n
        }
        set(value) {
            try { pictureManager.setWbBlueGain(value)
                field = value
            }catch (e:Throwable){
                Log.i("please add interface")
            }
        }

    var blueOffset = 0
        get() {
            var n:Int
            try { n = pictureManager.getWbBlueOffset()
            }catch (e:Throwable){
                Log.i("please add interface")
                return 0
            }
            return n
        }
        set(value) {
            try { pictureManager.setWbBlueOffset(value)
                field = value
            }catch (e:Throwable){
                Log.i("please add interface")
            }
        }

    /**
     * Acts as a trigger. Any assignment, whatever its value, calls resetWbGainOffset(). The value
     * is never stored, so reads always return the initial 0.
     */
    var resetWbGainOffset = 0
        get() = field
        set(value) {
            try { pictureManager.resetWbGainOffset()
            }catch (e:Throwable){
                Log.i("please add interface")
            }
        }

    /**
     * PC mode is 1 on the device and true here. A read failure gives false, and the setter updates
     * the field only on success.
     */
    var pcMode = false
        get() {
            var mode = false
            try {
                mode = pictureManager.getPCMode() == 1
            }catch (e:Throwable){
                Log.i("please add interface")
            }
            return mode
        }
        set(value) {
            try { pictureManager.setPCMode(if (value) 1 else 0)
                field = value
            }catch (e:Throwable){
                Log.i("please add interface")
            }
        }

    /**
     * Plain in-memory flags with no device call. They live only in this object and reset to false
     * when a new VideoData is built.
     */
    var userColorTempChange = false
        get() = field
        set(value) {
            field = value
        }

    var userModeDataChnage = false
        get() = field
        set(value) {
            field = value
        }

}
