package com.solreren.setting.host

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothHidHost
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Handler
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothHeadset

/**
 * Stands in for the Bluetooth parts of the device that Robolectric leaves out, for the start and
 * the tests (shadows registered in robolectric.properties): the adapter's on/off and discovery
 * with their broadcasts, the devices in range (found when the app scans), pairing, and the headset
 * and HID host profile proxies with their connections. Each call that changes something is
 * printed, as the middleware stand-ins do.
 */
object BluetoothHost {
    /** The adapter's switches, in order: "on", "off". */
    val switches = mutableListOf<String>()
    val inRange = mutableListOf<BluetoothDevice>()
    /** The signal strength each device in range is found at, in dBm. */
    val rssi = mutableMapOf<BluetoothDevice, Short>()
    val hidConnected = mutableListOf<BluetoothDevice>()
    lateinit var headset: BluetoothHeadset

    private val adapter get() = BluetoothAdapter.getDefaultAdapter()

    /** A device just booted: Bluetooth on, nothing found or switched; the headset and HID host proxies are there. */
    fun reset() {
        switches.clear(); inRange.clear(); rssi.clear(); hidConnected.clear()
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        headset = Shadow.newInstanceOf(BluetoothHeadset::class.java)
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset)
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HID_HOST, Shadow.newInstanceOf(BluetoothHidHost::class.java))
    }

    /** A device in range (near, unless a signal strength in dBm is given): the next scan finds it, and it accepts pairing. */
    fun inRange(address: String, name: String, cls: Int, dbm: Short = -50): BluetoothDevice = adapter.getRemoteDevice(address).also {
        shadowOf(it).setName(name)
        shadowOf(it).setBluetoothClass(BluetoothClass(cls))
        shadowOf(it).setCreatedBond(true)
        inRange += it
        rssi[it] = dbm
    }

    internal fun send(intent: Intent) = RuntimeEnvironment.getApplication().sendBroadcast(intent)

    internal fun connectionChanged(device: BluetoothDevice, profile: Int, state: Int) = send(
        Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, state).putExtra("profile", profile))
}

@Implements(BluetoothAdapter::class)
class BluetoothAdapterShadow : ShadowBluetoothAdapter() {
    @Implementation
    override fun enable(): Boolean = super.enable().also { println("BluetoothAdapter.enable()"); switched("on", BluetoothAdapter.STATE_ON) }

    @Implementation
    override fun disable(): Boolean = super.disable().also { println("BluetoothAdapter.disable()"); switched("off", BluetoothAdapter.STATE_OFF) }

    private fun switched(name: String, state: Int) {
        BluetoothHost.switches += name
        BluetoothHost.send(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
    }

    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val scanEnd = Runnable { cancelDiscovery() }

    /** The scan reports back after the call, as the radio does, and ends after the radio's scan time. */
    @Implementation
    override fun startDiscovery(): Boolean = super.startDiscovery().also {
        println("BluetoothAdapter.startDiscovery()")
        handler.post {
            BluetoothHost.send(Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
            BluetoothHost.inRange.forEach { BluetoothHost.send(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, it)
                .putExtra(BluetoothDevice.EXTRA_RSSI, BluetoothHost.rssi.getValue(it))) }
        }
        handler.removeCallbacks(scanEnd)
        handler.postDelayed(scanEnd, SCAN_MS)
    }

    @Implementation
    override fun cancelDiscovery(): Boolean {
        val scanning = isDiscovering()
        return super.cancelDiscovery().also {
            handler.removeCallbacks(scanEnd)
            if (scanning) BluetoothHost.send(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        }
    }

    companion object {
        /** About an inquiry's length (10.24 s) plus the name lookups. */
        const val SCAN_MS = 12_000L
    }
}

@Implements(BluetoothDevice::class)
class BluetoothDeviceShadow : ShadowBluetoothDevice() {
    @RealObject
    private lateinit var device: BluetoothDevice

    @Implementation
    override fun createBond(): Boolean = super.createBond().also {
        println("BluetoothDevice.createBond(${device.address})")
        if (it) bondChanged(BluetoothDevice.BOND_BONDED)
    }

    @Implementation
    override fun removeBond(): Boolean = super.removeBond().also {
        println("BluetoothDevice.removeBond(${device.address})")
        if (it) bondChanged(BluetoothDevice.BOND_NONE)
    }

    /** The adapter's bonded set follows, and the bond broadcast goes out. */
    private fun bondChanged(state: Int) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val others = adapter.bondedDevices - device
        shadowOf(adapter).setBondedDevices(if (state == BluetoothDevice.BOND_BONDED) others + device else others)
        BluetoothHost.send(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state))
    }
}

@Implements(BluetoothHeadset::class)
class BluetoothHeadsetShadow : ShadowBluetoothHeadset() {
    @Implementation
    override fun connect(device: BluetoothDevice): Boolean = super.connect(device).also {
        println("BluetoothHeadset.connect(${device.address})")
        if (it) BluetoothHost.connectionChanged(device, BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED)
    }

    @Implementation
    override fun disconnect(device: BluetoothDevice): Boolean = super.disconnect(device).also {
        println("BluetoothHeadset.disconnect(${device.address})")
        if (it) BluetoothHost.connectionChanged(device, BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED)
    }
}

/** The HID host proxy (Robolectric has none): keeps the connected devices. */
@Implements(BluetoothHidHost::class)
class BluetoothHidHostShadow {
    @Implementation
    fun connect(device: BluetoothDevice): Boolean = (device !in BluetoothHost.hidConnected && BluetoothHost.hidConnected.add(device)).also {
        println("BluetoothHidHost.connect(${device.address})")
        if (it) BluetoothHost.connectionChanged(device, BluetoothProfile.HID_HOST, BluetoothProfile.STATE_CONNECTED)
    }

    @Implementation
    fun disconnect(device: BluetoothDevice): Boolean = BluetoothHost.hidConnected.remove(device).also {
        println("BluetoothHidHost.disconnect(${device.address})")
        if (it) BluetoothHost.connectionChanged(device, BluetoothProfile.HID_HOST, BluetoothProfile.STATE_DISCONNECTED)
    }

    @Implementation
    fun getConnectionState(device: BluetoothDevice): Int =
        if (device in BluetoothHost.hidConnected) BluetoothProfile.STATE_CONNECTED else BluetoothProfile.STATE_DISCONNECTED
}
