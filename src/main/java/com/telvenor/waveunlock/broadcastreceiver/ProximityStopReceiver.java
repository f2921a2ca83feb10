/*
 * Fires at the scheduled off-time. It posts DISABLE_SENSOR to the service whenever auto on/off is
 * set, without checking the master switch.
 */
package com.telvenor.waveunlock.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvenor.waveunlock.cache.AppData;
import com.telvenor.waveunlock.eventbus.EventManager;

import de.greenrobot.event.EventBus;

public class ProximityStopReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		AppData appCache = new AppData(context);
		
		if (appCache.getAutoOnOff()) {
			EventBus.getDefault().post(new EventManager(EventManager.Message.DISABLE_SENSOR));
		}
	}
}
