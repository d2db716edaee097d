/*
 * Reads device settings from two sources: Android system properties, each read with a fallback
 * default, and a bundled JSON resource picked by device name. Most functions are single property
 * lookups that return the raw comma-separated option string, a Boolean or an Int, and leave any
 * splitting to callers. parseModule and the key:value range readers are the exceptions and split
 * the string themselves. parseJson returns JSON text, and parseFunction and parseConfig take such
 * text plus a tag to extract enabled feature names or integer arrays. Nothing is cached, so every
 * call rereads the property or parses the JSON again.
 */
package com.solreren.setting

import android.content.Context
import android.os.Build
import android.os.SystemProperties
import com.solreren.setting.utils.FileUtils
import com.solreren.setting.utils.Log
import com.solreren.setting.x.R
import org.json.JSONException
import org.json.JSONObject

/**
 * Tags name sections of the JSON config. parseFunction accepts only keys of FUNCTION_MAP, while
 * parseConfig accepts any key found under "config".
 */
const val MODULE_TAG = "module"
const val MODULE2_TAG = "module2"
const val SIGNAL_TAG = "signal"
const val ASPECT_TAG = "aspect"
const val AUDIOOUT_TAG = "audioOut"
const val LIGHT_TAG = "light"
const val BLUETOOTH_STATUS = 52
const val SCREEN_HEIGHT = 53
const val SCREEN_WIDTH = 54
const val TOF_DISTANCE = 54
const val HRD_COUNT = 55
const val THREE_D_COUNT = 56
const val KEYSTONE_CORRECTION_VALUE = 57
const val BUTTON_SOUND = 58
const val SOUND_MODE = 59

/**
 * parseModule returns its matches in this fixed order, whatever order the property lists them in.
 */
private val MODULES = arrayOf("net", "video", "audio", "src", "prj", "bt", "sys", "inde", "adv")
private val NET_FUNCTIONS = arrayOf("wlan", "eth", "mobile", "netCheck")
private val PROJECTION_FUNCTIONS =
    arrayOf("light", "automaticTrapezoid", "manualTrapezoid", "digitalZoom", "automaticFocus", "aspect")
private val ADVANCE_FUNCTIONS =
    arrayOf("fan", "hdmiAuto", "focusLimit", "lensSwitch", "proximitySensor", "proximitySensitivity", "led")
private val VIDEO_FUNCTIONS = arrayOf("threeDimension", "leftRightSwitch", "pictureMode", "dnlp", "mcdi")
private val AUDIO_FUNCTIONS = arrayOf("soundEffects", "spdifOutMode", "bluetoothSpeaker", "balance")
/**
 * Keys are the tags parseFunction accepts. Each array lists every boolean field that must exist
 * under that tag in the JSON for the whole list to be read.
 */
private val FUNCTION_MAP = mapOf(
    "net" to NET_FUNCTIONS, "projection" to PROJECTION_FUNCTIONS,
    "advance" to ADVANCE_FUNCTIONS, "video" to VIDEO_FUNCTIONS, "audio" to AUDIO_FUNCTIONS
)

/**
 * This is a substring test, so any device name containing C72 counts. parseJson, by contrast,
 * needs the exact name.
 */
fun isDeveloping(): Boolean {
    return Build.DEVICE.contains("C72")
}

fun parseJson(context: Context): String {
    Log.d("parseJson device:" + Build.DEVICE)
    // An exact device-name match selects one of three raw JSON resources. Every other device falls
    // back to the combined config.
    return when (Build.DEVICE) {
        "C72" -> FileUtils.readJsonFile(context, R.raw.c72)
        "H710", "H700" -> FileUtils.readJsonFile(context, R.raw.h700_config)
        else -> FileUtils.readJsonFile(context, R.raw.all_config)
    }
}

