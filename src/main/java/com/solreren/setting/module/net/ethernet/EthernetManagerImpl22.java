/*
 * Implements the ethernet settings backend on top of the platform EthernetManager, reaching
 * several of its methods through reflection. The constructor and refreshDatas load the current
 * IpConfiguration and its static part into fields, and isDhcpModel and the getStatic* readers use
 * those cached values, so callers must refresh to see later changes. setStaticIpConfig builds
 * either a DHCP or a static configuration, applies it, then writes a command string to a named
 * pipe. The getDhcp* readers do not use the cache: they read the live eth0 interface or system
 * properties through getprop.
 */
package com.solreren.setting.module.net.ethernet;

import android.content.Context;
import android.net.EthernetManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.NetworkUtils;
import android.net.ProxyInfo;
import android.net.StaticIpConfiguration;
import android.util.Log;

import com.solreren.android90library.EthernetManagerImpl;
import com.solreren.android90library.EthernetManagerImpl28;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;

public class EthernetManagerImpl22 extends EthernetManagerImpl {

    private static final String TAG = "zyw";
    Context mContext;
    EthernetManager mEthernetManager;
    /**
     * Snapshot taken by initEthernetManager; if the reflective lookup throws, it keeps its
     * previous value, or stays null on first use.
     */
    IpConfiguration mIpConfiguration;
    /**
     * Null when the configuration has no static part, in which case every getStatic* method
     * returns EMPTY_IP.
     */
    StaticIpConfiguration mStaticIpConfiguration;

    public EthernetManagerImpl22(Context context) {
        super(context);
        mContext = context;
        initEthernetManager();
        Log.d(TAG, "EthernetManagerImpl22 .");
    }

