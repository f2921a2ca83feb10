/*
 * Restarts the sensor service after boot, but only if both the master switch and the
 * auto-start-on-boot setting are stored as true.
 */
package com.telvenor.waveunlock.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvenor.waveunlock.UnlockSreenApp;
import com.telvenor.waveunlock.cache.AppData;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		AppData appCache = new AppData(context);
		
		if (appCache.getEnableOrDisable() && appCache.getAutoStartOnBoot()) {
			UnlockSreenApp.startSensorService(context);
		}
	}
}
