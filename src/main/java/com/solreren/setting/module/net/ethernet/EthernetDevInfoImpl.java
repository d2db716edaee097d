/*
 * Reads the saved Ethernet configuration by reflection on android.net.ethernet.EthernetManager and
 * EthernetDevInfo, and caches the connect mode, interface name, IP, netmask, gateway and DNS as
 * strings. The constructor loads them at once, and refreshDatas reloads them. The getters return
 * the cached strings from the last load, while the setters write straight to the reflected config
 * object, so a getter shows a setter's change only after a reload. Reflection failures are printed
 * and swallowed, and any field not yet read keeps its previous value or its default.
 */
package com.solreren.setting.module.net.ethernet;

import android.content.Context;

import java.lang.reflect.Method;

public class EthernetDevInfoImpl {

    /**
     * The mode strings are compared with the value from getConnectMode, and EthernetManagerImpl19
     * passes them to setConnectMode.
     */
    public final static String ETH_CONN_MODE_MANUAL = "manual";
    public final static String ETH_CONN_MODE_DHCP = "dhcp";

    /**
     * The object returned by getSavedEthConfig; the setters act on it, and each reload replaces
     * it.
     */
    Object mEthDevInfoObject;
    Class<?> mEthernetDevInfoClass;
    Class<?> mEthernetManagerClass;
    private Object mEthernetManagerObject = null;

    /**
     * Null until a load reaches getConnectMode.
     */
    private String mConnectModel;

    /**
     * Defaults used when a load fails before the matching read.
     */
    private String mIfName = "eth0";

    private String ipAddressManual = "0.0.0.0";
    private String netmaskManual = "0.0.0.0";
    private String gatewayManual = "0.0.0.0";
    private String dnsManual = "0.0.0.0";


    private static final String TAG = "EthernetImpl";

    Method getSavedEthConfig;

    Context mContext;

    public EthernetDevInfoImpl(Context context) {
        mContext = context;
        initManualManager();
    }

    /**
     * The steps must run in this order because each uses an object from an earlier one. An
     * exception stops the remaining reads, so the fields already read hold new values and the rest
     * keep old ones. For example, if getNetMask cannot be found, the IP is updated while the
     * netmask, gateway and DNS keep their previous values.
     */
    private void initManualManager() {
        try {
            // Looks up the service by the plain name "ethernet" and passes it as the target of the
            // reflected calls.
            mEthernetManagerObject = mContext.getSystemService("ethernet");
            mEthernetManagerClass = Class
                    .forName("android.net.ethernet.EthernetManager");
            getSavedEthConfig = mEthernetManagerClass.getMethod("getSavedEthConfig");
            mEthDevInfoObject = getSavedEthConfig.invoke(mEthernetManagerObject);
            mEthernetDevInfoClass = Class.forName("android.net.ethernet.EthernetDevInfo");
            Method getConnectMode = mEthernetDevInfoClass.getMethod("getConnectMode");
            mConnectModel = (String) getConnectMode.invoke(mEthDevInfoObject);

            Method getIfName = mEthernetDevInfoClass.getMethod("getIfName");
            mIfName = (String) getIfName.invoke(mEthDevInfoObject);

            Method getIpAddress = mEthernetDevInfoClass.getMethod("getIpAddress");
            ipAddressManual = (String) getIpAddress.invoke(mEthDevInfoObject);

            Method getNetMask = mEthernetDevInfoClass.getMethod("getNetMask");
            netmaskManual = (String) getNetMask.invoke(mEthDevInfoObject);

            Method getRouteAddr = mEthernetDevInfoClass.getMethod("getRouteAddr");
            gatewayManual = (String) getRouteAddr.invoke(mEthDevInfoObject);

            Method getDnsAddr = mEthernetDevInfoClass.getMethod("getDnsAddr");
            dnsManual = (String) getDnsAddr.invoke(mEthDevInfoObject);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    public String getConnectModel() {
        return mConnectModel;
    }

    /**
     * Returns the Boolean from the reflected setConnectMode, or false on any failure, including
     * when no class was loaded.
     */
    public boolean setConnectModel(String connectModel) {

        try {

            Method setConnectMode = mEthernetDevInfoClass.getMethod("setConnectMode", String.class);
            return (Boolean) setConnectMode.invoke(mEthDevInfoObject, connectModel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Changes only the reflected object; getIpAddressManual keeps returning the cached value until
     * refreshDatas.
     */
    public void setIpAddress(String ipAddress) {
        try {

            Method setIpAddress = mEthernetDevInfoClass.getMethod("setIpAddress", String.class);
            setIpAddress.invoke(mEthDevInfoObject, ipAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRouteAddr(String routeAddr) {
        try {

            Method setRouteAddress = mEthernetDevInfoClass.getMethod("setRouteAddr", String.class);
            setRouteAddress.invoke(mEthDevInfoObject, routeAddr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDnsAddr(String dnsAddr) {
        try {

            Method setDnsAddress = mEthernetDevInfoClass.getMethod("setDnsAddr", String.class);
            setDnsAddress.invoke(mEthDevInfoObject, dnsAddr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNetMask(String netMask) {
        try {

            Method setNetMask = mEthernetDevInfoClass.getMethod("setNetMask", String.class);
            setNetMask.invoke(mEthDevInfoObject, netMask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getIfName() {
        return mIfName;
    }

    public String getIpAddressManual() {
        return ipAddressManual;
    }

    public String getNetmaskManual() {
        return netmaskManual;
    }

    public String getGatewayManual() {
        return gatewayManual;
    }

    public String getDnsManual() {
        return dnsManual;
    }


    /**
     * EthernetManagerImpl19 uses this to find the parameter type of updateEthDevInfo; it is null
     * if the load failed before the class lookup.
     */
    public Class<?> getEthernetDevInfoClass() {
        return mEthernetDevInfoClass;
    }

    /**
     * Runs the full load again, including a new getSavedEthConfig call, so later setters act on
     * the newly fetched object.
     */
    public void refreshDatas() {
        initManualManager();
    }
}
