package com.solreren.android90library;

import android.content.Context;
import android.net.EthernetManager;

public class EthernetManagerImpl {
    public EthernetManagerImpl(Context context) {
        this.mContext = context;
    }

    Context mContext;
    /**
     * Placeholder returned by each address getter here, and by the subclass when it cannot read a
     * value.
     */
    public static final String EMPTY_IP = "0.0.0.0";

    public boolean isDhcpModel(){
        return false;
    }

    public void refreshDatas(){

    }

    public String getDhcpIpAddress(){
        return EMPTY_IP;
    }

    public String getDhcpNetmask(){
        return EMPTY_IP;
    }

    public String getDhcpGateway(){
        return EMPTY_IP;
    }

    public String getDhcpDns1(){
        return EMPTY_IP;
    }

    public String getStaticIpAddress(){
        return EMPTY_IP;
    }


    public String getStaticNetmask(){
        return EMPTY_IP;
    }


    public String getStaticGateway(){
        return EMPTY_IP;
    }


    public String getStaticDns(){
        return EMPTY_IP;
    }

    public void setStaticIpConfig(String[] saveStaticData, boolean isStatic){

    }

    public void addListener(EthernetManager.Listener l){

    }

    public void removeListener(EthernetManager.Listener l){

    }

    public void refreshStaticIpDatas(){}

    public void openEthernet(){}

    public void closeEthernet() {}

    public boolean isEthStateOpen() { return false;}

    public boolean isEthernetAvailable() { return false;}

}
