package com.welvivel.fishfinder.hyfg.net.bt;

import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.welvivel.fishfinder.hyfg.tools.ContextUtil;

/**
 * The app's Bluetooth: one adapter, the receiver of the settings dialog, and the chosen device.
 */
public class BtMg {
    private static BtMg ob;
    private BluetoothIBridgeAdapter mAdapter;
    private BluetoothIBridgeAdapter.EventReceiver mReceiver;
    private BluetoothIBridgeDevice mConnDev;

    public static synchronized BtMg getBT() {
        if (ob == null) {
            ob = new BtMg();
        }
        return ob;
    }

    public synchronized BluetoothIBridgeAdapter getIVTBluetoothAdapter() {
        if (mAdapter == null) {
            mAdapter = new BluetoothIBridgeAdapter(ContextUtil.getContext());
        }
        return mAdapter;
    }

    /**
     * Replaces the receiver set before; null detaches it.
     */
    public void setIBtReceive(BluetoothIBridgeAdapter.EventReceiver receiver) {
        if (mReceiver != null) {
            getIVTBluetoothAdapter().unregisterEventReceiver(mReceiver);
        }
        mReceiver = receiver;
        if (receiver != null) {
            getIVTBluetoothAdapter().registerEventReceiver(receiver);
        }
    }

    /**
     * Ends a scan left running, so the next bleScan starts a new one.
     */
    public void onInit() {
        getIVTBluetoothAdapter().stopDiscovery();
    }

    public void bleScan() {
        getIVTBluetoothAdapter().startDiscovery();
    }

    public void onClose() {
        getIVTBluetoothAdapter().stopDiscovery();
    }

    /**
     * Remembers the device as the current one and connects it.
     */
    public void setConnDev(BluetoothIBridgeDevice device) {
        mConnDev = device;
        getIVTBluetoothAdapter().connectDevice(device);
    }

    public BluetoothIBridgeDevice getConnDev() {
        return mConnDev;
    }

    public String getCurrentMac() {
        return mConnDev == null ? "" : mConnDev.getDeviceAddress();
    }
}
