package com.welvivel.fishfinder.ndk;

/**
 * The sonar gain, 0 to 99, kept in Java where the sonar's native library would take it.
 */
public class NDK {
    private static int nSonarGain = 49;

    public static void setSonarGain(int gain) {
        nSonarGain = gain;
    }

    public static int getSonarGain() {
        return nSonarGain;
    }
}