/*获取模块*/
fun parseModule(): ArrayList<String> {
    val modules = ArrayList<String>()
    // The default enables every module. Membership is tested by substring, so a property of
    // "prj,net" gives [net, prj], ordered by MODULES.
    val module = SystemProperties.get("jmgo.option.module", "audio,sys,inde,src,net,prj,video,adv,bt")
    MODULES.forEach {
        if (module.contains(it)) {
            modules.add(it)
        }
    }
    return modules
}

/*获取NET网络选项*/
fun parseNetOption(): String {
    return SystemProperties.get("jmgo.option.net", "wlan,eth,hotspot")
}

/*获取PROJECTION 投影选项*/
fun parseProjectionOption(): String {
    return SystemProperties.get("jmgo.option.projection", "prjMode,aspect,diZ,tra,autoF,light,autoTra,graCal")
}

/*获取PROJECTION 投影灯光模式*/
fun parseLightMode(): String {
    return SystemProperties.get("jmgo.mode.light", "high,low,medium")
}

/*是否启用新的投影灯光模式*/
fun parseNewLightMode(): Boolean {
    return SystemProperties.getBoolean("jmgo.light.newmode", false)
}

/*获取AUDIO 音频选项*/
fun parseAudioOption(): String {
    return SystemProperties.get("jmgo.option.audio", "souEff,bl,spOut,btSpeaker")
}

/*获取ADVANCE 高级选项*/
fun parseAdvanceOption(): String {
    // The default is a single space, so it contains none of the option names.
    return SystemProperties.get("jmgo.option.advance", " ")
}

/* 获取Video 的图像选项 */
fun parseVideoOption(): String {
    return SystemProperties.get("jmgo.option.video", "dnlp,thrD,lrS,picM,mcdi,compatible")
}

/*获取Projection 的画面比例模式*/
fun parseAspectMode(): String {
    return SystemProperties.get("jmgo.mode.aspect", "RATIO_4_3,RATIO_16_9,RATIO_16_10")
}

/*获取Audio 的SPDIF输出模式*/
fun parseSpdifOutMode(): String {
    return SystemProperties.get("jmgo.mode.spdifOutMode", "raw,dev,pcm")
}

/*获取Video 的3D模式*/
fun parseThreeDimensionMode(): String {
    return SystemProperties.get("jmgo.mode.threeDimension", "lr2d,tb2d,tb,lr,auto")
}

/*获取Video 的画质模式*/
fun parsePictureMode(): String {
    return SystemProperties.get("jmgo.mode.pictureMode", "natu,stand,vivid,pc,auto,game,dyn,user,spr,soft")
}

/*获取Audio 的声音模式*/
fun parseAudioMode(): String {
    return SystemProperties.get("jmgo.mode.audioMode", "stand,music,cinema,sports,user")
}

/*获取Video 的画质调节模式*/
fun parsePictureAdjustMode(): String {
    return SystemProperties.get("jmgo.mode.pictureAdjust", "shn,backL,brn,satr,hue,contr")
}

//获取系统属性梯形手动校正能力
fun parseManualTrapezoidEnable(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.keystone.traManual", true)
}

//获取梯形Y校正是否用的dlp逻辑
fun parseDlpTrapezoidYHandEnable(): Boolean {
    // Device names containing S60 or H70 always get false, whatever the property says.
    if (Build.DEVICE.contains("S60") || Build.DEVICE.contains("H70")) {
        return false
    }
    return SystemProperties.getBoolean("jmgo.enable.keystone.isDlpY", false)
}

/*获取系统属性梯形是否影响3D*/
fun parseInfluence3DEnable(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.keystone.influ3D", true)
}

//当前场景
fun parsesourceSignal(): Int {
    return SystemProperties.getInt("sys.jmgo.sourceSignal", 0)
}

/*ai的唤醒词*/
fun parseAiWakeup(): String {
    return SystemProperties.get("jmgo.ai.wakeup_word", "jmgo")
}

//获取系统属性梯形自动校正+手动校正的能力
fun parseAutoWithManual(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.keystone.autoWithT", false)
}
//获取系统属性梯形仅在launcher生效
fun parseTrapezoidOnlyLauncher(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.keystone.traLaun", false)
}
//获取系统属性投影设置仅在launcher生效
fun parseProjectionOnlyLauncher(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.projectionLaun", false)
}

