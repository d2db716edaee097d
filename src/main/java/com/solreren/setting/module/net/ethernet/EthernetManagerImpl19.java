/*
 * Implements EthernetManagerImpl by calling android.net.ethernet.EthernetManager through
 * reflection. The constructor builds an EthernetDevInfoImpl for the static settings and caches the
 * Ethernet state and DhcpInfo. Those values are snapshots that change only through refreshDatas.
 * The DHCP getters format the cached DhcpInfo through EthernetUtils.getAddress and fall back to
 * EMPTY_IP, while the static getters delegate to the EthernetDevInfoImpl. setStaticIpConfig builds
 * a fresh EthernetDevInfo and submits it with updateEthDevInfo.
 */
package com.solreren.setting.module.net.ethernet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.util.Log;

import com.solreren.android90library.EthernetManagerImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EthernetManagerImpl19 extends EthernetManagerImpl {
    Context mContext;

    private Object mEthernetManagerObject = null;

    Class<?> mEthernetManagerClass = null;

    private Method getEthManagerState = null;
    private Method setEthManagerState = null;
    EthernetDevInfoImpl mEthernetDevInfo = null;

    /**
     * The cached result of getEthState, compared with ETH_STATE_ENABLED in isEthStateOpen.
     */
    private int ethState = 0;
    private DhcpInfo mDhcpInfo = null;

    public static final int ETH_STATE_UNKNOWN = 0;
    public static final int ETH_STATE_DISABLED = 1;
    public static final int ETH_STATE_ENABLED = 2;

    private static final String TAG = "EthernetImpl";

    public EthernetManagerImpl19(Context context) {
        super(context);
        mContext = context;
        // Created before initEthernetManager so refreshDatas can always call into it.
        mEthernetDevInfo = new EthernetDevInfoImpl(context);
        initEthernetManager();
    }

    @Override
    public void refreshDatas() {
        initEthernetManager();
        mEthernetDevInfo.refreshDatas();
    }

    private void initEthernetManager() {
        // Without a context, the reflective handles stay null and the cached state stays
        // ETH_STATE_UNKNOWN.
        if (mContext == null) {
            return;
        }
        try {
            mEthernetManagerObject = mContext.getSystemService("ethernet");
            mEthernetManagerClass = Class
                    .forName("android.net.ethernet.EthernetManager");
            getEthManagerState = mEthernetManagerClass.getMethod("getEthState");
            setEthManagerState = mEthernetManagerClass.getMethod("setEthEnabled", boolean.class);
            ethState = (Integer) getEthManagerState.invoke(mEthernetManagerObject);

            Method getDhcpInfo = mEthernetManagerClass.getMethod("getDhcpInfo");
            mDhcpInfo = (DhcpInfo) getDhcpInfo.invoke(mEthernetManagerObject);
        } catch (Exception e) {
            // Fields set before a failure keep their new values. If getDhcpInfo is not found,
            // ethState is updated and mDhcpInfo keeps its previous value, which is null on the
            // first run.
            e.printStackTrace();
        }

    }

    /**
     * Asks ConnectivityManager for TYPE_ETHERNET info by reflection; any exception, including a
     * null NetworkInfo, yields false.
     */
    @Override
    public boolean isEthernetAvailable() {
        try {
            Object connectivityService = mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class<?> connectivityManagerClass = Class.forName("android.net.ConnectivityManager");
            Method getNetworkInfo = connectivityManagerClass.getMethod("getNetworkInfo", int.class);
            NetworkInfo netInfo = (NetworkInfo) getNetworkInfo.invoke(connectivityService, ConnectivityManager.TYPE_ETHERNET);
            return netInfo.isAvailable();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public DhcpInfo getDhcpInfo() {
        return mDhcpInfo;
    }

    /**
     * Passes the int field to EthernetUtils.getAddress; a null DhcpInfo throws inside the try and
     * returns EMPTY_IP.
     */
    @Override
    public String getDhcpIpAddress() {
        try {
            return EthernetUtils.getAddress(getDhcpInfo().ipAddress);
        } catch (Exception e) {
            e.printStackTrace();
            return EMPTY_IP;
        }
    }

    @Override
    public String getDhcpNetmask() {
        try {
            return EthernetUtils.getAddress(getDhcpInfo().netmask);
        } catch (Exception e) {
            e.printStackTrace();
            return EMPTY_IP;
        }
    }

    @Override
    public String getDhcpGateway() {
        try {
            return EthernetUtils.getAddress(getDhcpInfo().gateway);
        } catch (Exception e) {
            e.printStackTrace();
            return EMPTY_IP;
        }
    }

    @Override
    public String getDhcpDns1() {
        try {
            return EthernetUtils.getAddress(getDhcpInfo().dns1);
        } catch (Exception e) {
            e.printStackTrace();
            return EMPTY_IP;
        }
    }

    public String getDhcpDns2() {
        try {
            return EthernetUtils.getAddress(getDhcpInfo().dns2);
        } catch (Exception e) {
            e.printStackTrace();
            return EMPTY_IP;
        }
    }

    /**
     * Neither this nor closeEthernet updates ethState, so isEthStateOpen changes only after
     * refreshDatas reads the state again.
     */
    @Override
    public void openEthernet() {
        setEthState(ETH_STATE_ENABLED);

    }


    @Override
    public void closeEthernet() {
        setEthState(ETH_STATE_DISABLED);
    }

    private int getEthState() {
        return ethState;
    }

    @Override
    public boolean isEthStateOpen() {
        return getEthState() == ETH_STATE_ENABLED;
    }

    private boolean setEthState(int state) {
        // Any state other than ETH_STATE_ENABLED disables; for example, ETH_STATE_UNKNOWN (0) maps
        // to false.
        boolean enable = state == ETH_STATE_ENABLED;
        try {
            Log.d(TAG, "setEthState enable = " + enable);
            setEthManagerState.invoke(mEthernetManagerObject, enable);
            return true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setStaticIpConfig(String[] ips, boolean isManual) {
        String connectMode = isManual ? EthernetDevInfoImpl.ETH_CONN_MODE_MANUAL : EthernetDevInfoImpl.ETH_CONN_MODE_DHCP;
        Log.d(TAG, "setManualConfig .......... ");

        try {
            String ipAddress = "192.168.20.125";
            String mask = "255.255.255.0";
            String gateway = "192.168.20.254";
            String dns = "192.168.10.2";

            // The entries are taken in order as IP, netmask, gateway, DNS; an array shorter than
            // four throws, the outer catch takes it, and nothing is submitted. In manual mode with
            // ips null, the four addresses above are submitted.
            if (EthernetDevInfoImpl.ETH_CONN_MODE_MANUAL.equals(connectMode) && ips != null) {
                ipAddress = ips[0];
                mask = ips[1];
                gateway = ips[2];
                dns = ips[3];
            }

            // In DHCP mode all four values become null, so no static address is sent.
            if (EthernetDevInfoImpl.ETH_CONN_MODE_DHCP.equals(connectMode)) {
                ipAddress = null;
                mask = null;
                gateway = null;
                dns = null;
            }


            Log.d(TAG, "setManualConfig ipAddress = " + ipAddress);
            Log.d(TAG, "setManualConfig netMask = " + mask);
            Log.d(TAG, "setManualConfig routeAddr = " + gateway);
            Log.d(TAG, "setManualConfig dnsAddr = " + dns);

            try {
                Class<?> ethernetDevInfoClass = Class.forName("android.net.ethernet.EthernetDevInfo");
                // A new instance rather than the saved config, so only the fields set below are
                // filled in.
                Object devInfo = ethernetDevInfoClass.newInstance();

                Method setIfName = ethernetDevInfoClass.getMethod("setIfName", String.class);
                // Uses the interface name from the last EthernetDevInfoImpl load, "eth0" unless a
                // load read another.
                setIfName.invoke(devInfo, mEthernetDevInfo.getIfName());

                Method setConnectMode = ethernetDevInfoClass.getMethod("setConnectMode", String.class);
                setConnectMode.invoke(devInfo, connectMode);

                Method setIpAddress = ethernetDevInfoClass.getMethod("setIpAddress", String.class);
                setIpAddress.invoke(devInfo, ipAddress);

                Method setNetMask = ethernetDevInfoClass.getMethod("setNetMask", String.class);
                setNetMask.invoke(devInfo, mask);

                Method setRouteAddr = ethernetDevInfoClass.getMethod("setRouteAddr", String.class);
                setRouteAddr.invoke(devInfo, gateway);

                Method setDnsAddr = ethernetDevInfoClass.getMethod("setDnsAddr", String.class);
                setDnsAddr.invoke(devInfo, dns);

                Method setProxy = ethernetDevInfoClass.getMethod("setProxy", String.class, int.class, String.class);
                // Sets the proxy with null strings and port 0.
                setProxy.invoke(devInfo, null, 0, null);

                updateEthDevInfo(mEthernetDevInfo, devInfo);
            } catch (Exception e) {
                Log.d(TAG, "5555555555555555");

                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the method through the class cached by EthernetDevInfoImpl; failures are logged and
     * swallowed, so setStaticIpConfig gets no signal.
     */
    private void updateEthDevInfo(EthernetDevInfoImpl ethernetDevInfo, Object devInfo) {
        try {
            Method updateEthDevInfo = mEthernetManagerClass.getMethod("updateEthDevInfo", ethernetDevInfo.getEthernetDevInfoClass());
            updateEthDevInfo.invoke(mEthernetManagerObject, devInfo);
        } catch (Exception e) {
            Log.d(TAG, "222222222222222222222222222");
            e.printStackTrace();
        }

    }

    @Override
    public void refreshStaticIpDatas() {
        mEthernetDevInfo.refreshDatas();
    }

    @Override
    public String getStaticIpAddress() {
        return mEthernetDevInfo.getIpAddressManual();
    }

    @Override
    public String getStaticNetmask() {
        return mEthernetDevInfo.getNetmaskManual();
    }

    @Override
    public String getStaticGateway() {
        return mEthernetDevInfo.getGatewayManual();
    }

    @Override
    public String getStaticDns() {
        return mEthernetDevInfo.getDnsManual();
    }

    @Override
    public boolean isDhcpModel() {
        // Calls equals on the constant, so a null mode from a failed load gives false.
        return EthernetDevInfoImpl.ETH_CONN_MODE_DHCP.equals(mEthernetDevInfo.getConnectModel());
    }
}
