/*
 * Runs as a started service that cannot be bound and owns one LifecycleDialog built in onCreate.
 * Each start intent is routed by action: Bluetooth pairing opens a pairing dialog chosen by SDK
 * level, dismiss closes the dialog, update closes it and opens an update activity, and every other
 * action goes to showLifeDialog. Receivers registered in onCreate close the dialog when system
 * dialogs close and end the process on a locale change. On O and above, SettingBroadcast is
 * registered here too, so key broadcasts return as start intents with the same action.
 */
package com.solreren.setting

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder

import com.solreren.middleware.projector.JmGODlpManager
import com.solreren.setting.module.bluetooth.BluetoothPairingDialog
import com.solreren.setting.module.bluetooth.sdk90.BluetoothPairingDialog90
import com.solreren.setting.utils.Log
import com.solreren.userevent.JGUserEventData
import com.solreren.userevent.JGUserEventMessager

class SettingService : Service(){


    /**
     * Created once in onCreate, which runs before any onStartCommand, and reused for every show
     * and dismiss.
     */
    private var dialog:LifecycleDialog? = null

    private var systemDialogReceiver: SystemDialogReceiver = SystemDialogReceiver()

    private var cpReceiver = CaptivePortalReceiver()

    private var settingReceiver = SettingBroadcast()

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    inner class SystemDialogReceiver : BroadcastReceiver() {


        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // A missing reason is null, which differs from the settings marker, so such a close
            // request also dismisses the dialog.
            val reason = intent.getStringExtra("reason")

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == action) {
                // 关闭请求不是由设置界面自身发出时才关闭对话框
                if (reason != "SETTINGS_SHOWING") {
                    if (dialog?.isShowing == true) {
                        dialog?.dissmissReason = "backkey"
                        dialog?.dismiss()
                    }
                }
            }else if(Intent.ACTION_LOCALE_CHANGED == action){
                android.os.Process.killProcess(android.os.Process.myPid())
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("SettingService", "onStartCommand:${intent} flags:$flags")
        if(intent != null){
            val action = intent.action
            if(action == null){
                Log.d("SettingService", " action = null")
            }else{
                if(action == BluetoothDevice.ACTION_PAIRING_REQUEST){
                    // Below P (API 28) the older dialog class is used, so an API 26 device gets
                    // BluetoothPairingDialog.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        BluetoothPairingDialog(this, intent).show()
                    }else {
                        BluetoothPairingDialog90(this, intent).show()
                    }
                }else if(action == "android.intent.action.SETTINGS_DISMISS"){
                    if (dialog?.isShowing == true) {
                        dialog?.dissmissReason = "homekey"
                        dialog?.dismiss()
                    }
                }else if(action == "android.settings.UPDATE"){
                    if (dialog?.isShowing == true) {
                        dialog?.dissmissReason = "backkey"
                        dialog?.dismiss()
                    }
                    startActivityIntent("com.solreren.update","com.solreren.update.HolaUpdateActivity")
                }
                else{
                    showLifeDialog(action)
                }
            }
        }
        // Returns the base Service result, which asks for a sticky restart; such a restart can
        // deliver a null intent, which the check above only logs.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * NEW_TASK is required to start an activity from a non-activity context. Any failure, such as
     * a missing target, is swallowed, so nothing happens.
     */
    private fun startActivityIntent(packageName: String, className: String) {
        try {
            val intent = Intent()
            intent.component = ComponentName(packageName, className)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            return
        } catch (e: Exception) {
        }

    }

