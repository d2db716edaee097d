/*
 * Relays the long-press-menu and one-key-3D broadcasts to SettingService as explicit service
 * starts with the same action. A skin-change broadcast kills this process, and any other action is
 * ignored, as is an intent without one.
 */
package com.solreren.setting

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SettingBroadcast : BroadcastReceiver(){
    override fun onReceive(context: Context?, intent: Intent) {
        val action = intent.action ?: return
        if(action == "android.intent.action.LONG_PRESS_MENU_KEY" || action == "android.intent.action.ONE_KEY_3D"){
            //转交给SettingService处理
            val intent = Intent()
            intent.setPackage("com.solreren.setting.x")
            intent.setClass(context, SettingService::class.java)
            intent.action = action
            context?.startService(intent)
        }else if(action == "android.intent.action.JGMSG_SKINCHANGE"){
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }
}
