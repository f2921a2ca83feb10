/*
 * Typed getters and setters for the app's settings, each stored under its own key through
 * PrefManager. The master switch defaults to false and sensitivity to 0. Boot start, auto on/off
 * and the on/off hours and minutes fall back to the values in Const. The receivers and
 * ProximityService each create a fresh AppData and read these values when they run, so a setter
 * takes effect on the next broadcast or service start.
 */
package com.telvenor.waveunlock.cache;

import android.content.Context;

import com.telvenor.waveunlock.Const;

public class AppData {
    /**
     * These key strings identify stored values. Renaming one makes previously saved settings read
     * back as their defaults.
     */
    private static final String APP_CACHE_ENABLE_OR_DISABLE = "app.cache.enable.or.disable";
    private static final String APP_CACHE_SENSOR_SENSITIVE = "app.cache.sensor.sensitive";
    private static final String APP_CACHE_AUTO_START_ON_BOOT = "app.cache.auto.start.on.boot";
    private static final String APP_CACHE_AUTO_ON_OFF = "app.cache.auto.on.off";
    private static final String APP_CACHE_ON_AT_HOUR = "app.cache.on.at.hour";
    private static final String APP_CACHE_ON_AT_MINUTE = "app.cache.on.at.minute";
    private static final String APP_CACHE_OFF_AT_HOUR = "app.cache.off.at.hour";
    private static final String APP_CACHE_OFF_AT_MINUTE = "app.cache.off.at.minute";

    /**
     * Created per AppData instance from the given context. All reads and writes go through it.
     */
    private PrefManager sharedPreferenceManager;

    public AppData(Context context) {
        sharedPreferenceManager = new PrefManager(context);
    }

    public boolean getEnableOrDisable() {
        return sharedPreferenceManager.getBoolean(APP_CACHE_ENABLE_OR_DISABLE, false);
    }

    public void putEnableOrDisable(boolean enableOrDisable) {
        sharedPreferenceManager.putBoolean(APP_CACHE_ENABLE_OR_DISABLE, enableOrDisable);
    }

    public float getSensorSensitive() {
        return sharedPreferenceManager.getFloat(APP_CACHE_SENSOR_SENSITIVE, 0f);
    }

    public void putSensorSensitive(float sensitive) {
        sharedPreferenceManager.putFloat(APP_CACHE_SENSOR_SENSITIVE, sensitive);
    }

    public boolean getAutoStartOnBoot() {
        return sharedPreferenceManager.getBoolean(APP_CACHE_AUTO_START_ON_BOOT, Const.DEFAULT_AUTO_START_SERVICE_ON_BOOT);
    }

    public void putAutoStartOnBoot(boolean autoStartOrNot) {
        sharedPreferenceManager.putBoolean(APP_CACHE_AUTO_START_ON_BOOT, autoStartOrNot);

    }

    public boolean getAutoOnOff() {
        return sharedPreferenceManager.getBoolean(APP_CACHE_AUTO_ON_OFF, Const.DEFAULT_AUTO_ON_OFF);
    }

    public void putAutoOnOff(boolean autoOnOff) {
        sharedPreferenceManager.putBoolean(APP_CACHE_AUTO_ON_OFF, autoOnOff);
    }

    /**
     * The on and off times are kept as separate hour and minute ints. ProximityService compares
     * them with the current time, and Timer uses them to place alarms.
     */
    public int getAutoOnAtHour() {
        return sharedPreferenceManager.getInt(APP_CACHE_ON_AT_HOUR, Const.DEFAULT_ON_HOUR);
    }

    public void putAutoOnAtHour(int hour) {
        sharedPreferenceManager.putInt(APP_CACHE_ON_AT_HOUR, hour);
    }

    public int getAutoOnAtMinute() {
        return sharedPreferenceManager.getInt(APP_CACHE_ON_AT_MINUTE, Const.DEFAULT_ON_MINUTE);
    }

    /**
     * Stores the minute of the on-time, which getAutoOnAtMinute reads back.
     */
    public void putAutoOnAtMinute(int hour) {
        sharedPreferenceManager.putInt(APP_CACHE_ON_AT_MINUTE, hour);
    }

    public int getAutoOffAtHour() {
        return sharedPreferenceManager.getInt(APP_CACHE_OFF_AT_HOUR, Const.DEFAULT_OFF_HOUR);
    }

    public void putAutoOffAtHour(int hour) {
        sharedPreferenceManager.putInt(APP_CACHE_OFF_AT_HOUR, hour);
    }

    public int getAutoOffAtMinute() {
        return sharedPreferenceManager.getInt(APP_CACHE_OFF_AT_MINUTE, Const.DEFAULT_OFF_MINUTE);
    }

    /**
     * Stores the minute of the off-time, which getAutoOffAtMinute reads back.
     */
    public void putAutoOffAtMinute(int hour) {
        sharedPreferenceManager.putInt(APP_CACHE_OFF_AT_MINUTE, hour);
    }

}
