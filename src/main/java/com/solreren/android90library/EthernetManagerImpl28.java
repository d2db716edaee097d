/*
 * Reads and changes the eth0 Ethernet configuration through the platform EthernetManager,
 * overriding the placeholder base class. The constructor caches eth0's IpConfiguration and its
 * static part, and isDhcpModel and the Static getters read that cache. A change is therefore only
 * visible to them after refreshDatas. The Dhcp getters instead read live state from network
 * interfaces, the ip route command, getprop and ConnectivityManager. setStaticIpConfig builds and
 * applies a static or DHCP configuration and then writes a command string to a file. openEthernet
 * and closeEthernet toggle Ethernet by reflection and remember the last choice that succeeded.
 */
package com.solreren.android90library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkUtils;
import android.net.ProxyInfo;
import android.net.StaticIpConfiguration;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EthernetManagerImpl28 extends EthernetManagerImpl {
    private static final String TAG = "EthernetManagerImpl28";
    /**
     * Looked up by the service name "ethernet"; if that lookup returns null, it stays null, and
     * the listener methods then throw.
     */
    EthernetManager mEthernetManager;

    /**
     * Snapshot of eth0's configuration taken by initEthernetManager; isDhcpModel reads it without
     * a null check.
     */
    IpConfiguration mIpConfiguration;

    /**
     * Static part of the snapshot; the Static getters test it for null before use and fall back to
     * 0.0.0.0.
     */
    StaticIpConfiguration mStaticIpConfiguration;

    /** Last state set through setEthernetEnabled; Ethernet starts on. */
    private boolean mEthStateOpen = true;

    public EthernetManagerImpl28(Context context) {
        super(context);
        this.mContext = context;
        initEthernetManager();
    }

    /**
     * Hides the base class field of the same name; the constructor sets both to the same context.
     */
    Context mContext;

    private void initEthernetManager(){
        try {
            // Each step uses the result of the one before it, so a failure stops at that step.
            // Later fields keep their earlier values, which are null on the first run.
            mEthernetManager = (EthernetManager)mContext.getSystemService("ethernet");

            Log.i(TAG, "1=======" + mEthernetManager);

            mIpConfiguration = mEthernetManager.getConfiguration("eth0");

            Log.i(TAG, "2=======" + mIpConfiguration);

             mStaticIpConfiguration = mIpConfiguration.getStaticIpConfiguration();

            Log.i(TAG, "3=======" + mStaticIpConfiguration);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDhcpModel(){
        // Reads the cached snapshot, so the answer reflects eth0 as of construction or the last
        // refreshDatas call.
        IpConfiguration.IpAssignment ipAssignment = mIpConfiguration.getIpAssignment();
        if (ipAssignment == IpConfiguration.IpAssignment.DHCP) {
            return true;
        } else if (ipAssignment == IpConfiguration.IpAssignment.STATIC) {
            return false;
        }

        // UNASSIGNED is treated as DHCP
        return true;
    }

    public void refreshDatas(){
        // Call this after setStaticIpConfig or any outside change, so that isDhcpModel and the
        // Static getters see the new values.
        initEthernetManager();
    }

    /**
     * 配置ETH0静的IP信息
     *
     * @param s
     * @param saveStaticIpInService true 使用静态 IP，false 使用 DHCP
     */
    public void setStaticIpConfig(String[] s, boolean saveStaticIpInService) {
        try {
            IpConfiguration ethernetConfig;
            // When static, s must hold at least four dotted IPv4 strings in the order below. A
            // short array or a bad value throws, is logged, and nothing is applied.
            if(saveStaticIpInService) {

                StaticIpConfiguration staticConfig = new StaticIpConfiguration();

                //eth-ip-addr, eth-netmask, eth-gateway, eth-dns
                String ipStr = s[0], maskStr = s[1], routeStr = s[2], dnsStr = s[3];

                int prefixLength;
                Inet4Address inetAddr, gatewayAddr, dnsAddr = null;

                prefixLength = 0;
                // The cast requires an IPv4 literal; any other result throws into the catch below.
                inetAddr = (Inet4Address) NetworkUtils.numericToInetAddress(ipStr);


                // LinkAddress's (InetAddress, int) constructor is reached by reflection, so it is
                // resolved at run time.
                Class linkAddressClass = Class.forName("android.net.LinkAddress");

                String[] maskSplit = maskStr.split("\\.");
                for (String octet : maskSplit) {
                    prefixLength += Integer.bitCount(Integer.parseInt(octet));
                }
                Log.d(TAG, "prefixLength = " + prefixLength);

                staticConfig.ipAddress = (LinkAddress) linkAddressClass.getConstructor(InetAddress.class,
                        int.class).newInstance(inetAddr, prefixLength);
                gatewayAddr = (Inet4Address) NetworkUtils.numericToInetAddress(routeStr);

                staticConfig.gateway = gatewayAddr;
                dnsAddr = (Inet4Address) NetworkUtils.numericToInetAddress(dnsStr);
                staticConfig.dnsServers.add(dnsAddr);
                ethernetConfig = new IpConfiguration(IpConfiguration.IpAssignment.STATIC,
                        IpConfiguration.ProxySettings.NONE,
                        staticConfig,
                        ProxyInfo.buildDirectProxy(null, 0));
            }else {
                // The DHCP case passes no static configuration, leaving the address, gateway and
                // DNS to the DHCP server.
                ethernetConfig = new IpConfiguration(IpConfiguration.IpAssignment.DHCP,
                        IpConfiguration.ProxySettings.NONE,
                        null,
                        ProxyInfo.buildDirectProxy(null, 0));
            }

            // Applies the configuration to eth0 but does not update the cached fields that the
            // Static getters read.
            mEthernetManager.setConfiguration("eth0", ethernetConfig);

            // Runs only after setConfiguration succeeds; an IOException here is logged, but the
            // configuration stays applied.
            writeCmd("jmgo_cmd_downupeth");
        } catch (Exception e) {
            Log.d(TAG, "setStaticIpConfig error .....");
            e.printStackTrace();
        }

    }


    private static void writeCmd(String writeStr) throws IOException {
        BufferedWriter bw = new BufferedWriter(new FileWriter("/data/my_fifo"));
        // Writes the string with no trailing newline, then flushes and closes the file.
        bw.write(writeStr);
        bw.flush();
        bw.close();
    }

    //获取以太网ip
    @Override
    public String getDhcpIpAddress(){
        // Reports eth0's current IPv4 address whatever the assignment mode. The break only leaves
        // the address loop, so the other interfaces are still scanned, but only eth0 can set ret.
        String ret = null;
        try {
            Enumeration<?> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
                if (networkInterface.getName().equals("eth0")) {
                    Enumeration<?> addresses = networkInterface.getInetAddresses();
                    while (addresses.hasMoreElements()) {
                        InetAddress address = (InetAddress) addresses.nextElement();
                        if (!(address instanceof Inet6Address)) {
                            String hostAddress = address.getHostAddress();
                            if (!"127.0.0.1".equals(hostAddress)) {
                                ret = address.getHostAddress();
                                break;
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if (ret != null) {
            return ret;
        }
        return EMPTY_IP;

    }

    //获取以太网子网掩码
    @Override
    public String getDhcpNetmask(){
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                // Unlike getDhcpIpAddress, this matches on the display name and skips interfaces
                // that are down, so a down eth0 yields 0.0.0.0.
                if (!intf.isUp() || !"eth0".equals(intf.getDisplayName())) {
                    continue;
                }
                for (InterfaceAddress interfaceAddress : intf.getInterfaceAddresses()) {
                    if (interfaceAddress.getAddress() instanceof Inet4Address) {
                        if (!interfaceAddress.getAddress().toString().contains("127.0.0.1")) {//去掉本地地址
                            // Turns a prefix length such as 24 into 255.255.255.0.
                            return calcMaskByPrefixLength(interfaceAddress.getNetworkPrefixLength());
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return EMPTY_IP;
    }

    /**
     * 根据前缀长度计算子网掩码
     *
     * @param maskLength 前缀长度
     */
    public static String calcMaskByPrefixLength(int maskLength) {
        // Fills the top maskLength bits with ones; for example, 20 gives -1 << 12 = 0xFFFFF000,
        // whose bytes from high to low are 255.255.240.0.
        int mask = -1 << (32 - maskLength);
        int partsNum = 4;
        int bitsOfPart = 8;
        int maskParts[] = new int[partsNum];
        int selector = 0x000000ff;

        for (int i = 0; i < maskParts.length; i++) {
            int pos = maskParts.length - 1 - i;
            // Byte i is counted from the low end and stored from the right, so maskParts[0] is the
            // most significant octet. The 0xff mask discards the sign bits that the arithmetic
            // shift brings in.
            maskParts[pos] = (mask >> (i * bitsOfPart)) & selector;
        }

        String result = "";
        result = result + maskParts[0];
        for (int i = 1; i < maskParts.length; i++) {
            result = result + "." + maskParts[i];
        }
        return result;
    }

    //获取以太网网关
    @Override
    public String getDhcpGateway(){
        String gateway;
        try {
            Process p = Runtime.getRuntime().exec("ip route list table 0");

            BufferedReader stdError = new BufferedReader(new
                    InputStreamReader(p.getErrorStream()));

            BufferedReader stdInput = new BufferedReader(new
                    InputStreamReader(p.getInputStream()));
            // 只读取前两条路由
            String firstRoute = stdInput.readLine();
            String secondRoute = stdInput.readLine();
            String[] firstRouteFields = firstRoute.split("\\s+");
            String[] secondRouteFields = secondRoute.split("\\s+");
            // A first route whose third field is ap0 is skipped, and the gateway comes from the
            // second route instead.
            if (firstRouteFields[2].equals("ap0")) {
                //如果路由网关未设置ip，返回  0.0.0.0
                if (secondRouteFields[2].equals("dev")) {
                    gateway = EMPTY_IP;
                } else {
                    gateway = secondRouteFields[2];
                }
            } else {
                //如果路由网关未设置ip，返回  0.0.0.0
                if (firstRouteFields[2].equals("dev")) {
                    gateway = EMPTY_IP;
                } else {
                    gateway = firstRouteFields[2];
                }
            }
        } catch (IOException | NullPointerException e) {
            // A table of fewer than two routes leaves secondRoute null.
            e.printStackTrace();
            gateway = EMPTY_IP;
        }

        return  gateway;
    }

    //获取以太网的dns
    @Override
    public String getDhcpDns1(){

        // System properties are tried first; the active network type's DNS servers are used only
        // when getprop yields none.
        String[] dnses = getDnsFromCommand();
        if (dnses == null || dnses.length == 0) {
            dnses = getDnsFromConnectionManager(mContext);
        }
        if (  dnses != null && dnses.length > 0) {
            return dnses[0];
        }
        return EMPTY_IP;
    }


    /**
     * 从system property中读取dns属性
     *
     * @return
     */
    public static String[] getDnsFromCommand() {
        // Parses getprop lines of the form [name]: [value] and keeps values whose names end in
        // .dns or .dns1 to .dns4, in output order. Each value goes through InetAddress.getByName.
        // A failure there is caught outside the loop, which ends the scan but keeps what was
        // already collected.
        List<String> dnses = new LinkedList<String>();
        try {
            java.lang.Process process = Runtime.getRuntime().exec("getprop");
            InputStream inputStream = process.getInputStream();
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = lnr.readLine()) != null) {
                int split = line.indexOf("]: [");
                if (split == -1) {
                    continue;
                }
                String property = line.substring(1, split);
                String value = line.substring(split + 4, line.length() - 1);
                if (property.endsWith(".dns") || property.endsWith(".dns1") || property.endsWith(".dns2") || property.endsWith(".dns3") || property.endsWith(".dns4")) {
                    InetAddress ip = InetAddress.getByName(value);
                    if (ip == null) {
                        continue;
                    }
                    value = ip.getHostAddress();
                    if (value == null || value.length() == 0) {
                        continue;
                    }
                    dnses.add(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns an empty array, never null, so the fallback test in getDhcpDns1 sees length 0.
        return dnses.isEmpty() ? new String[0] : dnses.toArray(new String[dnses.size()]);
    }


    /**
     * 从ConnectionManager中获取dns
     */
    private static String[] getDnsFromConnectionManager(Context context) {
        List<String> dnses = new LinkedList<String>();
        // Returns empty before Lollipop or without a context. Otherwise it collects the DNS
        // servers of every network whose type matches the active network's type, such as all Wi-Fi
        // networks when Wi-Fi is active.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return new String[0];
            }

            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return new String[0];
            }

            Network[] networks = cm.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo == null) {
                    continue;
                }
                if(networkInfo.getType() != info.getType()) {
                    continue;
                }
                LinkProperties prop = cm.getLinkProperties(network);
                // A network that went away in the meantime has no link properties.
                if (prop == null) {
                    continue;
                }
                for (InetAddress dns : prop.getDnsServers()) {
                    dnses.add(dns.getHostAddress());
                }
            }
        }
        return dnses.isEmpty() ? new String[0] : dnses.toArray(new String[dnses.size()]);
    }

    @Override
    public String getStaticIpAddress(){
        if(mStaticIpConfiguration != null){
            // Reads the cached snapshot, not the live interface, and assumes it holds an address.
            return mStaticIpConfiguration.ipAddress.getAddress().getHostAddress();
        }

        return EMPTY_IP;
    }


    @Override
    public String getStaticNetmask(){
        if(mStaticIpConfiguration != null){
            LinkAddress staticIpAddress = mStaticIpConfiguration.ipAddress;

            int prefixLength = 0;

            try {
                // getPrefixLength is called by reflection; if that fails, prefixLength stays 0,
                // and getNetmask turns 0 into 0.0.0.0.
                prefixLength = (Integer) staticIpAddress.getClass().getMethod("getPrefixLength").invoke(staticIpAddress);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "getStaticNetmask prefixLength = " + prefixLength);
            return getNetmask(prefixLength);
        }
        return EMPTY_IP;

    }


    @Override
    public String getStaticGateway(){
        if(mStaticIpConfiguration != null){
            return mStaticIpConfiguration.gateway.getHostAddress();
        }

        return EMPTY_IP;
    }


    @Override
    public String getStaticDns(){
        if(mStaticIpConfiguration != null){
            // Only the first configured DNS server is reported.
            Iterator<InetAddress> dnsServers = mStaticIpConfiguration.dnsServers.iterator();
            if(dnsServers.hasNext()){
                return dnsServers.next().getHostAddress();

            }
        }

        return EMPTY_IP;
    }

    @Override
    public void addListener(EthernetManager.Listener l){
        // Delegates directly to the platform manager; pass the same listener object to
        // removeListener to undo this.
        mEthernetManager.addListener(l);
    }

    @Override
    public void removeListener(EthernetManager.Listener l){
        mEthernetManager.removeListener(l);
    }


    @Override
    public void refreshStaticIpDatas(){

    }


    @Override
    public void openEthernet(){
        // Takes effect only where EthernetManager has setEthernetEnabled; elsewhere mEthStateOpen
        // is left as it was.
        setEthernetEnabled(true);
    }


    /**
     * from net prefix to mask
     * @param mask
     * @return
     */
    private String getNetmask(int mask) {
        // Lengths outside 0 to 32 return 0.0.0.0. Whole-octet lengths come from the table, so 16
        // gives 255.255.0.0. Any other length goes to calcMaskByPrefixLength, so 26 gives
        // 255.255.255.192.
        String netmask = EMPTY_IP;
        if (mask < 0 || mask > 32) {
            return netmask;
        }

        int frontValue = mask / 8;
        if (frontValue == 0) {
            netmask = "0.0.0.0";
        } else if (frontValue == 1) {
            netmask = "255.0.0.0";
        } else if (frontValue == 2) {
            netmask = "255.255.0.0";
        } else if (frontValue == 3) {
            netmask = "255.255.255.0";
        } else if (frontValue == 4) {
            netmask = "255.255.255.255";
        }
        if (mask % 8 != 0) {
            netmask = calcMaskByPrefixLength(mask);
        }

        return netmask;
    }

    public void closeEthernet() {
        setEthernetEnabled(false);
    }

    public boolean isEthStateOpen() {
        return mEthStateOpen;
    }

    /**
     * EthernetManager.setEthernetEnabled exists from Android 13 on, so it is reached by
     * reflection; where it is missing Ethernet stays on.
     */
    private void setEthernetEnabled(boolean enabled) {
        try {
            EthernetManager.class.getMethod("setEthernetEnabled", boolean.class).invoke(mEthernetManager, enabled);
            // Set only after invoke returns, so a missing method or a failed call leaves the flag
            // unchanged.
            mEthStateOpen = enabled;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isEthernetAvailable() {
        // Returns false whatever state eth0 is in, the same as the base class.
        return false;
    }
}
