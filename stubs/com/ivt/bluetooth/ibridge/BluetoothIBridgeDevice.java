package com.ivt.bluetooth.ibridge;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/**
 * Stand-in for the device class of the iBridge Bluetooth SDK, which no package registry serves:
 * written from this app's calls, it hands on to android.bluetooth.BluetoothDevice.
 */
public class BluetoothIBridgeDevice {
    final BluetoothDevice mDevice;
    BluetoothGatt mGatt;

    BluetoothIBridgeDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public String getDeviceName() {
        return mDevice.getName();
    }

    public String getDeviceAddress() {
        return mDevice.getAddress();
    }
}
