/*
 * Forwards its launch intent to SettingService and closes at once, without showing a screen. A
 * MAIN or null action is rewritten to the long-press-menu-key action before the intent is pointed
 * at the service component. The JGUserEventMessager service bound in onCreate is unbound in
 * onDestroy.
 */
package com.solreren.setting

import android.content.ComponentName
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.solreren.setting.utils.Log
import com.solreren.userevent.JGUserEventMessager

class MainActivityTest : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        JGUserEventMessager.getInstance().bindService(this)
        var intent = getIntent()
        Log.d("MainActivityTest", "Settings action:" + intent.action)
        if (intent.action == ("android.intent.action.MAIN") || intent.action == null) {
            intent.action = ("android.intent.action.LONG_PRESS_MENU_KEY")
        }
        intent.component = (ComponentName("com.solreren.setting.x", "com.solreren.setting.SettingService"))
        startService(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        JGUserEventMessager.getInstance().unbindService(this)
    }

}
