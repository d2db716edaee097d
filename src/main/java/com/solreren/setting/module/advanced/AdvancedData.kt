/*
 * Exposes projector and system settings as Kotlin properties whose getters read the live value and
 * whose setters write it through. Most properties reach dlpManager by a numeric id. Others use
 * SystemProperties, private SharedPreferences, a system service looked up by name, or
 * pictureManager. Backing fields only mirror the last value read or written. Some accessors have
 * side effects: reading currentShutdownTime can clear the saved radio choice, the AI voice setters
 * send broadcasts, and several accessors swallow any Throwable.
 */
package com.solreren.setting.module.advanced

import android.app.HolatekOSManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemProperties

import com.solreren.middleware.projector.JmGODlpManager
import com.solreren.middleware.tv.JmGOPictureManager
import com.solreren.setting.utils.Log

class AdvancedData(private val app: Context,
                   private val dlpManager: JmGODlpManager,
                   private val pictureManager: JmGOPictureManager) {
    /**
     * 关机延时时间
     */
    var currentShutdownTime: Int = 0
        get() {
            field= dlpManager.get(129)
            // Reading can write: a value of 0 or -1 resets shutDownCheckedId to -1 through its
            // setter, which commits to preferences, so once the timer is off the next read clears
            // the saved choice.
            if(field==0 || field==-1){
                shutDownCheckedId= -1
             }
            return field
        }
        set(value) {
            // The device is written first, so if set throws, the cached field keeps its old value.
            dlpManager.set(129, value)
            field=value
        }
    /**
     * 关机倒计时
     */
    var countDownString: String = ""
        get() = field
        set(value) {
            field=value
        }
    /**
     * 关机RadioButton 哪个被选中
     */
    var shutDownCheckedId: Int = -1
        get() {
            // Always read from the private "settings" preferences, with -1 when the key is
            // missing; the backing field is written but never returned.
            return app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("shutDownCheckedId", -1)
        }
        set(value) {
            app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().run {
                putInt("shutDownCheckedId", value)
                // commit() writes synchronously, so the choice is on disk before the setter
                // returns.
                commit()
            }
            field=value
        }
    /**
     * 接近感应器
     */
    var proximitySensor: Int= -1
        get() {
            field= dlpManager.get(149)
            return field
        }
        set(value) {
            dlpManager.set(149, value)
            field=value
        }
    /**
     * 接近感应器灵敏度
     */
    var proximitySensorSensitivity: Int = 20
        get() {
            field= dlpManager.get(186)
            return field
        }
        set(value) {
            dlpManager.set(186, value)
            field=value
        }
    /**
     * 风扇速度
     */
    var fanLevel: Int=0
        get() {
            field= dlpManager.get(112)
            return field
        }
        set(value) {
            dlpManager.set(112, value)
            field=value
        }

    var suspension: Int=0
        get() {
            field= dlpManager.get(219)
            return field
        }
        set(value) {
            dlpManager.set(219, value)
            field=value
        }
    /**
     * 摄像头
     */
    var camera: Int=0
        get() {
            // Id 157 is the same one lensSwitch uses, so these two properties read and write a
            // single device value.
            field= dlpManager.get(157)
            return field
        }
        set(value) {
            dlpManager.set(157, value)
            field=value
        }

    var aiVoice :Boolean =false
        get() {
            // On only when the property is exactly 1, and a missing property counts as on.
            // aiVoiceMode shares this key, so modes 0, 2 and 3 all read as false here.
            field= SystemProperties.getInt("persist.enable.ai_voice",1)==1
            return field
        }
        set(value) {
            val intent = Intent("com.solreren.action.AI_VOICE")
            // Unlike aiVoiceMode, this setter broadcasts and writes the property on every set,
            // even when the value is unchanged.
            intent.putExtra("operate", if (value) "START" else "STOP")
            app.sendBroadcast(intent)
            SystemProperties.set("persist.enable.ai_voice",if (value) "1" else "0")
            field=value
        }

    var aiVoiceMode= 0
        get() {
            // When the property is missing, the default is 3 on one Build.DEVICE value and 1 on
            // all others.
            field= if ("H760"==Build.DEVICE){
                SystemProperties.getInt("persist.enable.ai_voice",3)
            }else{
                SystemProperties.getInt("persist.enable.ai_voice",1)
            }
            return field
        }
        set(value) {
            val intent = Intent("com.solreren.action.AI_VOICE")
            // Modes 0 to 3 map to the operate extra; any other value takes the else branch but is
            // still stored as its number.
            intent.putExtra("operate", when(value){
                0->"OFF"
                1->"SWITCH_FAR"
                2->"SWITCH_NEAR"
                3->"BOTH"
                else-> "SWITH_FAR"
            })
            // only broadcast when the mode actually changes
            if (value!= SystemProperties.getInt("persist.enable.ai_voice",if (Build.DEVICE=="H760") 3 else 1)) {
                // Example: with the property at 1, setting 1 sends and stores nothing, while
                // setting 2 broadcasts SWITCH_NEAR and stores "2".
                app.sendBroadcast(intent)
                SystemProperties.set("persist.enable.ai_voice", value.toString())
            }
            field=value
        }

    var ledEnable:Int = 0
        get() {
            field = dlpManager.get(146)
            return field
        }
        set(value) {
            dlpManager.set(146,value)
            field=value
        }
    var lensSwitch:Int = 2
        get() {
            field = dlpManager.get(157)
            return field
        }
        set(value) {
            dlpManager.set(157,value)
            field=value
        }
    var focusLimit:Int = 6
        get() {
            // The service is looked up by name on every access. as? gives null if the service is
            // absent or of another type, and the getter then returns the cached value, initially
            // 6. Any Throwable is swallowed the same way.
            val manager = app.getSystemService("holatekos_mananger") as? HolatekOSManager
            if (manager != null) {
                try {
                    field = manager.get(0, 701)
                } catch (t: Throwable) {
                }
            }
            return field
        }
        set(value) {
            val manager = app.getSystemService("holatekos_mananger") as? HolatekOSManager
            if (manager != null) {
                try {
                    manager.set(0, 701, value)
                    // The cache changes only after a successful write.
                    field = value
                } catch (t: Throwable) {
                }
            }
        }
    /*老电影*/
    var oldMovie : Int = -1
        get() {
            try{
              // Backed by pictureManager saturation; a failure logs and reads as -1.
              field=pictureManager.getSaturation()
            }catch (e:Throwable){
                Log.i("please add interface")
                field = -1
            }
            return field
        }

        set(value) {
            try {
                Log.i("old movie set $value")
                pictureManager.setSaturation(value)
                field=value
            } catch (t: Throwable) {
                Log.i("please add interface")
            }
        }

    var oldMovieStatu :Boolean = false
    /*跑马灯*/
    var runner: Boolean = false
        get() {
            try{
                // True only for a device value of exactly 1; a failure reads as false.
                field= (dlpManager.get(175)==1)
             }catch (e: Throwable){
                Log.i("please add interface")
                field = false
            }
            return field
        }

        set(value) {
            try {
                Log.i("runner set $value")
                dlpManager.set(175,if (value) 1 else 0)
                field=value
            } catch (t: Throwable) {
                Log.i("please add interface")
            }
        }
    /*自动对焦校准*/
    var autoFocusCalibration: Boolean = false
        get() {
            try{
                field= (dlpManager.get(213)==1)
            }catch (e: Throwable){
                Log.i("please add interface")
                field = false
            }
            return field
        }

        set(value) {
            try {
                dlpManager.set(213,if (value) 1 else 0)
                field=value
            } catch (t: Throwable) {
                Log.i("please add interface")
            }
        }

}
