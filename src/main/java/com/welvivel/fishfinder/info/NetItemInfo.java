package com.welvivel.fishfinder.info;

import com.ivt.bluetooth.ibridge.BluetoothIBridgeDevice;

/**
 * One row of the settings list: a language (nType 0, name in SSID) or a Bluetooth device (nType 1).
 */
public class NetItemInfo {
    public int nType;
    public String SSID;
    public String sName;
    public String sMac;
    public String sConnHint;
    public int nConnState;
    public int nLevel;
    public int nDisable;
    public BluetoothIBridgeDevice mBTDev;
}
