/*
 * Shows a Bluetooth settings item whose value text follows the adapter state and connection, and
 * reports Bluetooth state as user events. Below Android P every step reads bluetoothLiveData, and
 * from P on it reads bluetoothLiveData90. Both the observer and the layout becoming visible call
 * refreshBluetoothState, which sets the label on the main thread and then sends the event on the
 * IO dispatcher. onViewCreated must assign itemBluetoothConnect before any refresh runs. Events go
 * out only while parseUserEvent() is true and the "eventDataReset" preference is set, and each
 * send clears that preference.
 */
package com.solreren.setting.module.bluetooth

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.solreren.setting.BLUETOOTH_STATUS
import com.solreren.setting.ModuleView
import com.solreren.setting.module.bluetooth.sdk90.BluetoothListCfg90
import com.solreren.setting.parseIsBtTip
import com.solreren.setting.parseIsRemoteControl
import com.solreren.setting.parseUserEvent
import com.solreren.setting.utils.Log
import com.solreren.setting.vm.MainLiveData
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R
import com.solreren.userevent.JGUserEventData
import com.solreren.userevent.JGUserEventMessager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BluetoothModule(context: Context, owner: LifecycleOwner) : ModuleView(context, owner) {

    /**
     * Set in onViewCreated; reading it earlier throws UninitializedPropertyAccessException, so
     * refreshes must not run before the view exists.
     */
    lateinit var itemBluetoothConnect: ConfigItem
    override fun registerObserve(owner: LifecycleOwner) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // A null emission passes a null state, which matches neither STATE_ON nor STATE_OFF,
            // so the label stays unchanged.
            settingViewModel.bluetoothLiveData.observe(owner, Observer {
                refreshBluetoothState(it?.bluetoothState)
            })
        } else {
            settingViewModel.bluetoothLiveData90.observe(owner, Observer {
                refreshBluetoothState(it?.bluetoothState)
            })
        }
    }

    private fun refreshBluetoothState(blueState: Int?) {
        // MainScope runs on the main dispatcher, so the label assignments below happen on the UI
        // thread.
        MainScope().launch {
            // Any other state, such as
            // turning on or off, leaves the shown value as it was, but the user event below is
            // still attempted.
            if (blueState == BluetoothAdapter.STATE_ON) {
                // The bonded-device scan runs on Dispatchers.Default, and the result is awaited
                // before being assigned back on the main thread.
                itemBluetoothConnect.valueString = (
                    async(Dispatchers.Default) {
                        mContext.getString(
                            if (isBluetoothConnected()) {
                                R.string.connected
                            } else {
                                R.string.disconnected
                            }
                        )
                    }.await()
                )
            } else if (blueState == BluetoothAdapter.STATE_OFF) {
                itemBluetoothConnect.valueString = mContext.getString(R.string.closed)
            }
            //获取连接蓝牙设备名字,不可在UI线程中调用
            withContext(Dispatchers.IO) {
                sendUserEvent(blueState)
            }
        }
    }
    internal fun sendUserEvent(blueState: Int?) {
        // The flag defaults to false when it was never written, so nothing is sent until something
        // else sets it to true.
        var eventDataReset = mContext.getSharedPreferences("user_event_data", Context.MODE_PRIVATE).getBoolean("eventDataReset", false)
        Log.d("zjh", "toggle=${parseUserEvent()},eventDataReset=$eventDataReset")
        //同意并恢复
        if(parseUserEvent() && eventDataReset){
            sendUserEventImp(blueState)
        }
    }
    private fun sendUserEventImp(blueState: Int?){
        var bluetoothDeviceName = ""
        // Any state other than STATE_ON or STATE_OFF sends nothing.
        when (blueState) {
            //蓝牙已开启
            BluetoothAdapter.STATE_ON -> {
                if (isBluetoothConnected() && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    for (device in settingViewModel.bluetoothLiveData.getBondedDevices()) {
                        // One event is sent for each connected bonded device, each carrying that
                        // device's name. The first send already clears the flag, but the loop
                        // still sends the rest.
                        if (device.isConnected) {
                            bluetoothDeviceName = device.name
                            sendData(bluetoothDeviceName,"state_on")

                        }
                    }
                }else if(isBluetoothConnected() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    for (device in settingViewModel.bluetoothLiveData90.getBondedDevices()) {
                        if (device.isConnected) {
                            bluetoothDeviceName = device.name
                            sendData(bluetoothDeviceName,"state_on")
                        }
                    }
                }
            }
            // 蓝牙已关闭
            BluetoothAdapter.STATE_OFF->{
                // The off event carries the empty initial name, because no device is looked up.
                sendData(bluetoothDeviceName,"state_off")
            }
        }
    }
    private fun sendData(bluetoothDeviceName:String,state:String){
        var userData = JGUserEventData()
        userData.eventCode = BLUETOOTH_STATUS
        userData.eventName = "bluetooth_status"
        userData.vstr1 = state
        userData.vstr2 = bluetoothDeviceName
        // The event has code BLUETOOTH_STATUS, the state text in vstr1 and the device name in
        // vstr2.
        JGUserEventMessager.getInstance().send(userData)
        //发送完清除标记
        val sharedPrefs = mContext.getSharedPreferences(
            "user_event_data", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPrefs.edit()
        editor.putBoolean("eventDataReset", false)
        // commit() writes synchronously. On the refresh path this runs on the IO dispatcher, not
        // the UI thread.
        editor.commit()
        Log.d("zjh", "toggle=${parseUserEvent()},userData=${userData.toString()}")
    }
    override
    fun onCreateView(inflater: LayoutInflater): View {
        // With a null root, the inflated view has no parent, so it is returned unattached.
        return inflater.inflate(R.layout.bt_module_layout, null)
    }

    /**
     * Returns true as soon as one bonded device reports isConnected. An empty bonded list, or no
     * connected device, gives false.
     */
    internal fun isBluetoothConnected(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            for (device in settingViewModel.bluetoothLiveData.getBondedDevices()) {
                if (device.isConnected) {
                    return true
                }
            }
        } else {
            for (device in settingViewModel.bluetoothLiveData90.getBondedDevices()) {
                if (device.isConnected) {
                    return true
                }
            }
        }

        return false
    }

    override
    fun onViewCreated(view: View) {
        //蓝牙处于关闭状态时,主动打开蓝牙开关
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Opening this view while Bluetooth is off requests enabling it through the live
            // data's bluetoothEnable.
            if (settingViewModel.bluetoothLiveData.bluetoothData.bluetoothState == BluetoothAdapter.STATE_OFF) {
                settingViewModel.bluetoothLiveData.bluetoothData.bluetoothEnable = true
            }
        } else {
            if (settingViewModel.bluetoothLiveData90.bluetoothData90.bluetoothState == BluetoothAdapter.STATE_OFF) {
                settingViewModel.bluetoothLiveData90.bluetoothData90.bluetoothEnable = true
            }
        }

        if (view is ConfigLinearLayout) {
            // Each time the layout becomes VISIBLE, the label is refreshed from the current stored
            // state, so it is correct even without a new emission.
            view.active = true
            view.setVisibilityChangedListener {
                if (it == View.VISIBLE) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        refreshBluetoothState(settingViewModel.bluetoothLiveData.bluetoothData.bluetoothState)
                    } else {
                        refreshBluetoothState(settingViewModel.bluetoothLiveData90.bluetoothData90.bluetoothState)
                    }

                }
            }
        }

        // This must run before any refresh can read itemBluetoothConnect.
        itemBluetoothConnect = view.findViewById(R.id.item_bluetooth_connect)
        itemBluetoothConnect.setOnClickAction {
            // A click sets the Bluetooth list operation for this SDK level and records the clicked
            // item's id as the module item.
            MainLiveData.instance.setOperation(if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) BluetoothListCfg(mContext) else BluetoothListCfg90(mContext))
            MainLiveData.instance.data.mModuleItemId = it.id
        }
        // The focus tip is attached only when parseIsBtTip() returns non-zero.
        if(parseIsBtTip() != 0){
            itemBluetoothConnect.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    val view = inflater.inflate(R.layout.pop_layout, null)
                    val deviceName = parseIsRemoteControl()
                    // Picks the tip template by a case-insensitive match. For example, the name
                    // "myremotecontrol" uses bluetooth_remote_control_tip1 and "Keyboard" uses
                    // bluetooth_remote_control_tip; either template is formatted with the name.
                    if(deviceName.contains("RemoteControl",true)){
                        view.findViewById<TextView>(R.id.guide_title).text = String.format(mContext.getString(R.string.bluetooth_remote_control_tip1), deviceName)
                    }else{
                        view.findViewById<TextView>(R.id.guide_title).text = String.format(mContext.getString(R.string.bluetooth_remote_control_tip), deviceName)
                    }
                    // On focus, shows the popup anchored to the focused item. Losing focus clears
                    // it, with null view and anchor.
                    settingViewModel.popLiveData.setPopData(true, 1, view, v)
                } else {
                    settingViewModel.popLiveData.setPopData(false, 0, null, null)
                }
            }
        }
    }
}