    private void initEthernetManager() {
        try {
            mEthernetManager = (EthernetManager) mContext.getSystemService(Context.ETHERNET_SERVICE);
            // Each exception in this block is only printed, so a failed lookup leaves the fields
            // as they were rather than signalling the caller.
            mIpConfiguration = (IpConfiguration) EthernetManager.class.getMethod("getConfiguration").invoke(mEthernetManager);
            mStaticIpConfiguration = mIpConfiguration.getStaticIpConfiguration();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isEnabled() and setEnabled(boolean) of this EthernetManager generation are gone from later
     * SDKs, so they are called by reflection; a failed call gives null.
     */
    private Object invokeEthernetManager(String name, Class<?>[] types, Object... args) {
        try {
            return EthernetManager.class.getMethod(name, types).invoke(mEthernetManager, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isEthStateOpen() {
        // Boolean.TRUE.equals turns the null returned by a failed reflective call into false.
        return Boolean.TRUE.equals(invokeEthernetManager("isEnabled", new Class<?>[0]));
    }

    @Override
    public boolean isDhcpModel() {
        IpConfiguration.IpAssignment ipAssignment = mIpConfiguration.getIpAssignment();
        if (ipAssignment == IpConfiguration.IpAssignment.DHCP) {
            return true;
        }
        // Anything other than an explicit static assignment counts as DHCP
        return ipAssignment != IpConfiguration.IpAssignment.STATIC;
    }

    @Override
    public void refreshDatas() {
        // Reloads the cached configuration so isDhcpModel and the getStatic* readers reflect
        // changes made since construction.
        initEthernetManager();
    }

    @Override
    public void openEthernet() {
        invokeEthernetManager("setEnabled", new Class<?>[]{boolean.class}, true);
    }

    @Override
    public void closeEthernet() {
        invokeEthernetManager("setEnabled", new Class<?>[]{boolean.class}, false);
    }

    @Override
    public void setStaticIpConfig(String[] data,boolean isStatic) {
        try {
            IpConfiguration ipConfiguration = null;
            if (!isStatic){
                // The DHCP branch never reads data, so data may be null or short when isStatic is
                // false.
                ipConfiguration = new IpConfiguration(IpConfiguration.IpAssignment.DHCP, IpConfiguration.ProxySettings.NONE, null, ProxyInfo.buildDirectProxy(null, 0));
            } else {
                StaticIpConfiguration staticIpConfiguration = new StaticIpConfiguration();
                // data must hold at least four strings in the order ip, netmask, gateway, dns; a
                // missing or malformed entry throws, is only logged, and nothing is applied.
                String ip = data[0];
                String netmask = data[1];
                String gateway = data[2];
                String dns = data[3];
                Inet4Address inetAddr = (Inet4Address) NetworkUtils.numericToInetAddress(ip);
                Class<?> clazz = Class.forName("android.net.LinkAddress");
                String[] octets = netmask.split("\\.");
                int prefixLength = 0;
                for (String octet : octets) {
                    prefixLength += Integer.bitCount(Integer.parseInt(octet));
                }
                Log.d(TAG, "prefixLength = " + prefixLength);
                // LinkAddress is built through its (InetAddress, int) constructor, found by
                // reflection.
                staticIpConfiguration.ipAddress = (LinkAddress) clazz.getConstructor(InetAddress.class, int.class).newInstance(inetAddr, prefixLength);
                staticIpConfiguration.gateway = (Inet4Address) NetworkUtils.numericToInetAddress(gateway);
                // Only one DNS server is added to the static configuration.
                staticIpConfiguration.dnsServers.add((Inet4Address) NetworkUtils.numericToInetAddress(dns));
                ipConfiguration = new IpConfiguration(IpConfiguration.IpAssignment.STATIC, IpConfiguration.ProxySettings.NONE, staticIpConfiguration, ProxyInfo.buildDirectProxy(null, 0));
            }
            // The configuration is applied before the pipe command is written, so if
            // setConfiguration throws, no command is sent.
            EthernetManager.class.getMethod("setConfiguration", IpConfiguration.class).invoke(mEthernetManager, ipConfiguration);
            writeCmd("jmgo_cmd_downupeth");
        } catch (Exception e) {
            Log.d(TAG, "setStaticIpConfig error .....");
            e.printStackTrace();
        }
    }

    private static void writeCmd(String cmd) throws IOException {
        // Opening a FIFO for writing blocks until some process has it open for reading, so this
        // call can wait indefinitely.
        BufferedWriter bw = new BufferedWriter(new FileWriter("/data/my_fifo"));
        bw.write(cmd);
        bw.flush();
        bw.close();
    }

    @Override
    public String getDhcpIpAddress() {
        String ipAddress = null;
        try{
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while(interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if(networkInterface.getName().equals("eth0")) {//此名称的网卡可能不同，唯一标识
                    Enumeration<InetAddress> en = networkInterface.getInetAddresses();
                    while (en.hasMoreElements()) {
                        InetAddress address = en.nextElement();
                        // IPv6 and loopback entries are skipped, so the first IPv4 address listed
                        // for eth0 is returned.
                        if(address instanceof Inet6Address || address.getHostAddress().equals("127.0.0.1")){
                            continue;
                        }
                        ipAddress = address.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // EMPTY_IP is returned when eth0 is absent or has no IPv4 address.
        if (ipAddress != null) {
            return ipAddress;
        } else {
            return EMPTY_IP;
        }
    }

    @Override
    public String getDhcpNetmask() {
        String ip = null;
        Process process = null;
        BufferedReader bufferedReader=null;
        try {
            // 通过getprop读取属性
            process = Runtime.getRuntime().exec("getprop dhcp.eth0.mask");
            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            ip = bufferedReader.readLine();
        } catch (IOException e) {
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
            }
            process.destroy();
        }
        return ip;
    }

    @Override
    public String getDhcpGateway() {
        String ip = null;
        Process process = null;
        BufferedReader bufferedReader=null;
        try {
            // 通过getprop读取属性
            process = Runtime.getRuntime().exec("getprop dhcp.eth0.gateway");
            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            ip = bufferedReader.readLine();
        } catch (IOException e) {
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
            }
            process.destroy();
        }
        return ip;
    }

    @Override
    public String getDhcpDns1() {
        String ip = null;
        Process process = null;
        BufferedReader bufferedReader=null;
        try {
            // 通过getprop读取属性
            process = Runtime.getRuntime().exec("getprop dhcp.eth0.dns1");
            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            ip = bufferedReader.readLine();
        } catch (IOException e) {
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
            }
            process.destroy();
        }
        return ip;
    }

    @Override
    public String getStaticIpAddress() {
        String ipAddress = EMPTY_IP;
        if (mStaticIpConfiguration != null) {
            LinkAddress linkAddress = mStaticIpConfiguration.ipAddress;
            InetAddress address = linkAddress.getAddress();
            ipAddress = address.getHostAddress();
        }
        return ipAddress;
    }

    @Override
    public String getStaticNetmask() {
        String ipAddress = EMPTY_IP;
        if (mStaticIpConfiguration != null) {
            LinkAddress linkAddress = mStaticIpConfiguration.ipAddress;
            int prefixLength = 0;
            try {
                // getPrefixLength is looked up by reflection; if that fails, prefixLength stays 0
                // and getNetmask turns it into 0.0.0.0.
                Method getPrefixLength = linkAddress.getClass().getMethod("getPrefixLength");
                prefixLength = (Integer) getPrefixLength.invoke(linkAddress);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "getStaticNetmask prefixLength = " + prefixLength);
            ipAddress = getNetmask(prefixLength);
        }
        return ipAddress;
    }

    @Override
    public String getStaticGateway() {
        String ipAddress = EMPTY_IP;
        if (mStaticIpConfiguration != null) {
            InetAddress address = mStaticIpConfiguration.gateway;
            ipAddress = address.getHostAddress();
        }
        return ipAddress;
    }

    @Override
    public String getStaticDns() {
        String ipAddress = EMPTY_IP;
        if (mStaticIpConfiguration != null) {
            // Only the first configured DNS server is reported, matching the single one
            // setStaticIpConfig stores.
            Iterator<InetAddress> inetAddressIterator = mStaticIpConfiguration.dnsServers.iterator();
            if (inetAddressIterator.hasNext()) {
                ipAddress = inetAddressIterator.next().getHostAddress();
            }
        }
        return ipAddress;
    }

    @Override
    public void addListener(EthernetManager.Listener listener) {
        // Listeners are passed straight to the platform manager obtained in initEthernetManager.
        mEthernetManager.addListener(listener);
    }

    @Override
    public void removeListener(EthernetManager.Listener listener) {
        mEthernetManager.removeListener(listener);
    }

    private String getNetmask(int prefixLength) {
        if (prefixLength < 0 && prefixLength > 32){
            return EMPTY_IP;
        }
        String netmask = EMPTY_IP;
        int i = prefixLength / 8;
        if (i == 0) {
            netmask = "0.0.0.0";
        } else if (i == 1) {
            netmask = "255.0.0.0";
        } else if (i == 2) {
            netmask = "255.255.0.0";
        } else if (i == 3) {
            netmask = "255.255.255.0";
        } else if (i == 4) {
            netmask = "255.255.255.255";
        }
        if (prefixLength % 8 != 0) {
            netmask = EthernetManagerImpl28.calcMaskByPrefixLength(prefixLength);
        }
        return netmask;
    }

    @Override
    public boolean isEthernetAvailable() {
        return false;
    }

    /**
     * Does nothing here; refreshDatas is what reloads the cached static configuration.
     */
    @Override
    public void refreshStaticIpDatas() {
    }
}