fun parseTrapezoidDigitalZoom(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.keystone.digitalZ", false)
}

/*获取最小数字缩放系数*/
fun parseMinDigitalZoom(): Int {
    // A non-numeric property value makes parseInt throw NumberFormatException instead of falling
    // back to 80.
    val range = SystemProperties.get("jmgo.value.minDigitalZoom", "80")
    return Integer.parseInt(range)
}

/*获取梯形校正(keystone)的范围*/
fun parseKeystoneRange(key: String): Int {
    // The property is a comma list of key:value pairs, and the first pair whose key matches
    // exactly wins. With the default, "y" gives 1080 and "xMax" gives 35.
    val range = SystemProperties.get("jmgo.range.keystone", "xMax:35,yMax:35,y:1080,x:1920")
    range.split(",").forEach {
        val entry = it.split(":")
        if (key == entry[0]) {
            // A matching pair with no colon or a non-numeric value throws rather than returning
            // -1.
            return Integer.parseInt(entry[1])
        }
    }
    // -1 signals a key that is absent from the list.
    return -1
}

/*模拟信号是否需要切换到非HDCP模式*/
fun isEdidEnable(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.edid", false)
}

/*HDMI是否跟蓝牙联动*/
fun isHdmiBtEnable(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.hdmiWithBt", true)
}

/*获取HDMI输入源的数量,默认2个*/
fun parseHdmiCount(): Int {
    // toInt throws on a non-numeric value. The same holds for the AV and VGA counts below.
    return SystemProperties.get("jmgo.srcCount.hdmi", "2").toInt()
}

/*获取AV输入源的数量,默认1个*/
fun parseAvCount(): Int {
    return SystemProperties.get("jmgo.srcCount.av", "1").toInt()
}

/*获取VGA输入源的数量,默认1个*/
fun parseVgaCount(): Int {
    return SystemProperties.get("jmgo.srcCount.vga", "1").toInt()
}

//信号检测模块的启动开关
fun parseSignalStartupEnable(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.startup", true)
}


/*HDMI 输入源的hdmi cec 属性*/
fun parseCECEnable(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.cec", false)
}

/*HDMI 输入源的hdmi arc 属性*/
fun parseARCEnable(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.arc", false)
}

/*HDMI 输入源的hdmi 拓展信息 属性*/
fun parseColorRangeEnable(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.colorRange", false)
}

/*是否在播放视频*/
fun isVideoPlaying(): Boolean {
    // Only the exact value 1 counts as playing. An unset property reads as 0 and so gives false.
    return SystemProperties.getInt("video.isPlaying", 0) == 1
}

/*获取平台信息*/
fun getPlatform(): String {
    return SystemProperties.get("jmgo.pf.platform", "jmgo")
}

fun parseSkin(): Int {
    return SystemProperties.getInt("persist.sys.skinmode", 0)
}

//判断是否是对外的项目
fun parseOverseas(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.overseas", false)
}

fun parseIndividuation(): String {
    return SystemProperties.get("jmgo.option.Individuation", "desktop,screensaver")
}

/*获取是否在播放视频,用于手动梯形是否遮罩*/
fun parseVideoTrapezoid(): Int {
    return SystemProperties.getInt("jmgo.mediaplayer.isplaying", 0)
}

fun parseSimNum(): Int {
    return SystemProperties.getInt("jmgo.enable.system.simNum", 0)
}

fun parseDeviceModel(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.system.deviceModel", false)
}
//获取系统版本详情页面机器接口获取的判断模式
fun parseHardwareVersion(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.system.hardwareV", false)
}
//获取详情页面机器接口获取的判断模式
fun parseFocusMcuVersion(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.system.focusMcu", false)
}

