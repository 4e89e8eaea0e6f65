/*
 * Lazily created singleton that reads the current Wi-Fi SSID and the last scan results from the
 * system WifiManager, which it fetches from the application context on every call.
 */
package com.welvivel.fishfinder.hyfg.net.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.welvivel.fishfinder.hyfg.tools.ContextUtil;

import java.util.List;

public class WifiMg {
    private static WifiMg ob;

    public static synchronized WifiMg getOb() {
        if (ob == null) {
            ob = new WifiMg();
        }
        return ob;
    }

    private WifiManager getManager() {
        // Needs ContextUtil's context to be set already; FishApp sets it in onCreate.
        return (WifiManager) ContextUtil.getContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The SSID without the quotes WifiManager puts around it, so it compares with ScanResult.SSID.
     */
    public String getConnectWifiSsid() {
        return getManager().getConnectionInfo().getSSID().replace("\"", "");
    }

    public List<ScanResult> getWifiList() {
        // Returns the results the system already holds; no new scan is started here.
        return getManager().getScanResults();
    }
}
