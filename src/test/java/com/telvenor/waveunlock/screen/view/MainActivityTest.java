/*
 * Checks MainActivity under Robolectric through its fields and the AppData store. Each test opens
 * the screen and acts on a switch, the slider, a time label, the back key or the ad views. It then
 * asserts what is stored, shown, posted on the event bus or scheduled with AlarmManager. The test
 * subscribes itself to the default EventBus through onEvent to record posted messages. Opening a
 * second activity in one test shows that a new screen reads back what the first one stored.
 */
package com.telvenor.waveunlock.screen.view;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telvenor.waveunlock.R;
import com.telvenor.waveunlock.broadcastreceiver.ProximityStartReceiver;
import com.telvenor.waveunlock.broadcastreceiver.ProximityStopReceiver;
import com.telvenor.waveunlock.cache.AppData;
import com.telvenor.waveunlock.eventbus.EventManager;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppData data = new AppData(app);
    /**
     * Kept in posting order; tests read the last entry as the message the latest action posted.
     */
    private final List<EventManager.Message> posted = new ArrayList<>();

    /**
     * EventBus finds this method by its name, onEvent, and its parameter type, so renaming it
     * stops the recording.
     */
    public void onEvent(EventManager event) {
        posted.add(event.getMessage());
    }

    @After
    public void tearDown() {
        // Not every test registers, so the check keeps tearDown from unregistering a subscriber
        // that was never added.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private MainActivity open() {
        // setup() runs the full lifecycle. Idling then runs work posted during it, such as the ad
        // view's failure callback that the banner tests depend on.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensFromStoredSettings() {
        MainActivity first = open();
        assertEquals(app.getString(R.string.app_name), first.getToolbarTitle().getText().toString());
        assertEquals(View.GONE, first.getToolbarNavigationButton().getVisibility());
        // With nothing stored, the screen shows on at 06:00, off at 20:00 and all three switches
        // off.
        assertEquals("06:00", first.tvAutoOnAt.getText().toString());
        assertEquals("20:00", first.tvAutoOffAt.getText().toString());
        assertFalse(first.switchEnableOrDisable.isChecked() || first.switchAutoStartOnBoot.isChecked()
                || first.switchAutoOnOff.isChecked());

        data.putEnableOrDisable(true);
        data.putAutoStartOnBoot(true);
        data.putAutoOnOff(true);
        // A stored sensitivity of 7 must come back as slider position 7, so the slider and the
        // stored value share one scale.
        data.putSensorSensitive(7);
        data.putAutoOnAtHour(9);
        // Hours and minutes are shown zero-padded to two digits: 9 and 9 read as 09:09.
        data.putAutoOnAtMinute(9);
        data.putAutoOffAtHour(13);
        data.putAutoOffAtMinute(30);
        MainActivity second = open();
        assertTrue(second.switchEnableOrDisable.isChecked() && second.switchAutoStartOnBoot.isChecked()
                && second.switchAutoOnOff.isChecked());
        assertEquals(7, second.seekBarSensorSensitive.getProgress());
        assertEquals("09:09", second.tvAutoOnAt.getText().toString());
        assertEquals("13:30", second.tvAutoOffAt.getText().toString());
    }

    @Test
    public void sensorSwitchStoresShowsToastAndPostsEvent() {
        MainActivity activity = open();
        EventBus.getDefault().register(this);

        // One click must store true, show the custom toast with the enable text and post
        // ENABLE_SENSOR.
        activity.switchEnableOrDisable.performClick();
        assertTrue(data.getEnableOrDisable());
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.home_sensor_enable_notice), R.id.toast_custom_tvText));
        assertEquals(EventManager.Message.ENABLE_SENSOR, posted.get(posted.size() - 1));

        activity.switchEnableOrDisable.performClick();
        assertFalse(data.getEnableOrDisable());
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.home_sensor_disable_notice), R.id.toast_custom_tvText));
        assertEquals(EventManager.Message.DISABLE_SENSOR, posted.get(posted.size() - 1));

        // The switch is left on and the screen reopened. The list is cleared first, so the
        // ENABLE_SENSOR checked after the reopen can only have come from opening the new screen.
        activity.switchEnableOrDisable.performClick();
        posted.clear();
        assertTrue(open().switchEnableOrDisable.isChecked());
        assertEquals(EventManager.Message.ENABLE_SENSOR, posted.get(posted.size() - 1));
    }

    @Test
    public void sliderIsStoredWhenReleased() {
        MainActivity activity = open();
        // setProgress fires the change callback but must store nothing; only onStopTrackingTouch,
        // reached through the listener the shadow exposes, writes the value.
        activity.seekBarSensorSensitive.setProgress(12);
        assertEquals(0f, data.getSensorSensitive(), 0f);
        shadowOf(activity.seekBarSensorSensitive).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seekBarSensorSensitive);
        assertEquals(12f, data.getSensorSensitive(), 0f);
        assertEquals(12, open().seekBarSensorSensitive.getProgress());
    }

    @Test
    public void startOnBootSwitchIsStored() {
        // A fresh activity showing the switch checked proves the click was stored, not only shown.
        open().switchAutoStartOnBoot.performClick();
        assertTrue(data.getAutoStartOnBoot());
        assertTrue(open().switchAutoStartOnBoot.isChecked());
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Asserts a daily RTC_WAKEUP alarm for the receiver at the given time. */
    private void assertDailyAlarm(Class<?> receiver, int hour, int minute) {
        // Alarms are matched by receiver class, as in the service test, because start and stop
        // alarms share one list.
        for (ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.triggerAtTime);
                // Both alarms must wake the device and repeat every day.
                assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
                // Compares minutes of the day in local time, so the date, today or tomorrow, does
                // not matter; 7:05 gives 425 on both sides.
                assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
                return;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    @Test
    public void autoOnOffSwitchSetsAndCancelsBothAlarms() {
        MainActivity activity = open();
        // With the default times, turning auto on/off on schedules exactly two alarms, start at
        // 06:00 and stop at 20:00.
        activity.switchAutoOnOff.performClick();
        assertTrue(data.getAutoOnOff());
        assertEquals(2, alarms().size());
        assertDailyAlarm(ProximityStartReceiver.class, 6, 0);
        assertDailyAlarm(ProximityStopReceiver.class, 20, 0);

        // Turning it off must cancel both alarms, leaving none.
        activity.switchAutoOnOff.performClick();
        assertFalse(data.getAutoOnOff());
        assertEquals(0, alarms().size());
    }

    private void pickTime(MainActivity activity, int hour, int minute) {
        // The picker is added through a fragment transaction; running pending transactions and
        // idling makes its dialog exist before it is looked up.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
        View view = picker.getDialog().getWindow().getDecorView();
        ((RadialPickerLayout) view.findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(new Timepoint(hour, minute));
        view.findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tappedTimeLabelTakesThePickedTime() {
        data.putAutoOnOff(true);
        MainActivity activity = open();
        // One second is let pass first so the clock is past the 500 ms guard and this first tap
        // counts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.tvAutoOnAt.performClick();
        // A second tap within 500 ms is ignored; a second show would add the picker twice.
        activity.tvAutoOnAt.performClick();
        pickTime(activity, 7, 5);
        assertEquals("07:05", activity.tvAutoOnAt.getText().toString());
        // Picking the on time must leave the off label at its 20:00 default.
        assertEquals("20:00", activity.tvAutoOffAt.getText().toString());
        assertEquals(7, data.getAutoOnAtHour());
        assertEquals(5, data.getAutoOnAtMinute());
        // Because auto on/off is on, picking a time must also move the start alarm to it.
        assertDailyAlarm(ProximityStartReceiver.class, 7, 5);

        // Another second passes so this tap lies outside the guard window of the last one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.tvAutoOffAt.performClick();
        pickTime(activity, 13, 30);
        assertEquals("13:30", activity.tvAutoOffAt.getText().toString());
        assertEquals(13, data.getAutoOffAtHour());
        assertEquals(30, data.getAutoOffAtMinute());
        assertDailyAlarm(ProximityStopReceiver.class, 13, 30);
    }

    private void pressBackOnce(MainActivity activity) {
        // Both key down and key up are sent, since an activity handles back as a full down/up
        // pair.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    /** Presses back within the two seconds that follow the first press. */
    private AlertDialog pressBack(MainActivity activity) {
        pressBackOnce(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure you want to exit?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }

    @Test
    public void backAsksBeforeExit() {
        MainActivity activity = open();
        // The first press alone is not expected to show the dialog; pressBack then presses again
        // inside the two seconds.
        pressBackOnce(activity);
        AlertDialog dialog = pressBack(activity);
        // Cancel must close the dialog and leave the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing() || activity.isFinishing());
        // The clock has not been advanced since the first press, so one press here is expected to
        // bring the dialog back; confirming must finish the activity.
        pressBack(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private MainActivity openWithBannerHiddenBeforeAdAnswer() {
        // The banner is hidden after create and before start. At that point the ad view's failure
        // callback has been posted but not yet run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        controller.get().startappBanner.hideBanner();
        controller.start().resume().visible();
        // Idling runs the ad view's posted failure callback, whose effect on the banner the test
        // then checks.
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void failedAdShowsStartAppBannerAgainOnlyWhenOnline() {
        MainActivity online = openWithBannerHiddenBeforeAdAnswer();
        // With a connection, the failed ad must leave the AdMob view gone and show the StartApp
        // banner again.
        assertEquals(View.VISIBLE, online.startappBanner.getVisibility());
        assertEquals(View.GONE, online.admobView.getVisibility());

        // With no active network the device counts as offline, and the same ad failure must leave
        // the banner hidden.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, openWithBannerHiddenBeforeAdAnswer().startappBanner.getVisibility());
    }
}
