/*
 * Runs the network screens of the settings app end to end under Robolectric. It covers Ethernet
 * static IP, the hotspot switch and its name and password pages, the SIM data choice, the
 * connectivity toasts, captive portal detection with its login page, and the boot receiver. Each
 * test starts from NetDevice.reset and opens a screen through Harness, either by intent action or
 * by key presses. It then checks views, toasts, and the requests NetHost recorded for the radios.
 * Portal probes go to a local HttpServer through the JVM proxy properties.
 */
package com.solreren.setting.module.net

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.IpConfiguration
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.solreren.setting.CaptivePortalLogin
import com.solreren.setting.Harness
import com.solreren.setting.host.NetHost
import com.solreren.setting.module.net.ethernet.EthernetUtils
import com.solreren.setting.module.net.hotspot.HotspotCfg
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.x.R
import com.sun.net.httpserver.HttpServer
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
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSubscriptionManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    /**
     * Getters, so each access reaches the service of the application booted by this test's reset.
     */
    private val wifi get() = Harness.app.getSystemService(WifiManager::class.java)
    private val connectivity get() = Harness.app.getSystemService(ConnectivityManager::class.java)

    @Before
    fun setUp() = NetDevice.reset()

    /**
     * Presses only DOWN, up to twelve times, and returns once the focused view has the id. A row
     * above the current focus is never reached, and a failure reports the view dump.
     */
    private fun focus(id: String) {
        repeat(12) {
            if (Harness.focused()?.let { Harness.idName(it) } == id) return
            Harness.press("DOWN")
        }
        error("cannot focus $id\n" + Harness.dump())
    }

    /** Menu, Network, then OK on the row. */
    private fun openRow(id: String) {
        Harness.start()
        Harness.press("RIGHT")
        focus(id)
        Harness.press("OK")
    }

    /**
     * The cast fails at once if the id is missing or names a view that is not a ConfigItem.
     */
    private fun item(id: String) = Harness.find(id) as ConfigItem

    private fun text(id: String) = (Harness.find(id) as TextView).text.toString()

    /**
     * The double-bang throws on a missing id; the drain runs the click's posted work before the
     * next check.
     */
    private fun click(id: String) = Harness.find(id)!!.performClick().also { Harness.drain() }

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    private fun string(id: Int) = Harness.app.getString(id)

    /**
     * Both the detailed and the plain state follow connected; subtype 0 and available true are the
     * same for every call.
     */
    private fun networkInfo(type: Int, connected: Boolean) = ShadowNetworkInfo.newInstance(
        if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
        if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED)

    /**
     * The info travels in EXTRA_NETWORK_INFO, so the receiver gets the state from the intent
     * itself.
     */
    private fun wifiState(connected: Boolean) = Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        .putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo(ConnectivityManager.TYPE_WIFI, connected))

    private fun ethernetState(connected: Boolean): Intent {
        // The Ethernet state goes on the shadow ConnectivityManager, and the returned
        // CONNECTIVITY_ACTION intent carries no extras.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, networkInfo(ConnectivityManager.TYPE_ETHERNET, connected))
        return Intent(ConnectivityManager.CONNECTIVITY_ACTION)
    }

    /**
     * The portal probe goes through the JVM proxy settings to a local server answering [code]; this
     * waits until the probe of the Wi-Fi connection sent in [block] has come.
     */
    private fun portalServer(code: Int, block: () -> Unit) {
        val latch = CountDownLatch(1)
        // Port 0 lets the OS choose a free port, which is read back from server.address for the
        // proxy property.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Each request gets the given status with no body, the -1 length, and counts the latch
        // down. The first probe releases the wait; later ones are answered the same way.
        server.createContext("/") { it.sendResponseHeaders(code, -1); it.close(); latch.countDown() }
        server.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
        try {
            block()
            // Fails if no probe arrives within 10 s. The 200 ms sleep gives the app time to act on
            // the reply before the caller checks its effects.
            assertTrue(latch.await(10, TimeUnit.SECONDS))
            Thread.sleep(200)
        } finally {
            // Clearing the proxy in finally keeps later HTTP traffic in the same JVM off a server
            // that is being stopped.
            System.clearProperty("http.proxyHost"); System.clearProperty("http.proxyPort")
            server.stop(0)
        }
    }

    /** Save and the switch drop a second press within 1-2 s of wall time; each press here is a first one. */
    private fun ethernetClick(id: String) {
        // Zero makes the coming press look far from the last one, so it is handled.
        ReflectionHelpers.setStaticField(EthernetUtils::class.java, "lastClickTime", 0L)
        click(id)
    }

    @Test
    fun ethernetPageOnOffStaticSaveAndRestore() {
        Harness.start("android.settings.ETHERNET_SETTINGS")
        // The page opens straight on the Ethernet screen: Ethernet on, static IP off, no Save
        // button yet.
        assertEquals("Ethernet", text("third_item_title"))
        assertTrue(item("ethernet_enable").checked)
        assertFalse(item("ethernet_auto_enable").checked)
        assertNull(Harness.find("ethernet_save"))
        // static IP on: the fields open for editing with Save and Reset
        click("ethernet_auto_enable")
        assertTrue(item("ethernet_ip_adress").isFocusable)
        // Save with the fields as loaded gets the ip_change_tip toast.
        ethernetClick("ethernet_save")
        assertEquals(string(R.string.ip_change_tip), toast())
        item("ethernet_ip_adress").editString = "192.168.5.10"
        item("ethernet_subnet_mask").editString = "255.255.255.0"
        item("ethernet_netword_car").editString = "192.168.5.1"
        item("ethernet_dns").editString = "0.0.0.0"
        ethernetClick("ethernet_save")
        assertEquals(string(R.string.ip_check_err), toast())
        item("ethernet_dns").editString = "192.168.5.1"
        ethernetClick("ethernet_save")
        assertEquals(string(R.string.modify_success), toast())
        val static = NetHost.ethernetConfig
        assertEquals(IpConfiguration.IpAssignment.STATIC, static.ipAssignment)
        assertEquals("192.168.5.10/24", static.staticIpConfiguration.ipAddress.toString())
        // Reset reloads the saved values
        item("ethernet_ip_adress").editString = "10.1.1.1"
        click("ethernet_restore")
        assertEquals("192.168.5.10", item("ethernet_ip_adress").editString)
        // static IP off goes back to DHCP; the switch turns Ethernet off
        click("ethernet_auto_enable")
        // Turning static IP off writes DHCP to the Ethernet config right away, with no Save.
        assertEquals(IpConfiguration.IpAssignment.DHCP, NetHost.ethernetConfig.ipAssignment)
        ethernetClick("ethernet_enable")
        // Runs looper work posted up to 2.1 s ahead. The switch then records exactly one disable,
        // unchecks, and the address row reads 0.0.0.0.
        Harness.drain(2100)
        assertEquals(listOf(false), NetHost.ethernetEnabled)
        assertFalse(item("ethernet_enable").checked)
        assertEquals("0.0.0.0", item("ethernet_ip_adress").editString)
    }

    @Test
    fun ethernetStaticSaveIsReachedByDpadAndKeepsAMaskOffOctetBoundary() {
        Harness.start("android.settings.ETHERNET_SETTINGS")
        click("ethernet_auto_enable")
        listOf("192.168.5.10", "255.255.240.0", "192.168.5.1", "192.168.5.1").zip(listOf("ip_adress", "subnet_mask", "netword_car", "dns"))
            .forEach { (v, id) -> item("ethernet_$id").editString = v }
        // Save is reached by DOWN presses and confirmed with OK, not performClick.
        focus("ethernet_save")
        ReflectionHelpers.setStaticField(EthernetUtils::class.java, "lastClickTime", 0L)
        Harness.press("OK")
        assertEquals(IpConfiguration.IpAssignment.STATIC, NetHost.ethernetConfig.ipAssignment)
        assertEquals("192.168.5.10/20", NetHost.ethernetConfig.staticIpConfiguration.ipAddress.toString())
        click("ethernet_restore")
        // Reset shows the mask as entered.
        assertEquals("255.255.240.0", item("ethernet_subnet_mask").editString)
    }

    @Test
    fun hotspotPageSwitchesAndCountsDevices() {
        // The AP config is set before the page opens, so its rows show this name and key.
        wifi.setWifiApConfiguration(WifiConfiguration().apply { SSID = "Projector"; preSharedKey = "12345678" })
        openRow("item_net_hotpoint")
        assertEquals("Projector", item("item_net_hotspot_name").valueString)
        assertEquals("12345678", item("item_net_hotspot_pwd").valueString)
        // The expected count is the line count of the JVM host's /proc/net/arp minus its header
        // line.
        val entries = File("/proc/net/arp").readLines().size - 1
        assertEquals("Devices: $entries", item("item_net_hotspot_devices").valueString)
        click("item_net_hotspot_enable")
        // NetHost.tethering lists start and stop requests in the order they were made.
        assertEquals(listOf("start"), NetHost.tethering)
        assertTrue(item("item_net_hotspot_enable").checked)
        // while it runs, name and password stay as they are
        click("item_net_hotspot_name")
        // While tethering runs, clicking the name row only gives the hotspot_name_tip toast.
        assertEquals(string(R.string.hotspot_name_tip), toast())
        click("item_net_hotspot_enable")
        assertEquals(listOf("start", "stop"), NetHost.tethering)
        // leaving the page drops its hotspot receiver
        Harness.press("BACK")
        // Matching by class-name prefix also catches nested and anonymous receiver classes of
        // HotspotCfg.
        assertTrue(shadowOf(Harness.app).registeredReceivers.none { it.broadcastReceiver.javaClass.name.startsWith(HotspotCfg::class.java.name) })
    }

    @Test
    fun hotspotNameAndPasswordPages() {
        wifi.setWifiApConfiguration(WifiConfiguration().apply { SSID = "Projector"; preSharedKey = "12345678" })
        openRow("item_net_hotpoint")
        click("item_net_hotspot_name")
        val name = Harness.find("edit_name") as EditText
        assertEquals("Projector", name.text.toString())
        // An empty name gets the hotspot_name_tip1 toast.
        name.setText("")
        click("wifi_connect_btn")
        assertEquals(string(R.string.hotspot_name_tip1), toast())
        name.setText("Cinema")
        click("wifi_connect_btn")
        assertEquals("Cinema", wifi.wifiApConfiguration.SSID)
        // Saving a new name with the existing key sets WPA2_PSK key management on the AP config.
        assertTrue(wifi.wifiApConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA2_PSK))
        click("item_net_hotspot_pwd")
        val password = Harness.find("edit_password") as EditText
        // A five-character password gets the hotspot_pwd_tip1 toast. An empty one instead saves an
        // open AP with KeyMgmt.NONE.
        password.setText("short")
        click("wifi_connect_btn")
        assertEquals(string(R.string.hotspot_pwd_tip1), toast())
        password.setText("")
        click("wifi_connect_btn")
        assertTrue(wifi.wifiApConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
        // The password page is opened again because the open-AP save returned to the hotspot page.
        click("item_net_hotspot_pwd")
        (Harness.find("edit_password") as EditText).setText("cinema-pass")
        click("wifi_connect_btn")
        assertEquals("cinema-pass", wifi.wifiApConfiguration.preSharedKey)
        // Back on the hotspot page, the name row shows the SSID saved earlier.
        assertEquals("Cinema", item("item_net_hotspot_name").valueString)
    }

    @Test
    fun simDataChoiceAndSimToast() {
        val subscriptions = Harness.app.getSystemService(SubscriptionManager::class.java)
        // Two subscriptions are set on the shadows: id 1 in slot 0 and id 2 in slot 1. The reset
        // that follows boots with the mobile row listed in jmgo.option.net.
        shadowOf(subscriptions).setActiveSubscriptionInfos(
            ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("Alpha").buildSubscriptionInfo(),
            ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setDisplayName("Beta").buildSubscriptionInfo())
        shadowOf(Harness.app.getSystemService(TelephonyManager::class.java)).setPhoneCount(2)
        NetDevice.reset(mapOf("jmgo.option.net" to "wlan,eth,mobile,hotspot"))
        openRow("item_net_mobile")
        // Waits for the background coroutines that fill in the SIM rows.
        NetDevice.settle()
        // Each title joins the slot label and the subscription's display name.
        assertEquals("SIM1_Alpha", item("sim1").mTitleString)
        assertEquals("SIM2_Beta", item("sim2").mTitleString)
        // With no SIM chosen, the close row starts checked.
        assertTrue(item("sim_close").checked)
        // Choosing sim2 makes subscription 2 the default data one, enables data for id 2 in
        // NetHost.dataEnabled, and shows sim2_ok.
        click("sim2")
        assertEquals(2, SubscriptionManager.getDefaultDataSubscriptionId())
        assertEquals(true, NetHost.dataEnabled[2])
        assertEquals(string(R.string.sim2_ok), toast())
        // A SIM_STATE_CHANGED broadcast with ss set to IMSI gets the sim_check_in toast.
        NetDevice.broadcast(Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "IMSI"))
        assertEquals(string(R.string.sim_check_in), toast())
    }

    @Test
    fun receiverToastsLinksAndForgetsNetworkAfterWrongPassword() {
        Harness.start()
        // The Ethernet connect and disconnect toasts come from CONNECTIVITY_ACTION with the shadow
        // state set first.
        NetDevice.broadcast(ethernetState(true))
        assertEquals(string(R.string.input_ethernet), toast())
        NetDevice.broadcast(ethernetState(false))
        assertEquals(string(R.string.output_ethernet), toast())
        // The SSID is stored quoted, and the quotes appear in the toasts below.
        val home = WifiConfiguration().apply { SSID = "\"Home\""; networkId = wifi.addNetwork(this) }
        wifi.connect(home, null)
        // A 204 reply answers the probe with no redirect, so connecting gives only the plain
        // connected toast.
        portalServer(204) {
            NetDevice.broadcast(wifiState(true))
            assertEquals("WIFI : \"Home\" connected.", toast())
            NetDevice.broadcast(wifiState(false))
            assertEquals("WIFI : \"Home\" disconnected.", toast())
        }
        // The cast selects the Parcelable overload of putExtra, which is how SupplicantState
        // travels in the intent.
        NetDevice.broadcast(Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_NEW_STATE, SupplicantState.FOUR_WAY_HANDSHAKE as android.os.Parcelable))
        // A handshake followed by DISCONNECTED with ERROR_AUTHENTICATING is treated as a wrong
        // password, and the saved network is removed.
        NetDevice.broadcast(Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_NEW_STATE, SupplicantState.DISCONNECTED as android.os.Parcelable)
            .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING))
        assertEquals("WiFi \"Home\" wrong password, network removed.", toast())
        assertTrue(wifi.configuredNetworks.isEmpty())
    }

    @Test
    fun hotspotComesBackOnceWifiConnects() {
        // The hotspot is reported running and WLAN off before the WLAN screen opens.
        NetHost.apState = WifiManager.WIFI_AP_STATE_ENABLED
        wifi.isWifiEnabled = false
        Harness.start("android.settings.WIFI_SETTINGS")
        // WLAN on while the hotspot runs
        Harness.press("OK")
        assertTrue(wifi.isWifiEnabled)
        // Once the Wi-Fi connected broadcast has been probed, the hotspot is started again,
        // recorded as a single start.
        portalServer(204) { NetDevice.broadcast(wifiState(true)) }
        assertEquals(listOf("start"), NetHost.tethering)
    }

    @Test
    fun captivePortalOpensLoginPageAndClosesSettings() {
        Harness.start("android.settings.WIRELESS_SETTINGS")
        assertNotNull(Harness.find("item_net_wlan"))
        // A 302 reply marks a portal: the login activity starts, SETTINGS_DISMISS is sent, and the
        // network screen closes.
        portalServer(302) { NetDevice.broadcast(wifiState(true)) }
        Harness.drain()
        assertTrue(Harness.started.any { it.component?.className == CaptivePortalLogin::class.java.name })
        assertTrue(Harness.started.any { it.action == "android.intent.action.SETTINGS_DISMISS" })
        assertNull(Harness.find("item_net_wlan"))
        // singleOrNull yields null unless exactly one WebView exists, so the assertion also rules
        // out duplicates.
        assertNotNull(Harness.views().filterIsInstance<WebView>().singleOrNull())
    }

    @Test
    fun loginPageShowsProgressAndBackWalksHistory() {
        // Starts the login activity by component with a null action.
        Harness.start(null, "${Harness.PKG}/${CaptivePortalLogin::class.java.name}")
        val web = Harness.views().filterIsInstance<WebView>().single()
        assertEquals("http://en.vendor.example", shadowOf(web).lastLoadedUrl)
        val bar = Harness.views().filterIsInstance<ProgressBar>().single()
        // Progress below 100 is mirrored on the bar; 100 hides it with GONE.
        shadowOf(web).webChromeClient.onProgressChanged(web, 40)
        assertEquals(40, bar.progress)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.GONE, bar.visibility)
        // a script alert opens in the page's window, which has a token
        shadowOf(web).webChromeClient.onJsAlert(web, null, "Signed in", null)
        // A non-null token shows the alert dialog is attached to the activity's window.
        ShadowDialog.getLatestDialog().run { assertNotNull(window!!.attributes.token); dismiss() }
        // BACK calls goBack while the page has history, and finishes the activity only once
        // canGoBack is false.
        shadowOf(web).setCanGoBack(true)
        Harness.press("BACK")
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse((bar.context as Activity).isFinishing)
        shadowOf(web).setCanGoBack(false)
        Harness.press("BACK")
        assertTrue((bar.context as Activity).isFinishing)
    }

    @Test
    fun bootResetsUserEventsAndStartsServicesOnH760() {
        // A non-zero hdrCount makes the reset to 0 visible.
        Harness.app.getSharedPreferences("user_event_data", 0).edit().putInt("hdrCount", 5).commit()
        // Build.DEVICE gets the H760 device name before the receiver runs.
        ShadowBuild.setDevice("m7642_JmGO_H760")
        // a second boot in the process keeps the manifest's boot receiver
        Harness.start(); Harness.boot()
        // setPackage limits delivery to this app's receivers.
        Harness.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(Harness.PKG))
        Harness.drain()
        val prefs = Harness.app.getSharedPreferences("user_event_data", 0)
        assertTrue(prefs.getBoolean("eventDataReset", false))
        assertEquals(0, prefs.getInt("hdrCount", -1))
        // Exactly two starts, in order: SettingService with no action, then AutoBtRemote with the
        // android.remote.bluetooh action.
        assertEquals(listOf(null, "android.remote.bluetooh"), Harness.started.map { it.action })
        assertEquals(listOf("SettingService", "AutoBtRemote"), Harness.started.map { it.component!!.shortClassName.substringAfterLast('.') })
    }
}
