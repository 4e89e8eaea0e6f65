/*
 * Singleton that runs one Bluetooth connection attempt at a time and turns its outcome into a
 * single conn_dev notice. onConnect clears any earlier attempt, then registers its own event
 * receiver and a main-looper timeout before asking BtMg to connect. Whichever comes first, a
 * receiver callback or the timeout, calls answer, and answer stops the attempt before it notifies,
 * so later events are ignored.
 */
package com.welvivel.fishfinder.ndk;

import android.os.Handler;
import android.os.Looper;

import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.welvivel.fishfinder.hyfg.enums.EConnType;
import com.welvivel.fishfinder.hyfg.net.bt.BtMg;
import com.welvivel.fishfinder.hyfg.tools.UINotice;

/**
 * Connects the sonar. Each onConnect is answered once through UINotice "conn_dev": 0 no device
 * chosen, 1 connected (or demo mode), -2 the connection failed, 2 the device disconnected during
 * the attempt, -1 no answer within CONN_TIMEOUT.
 */
public class FishService {
    /**
     * In milliseconds; code -1 is answered this long after the connect request, 10 s.
     */
    private static final long CONN_TIMEOUT = 10000;
    private static FishService ob;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean bDemo;
    /**
     * True only between a Bluetooth request and its first answer; answer ignores events while it
     * is false.
     */
    private boolean bConnecting;

    public static synchronized FishService getOb() {
        if (ob == null) {
            ob = new FishService();
        }
        return ob;
    }

    public synchronized void setDemoData() {
        bDemo = true;
    }

    public synchronized void onConnect(EConnType type) {
        // Any earlier attempt is ended first, so its late events or its timeout cannot answer this
        // call.
        stopConnecting();
        // Demo counts only after setDemoData; a demo request without it falls through to the
        // Bluetooth path below.
        if (type == EConnType.demo && bDemo) {
            UINotice.getOb().sendNotice("conn_dev", 1);
            return;
        }
        BluetoothIBridgeDevice device = BtMg.getBT().getConnDev();
        if (device == null) {
            UINotice.getOb().sendNotice("conn_dev", 0);
            return;
        }
        bConnecting = true;
        // Registered on the adapter directly, alongside any receiver BtMg.setIBtReceive holds; the
        // receiver and the timeout are in place before connectDevice, so an immediate event is not
        // missed.
        BtMg.getBT().getIVTBluetoothAdapter().registerEventReceiver(receiver);
        mHandler.postDelayed(timeout, CONN_TIMEOUT);
        // Connects again the device BtMg already holds.
        BtMg.getBT().setConnDev(device);
    }

    /**
     * Ends a pending attempt, so no answer comes for it, and leaves demo mode.
     */
    public synchronized void exit() {
        bDemo = false;
        stopConnecting();
    }

    /**
     * Synchronized with onConnect and exit, so a timeout on the main thread and an adapter event
     * cannot both send a notice.
     */
    private synchronized void answer(int code) {
        if (bConnecting) {
            stopConnecting();
            UINotice.getOb().sendNotice("conn_dev", code);
        }
    }

    /**
     * Not synchronized itself; it is called only from synchronized methods.
     */
    private void stopConnecting() {
        bConnecting = false;
        mHandler.removeCallbacks(timeout);
        BtMg.getBT().getIVTBluetoothAdapter().unregisterEventReceiver(receiver);
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            answer(-1);
        }
    };

    private final BluetoothIBridgeAdapter.EventReceiver receiver = new BluetoothIBridgeAdapter.EventReceiver() {
        @Override
        public void onDeviceConnected(BluetoothIBridgeDevice device) {
            answer(1);
        }

        @Override
        public void onDeviceConnectFailed(BluetoothIBridgeDevice device, String message) {
            answer(-2);
        }

        @Override
        public void onDeviceDisconnected(BluetoothIBridgeDevice device, String message) {
            answer(2);
        }
    };
}
