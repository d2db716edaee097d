/*
 * Covers the WLAN screens: the overview rows, the scan list and its order, and joining secured,
 * open, saved and hidden networks. It also covers the details page with static IP, reset and
 * forget. Tests build Wi-Fi state on the shadow WifiManager with save, scan and connected, open
 * the list by intent action or through the launcher menu, and move focus with D-pad presses. They
 * then check list rows, toasts, and NetHost.joined, the configurations the radio was asked to
 * join. rows, row and focus read what the screen shows through its text views.
 */
package com.solreren.setting.module.net

import android.content.Intent
import android.net.IpConfiguration
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.solreren.setting.Harness
import com.solreren.setting.host.NetHost
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.x.R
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
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WifiTest {
    private val wifi get() = Harness.app.getSystemService(WifiManager::class.java)

    @Before
    fun setUp() = NetDevice.reset()

    /**
     * Every result shares one BSSID and 2412 MHz; only the SSID, capability string and level
     * differ.
     */
    private fun scan(vararg nets: Triple<String, String, Int>) =
        shadowOf(wifi).setScanResults(nets.map { (ssid, caps, level) -> ShadowScanResult.newInstance(ssid, "02:00:00:00:01:00", caps, level, 2412) })

    /**
     * The SSID is quoted as WifiManager stores it, psk picks WPA_PSK or NONE, and the id from
     * addNetwork is kept on the config.
     */
    private fun save(ssid: String, psk: Boolean = false) = WifiConfiguration().apply {
        SSID = "\"$ssid\""
        allowedKeyManagement.set(if (psk) WifiConfiguration.KeyMgmt.WPA_PSK else WifiConfiguration.KeyMgmt.NONE)
        networkId = wifi.addNetwork(this)
    }

    /** The radio joins the network and reports it connected. */
    private fun connected(config: WifiConfiguration) {
        wifi.connect(config, null)
        // Cleared after connect, so joined lists only the joins the screens request.
        NetHost.joined.clear()
        Harness.drain()
    }

    /**
     * Each row's label comes from the first of wifi_ssid, item_title, text, or the row itself as a
     * TextView; rows with none of these are skipped.
     */
    private fun rows(): List<String> = (Harness.find("wifi_list") as ViewGroup).let { list ->
        (0 until list.childCount).mapNotNull { i ->
            val row = list.getChildAt(i)
            (row.findViewById<TextView>(R.id.wifi_ssid) ?: row.findViewById(R.id.item_title)
                ?: row.findViewById(R.id.text) ?: row as? TextView)?.text?.toString()
        }
    }

    /**
     * Throws NoSuchElementException when no view shows the SSID.
     */
    private fun row(ssid: String): View = Harness.views().first { it.findViewById<TextView>(R.id.wifi_ssid)?.text == ssid }

    /** Moves (down) until the focused view has this id or shows this network. */
    private fun focus(target: String, key: String = "DOWN") {
        // A view matches by id name, by its own text, or by a wifi_ssid child. After twelve
        // presses without a match, the test fails with the dump.
        repeat(12) {
            val f = Harness.focused()
            if (f != null && (Harness.idName(f) == target || (f as? TextView)?.text == target
                        || f.findViewById<TextView>(R.id.wifi_ssid)?.text == target)) return
            Harness.press(key)
        }
        error("cannot focus $target\n" + Harness.dump())
    }

    /** The launcher path: menu, Network, WLAN row. */
    private fun openWifiList() {
        Harness.start()
        Harness.press("RIGHT", "OK")
    }

    /**
     * Fails with the view dump when the row is missing, rather than with a bare null error.
     */
    private fun value(id: String) = (Harness.find(id) ?: error(Harness.dump())).findViewById<TextView>(R.id.item_value).text.toString()

    private fun edit(id: String, text: String) = (Harness.find(id) as ConfigItem).let { it.editString = text }

    private fun click(id: String) = Harness.find(id)!!.performClick().also { Harness.drain() }

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun overviewShowsWlanEthernetHotspotMacAndTips() {
        // A saved, connected Home makes the WLAN row show its name, with the quotes stripped.
        connected(save("Home", psk = true))
        Harness.start("android.settings.WIRELESS_SETTINGS")
        NetDevice.settle()
        assertEquals("Home", value("item_net_wlan"))
        assertEquals("Disconnected", value("item_net_ethernet"))
        assertEquals("Off", value("item_net_hotpoint"))
        // The MAC row shows the address from WifiManager's connection info.
        assertEquals(wifi.connectionInfo.macAddress, value("item_net_macAddress"))
        // jmgo.option.net defaults to wlan,eth,hotspot
        assertNull(Harness.find("item_net_mobile"))
        assertNull(Harness.find("item_net_check"))
        Harness.press("RIGHT")
        focus("item_net_hotpoint")
        // The hotspot tip appears after 600 ms of looper time on the focused row.
        Harness.drain(600)
        assertNotNull(Harness.text(Harness.app.getString(R.string.tip_hotspot)))
    }

    @Test
    fun wifiListShowsNetworksRescansAndFollowsWifiState() {
        scan(Triple("Home", "[WPA2-PSK-CCMP][ESS]", -50), Triple("Cafe", "[ESS]", -90))
        Harness.start("android.settings.WIFI_SETTINGS")
        // Order: switch, refresh, networks as scanned, then Add network.
        assertEquals(listOf("WLAN", "Refresh", "Home", "Cafe", "Add network"), rows())
        val home = row("Home")
        assertEquals("Secured", home.findViewById<TextView>(R.id.wifi_summary).text)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.wifi_security).visibility)
        // The test expects level 3 on the signal drawable for -50.
        assertEquals(3, home.findViewById<ImageView>(R.id.wifi_signal).drawable.level)
        val cafe = row("Cafe")
        // The open network shows no lock icon.
        assertEquals(View.GONE, cafe.findViewById<View>(R.id.wifi_security).visibility)
        // rescan from the refresh row
        scan(Triple("Office", "[WEP][ESS]", -60))
        // The new scan replaces the old results, so after refresh only Office is listed.
        focus("refresh")
        Harness.press("OK")
        assertEquals(listOf("WLAN", "Refresh", "Office", "Add network"), rows())
        // WLAN off from the switch row; the list follows the state broadcast
        focus("enable", "UP")
        // OK on the switch turns WLAN off. The list then waits for the state broadcast, sent by
        // hand below.
        Harness.press("OK")
        assertFalse(wifi.isWifiEnabled)
        NetDevice.broadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED))
        // With WLAN disabled, the list collapses to the switch and an off message.
        assertEquals(listOf("WLAN", "WLAN is off."), rows())
    }

    @Test
    fun joinSecuredNetworkWithPassword() {
        scan(Triple("Home", "[WPA2-PSK-CCMP][ESS]", -50))
        openWifiList()
        focus("Home")
        // OK on an unsaved secured network opens the password page titled with its SSID.
        Harness.press("OK")
        assertEquals("Home", (Harness.find("third_item_title") as TextView).text)
        (Harness.find("edit_password") as EditText).setText("short")
        click("wifi_connect_btn")
        // A five-character password is refused with wifi_passwork_err, and nothing is joined.
        assertEquals(Harness.app.getString(R.string.wifi_passwork_err), toast())
        assertTrue(NetHost.joined.isEmpty())
        (Harness.find("edit_password") as EditText).setText("secret-pass")
        click("wifi_connect_btn")
        // Both the SSID and the key are stored quoted.
        assertEquals(listOf("\"Home\"" to "\"secret-pass\""), NetHost.joined.map { it.SSID to it.preSharedKey })
        assertNotNull(Harness.find("wifi_list"))
        // After the join the list is back, with Home shown as Connected.
        assertEquals("Connected", row("Home").findViewById<TextView>(R.id.wifi_summary).text)
    }

    @Test
    fun joinOpenNetworkAndReconnectSavedOne() {
        val office = save("Office", psk = true)
        scan(Triple("Cafe", "[ESS]", -60), Triple("Office", "[WPA2-PSK-CCMP][ESS]", -70))
        openWifiList()
        // saved networks come first
        assertEquals(listOf("WLAN", "Refresh", "Office", "Cafe", "Add network"), rows())
        focus("Office")
        // OK on a saved network joins it by its existing id, with no new config.
        Harness.press("OK")
        focus("Cafe")
        Harness.press("OK")
        assertEquals(office.networkId, NetHost.joined[0].networkId)
        assertEquals("\"Cafe\"", NetHost.joined[1].SSID)
        // An open network is joined with KeyMgmt.NONE.
        assertTrue(NetHost.joined[1].allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
    }

    @Test
    fun rightKeyJoinsOnceAndConnectedOpenNetworkShowsConnectedIcon() {
        connected(save("Cafe"))
        scan(Triple("Cafe", "[ESS]", -60), Triple("Guest", "[ESS]", -50))
        openWifiList()
        val cafe = row("Cafe")
        // A saved, connected open network reads Connected.
        assertEquals("Connected", cafe.findViewById<TextView>(R.id.wifi_summary).text)
        val icon = cafe.findViewById<ImageView>(R.id.wifi_security)
        assertEquals(View.VISIBLE, icon.visibility)
        // The security slot, hidden for open networks when not connected, here holds the connected
        // icon.
        assertEquals(R.drawable.icon_wifi_connected, shadowOf(icon.drawable).createdFromResId)
        focus("Guest")
        // RIGHT on an unsaved open network joins it once.
        Harness.press("RIGHT")
        assertEquals(listOf("\"Guest\""), NetHost.joined.map { it.SSID })
    }

    private fun openConnectedHomeDetails(): WifiConfiguration {
        // Saves, connects and scans Home, then opens its details page from the list; returns the
        // saved config.
        val home = save("Home", psk = true)
        connected(home)
        scan(Triple("Home", "[WPA2-PSK-CCMP][ESS]", -50))
        openWifiList()
        focus("Home")
        Harness.press("OK")
        return home
    }

    private fun editText(id: String) = (Harness.find(id) as ConfigItem).editString

    @Test
    fun detailsShowAddressesAndSaveStaticIpOnce() {
        openConnectedHomeDetails()
        assertEquals("Home", (Harness.find("third_item_title") as TextView).text)
        // Address, mask, gateway, DNS 1 and DNS 2, as the details page loads them for the
        // connected network.
        assertEquals(listOf("192.168.1.100", "255.255.255.0", "192.168.1.1", "192.168.1.1", "0.0.0.0"),
            listOf("ip_adress", "subnet_mask", "network_car", "dns1", "dns2").map { editText(it) })
        assertEquals("Disconnect", (Harness.find("wifi_operation_btn") as TextView).text)
        assertEquals("Forget", (Harness.find("wifi_ignore_btn") as TextView).text)
        // Turning static IP on relabels Forget as Save.
        click("status_enable")
        assertEquals("Save", (Harness.find("wifi_ignore_btn") as TextView).text)
        click("wifi_ignore_btn")
        assertEquals(Harness.app.getString(R.string.ip_change_tip), toast())
        // An octet of 300 fails the check with ip_check_err.
        edit("ip_adress", "192.168.1.300")
        click("wifi_ignore_btn")
        assertEquals(Harness.app.getString(R.string.ip_check_err), toast())
        edit("ip_adress", "192.168.1.50")
        click("wifi_ignore_btn")
        // Only the valid save produced a join; the two refused ones added nothing.
        assertEquals(1, NetHost.joined.size)
        val ipConfig = NetHost.joined[0].ipConfiguration
        assertEquals(IpConfiguration.IpAssignment.STATIC, ipConfig.ipAssignment)
        assertEquals("192.168.1.50/24", ipConfig.staticIpConfiguration.ipAddress.toString())
        assertEquals("192.168.1.1", ipConfig.staticIpConfiguration.gateway.hostAddress)
        assertEquals(listOf("192.168.1.1"), ipConfig.staticIpConfiguration.dnsServers.map { it.hostAddress })
        assertNotNull(Harness.find("wifi_list"))
        // opened again, the page shows the saved static settings
        focus("Home")
        // The 600 ms wall-clock sleep clears the guard against reopening details.
        Thread.sleep(600)
        Harness.press("OK")
        assertTrue((Harness.find("status_enable") as ConfigItem).checked)
        // The reopened page shows static IP on with the saved address.
        assertEquals("192.168.1.50", editText("ip_adress"))
    }

    @Test
    fun staticIpSaveIsReachedByDpad() {
        openConnectedHomeDetails()
        click("status_enable")
        edit("ip_adress", "192.168.1.50")
        focus("wifi_operation_btn")
        // From the operation button, which holds Reset while static IP is on, RIGHT moves to Save
        // and OK saves.
        Harness.press("RIGHT", "OK")
        assertEquals(IpConfiguration.IpAssignment.STATIC, NetHost.joined.single().ipConfiguration.ipAssignment)
    }

    @Test
    fun dividerRowTakesNoFocus() {
        scan(Triple("Home", "[WPA2-PSK-CCMP][ESS]", -50))
        Harness.start("android.settings.WIFI_SETTINGS")
        focus("refresh")
        // DOWN from refresh skips the divider and lands on Home.
        Harness.press("DOWN")
        assertEquals("Home", Harness.focused()!!.findViewById<TextView>(R.id.wifi_ssid)?.text)
    }

    @Test
    fun detailsResetStaticOffConnectAndForget() {
        openConnectedHomeDetails()
        click("status_enable")
        edit("ip_adress", "10.0.0.9")
        // With static IP on, the operation button resets the field to the loaded 192.168.1.100.
        click("wifi_operation_btn")
        assertEquals("192.168.1.100", editText("ip_adress"))
        // static IP off saves DHCP at once
        click("status_enable")
        // Turning static IP off saves DHCP at once, through a single join.
        assertEquals(IpConfiguration.IpAssignment.DHCP, NetHost.joined.single().ipConfiguration.ipAssignment)
        // BACK returns to the list.
        Harness.press("BACK")
        // a saved network out of reach: Connect, then Forget
        val office = save("Office")
        // The scan shows only Office, and the refresh below loads it into the list.
        scan(Triple("Office", "[ESS]", -70))
        focus("refresh")
        Harness.press("OK")
        focus("Office")
        // the details page drops an opening within 500 ms (wall time) of the last one
        Thread.sleep(600)
        // RIGHT opens the details of a saved network.
        Harness.press("RIGHT")
        // A network that is not connected offers Connect.
        assertEquals("Connect", (Harness.find("wifi_operation_btn") as TextView).text)
        click("wifi_operation_btn")
        // Connect joins Office by its saved id.
        assertEquals(office.networkId, NetHost.joined.last().networkId)
        focus("Office")
        Thread.sleep(600)
        Harness.press("RIGHT")
        // Forget removes the config from WifiManager.
        click("wifi_ignore_btn")
        assertTrue(wifi.configuredNetworks.none { it.networkId == office.networkId })
    }

    @Test
    fun addHiddenNetworkWithSecurityAndPassword() {
        openWifiList()
        focus("Add network")
        Harness.press("OK")
        // The add page reuses edit_password for the SSID and shows the SSID hint.
        assertEquals("Network name (SSID)", (Harness.find("edit_password") as EditText).hint)
        // Submitting an empty name stays on the same page, so the security choice never appears.
        click("wifi_add_ssid_submit")
        assertNull(Harness.find("security_psk"))
        (Harness.find("edit_password") as EditText).setText("Hidden")
        click("wifi_add_ssid_submit")
        assertEquals("Hidden", (Harness.find("third_item_title") as TextView).text)
        // Picking PSK opens the password page for Hidden.
        click("security_psk")
        (Harness.find("edit_password") as EditText).setText("abc")
        click("wifi_connect_btn")
        // A three-character key gets wifi_passwork_err.
        assertEquals(Harness.app.getString(R.string.wifi_passwork_err), toast())
        (Harness.find("edit_password") as EditText).setText("hidden-pass")
        click("wifi_connect_btn")
        val joined = NetHost.joined.single()
        assertEquals(listOf("\"Hidden\"", "\"hidden-pass\""), listOf(joined.SSID, joined.preSharedKey))
        // The joined config is marked hidden, with WPA_PSK key management.
        assertTrue(joined.hiddenSSID)
        assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
    }

    @Test
    fun hiddenNetworkPasswordIsReachedByDpad() {
        openWifiList()
        focus("Add network")
        Harness.press("OK")
        (Harness.find("edit_password") as EditText).setText("Hidden")
        click("wifi_add_ssid_submit")
        focus("security_psk")
        // OK picks PSK, and DOWN moves to the password field.
        Harness.press("OK", "DOWN")
        assertEquals("edit_password", Harness.idName(Harness.focused()!!))
        (Harness.focused() as EditText).append("hidden-pass")
        // DOWN then OK reaches and presses connect.
        Harness.press("DOWN", "OK")
        assertEquals("\"hidden-pass\"", NetHost.joined.single().preSharedKey)
    }
}
