/*
 * Defaults used when no stored value exists for boot start or the daily on/off schedule.
 */
package com.telvenor.waveunlock;

public class Const {
    public static boolean DEFAULT_AUTO_START_SERVICE_ON_BOOT = false;
    public static boolean DEFAULT_AUTO_ON_OFF = false;

    public static int DEFAULT_ON_HOUR = 06;
    public static int DEFAULT_ON_MINUTE = 00;

    public static int DEFAULT_OFF_HOUR = 20;
    public static int DEFAULT_OFF_MINUTE = 00;
}
