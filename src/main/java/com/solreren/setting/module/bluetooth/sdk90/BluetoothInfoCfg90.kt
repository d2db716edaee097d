/*
 * Shows the device held in selectBluetoothDevice and offers connect/disconnect and unpair actions.
 * onViewCreated binds the views and click listeners, and registerObserve reruns init on each
 * bluetoothLiveData90 emission to refresh the MAC address and button label. isConnected, cached by
 * init, decides which action a click takes. The view fields stay null until onViewCreated runs, so
 * init changes nothing on screen before then. Each action calls onBack right after issuing its
 * request, without waiting for the outcome.
 */
package com.solreren.setting.module.bluetooth.sdk90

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

class BluetoothInfoCfg90(context: Context) : ModuleView(context) {
    private var macText: TextView? = null
    private var unpairButton: Button? = null
    private var isConnected:Boolean = false
    private var connectOrDisconnectButton: Button? = null
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.bluetooth_info_cfg, null)
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.bluetoothLiveData90.observe(view, Observer<BluetoothData90> { it ->
            init()
        })
    }

    fun init(){
        macText?.text = settingViewModel.bluetoothLiveData90.bluetoothData90.selectBluetoothDevice?.device?.address

        // Comparing with true turns a missing device or a null result into "not connected".
        isConnected = settingViewModel.bluetoothLiveData90.bluetoothData90.selectBluetoothDevice?.isConnected == true
        // Both branches show the button; only its label differs.
        if (isConnected) {
            connectOrDisconnectButton?.setText(R.string.wifi_disconnect)
            connectOrDisconnectButton?.visibility = View.VISIBLE
        }else {

            connectOrDisconnectButton?.setText(R.string.wifi_connect)
            connectOrDisconnectButton?.visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View) {
        (view.findViewById<View>(R.id.third_item_title) as TextView).text = settingViewModel.bluetoothLiveData90.bluetoothData90.selectBluetoothDevice?.name
        macText = view.findViewById<View>(R.id.bluetooth_mac) as TextView
        connectOrDisconnectButton = view.findViewById<View>(R.id.bluetooth_connect_or_disconnect) as Button
        connectOrDisconnectButton?.requestFocus()
        unpairButton = view.findViewById<View>(R.id.bluetooth_unpair) as Button
        connectOrDisconnectButton?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {

                Log.d("BluetoothSetting",settingViewModel.bluetoothLiveData90.bluetoothData90.selectBluetoothDevice?.name + "")
                // Uses the flag from the last init call, so before any init a click takes the
                // connect branch.
                if (isConnected) {
                   settingViewModel.bluetoothLiveData90.bluetoothData90.selectBluetoothDevice?.disconnect()
                }else {
                    settingViewModel.bluetoothLiveData90.bluetoothData90.selectBluetoothDevice?.connect(true)
                }
                onBack()
            }
        })

        unpairButton?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                settingViewModel.bluetoothLiveData90.bluetoothData90.selectBluetoothDevice?.unpair()
                // Leaves the screen as soon as the unpair request is made.
                onBack()
            }
        })
    }
}
