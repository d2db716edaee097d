package com.solreren.setting.module.net.wifi;

/**
 * Snapshot of the current links: Wi-Fi and Ethernet connection state, the connected SSID and the
 * Wi-Fi addresses as dotted strings. WifiLiveData builds a new one on every network change.
 */
public class WifiConfig {
    private final boolean wifiConnected;
    private final boolean ethernetConnected;
    private final String wifiSsid;
    private final String ipAddress;
    private final String netMask;
    private final String gateway;
    private final String dns1;
    private final String dns2;

    public WifiConfig(boolean wifiConnected, boolean ethernetConnected, String wifiSsid,
                      String ipAddress, String netMask, String gateway, String dns1, String dns2) {
        this.wifiConnected = wifiConnected;
        this.ethernetConnected = ethernetConnected;
        this.wifiSsid = wifiSsid;
        this.ipAddress = ipAddress;
        this.netMask = netMask;
        this.gateway = gateway;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }

    public boolean isWifiConnected() {
        return wifiConnected;
    }

    public boolean isEthernetConnected() {
        return ethernetConnected;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getNetMask() {
        return netMask;
    }

    public String getGateway() {
        return gateway;
    }

    public String getDns1() {
        return dns1;
    }

    public String getDns2() {
        return dns2;
    }
}
