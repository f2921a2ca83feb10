/*
 * Checks ProximityService end to end under Robolectric. Each test adds a fake proximity sensor
 * with a range of 5 and stores settings through AppData. It then starts the service the way the
 * app does and reads whether the service is registered as that sensor's listener. Boot and screen
 * broadcasts, fired alarms and event-bus posts are the inputs. Listener state, queued service
 * starts and wake locks are what the tests check. Broadcasts are delivered by idling the main
 * looper, while asynchronous changes are polled for up to about two seconds.
 */
package com.telvenor.waveunlock.daemon;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.view.Display;

import com.telvenor.waveunlock.Timer;
import com.telvenor.waveunlock.UnlockSreenApp;
import com.telvenor.waveunlock.broadcastreceiver.ProximityStartReceiver;
import com.telvenor.waveunlock.broadcastreceiver.ProximityStopReceiver;
import com.telvenor.waveunlock.cache.AppData;
import com.telvenor.waveunlock.eventbus.EventManager;
import com.telvenor.waveunlock.screen.view.MainActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProximityServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests set the service's inputs by storing values through this object before starting it.
     */
    private final AppData data = new AppData(app);
    private Sensor sensor;
    private ShadowSensorManager sensors;
    private ServiceController<ProximityService> controller;

    @Before
    public void addProximitySensor() {
        sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The range of 5 is what the last test relies on: there a reading of 5 must count as far
        // and 0 as near.
        shadowOf(sensor).setMaximumRange(5f);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Registered before each test body runs, so it is present for any service the test later
        // starts.
        sensors.addSensor(sensor);
    }

    @After
    public void destroyService() {
        // Checking the static running flag skips a second destroy in tests that already destroyed
        // the service themselves.
        if (controller != null && ProximityService.ServiceIsRunning) {
            controller.destroy();
        }
    }

    /** Builds and starts the service from the Intent that the app started, as Android would. */
    private ProximityService runStartedService() {
        // Takes the Intent the app queued instead of building a new one, and removes it from the
        // queue. If the app queued nothing, this is null and the test fails on the next line.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ProximityService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, the id a first start receives.
        controller = Robolectric.buildService(ProximityService.class, started).create().startCommand(0, 1);
        return controller.get();
    }

    private boolean listening() {
        return sensors.hasListener(controller.get(), sensor);
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcasts are queued on the main looper; idling delivers them, so the assertion that
        // follows sees what the receiver did.
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the event that the service takes on its own thread. */
    private void awaitListening(boolean expected) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, then asserts, so a timeout fails with
        // the actual state.
        for (int i = 0; i < 100 && listening() != expected; i++) {
            Thread.sleep(20);
        }
        assertEquals(expected, listening());
    }

    @Test
    public void bootStartsServiceOnlyWithSensorAndStartOnBootOn() {
        data.putEnableOrDisable(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        // With only the sensor switch on, boot must queue no service start.
        assertNull(shadowOf(app).getNextStartedService());

        data.putAutoStartOnBoot(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        // Once start-on-boot is also stored, the same broadcast queues the service, and the
        // service listens as soon as it starts.
        assertTrue(runStartedService() != null && listening());
    }

    @Test
    public void screenOpeningStartsServiceThatFollowsTheScreenState() {
        data.putEnableOrDisable(true);
        // Opening the screen is what starts the service here; the test makes no direct start call.
        Robolectric.buildActivity(MainActivity.class).setup();
        ProximityService service = runStartedService();
        assertTrue(listening());
        // The service must stop listening when the screen turns on and listen again when it turns
        // off.
        screen(Intent.ACTION_SCREEN_ON);
        assertFalse(listening());
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(listening());

        controller.destroy();
        // After destroy the service must have dropped its listener, left the event bus and cleared
        // the static flag. A later screen-off broadcast must not bring listening back either.
        assertFalse(listening() || EventBus.getDefault().isRegistered(service) || ProximityService.ServiceIsRunning);
        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(listening());
    }

    @Test
    public void serviceStartsSensorFromStoredSwitchOrAutoOnOffWindow() {
        // With nothing stored, the service starts but does not listen.
        startService();
        assertFalse(listening());
        controller.destroy();

        // An all-day window alone is not enough while the sensor switch is still off.
        storeAutoOnOffAllDay();
        startService();
        assertFalse(listening());
        controller.destroy();

        // The all-day window stored earlier is still in place, so turning the switch on makes the
        // service listen.
        data.putEnableOrDisable(true);
        startService();
        assertTrue(listening());
        controller.destroy();

        // Setting both hours to the next hour puts the current time outside the window. At 10:15
        // the window becomes 11:00 to 11:59. At 23:40 the hour wraps to 0 and the window is 00:00
        // to 00:59. The minutes 0 and 59 are left from the earlier all-day setting.
        int nextHour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
        data.putAutoOnAtHour(nextHour);
        data.putAutoOffAtHour(nextHour);
        startService();
        assertFalse(listening());
    }

    private void storeAutoOnOffAllDay() {
        // Spans 00:00 to 23:59 with auto on/off enabled, so the current time lies inside the
        // window.
        data.putAutoOnOff(true);
        data.putAutoOnAtHour(0);
        data.putAutoOnAtMinute(0);
        data.putAutoOffAtHour(23);
        data.putAutoOffAtMinute(59);
    }

    private void startService() {
        // Goes through the app's own start helper, so the test uses the same Intent the app sends.
        UnlockSreenApp.startSensorService(app);
        runStartedService();
    }

    private void fireAlarm(Class<?> receiver) {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // One list holds both the start and stop alarms, so each alarm is matched by the
            // receiver class in its PendingIntent's saved Intent.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                // With the start alarm at 00:00, that time today has already passed, so this holds
                // only if the scheduled time was moved a day ahead.
                assertTrue("a time already passed today is set for tomorrow", alarm.triggerAtTime > System.currentTimeMillis());
                // Fires only the first match and idles so its receiver runs; if no alarm matches,
                // the loop falls through to the error below.
                shadowOf(alarmManager).fireAlarm(alarm);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    @Test
    public void alarmsStartServiceAndSendEventsThatItTakes() throws InterruptedException {
        data.putEnableOrDisable(true);
        storeAutoOnOffAllDay();
        // The alarms use the same all-day times as the stored window, so the two agree.
        Timer.setAlarmForStartSensor(app, 0, 0);
        Timer.setAlarmForStopSensor(app, 23, 59);

        fireAlarm(ProximityStartReceiver.class);
        // With no service running, the start alarm must have queued a service start.
        runStartedService();
        assertTrue(listening());
        // The display state is set to off as well as the broadcast being sent, matching a real
        // screen-off.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        screen(Intent.ACTION_SCREEN_OFF);
        // The stop alarm must turn listening off even while the screen is off.
        fireAlarm(ProximityStopReceiver.class);
        awaitListening(false);
        // After the stop alarm, a screen on/off cycle must not bring listening back.
        screen(Intent.ACTION_SCREEN_ON);
        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(listening());
        // The service is already running, so the start alarm must queue no new start and must
        // re-enable the sensor in the running service.
        fireAlarm(ProximityStartReceiver.class);
        assertNull(shadowOf(app).getNextStartedService());
        awaitListening(true);

        // A STOP_SERVICE post must make the service stop itself, polled for the same two seconds.
        EventBus.getDefault().post(new EventManager(EventManager.Message.STOP_SERVICE));
        for (int i = 0; i < 100 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void nearReadingUnlocksAndWakesScreen() {
        data.putEnableOrDisable(true);
        startService();
        // A reading equal to the maximum range counts as far and takes no wake lock.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {5f}).build());
        assertNull(ShadowPowerManager.getLatestWakeLock());

        // A reading of 0 counts as near: the service must take the wake lock once and have
        // released it by the time the event returns.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0f}).build());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        assertFalse(wakeLock.isHeld());
        assertEquals("MyWakeLock", shadowOf(wakeLock).getTag());
    }
}
