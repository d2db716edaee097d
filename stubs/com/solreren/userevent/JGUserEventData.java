/*
 * Stand-in for com.solreren.userevent.JGUserEventData, the event record of the device's
 * usage-report service client (not available off the device). Holds the fields the callers set.
 */
package com.solreren.userevent;

/**
 * Plain holder of an event's code, name, four string values and one int value, stored as set;
 * toString lists all seven.
 */
public class JGUserEventData {
    private int eventCode;
    private String eventName;
    private String vstr1;
    private String vstr2;
    private String vstr3;
    private String vstr4;
    private int vint1;

    public int getEventCode() { return eventCode; }

    public void setEventCode(int eventCode) { this.eventCode = eventCode; }

    public String getEventName() { return eventName; }

    public void setEventName(String eventName) { this.eventName = eventName; }

    public String getVstr1() { return vstr1; }

    public void setVstr1(String vstr1) { this.vstr1 = vstr1; }

    public String getVstr2() { return vstr2; }

    public void setVstr2(String vstr2) { this.vstr2 = vstr2; }

    public String getVstr3() { return vstr3; }

    public void setVstr3(String vstr3) { this.vstr3 = vstr3; }

    public String getVstr4() { return vstr4; }

    public void setVstr4(String vstr4) { this.vstr4 = vstr4; }

    public int getVint1() { return vint1; }

    public void setVint1(int vint1) { this.vint1 = vint1; }

    @Override
    public String toString() {
        return "JGUserEventData{eventCode=" + eventCode + ", eventName=" + eventName
                + ", vstr1=" + vstr1 + ", vstr2=" + vstr2 + ", vstr3=" + vstr3 + ", vstr4=" + vstr4
                + ", vint1=" + vint1 + "}";
    }
}
