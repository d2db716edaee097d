/*
 * Robolectric tests of the Bluetooth screens: the module row on the launcher, the device list,
 * pairing, renaming, reset, the pairing-request dialog sent through SettingService, and the
 * AutoBtRemote service started at boot. setUp() boots the harness, clears three cached singletons
 * by reflection and gives the shadow adapter one bonded headset. Tests drive the screens with key
 * presses, feed adapter events in as broadcasts through send(), and read screens back by view id
 * or text. BluetoothHost supplies the headset profile and the in-range devices. It also records
 * the on/off switches and HID connections that the assertions compare.
 */
package com.solreren.setting.module.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.solreren.android90library.bluetooth.LocalBluetoothManager
import com.solreren.setting.Harness
import com.solreren.setting.host.BluetoothHost
import com.solreren.setting.module.bluetooth.sdk90.BluetoothLiveData90
import com.solreren.setting.vm.SettingViewModel
import com.solreren.userevent.JGUserEventMessager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class BluetoothTest {

    /**
     * Raw class-of-device integers that device() wraps in BluetoothClass.
     */
    companion object {
        const val HEADSET_CLASS = 0x200404 // audio service, wearable headset
        const val PHONE_CLASS = 0x5a020c  // smartphone
    }

    /**
     * A getter, so each access calls BluetoothAdapter.getDefaultAdapter() again and gets the
     * current test's adapter.
     */
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()
    private val headset get() = BluetoothHost.headset
    /**
     * Created anew in setUp() for each test, as the only device the adapter reports as bonded.
     */
    private lateinit var paired: BluetoothDevice

    @Before
    fun setUp() {
        Harness.boot()
        // The Bluetooth singletons keep the adapter and context of the test that built them.
        ReflectionHelpers.setStaticField(SettingViewModel::class.java, "instance", null)
        ReflectionHelpers.setStaticField(BluetoothLiveData90::class.java, "instance", null)
        ReflectionHelpers.setStaticField(LocalBluetoothManager::class.java, "sInstance", null)
        paired = device("00:11:22:33:44:55", "Headset", HEADSET_CLASS, BluetoothDevice.BOND_BONDED)
        // setBondedDevices replaces the whole set, so at the start only this headset is paired.
        shadowOf(adapter).setBondedDevices(setOf(paired))
    }

    /**
     * Gets the device from the adapter by address and sets its name, class and bond state through
     * the shadow; bond defaults to BOND_NONE.
     */
    private fun device(address: String, name: String, cls: Int, bond: Int = BluetoothDevice.BOND_NONE) =
        adapter.getRemoteDevice(address).also {
            shadowOf(it).setName(name)
            shadowOf(it).setBluetoothClass(BluetoothClass(cls))
            shadowOf(it).setBondState(bond)
        }

    /**
     * Sends a broadcast with an optional device and Int-only extras, then drains so the receivers
     * have run before the caller asserts.
     */
    private fun send(action: String, device: BluetoothDevice? = null, vararg extras: Pair<String, Int>) {
        val intent = Intent(action)
        if (device != null) intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        Harness.app.sendBroadcast(intent)
        Harness.drain()
    }

    /** Lets the coroutines on the background dispatchers finish. */
    private fun settle() = repeat(15) { Harness.drain(); Thread.sleep(20) }

    /**
     * Reads the item_value text inside the row with this id; a missing row throws.
     */
    private fun valueOf(id: String) = (Harness.find(id)!!.findViewById<TextView>(com.solreren.setting.x.R.id.item_value)).text.toString()

    /** Moves down the focused page until the focused row has this id or shows this device name. */
    private fun focus(target: String) {
        // Up to twelve DOWN presses. A row matches by its id name or by the bt_name text it shows,
        // so device rows are found by device name.
        repeat(12) {
            val f = Harness.focused()
            if (f != null && (Harness.idName(f) == target ||
                        f.findViewById<TextView>(com.solreren.setting.x.R.id.bt_name)?.text == target)) return
            Harness.press("DOWN")
        }
        // The failure message carries Harness.dump() so the screen at the time of failure can be
        // seen.
        error("cannot focus $target\n" + Harness.dump())
    }

    /**
     * Renders the screen as strings in view order: id names for the name, reset and refresh rows,
     * and the shown text for headers, device names and plain texts. A whole list can then be
     * compared in one assertion.
     */
    private fun rows(): List<String> = Harness.views().mapNotNull { v ->
        when (Harness.idName(v)) {
            "name", "reset", "refresh" -> Harness.idName(v)
            "sub_title", "bt_name", "text" -> (v as TextView).text.toString()
            else -> null
        }
    }

    /** From the launcher: the Bluetooth module, then its row. */
    private fun openList() = Harness.start().press("DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "RIGHT", "CENTER")

    @Test
    fun moduleTurnsBluetoothOnShowsConnectionAndReportsOncePerBoot() {
        // The adapter starts off, so the single on in BluetoothHost.switches comes from the module
        // switching it on.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF)
        Harness.app.getSharedPreferences("user_event_data", 0).edit().putBoolean("eventDataReset", true).commit()
        // Events are counted from this size onward, so events sent earlier in the JVM do not
        // affect the check.
        val sent = JGUserEventMessager.getInstance().sentEvents.size
        Harness.start().press("DOWN", "DOWN", "DOWN", "DOWN", "DOWN")
        settle()
        assertEquals(listOf("on"), BluetoothHost.switches)
        assertEquals("Disconnected", valueOf("item_bluetooth_connect"))
        headset.connect(paired)
        // DOWN then UP leaves the row and comes back, after which the row shows the new connection
        // state.
        Harness.press("DOWN", "UP"); settle()
        assertEquals("Connected", valueOf("item_bluetooth_connect"))
        // A second round must not send another status event; the filter below expects exactly one.
        Harness.press("DOWN", "UP"); settle()
        val events = JGUserEventMessager.getInstance().sentEvents.drop(sent).filter { it.eventName == "bluetooth_status" }
        assertEquals(1, events.size)
        assertEquals(listOf(52, "bluetooth_status", "state_on", "Headset"),
            events[0].let { listOf(it.eventCode, it.eventName, it.vstr1, it.vstr2) })
        // Turning the adapter off after the checks makes the row read Off.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF)
        Harness.press("DOWN", "UP"); settle()
        assertEquals("Off", valueOf("item_bluetooth_connect"))
        // OK on the row opens the device list
        Harness.press("RIGHT", "CENTER")
        assertNotNull(Harness.find("bluetooth_list"))
    }

    @Test
    fun moduleTipNamesTheRemoteWhenPairBroadcastIsOn() {
        Harness.boot(mapOf("jmgo.enable.pair_broadcast" to "1", "jmgo.value.btRemoteName" to "RemoteControl R2"))
        // drain(600) gives the module time to show the guide before its text is read.
        Harness.start().press("DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "RIGHT").drain(600)
        assertEquals("Press and hold the Home and Menu keys of RemoteControl R2 to pair it",
            (Harness.find("guide_title") as TextView).text.toString())
        // LEFT leaves the module, and the guide goes with it.
        Harness.press("LEFT")
        assertNull(Harness.find("guide_title"))
    }

    @Test
    fun listShowsNamePairedDevicesAndScanResults() {
        // Phone is put in range through BluetoothHost, but it is listed only after an ACTION_FOUND
        // broadcast names it.
        val phone = BluetoothHost.inRange("AA:BB:CC:DD:EE:01", "Phone", PHONE_CLASS)
        Harness.start("android.settings.BLUETOOTH_SETTINGS")
        // Before any scan only the bonded headset is listed, between the two section headers.
        assertEquals(listOf("name", "reset", "Paired devices", "Headset", "Available devices", "refresh"), rows())
        assertEquals("DefaultBluetoothDeviceName", valueOf("name"))
        focus("refresh"); Harness.press("CENTER")
        assertTrue(adapter.isDiscovering)
        assertEquals("Searching…", Harness.find("refresh")!!.findViewById<TextView>(com.solreren.setting.x.R.id.item_title).text.toString())
        send(BluetoothDevice.ACTION_FOUND, phone)
        assertEquals(listOf("name", "reset", "Paired devices", "Headset", "Available devices", "refresh", "Phone"), rows())
        // A device never put in range through BluetoothHost still shows when ACTION_FOUND carries
        // it; results are added after refresh in arrival order.
        send(BluetoothDevice.ACTION_FOUND, device("AA:BB:CC:DD:EE:05", "RemoteControl", 0x50c))
        assertEquals(listOf("name", "reset", "Paired devices", "Headset", "Available devices", "refresh", "Phone", "RemoteControl"), rows())
        // a second OK stops the scan
        Harness.press("CENTER")
        assertFalse(adapter.isDiscovering)
        assertEquals("Refresh", Harness.find("refresh")!!.findViewById<TextView>(com.solreren.setting.x.R.id.item_title).text.toString())
        // a scan started elsewhere (as AutoBtRemote does) drops the old results from the open list
        BluetoothLiveData90.getInstance(Harness.app).startScanning()
        Harness.drain()
        // After the new scan, Phone, which BluetoothHost keeps in range, is listed and
        // RemoteControl is not.
        assertEquals(listOf("name", "reset", "Paired devices", "Headset", "Available devices", "refresh", "Phone"), rows())
    }

    @Test
    fun pairingAnAvailableDeviceToastsOnFailureAndMovesItToPaired() {
        openList()
        // A scan is started first so that the found device lands in the available section.
        focus("refresh"); Harness.press("CENTER")
        val phone = device("AA:BB:CC:DD:EE:02", "Phone", PHONE_CLASS)
        send(BluetoothDevice.ACTION_FOUND, phone)
        // right on an available device pairs as well, once per press
        focus("Phone"); Harness.press("RIGHT")
        // Until setCreatedBond(true), the shadow refuses the bond, so each press ends in a failure
        // toast.
        assertEquals(1, ShadowToast.shownToastCount())
        Harness.press("CENTER")
        assertEquals("Could not pair with Phone", ShadowToast.getTextOfLatestToast())
        shadowOf(phone).setCreatedBond(true)
        Harness.press("CENTER")
        // Once the bond is made, Phone moves from the available section to the paired one, after
        // Headset.
        assertEquals(BluetoothDevice.BOND_BONDED, phone.bondState)
        assertEquals(listOf("name", "reset", "Paired devices", "Headset", "Phone", "Available devices", "refresh"), rows())
    }

    @Test
    fun pairedDeviceConnectsDisconnectsAndOpensItsDetails() {
        openList()
        // CENTER on a paired device connects it, and the next CENTER disconnects it.
        focus("Headset"); Harness.press("CENTER")
        assertEquals(BluetoothProfile.STATE_CONNECTED, headset.getConnectionState(paired))
        assertEquals("Connected", (Harness.find("bt_summary") as TextView).text.toString())
        Harness.press("CENTER")
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, headset.getConnectionState(paired))
        // one press of right opens the details once: left leads back to the list
        Harness.press("RIGHT")
        assertEquals("00:11:22:33:44:55", (Harness.find("bluetooth_mac") as TextView).text.toString())
        assertEquals("Connect", (Harness.find("bluetooth_connect_or_disconnect") as TextView).text.toString())
        // CENTER on the details page toggles the connection through the connect_or_disconnect
        // button.
        Harness.press("CENTER")
        assertEquals(BluetoothProfile.STATE_CONNECTED, headset.getConnectionState(paired))
        focus("Headset"); Harness.press("RIGHT")
        assertEquals("Disconnect", (Harness.find("bluetooth_connect_or_disconnect") as TextView).text.toString())
        // an update while no device is selected keeps the page
        BluetoothLiveData90.getInstance(Harness.app).changeSelectBluetoothDevice(null); Harness.drain()
        // Back in the list, RIGHT then CENTER on Headset disconnects it from its details page.
        Harness.press("LEFT"); focus("Headset"); Harness.press("RIGHT", "CENTER")
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, headset.getConnectionState(paired))
        focus("Headset"); Harness.press("RIGHT")
        // setCreatedBond(true) lets the shadow accept the bond change. Unpair then leaves the
        // device with no bond and returns to the list.
        shadowOf(paired).setCreatedBond(true)
        Harness.find("bluetooth_unpair")!!.requestFocus()
        Harness.press("CENTER")
        assertEquals(BluetoothDevice.BOND_NONE, paired.bondState)
        assertNotNull(Harness.find("bluetooth_list"))
    }

    /**
     * Texts of every item_title view, in view order.
     */
    private fun titles() = Harness.views().filter { Harness.idName(it) == "item_title" }.map { (it as TextView).text.toString() }

    /**
     * Works like focus() but matches on the item_title text, with at most eight DOWN presses.
     */
    private fun focusTitle(title: String) {
        repeat(8) {
            if (Harness.focused()?.findViewById<TextView>(com.solreren.setting.x.R.id.item_title)?.text == title) return
            Harness.press("DOWN")
        }
        error("cannot focus $title\n" + Harness.dump())
    }

    @Test
    fun renameTakesAPresetOrACustomNameButNoEmptyOne() {
        openList()
        // CENTER on the first row, the name row, opens the list of preset names.
        Harness.press("CENTER")
        assertEquals(listOf("Projector", "Living room projector", "Bedroom projector", "Custom name"), titles())
        focusTitle("Living room projector"); Harness.press("CENTER")
        assertEquals("Living room projector", adapter.name)
        assertEquals("Living room projector", valueOf("name"))
        // CENTER on the name row again reopens the presets so the custom entry can be chosen.
        Harness.press("CENTER")
        focusTitle("Custom name"); Harness.press("CENTER")
        val edit = Harness.find("edit_bluetooth_name") as EditText
        assertEquals("", edit.text.toString())
        // Saving with the field empty keeps the old name and leaves the edit page open.
        Harness.find("save")!!.requestFocus()
        Harness.press("CENTER")
        assertEquals("Living room projector", adapter.name)
        assertNotNull(Harness.find("edit_bluetooth_name"))
        // The text is set while focus stays on save, so the next CENTER saves My Box.
        edit.setText("My Box")
        Harness.press("CENTER")
        assertEquals("My Box", adapter.name)
    }

    @Test
    fun vimgoBuildsOfferTheirOwnPresetNames() {
        // With jmgo.enable.vimgo set, the list has two preset names plus Custom name instead of
        // three presets.
        Harness.boot(mapOf("jmgo.enable.vimgo" to "true"))
        openList()
        Harness.press("CENTER")
        assertEquals(listOf("Smart projector", "Home cinema", "Custom name"), titles())
    }

    @Test
    fun resetSwitchesBluetoothOffThenOnAndTheListFollowsTheState() {
        openList()
        // Reset records off and then on, in that order, and the list comes back unchanged.
        focus("reset"); Harness.press("CENTER")
        assertEquals(listOf("off", "on"), BluetoothHost.switches)
        assertEquals(listOf("name", "reset", "Paired devices", "Headset", "Available devices", "refresh"), rows())
        // State broadcasts drive the list by themselves: off shows one message, turning on shows
        // only the name row, and on brings back the full list.
        send(BluetoothAdapter.ACTION_STATE_CHANGED, null, BluetoothAdapter.EXTRA_STATE to BluetoothAdapter.STATE_OFF)
        assertEquals(listOf("Bluetooth is off"), rows())
        send(BluetoothAdapter.ACTION_STATE_CHANGED, null, BluetoothAdapter.EXTRA_STATE to BluetoothAdapter.STATE_TURNING_ON)
        assertEquals(listOf("name"), rows())
        send(BluetoothAdapter.ACTION_STATE_CHANGED, null, BluetoothAdapter.EXTRA_STATE to BluetoothAdapter.STATE_ON)
        assertEquals(listOf("name", "reset", "Paired devices", "Headset", "Available devices", "refresh"), rows())
    }

    /**
     * Sends the request straight to SettingService by class name. Device and key are optional, so
     * a test can send a request that lacks either one.
     */
    private fun pairingRequest(device: BluetoothDevice?, variant: Int, key: Int? = null) {
        val intent = Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).setClassName(Harness.PKG, "com.solreren.setting.SettingService")
        if (device != null) intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
        intent.putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, variant)
        if (key != null) intent.putExtra(BluetoothDevice.EXTRA_PAIRING_KEY, key)
        Harness.app.startService(intent)
        Harness.drain()
    }

    @Test
    fun pairingRequestDialogAnswersPinAndConfirmationAndClosesOnCancel() {
        val keyboard = device("AA:BB:CC:DD:EE:03", "Keyboard", 0x540)
        pairingRequest(keyboard, BluetoothDevice.PAIRING_VARIANT_PIN)
        assertEquals("Keyboard", (Harness.find("message_subhead") as TextView).text.toString())
        // OK stays disabled until a PIN is typed.
        assertFalse(Harness.find("ok")!!.isEnabled)
        (Harness.find("text") as EditText).setText("1234")
        Harness.find("ok")!!.requestFocus()
        Harness.press("CENTER")
        // The typed PIN reaches the device as bytes and is read back through the shadow.
        assertEquals("1234", String(shadowOf(keyboard).pin))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        pairingRequest(keyboard, BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION, 4711)
        // Passkey 4711 is shown zero-padded to six digits, 004711.
        assertEquals("004711", (Harness.find("bluetooth_pairing_key") as TextView).text.toString())
        Harness.find("ok")!!.requestFocus()
        Harness.press("CENTER")
        assertEquals(true, shadowOf(keyboard).pairingConfirmation)

        // a cancel that names no device closes the dialog
        pairingRequest(keyboard, BluetoothDevice.PAIRING_VARIANT_CONSENT)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // send() is called without a device, the case the comment above describes.
        send(BluetoothDevice.ACTION_PAIRING_CANCEL)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun a2dpSinkTakesAPasskeyRequestThatHasNoKeyYet() {
        // With jmgo.bt.a2dpsink set to 1, a passkey request that has no EXTRA_PAIRING_KEY still
        // opens a dialog.
        Harness.boot(mapOf("jmgo.bt.a2dpsink" to "1"))
        pairingRequest(device("AA:BB:CC:DD:EE:03", "Keyboard", 0x540), BluetoothDevice.PAIRING_VARIANT_PASSKEY)
        assertNotNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun autoBtRemoteStartsAtBootBondsTheRemoteAndConnectsItAsHidHost() {
        ShadowBuild.setDevice("m7642_H760")
        // The two remotes share a name and class; far differs only by the extra argument -90, and
        // it is the one expected to stay unbonded.
        val far = BluetoothHost.inRange("AA:BB:CC:DD:EE:06", "RemoteControl", 0x50c, -90)
        val remote = BluetoothHost.inRange("AA:BB:CC:DD:EE:04", "RemoteControl", 0x50c)
        Harness.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        Harness.drain()
        // BOOT_COMPLETED starts AutoBtRemote, and discovery is already running right after one
        // drain.
        assertNotNull(Harness.service(com.solreren.setting.AutoBtRemote::class.java))
        assertTrue(adapter.isDiscovering)
        // Draining 5000 ms lets the scan bond the nearer remote and connect it as a HID host.
        Harness.drain(5000)
        assertEquals(BluetoothDevice.BOND_BONDED, remote.bondState)
        assertEquals(BluetoothDevice.BOND_NONE, far.bondState)
        assertEquals(listOf(remote), BluetoothHost.hidConnected)
        // a device whose name is not known yet connects
        BluetoothHost.connectionChanged(adapter.getRemoteDevice("AA:BB:CC:DD:EE:07"), BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED)
        // No assertion follows; the drain only has to complete without an exception.
        Harness.drain()
    }
}