    override fun onCreate() {
        super.onCreate()
        Log.d("SettingService", "SettingService onCreate:")

        // MODE_WORLD_READABLE throws a SecurityException from N on, so it is chosen only below N.
        val prefs = getSharedPreferences("jmgo_settings", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)  Context.MODE_PRIVATE else  Context.MODE_WORLD_READABLE)
        // Each creation of the service resets use_time to 0.
        prefs.edit().putLong("use_time", 0L).apply()
        prefs.edit().commit()
        dialog= LifecycleDialog(applicationContext)
        dialog?.run {
            // create() runs only above KITKAT_WATCH (API 20), so on API 19 the dialog is first
            // created when shown.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                create()
        }
        registerReceiver()
        JGUserEventMessager.getInstance().bindService(this)
        // Handler() binds to the main looper because onCreate runs on the main thread. The reading
        // is taken 2000 ms later and sent with its value in vint1.
        Handler().postDelayed({
            val  distance = JmGODlpManager.getInstance(this).get(169)
            val data = JGUserEventData().apply {
                eventName = "screen_distance"
                eventCode = TOF_DISTANCE
                vint1 = distance
            }
            JGUserEventMessager.getInstance().send(data)
            Log.d("dlt","distance = $distance")
        },2000)

    }

    /**
     * Only the close-dialogs/locale receiver is registered on every SDK. The other two need O (API
     * 26), the same condition onDestroy uses to unregister them.
     */
    private fun registerReceiver() {
        val screenFilter = IntentFilter()
        screenFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        screenFilter.addAction(Intent.ACTION_LOCALE_CHANGED)
        registerReceiver(systemDialogReceiver, screenFilter)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val filter = IntentFilter()
            filter.addAction("android.net.wifi.STATE_CHANGE")
            filter.addAction("android.net.wifi.supplicant.STATE_CHANGE")
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")

            registerReceiver(cpReceiver, filter)

            val filter1 = IntentFilter()
            filter1.addAction("android.intent.action.LONG_PRESS_MENU_KEY")
            filter1.addAction("android.intent.action.ONE_KEY_3D")
            filter1.addAction("android.intent.action.JGMSG_SKINCHANGE")

            registerReceiver(settingReceiver, filter1)
        }
    }

    /**
     * A null cursor, an empty cursor or any exception gives true. Otherwise toBoolean decides, so
     * only a case-insensitive "true" gives true and "1" gives false. A null value makes !! throw,
     * and the catch turns that into true.
     */
    private fun isEnableOpen(): Boolean {
        val uri = Uri.parse("content://com.solreren.launcher.preference.JGPreferencesProvider/boolean/jmgosetting/telecontrolleropen/true")
        try {
            val cursor = contentResolver.query(uri, null, null, null, null)

            val states: Boolean
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    val t = cursor.getString(cursor.getColumnIndex("SPCOLUMNNAME"))
                    Log.d("SettingService", "settings isEnableOpen:$t")
                    states = t!!.toBoolean()
                } else {
                    states = true
                }

                cursor.close()
            } else {
                states = true
            }

            return states
        } catch (e: Exception) {
            e.stackTrace
        }

        return true
    }

    /**
     * Returns without showing when the flag is off. The long-press menu action toggles between
     * dismiss and show; any other action always shows. Callers pass a non-null action, which the
     * !! relies on.
     */
    private fun showLifeDialog(action:String?) {
        if (!isEnableOpen()) {
            return
        }
        val showBefore = System.currentTimeMillis()
        dialog?.let {
            when(action){
                "android.intent.action.LONG_PRESS_MENU_KEY" -> {
                    if(it.isShowing){
                        it.dismiss()
                        it.dissmissReason = "backkey"
                    }else {
                        it.show(action!!)
                    }
                }
                else -> {
                    it.show(action!!)
                }
            }
        }
        val showAfter = System.currentTimeMillis()
        Log.d("SettingService", "showLifeDialog showAfter:$showAfter need time:${showAfter - showBefore}")
        dialog?.setOnDismissListener {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // systemDialogReceiver is always registered in onCreate, so it is unregistered without a condition.
        unregisterReceiver(systemDialogReceiver)
        // 这两个接收器只在 O 及以上注册
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unregisterReceiver(cpReceiver)
            unregisterReceiver(settingReceiver)
        }
        // Releases the messenger binding made in onCreate.
        JGUserEventMessager.getInstance().unbindService(this)
    }
}
