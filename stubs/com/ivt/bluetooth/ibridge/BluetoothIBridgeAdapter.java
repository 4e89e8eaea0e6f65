/*
 * startDiscovery and stopDiscovery share bScanning under the object's lock, so each scan is
 * started once and stopped once, whether it ends through stopDiscovery or through mScanEnd;
 * mDevices is read and filled only inside runnables posted to the main looper.
 */
package com.ivt.bluetooth.ibridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the adapter of the iBridge Bluetooth SDK, which no package registry serves: written
 * from this app's calls, it hands on to android.bluetooth. A discovery is a Bluetooth LE scan of
 * SCAN_MILLIS; a connection is a GATT connection. Events reach the registered receivers on the UI
 * thread.
 */
public class BluetoothIBridgeAdapter {
    public interface EventReceiver {
        default void onBluetoothOff() {}

        default void onBluetoothOn() {}

        default void onWriteFailed(BluetoothIBridgeDevice device, String data) {}

        default void onDiscoveryFinished() {}

        default void onDeviceFound(BluetoothIBridgeDevice device) {}

        default void onDeviceBondNone(BluetoothIBridgeDevice device) {}

        default void onDeviceBonding(BluetoothIBridgeDevice device) {}

        default void onDeviceBonded(BluetoothIBridgeDevice device) {}

        default void onDeviceConnected(BluetoothIBridgeDevice device) {}

        default void onDeviceConnectFailed(BluetoothIBridgeDevice device, String message) {}

        default void onDeviceDisconnected(BluetoothIBridgeDevice device, String message) {}

        default void onLeServiceDiscovered(BluetoothIBridgeDevice device, String uuid) {}
    }

    private static final long SCAN_MILLIS = 4000;
    private final Context mContext;
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<EventReceiver> mReceivers = new CopyOnWriteArrayList<EventReceiver>();
    /** One device object per address, so a new connection closes the GATT client of the last one. */
    private final HashMap<String, BluetoothIBridgeDevice> mDevices = new HashMap<String, BluetoothIBridgeDevice>();
    private boolean bScanning;

    public BluetoothIBridgeAdapter(Context context) {
        mContext = context;
    }

    /** True where the device has a Bluetooth adapter. */
    public static boolean bleIsSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isEnabled() {
        return mAdapter.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            mAdapter.enable();
        } else {
            mAdapter.disable();
        }
    }

    public void registerEventReceiver(EventReceiver receiver) {
        if (!mReceivers.contains(receiver)) {
            mReceivers.add(receiver);
        }
    }

    public void unregisterEventReceiver(EventReceiver receiver) {
        mReceivers.remove(receiver);
    }

    /** Scans for SCAN_MILLIS, then reports onDiscoveryFinished; a call during a scan does nothing. */
    public synchronized void startDiscovery() {
        if (bScanning) {
            return;
        }
        bScanning = true;
        mAdapter.startLeScan(mScanCallback);
        mHandler.postDelayed(mScanEnd, SCAN_MILLIS);
    }

    /** Ends a scan without reporting onDiscoveryFinished. */
    public synchronized void stopDiscovery() {
        mHandler.removeCallbacks(mScanEnd);
        if (bScanning) {
            bScanning = false;
            mAdapter.stopLeScan(mScanCallback);
        }
    }

    /** Reports onDeviceConnected, onDeviceConnectFailed or onDeviceDisconnected as the GATT answers. */
    public void connectDevice(final BluetoothIBridgeDevice device) {
        if (device.mGatt != null) {
            device.mGatt.close();
        }
        device.mGatt = device.mDevice.connectGatt(mContext, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (EventReceiver receiver : mReceivers) {
                            if (status != BluetoothGatt.GATT_SUCCESS) {
                                receiver.onDeviceConnectFailed(device, "GATT status " + status);
                            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                                receiver.onDeviceConnected(device);
                            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                receiver.onDeviceDisconnected(device, "disconnected");
                            }
                        }
                    }
                });
            }
        });
    }

    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothIBridgeDevice found = mDevices.get(device.getAddress());
                    if (found == null) {
                        found = new BluetoothIBridgeDevice(device);
                        mDevices.put(device.getAddress(), found);
                    }
                    for (EventReceiver receiver : mReceivers) {
                        receiver.onDeviceFound(found);
                    }
                }
            });
        }
    };

    private final Runnable mScanEnd = new Runnable() {
        @Override
        public void run() {
            stopDiscovery();
            for (EventReceiver receiver : mReceivers) {
                receiver.onDiscoveryFinished();
            }
        }
    };
}
