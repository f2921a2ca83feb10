/*
 * Fires at the scheduled on-time. When the master switch and auto on/off are both set, it turns
 * proximity listening on.
 */
package com.telvenor.waveunlock.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvenor.waveunlock.UnlockSreenApp;
import com.telvenor.waveunlock.cache.AppData;
import com.telvenor.waveunlock.daemon.ProximityService;
import com.telvenor.waveunlock.eventbus.EventManager;

import de.greenrobot.event.EventBus;

public class ProximityStartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		AppData appCache = new AppData(context);
		
		if (appCache.getEnableOrDisable() && appCache.getAutoOnOff()) {
			// A running service is told over the EventBus to enable the sensor. Otherwise the
			// service is started, and its onStartCommand decides from the schedule.
			if (ProximityService.ServiceIsRunning) {
				EventBus.getDefault().post(new EventManager(EventManager.Message.ENABLE_SENSOR));
			} else {
				UnlockSreenApp.startSensorService(context);
			}
		}
	}
}
