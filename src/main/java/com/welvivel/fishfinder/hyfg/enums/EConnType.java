/*
 * How the sonar is reached; FishService handles demo separately, other values take its Bluetooth
 * path.
 */
package com.welvivel.fishfinder.hyfg.enums;

public enum EConnType {
    bt, wifi_UDP, demo
}
