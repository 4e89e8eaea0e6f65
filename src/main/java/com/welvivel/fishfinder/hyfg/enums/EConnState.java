/*
 * The two connection states held in ConfigInfo.eConnState, which starts at disconnect.
 */
package com.welvivel.fishfinder.hyfg.enums;

public enum EConnState {
    disconnect, connect
}
