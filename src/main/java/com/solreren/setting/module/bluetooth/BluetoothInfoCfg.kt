/*
 * Shows one selected Bluetooth device, with its name and MAC address, and offers
 * connect/disconnect and unpair actions. The device always comes from the shared view model's
 * bluetoothLiveData. onViewCreated looks up the views and wires the buttons. Each LiveData
 * emission calls init, which refreshes the address, the cached connection flag and the button
 * label. Until the views are bound, the safe calls in init do nothing. Each button acts on
 * whichever device is selected at click time and then calls onBack.
 */
package com.solreren.setting.module.bluetooth

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.solreren.setting.ModuleView
import com.solreren.setting.utils.Log
import com.solreren.setting.x.R

class BluetoothInfoCfg(context: Context) : ModuleView(context) {

    private var macText: TextView? = null
    private var connectOrDisconnectButton: Button? = null
    private var unpairButton: Button? = null

    /**
     * Holds the connection state seen by the last init; the click handler uses it to choose
     * between disconnecting and connecting.
     */
    private var isConnected: Boolean = false

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.bluetooth_info_cfg, null)
    }

    override fun registerObserve(view: LifecycleOwner) {
        // Observation is tied to the given owner's lifecycle, so init runs only while that owner
        // is active.
        settingViewModel.bluetoothLiveData.observe(view, Observer { init() })
    }

    fun init() {
        macText?.text = settingViewModel.bluetoothLiveData.bluetoothData.selectBluetoothDevice?.device?.address
        // A missing device, or a null connection value, makes this false, so the button then
        // offers connect.
        isConnected = settingViewModel.bluetoothLiveData.bluetoothData.selectBluetoothDevice?.isConnected == true
        if (isConnected) {
            connectOrDisconnectButton?.setText(R.string.wifi_disconnect)
            connectOrDisconnectButton?.visibility = View.VISIBLE
        } else {
            connectOrDisconnectButton?.setText(R.string.wifi_connect)
            connectOrDisconnectButton?.visibility = View.VISIBLE
        }
    }

    /**
     * The title is set once here from the device name and is not refreshed by init.
     */
    override fun onViewCreated(view: View) {
        (view.findViewById<View>(R.id.third_item_title) as TextView)
                .text = settingViewModel.bluetoothLiveData.bluetoothData.selectBluetoothDevice?.name
        macText = view.findViewById<View>(R.id.bluetooth_mac) as TextView
        connectOrDisconnectButton = view.findViewById<View>(R.id.bluetooth_connect_or_disconnect) as Button
        connectOrDisconnectButton?.requestFocus()
        unpairButton = view.findViewById<View>(R.id.bluetooth_unpair) as Button
        connectOrDisconnectButton?.setOnClickListener {
            val selectBluetoothDevice = settingViewModel.bluetoothLiveData.bluetoothData.selectBluetoothDevice
            Log.d("BluetoothSetting","${selectBluetoothDevice?.name}")
            if (isConnected) {
                settingViewModel.bluetoothLiveData.bluetoothData.selectBluetoothDevice?.disconnect()
            } else {
                settingViewModel.bluetoothLiveData.bluetoothData.selectBluetoothDevice?.connect(true)
            }
            // Returns at once after issuing the request, without waiting for the connection
            // result.
            onBack()
        }
        unpairButton?.setOnClickListener {
            // Unpairs the selected device, then leaves this screen.
            settingViewModel.bluetoothLiveData.bluetoothData.selectBluetoothDevice?.unpair()
            onBack()
        }
    }

}
