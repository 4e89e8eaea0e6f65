/*
 * Process-wide connection settings in static fields, starting disconnected, on Bluetooth, with
 * autoConn false.
 */
package com.welvivel.fishfinder.info;

import com.welvivel.fishfinder.hyfg.enums.EConnState;
import com.welvivel.fishfinder.hyfg.enums.EConnType;

public class ConfigInfo {
    public static EConnState eConnState = EConnState.disconnect;
    public static EConnType eConnType = EConnType.bt;
    public static boolean autoConn;
}
