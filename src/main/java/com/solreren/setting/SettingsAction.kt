/*
 * Gathers the intent action strings the settings code shares as compile-time String constants,
 * together with three integer codes for the screen settings returns to. Actions are compared as
 * exact strings, so a value here works only if sender and receiver spell it the same way.
 */
package com.solreren.setting

/**
 * actions
 */

const val SETTINGS_ACTION = "android.settings.SETTINGS"

const val ACTION_LANGUAGE = "android.settings.LANGUAGE"
const val ACTION_SHUTDOWN = "android.settings.SHUTDOWN"
const val ACTION_START_UP = "android.settings.START_UP"
const val ACTION_SIGNAL_START_UP = "android.settings.SIGNAL_START_UP"
const val ACTION_AUXILIARY_FUNCTION = "android.settings.AUXILIARY_FUNCTION"
const val ACTION_FAN = "android.settings.FAN"
/**
 * The value is matched character for character, so it must stay spelled exactly as its senders and
 * receivers spell it.
 */
const val ACTION_ONE_TOUCH_OPTMIZE = "android.settings.ONE_TOUCH_OPTMIZE"
const val ACTION_PROJECTION_MODE = "android.settings.PROJECTION_MODE"
const val ACTION_DIGITAL_ZOOM = "android.settings.DIGITAL_ZOOM"
const val ACTION_ASPECT_RATIO = "android.settings.ASPECT_RATIO"
const val ACTION_DLP_LUMINANCE = "android.settings.DLP_LUMINANCE"
/**
 * Unlike its neighbours, this action sits under the android.media prefix, not android.settings.
 */
const val ACTION_FILE="android.media.FILE"
const val BLUETOOTH_SETTINGS = "android.settings.BLUETOOTH_SETTINGS"
const val IMAGE="android.settings.IMAGE"
const val ADVANCED_SETTING="android.settings.ADVANCED_SETTING"
const val RECOVERY="android.settings.RECOVERY"
const val STYLE_SETTING="android.settings.STYLE_SETTING"
const val UPDATE="android.settings.UPDATE"
const val SYSTEM_SETTING="android.settings.SYSTEM_SETTING"
const val SIGNAL_SOURCE="android.settings.SIGNAL_SOURCE"
const val ACTION_MANUAL_TRAPEZOID= "android.settings.MANUAL_TRAPEZOID"
/**
 * 切换壁纸皮肤action
 */
const val ACTION_CHANGE_SKIN = "android.intent.action.JGMSG_SKINCHANGE"
/**
 * This action uses its own prefix rather than android.intent.action or android.settings.
 */
const val ACTION_CHANGE_LIGHT = "android.jmgo.action.brightness"
/**
 * 点击设置action
 */
const val SETTINGS_3D_ACTION = "android.intent.action.SETTINGS_3D"

/**
 * 设置充满屏独有的actions
 */
const val WIRELESS_SETTINGS = "android.settings.WIRELESS_SETTINGS"
const val WIFI_SETTINGS = "android.settings.WIFI_SETTINGS"
const val SOUND_SETTINGS = "android.settings.SOUND_SETTINGS"
const val INPUT_METHOD_SETTINGS = "android.settings.INPUT_METHOD_SETTINGS"
const val ETHERNET_SETTINGS = "android.settings.ETHERNET_SETTINGS"
const val DEVICE_INFO_SETTINGS = "android.settings.DEVICE_INFO_SETTINGS"
/**
 * SETTINGS_DISMISS and LONG_PRESS_MENU_KEY follow the android.intent.action form, not
 * android.settings.
 */
const val SETTINGS_DISMISS_ACTION = "android.intent.action.SETTINGS_DISMISS"
const val FAST_MENU_KEY_ACTION = "android.intent.action.LONG_PRESS_MENU_KEY"
const val ACTION_SOUND_OUT = "android.settings.SOUND_OUT"

const val ACTION_SOURCE_SETTINGS = "android.settings.SOURCE_SETTINGS"
const val ACTION_VIDEO_SETTINGS = "android.settings.VIDEO_SETTINGS"


/**
 * 一键3D菜单
 */
const val ACTION_ONEKEY3D_MENU = "android.intent.action.ONE_KEY_3D"

/**
 * 设置界面恢复到哪个界面
 */
const val TOP_LAUNCHER = 0
/**
 * The three restore codes are compared as plain ints, so 0, 1 and 2 must stay distinct.
 */
const val TOP_HDMI = 1
const val TOP_OTHER_APP = 2
/**
 * Though placed after the int codes, this is another String action, not a restore code.
 */
const val ACTION_GRAPHIC_SETTINGS="android.settings.GRAPHIC_SETTINGS"