/*获取HDR 模式 支持auto High Low Medium Close*/
fun parseHDRModel(): String {
    return SystemProperties.get("jmgo.mode.hdr", "auto,high,low,medium,close")
}

/*判断是否是vimgo项目*/
fun parseIsVimgo(): Boolean {
    return SystemProperties.getBoolean("jmgo.enable.vimgo", false)
}

/* 判断开机后是否弹出蓝牙连接提示 */
fun parseIsBtTip(): Int {
    return SystemProperties.getInt("jmgo.enable.pair_broadcast", 0)
}

//配对后判断是否是联动蓝牙遥控器
fun parseIsRemoteControl(): String {
    return SystemProperties.get("jmgo.value.btRemoteName","")
}

fun parseIsHW():Boolean{
    // Any non-empty stream id gives true. An unset property returns the empty default and so gives
    // false.
    var streamId = SystemProperties.get("mstar.media.vdec.streamId","")

    if (streamId.isNotEmpty() && streamId.length>0){
        return true
    }
    return false
}

/*解析是否需要userevent,默认打开*/
fun parseUserEvent():Boolean{
    return SystemProperties.getBoolean("jmgo.enable.userevent",true)
}

/*是否启用范围调节*/
fun parseRangeAdjust():Boolean{
    return SystemProperties.getBoolean("jmgo.enable.rangeadjust",false)
}

/*智能语音和AI语音是否互斥,默认不互斥*/
fun parseAiVoiceCoexist():Boolean{
    return SystemProperties.getBoolean("jmgo.enable.exclusive",false)
}

/*获取色调的范围*/
fun parseHueRange(key: String): Int {
    // Same key:value lookup as parseKeystoneRange, but an absent key yields 0, not -1. With the
    // default, "min" gives 0 and "max" gives 100.
    val range = SystemProperties.get("jmgo.range.hue", "min:0,max:100")
    range.split(",").forEach {
        val entry = it.split(":")
        if (key == entry[0]) {
            return Integer.parseInt(entry[1])
        }
    }
    return 0
}

/*获取shn的范围*/
fun parseShnRange(key: String): Int {
    // Same lookup as parseHueRange, reading its own property.
    val range = SystemProperties.get("jmgo.range.shn", "min:0,max:100")
    range.split(",").forEach {
        val entry = it.split(":")
        if (key == entry[0]) {
            return Integer.parseInt(entry[1])
        }
    }
    return 0
}

fun parseVoiceMode():String{
    return SystemProperties.get("jmgo.voice.mode", "off,near,far,both")
}




/**
 * Expects JSON shaped as {"function": {tag: {name: boolean}}} and returns the names whose flag is
 * true, in FUNCTION_MAP order.
 */
fun parseFunction(config: String, tag: String): ArrayList<String> {
    val functions = ArrayList<String>()
    try {
        val jsonObject = JSONObject(config).getJSONObject("function").getJSONObject(tag)
        // Because of the !!, a tag outside FUNCTION_MAP throws NullPointerException, which the
        // JSONException catch does not handle.
        FUNCTION_MAP[tag]!!.forEach {
            // getBoolean throws JSONException when a listed name is missing, and the loop stops
            // there while names already added are still returned. For video with threeDimension
            // true, leftRightSwitch false and pictureMode missing, the result is [threeDimension].
            if (jsonObject.getBoolean(it)) {
                functions.add(it)
            }
        }
    } catch (e: JSONException) {
    }
    return functions
}

/**
 * Reads "config"[tag] as an array of integers and copies it element by element into an IntArray of
 * the same length.
 */
fun parseConfig(config: String, tag: String): IntArray {
    return try {
        val jsonArray = JSONObject(config).getJSONObject("config").getJSONArray(tag)
        val json = IntArray(jsonArray.length())
        for (i in 0 until jsonArray.length()) {
            json[i] = jsonArray.getInt(i)
        }
        json
    } catch (e: JSONException) {
        // A missing key, a non-numeric element or malformed JSON discards any values already read
        // and yields an empty array.
        intArrayOf()
    }
}
