/*
 * Background service that wakes the screen and dismisses the keyguard when something comes near
 * the proximity sensor. It listens to the sensor only while the screen is off. A screen on/off
 * receiver registers and unregisters the sensor listener, guided by sensorWillEnableIfNeed.
 * onStartCommand sets that flag from the master switch and, when auto on/off is set, from whether
 * the current time lies in the on/off window. EventBus messages from the receivers flip the flag
 * and the listener later. The static ServiceIsRunning lets ProximityStartReceiver choose between
 * posting an event and starting the service.
 */
package com.telvenor.waveunlock.daemon;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.Display;

import com.telvenor.waveunlock.cache.AppData;
import com.telvenor.waveunlock.eventbus.EventManager;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class ProximityService extends Service implements SensorEventListener {
	
	public static final String SERVICE_TAG = "Sensor.Service";
	
	/**
	 * Set true in onCreate and onStartCommand and false in onDestroy. It is static, so other
	 * components read it without binding.
	 */
	public static boolean ServiceIsRunning = false;
	
	private AppData appCache;
	
	// System core services.
	private SensorManager sensorManager;
	private Sensor sensorProximity;
	
	private ScreenStateReceiver screenStateReceiver;
	
	/**
	 * Whether the sensor should listen the next time the screen turns off. The screen-off branch
	 * of ScreenStateReceiver reads it.
	 */
	private boolean sensorWillEnableIfNeed = false;
	/**
	 * True after a SCREEN_ON broadcast and false after SCREEN_OFF. It starts false, so on the
	 * first start the sensor is registered even if the screen is on.
	 */
	private boolean isScreenOnReceived = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		ServiceIsRunning = true;
		
		appCache = new AppData(this);
		
		// Processing event.
        EventBus.getDefault().register(this);
		
        // Init system core services for use.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        
        // Init and get sensor proximity.
        sensorProximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        
        // Broadcast
    	screenStateReceiver = new ScreenStateReceiver();
    	// Screen-on and screen-off broadcasts can only be received through a receiver registered
    	// at runtime, so it lives for the service's lifetime and is unregistered in onDestroy.
    	IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStateReceiver, screenStateFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		ServiceIsRunning = false;
		
		// Release receiver.
		// EventBus, Sensor, Etc...
		EventBus.getDefault().unregister(this);
		// Removes the sensor listener so no readings arrive after the service is gone.
		disableSensor();
		unregisterReceiver(screenStateReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		ServiceIsRunning = true;
		
		// Setup Proximity Service.
		boolean isEnableSensor = appCache.getEnableOrDisable();
		boolean isUseAutoOnOff = appCache.getAutoOnOff();
		
		// Auto On/Off, within the sensor switch.
		if (isEnableSensor && isUseAutoOnOff) {
			
			int aOnHour = appCache.getAutoOnAtHour();
			int aOnMinute = appCache.getAutoOnAtMinute();
			int aOffHour = appCache.getAutoOffAtHour();
			int aOffMinute = appCache.getAutoOffAtMinute();

			Calendar now = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);

			// Both bounds are inclusive. With the default window of 06:00 to 20:00, the time 20:00
			// gives afterOn and beforeOff as true, so the sensor is enabled.
			boolean afterOn = hour > aOnHour || (hour == aOnHour && minute >= aOnMinute);
			boolean beforeOff = hour < aOffHour || (hour == aOffHour && minute <= aOffMinute);
			// A window whose on-time is later than its off-time runs overnight.
			boolean overnight = aOnHour > aOffHour || (aOnHour == aOffHour && aOnMinute > aOffMinute);
			// In an overnight window from 22:00 to 06:00, 23:15 passes afterOn and is enabled,
			// while 12:00 passes neither test and is disabled. Equal on and off times enable only
			// that one minute.
			if (overnight ? (afterOn || beforeOff) : (afterOn && beforeOff)) {
				isEnableSensor = true;
			} else {
				isEnableSensor = false;
			}
		}
		
		// Enable or Disable service
		if (isEnableSensor) {
			// If the screen is known to be on, the listener is not registered now. The screen-off
			// receiver registers it later because the flag below is set.
			if (isScreenOn(this) && isScreenOnReceived) {
				System.out.println("Service: screen is On");
			} else {
				enableSensor();
			}
			
			sensorWillEnableIfNeed = true;
		} else {
			sensorWillEnableIfNeed = false;
		}
		
		// START_STICKY makes the system restart the service after killing it, which runs this
		// method again.
		return START_STICKY;
	}
	
	// Event handle.
	public void onEventAsync(EventManager sendToServiceEvent) {

		switch (sendToServiceEvent.getMessage()) {
			case STOP_SERVICE: {
				stopSelf();
			} break;

			case ENABLE_SENSOR: {
				sensorWillEnableIfNeed = true;
				// The sensor is registered only while the screen is off, matching the screen
				// receiver's rule.
				if (!isScreenOn(this)) {
					enableSensor();
				}
			} break;

			case DISABLE_SENSOR: {
				sensorWillEnableIfNeed = false;
				disableSensor();
			} break;
		}

	}
	
	public boolean isScreenOn(Context context) {
		boolean screenOn = false;
		// The screen counts as on if any display is in a state other than STATE_OFF.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
		    DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
		    for (Display display : dm.getDisplays()) {
		        if (display.getState() != Display.STATE_OFF) {
		            screenOn = true;
		        }
		    }
		} else {
		    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		    // noinspection deprecation
		    screenOn = pm.isScreenOn();
		}
		
		return screenOn;
	}
	
	private void enableSensor() {
		
		// The proximity sensor is null on devices without one. In that case nothing is registered.
		if (sensorProximity != null) {
			sensorManager.registerListener(this, sensorProximity, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	private void disableSensor() {
		
		try {
			sensorManager.unregisterListener(this, sensorProximity);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		//handle proximity sensor
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			float distance = event.values[0];
			// A reading below the sensor's maximum range means something is near. For example,
			// with a 5 cm range, a reading of 0 triggers unlockDevice.
			if (distance < event.sensor.getMaximumRange()) {
				
				unlockDevice();
			}
		}
	}
	
	/**
	 * This method auto run when sensor's precision be changed.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (sensor.getType() == Sensor.TYPE_PROXIMITY) {
		}
	}
	
	public void unlockDevice() {
		
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// Each call creates a new KeyguardLock and disables the keyguard through it.
		KeyguardManager.KeyguardLock kl = keyguardManager.newKeyguardLock("MyKeyguardLock");
		kl.disableKeyguard(); //unlock
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		@SuppressLint("InvalidWakeLockTag") WakeLock wakeLock = pm.newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP |
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE,
                "MyWakeLock");
		if (wakeLock != null && !wakeLock.isHeld()) {
			// Acquired only to wake the screen; ON_AFTER_RELEASE keeps it on for the usual timeout.
			wakeLock.acquire();
			wakeLock.release();
		}
	}
	
	public void registerVolumeButtonBroadcast() {
	}
	
	/**
	 * Inner class, so it shares the service's flags and sensor methods.
	 */
	public class ScreenStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			    
			    isScreenOnReceived = false;
			    
			    if (sensorWillEnableIfNeed) {
			    	enableSensor();
			    }
			    
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				
				isScreenOnReceived = true;
				
				// With the screen already on, the listener is removed so further readings do not
				// retrigger the wakeup.
				disableSensor();
			}
		}
	}
}
