/*
 * Gathers the settings screen's LiveData sources into one process-wide ViewModel, reachable only
 * through getInstance since the constructor is private. Most sources come from their own
 * getInstance(context). The popup source is a new PopLiveData held by this view model. Property
 * initializers and init blocks run in declaration order. The Bluetooth source depends on the SDK
 * level and the SIM source on the net option, so callers must pick the matching Bluetooth field
 * and null-check simLiveData.
 */
package com.solreren.setting.vm

import android.arch.lifecycle.ViewModel
import android.content.Context
import android.os.Build

import com.solreren.setting.parseNetOption
import com.solreren.setting.module.advanced.AdvancedLiveData
import com.solreren.setting.module.audio.AudioLiveData
import com.solreren.setting.module.bluetooth.BluetoothLiveData
import com.solreren.setting.module.bluetooth.sdk90.BluetoothLiveData90
import com.solreren.setting.module.individuation.IndividuationLiveData
import com.solreren.setting.module.net.WifiLiveData
import com.solreren.setting.module.net.sim.SimLiveData
import com.solreren.setting.module.projection.ProjectionLiveData
import com.solreren.setting.module.signal.SignalLiveData
import com.solreren.setting.module.system.SystemLiveData
import com.solreren.setting.module.video.VideoLiveData

class SettingViewModel private constructor(context: Context) : ViewModel() {

    companion object {
        @Volatile
        private var instance: SettingViewModel? = null
        /**
         * Double-checked locking: the volatile field is read without a lock, then checked again
         * inside synchronized, so two threads cannot both construct. Only the first context passed
         * is used.
         */
        fun getInstance(context: Context) =
            instance ?: synchronized(this) {
                instance ?: SettingViewModel(context).also { instance = it }
            }
    }

    val mainLiveData: MainLiveData = MainLiveData.instance

    val popLiveData: PopLiveData = PopLiveData()

    val dialogLiveData: DialogLiveData = DialogLiveData.instance

    val projectionLiveData: ProjectionLiveData = ProjectionLiveData.getInstance(context)

    val signalLiveData: SignalLiveData = SignalLiveData.getInstance(context)

    val audioLiveData: AudioLiveData = AudioLiveData.getInstance(context)

    val systemLiveData: SystemLiveData = SystemLiveData.getInstance(context)

    val advancedLiveData: AdvancedLiveData = AdvancedLiveData.getInstance(context)


    /**
     * Exactly one of these two is initialized by the init below. Reading the other throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bluetoothLiveData: BluetoothLiveData
    lateinit var bluetoothLiveData90: BluetoothLiveData90

    init {
        // For example, SDK 27 sets bluetoothLiveData, while SDK 28 (P) or higher sets only
        // bluetoothLiveData90.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) bluetoothLiveData = BluetoothLiveData.getInstance(context) else bluetoothLiveData90 = BluetoothLiveData90.getInstance(context)
    }

    val videoLiveData: VideoLiveData = VideoLiveData.getInstance(context)

    val wifiLiveData: WifiLiveData = WifiLiveData.getInstance(context)

    val individuation: IndividuationLiveData = IndividuationLiveData.getInstance(context)

    var simLiveData:SimLiveData? = null

    init {
        // simLiveData stays null unless parseNetOption() contains "mobile".
        if (parseNetOption().contains("mobile")) simLiveData=SimLiveData.getInstance(context)
    }
}
