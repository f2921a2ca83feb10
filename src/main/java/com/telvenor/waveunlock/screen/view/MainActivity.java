/*
 * Main settings screen that binds its views, shows ads, and keeps three switches, a sensitivity
 * seek bar and two time labels in step with the AppData store. Turning the sensor on or off is
 * saved and broadcast on the default EventBus as an ENABLE_SENSOR or DISABLE_SENSOR event. Auto
 * on/off changes schedule or cancel alarms through Timer. One TimePickerDialog serves both time
 * labels, and currentTimePickerFrom records which label opened it so that onTimeSet knows which
 * hour and minute to store.
 */
package com.telvenor.waveunlock.screen.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.banner3d.Banner3D;
import com.telvenor.waveunlock.R;
import com.telvenor.waveunlock.Timer;
import com.telvenor.waveunlock.UnlockSreenApp;
import com.telvenor.waveunlock.cache.AppData;
import com.telvenor.waveunlock.eventbus.EventManager;
import com.telvenor.waveunlock.lib.ClickEvent;
import com.telvenor.waveunlock.lib.CustomImageButton;
import com.telvenor.waveunlock.lib.NetStatus;
import com.telvenor.waveunlock.lib.NotifyToast;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener,CompoundButton.OnCheckedChangeListener{

    @BindView(R.id.main_switch_enable_or_disable)   SwitchCompat switchEnableOrDisable;
    @BindView(R.id.main_seekbar_sensor_sensitive)   SeekBar seekBarSensorSensitive;
    @BindView(R.id.main_switch_auto_start_on_boot)  SwitchCompat switchAutoStartOnBoot;
    @BindView(R.id.main_switch_auto_on_off)         SwitchCompat switchAutoOnOff;
    @BindView(R.id.main_textview_auto_on_at)        TextView tvAutoOnAt;
    @BindView(R.id.main_textview_auto_off_at)       TextView tvAutoOffAt;
    @Nullable @BindView(R.id.tool_bar)              Toolbar toolbar;
    @Nullable @BindView(R.id.tool_bar_title)        TextView tvToolbarTitle;
    @Nullable @BindView(R.id.tool_bar_button_navigation)    CustomImageButton btnToolbarNavigation;
    @BindView(R.id.main_adView)                     AdView admobView;
    @BindView(R.id.startapp_banner)                 Banner3D startappBanner;

    /**
     * Set by the first back key press and cleared by a delayed runnable after
     * DELAY_FOR_NEXT_BACK_PRESS milliseconds; only a back press made while it is true reaches the
     * default key handling.
     */
    private boolean OnePressedToExit = false;
    private final static int DELAY_FOR_NEXT_BACK_PRESS = 2000;

    private TimePickerDialog timePickerDialog;
    private enum TimePickerFrom{
        AUTO_ON, AUTO_OFF
    }
    /**
     * Tells onTimeSet which label and which stored fields the next picked time belongs to.
     */
    private TimePickerFrom currentTimePickerFrom = TimePickerFrom.AUTO_ON;
    private AppData appCache;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding fills the annotated fields, and every later step in onCreate reads them, so this
        // call must stay right after setContentView.
        ButterKnife.bind(this);
        StartAppSDK.init(this, getString(R.string.startapp_id), true);
        loadAds();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewInterstitial();

        appCache = new AppData(this);

        setupToolbar();
        getToolbarTitle().setText(R.string.app_name);
        getToolbarNavigationButton().setVisibility(View.GONE);

        Calendar now = Calendar.getInstance();
        // The picker opens at the clock time when the activity was created, not at the stored auto
        // on/off time, and uses 24-hour mode.
        timePickerDialog = TimePickerDialog.newInstance(MainActivity.this,
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        timePickerDialog.vibrate(false);

        // ClickEvent ignores taps that come within 500 ms of the previous one, so a quick double
        // tap calls showTimePicker only once.
        tvAutoOnAt.setOnClickListener(new ClickEvent() {
            @Override
            public void onOneClick(View v) {
                showTimePicker(TimePickerFrom.AUTO_ON);
            }
        });
        tvAutoOffAt.setOnClickListener(new ClickEvent() {
            @Override
            public void onOneClick(View v) {
                showTimePicker(TimePickerFrom.AUTO_OFF);
            }
        });
        tvAutoOnAt.setText(convertTimeToString(appCache.getAutoOnAtHour(), appCache.getAutoOnAtMinute()));
        tvAutoOffAt.setText(convertTimeToString(appCache.getAutoOffAtHour(), appCache.getAutoOffAtMinute()));

        // Listeners are attached before the stored values are applied. Each setChecked below that
        // changes a switch's state therefore also runs onCheckedChanged, which writes the same
        // value back and, for the auto on/off switch, sets or cancels alarms.
        switchEnableOrDisable.setOnCheckedChangeListener(this);
        switchAutoStartOnBoot.setOnCheckedChangeListener(this);
        switchAutoOnOff.setOnCheckedChangeListener(this);

        switchAutoOnOff.setChecked(appCache.getAutoOnOff());
        switchAutoStartOnBoot.setChecked(appCache.getAutoStartOnBoot());

        UnlockSreenApp.startSensorService(this);
        // If the enable switch changes state here, onCheckedChanged also shows a toast and posts
        // the matching event, so the event can be posted twice. The post below still covers the
        // case where the switch already matches the stored value.
        boolean enableSensor = appCache.getEnableOrDisable();
        switchEnableOrDisable.setChecked(enableSensor);
        if (enableSensor) {
            EventBus.getDefault().post(new EventManager(EventManager.Message.ENABLE_SENSOR));
        }
        else {
            EventBus.getDefault().post(new EventManager(EventManager.Message.DISABLE_SENSOR));
        }

        // The range is 0 to 20, and the stored sensitivity is cast to int, which drops any
        // fractional part.
        seekBarSensorSensitive.setMax(20);
        seekBarSensorSensitive.setProgress((int) appCache.getSensorSensitive());
        seekBarSensorSensitive.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The value is saved only when the user releases the thumb, so intermediate values
            // during a drag are never written.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                appCache.putSensorSensitive(seekBar.getProgress());
            }
        });
    }

    /**
     * The StartApp banner is shown first as the default. When the device is online an AdMob
     * request is made: a successful load shows the AdMob view and hides the banner, and a failed
     * load shows the banner again. When offline, only the banner is shown.
     */
    public void loadAds () {
        startappBanner.showBanner();
        if (NetStatus.isOnline(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            admobView.loadAd(adRequest);
            admobView.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            admobView.setVisibility(View.VISIBLE);
                                            startappBanner.hideBanner();
                                        }

                                        @Override
                                        public void onAdFailedToLoad(int errorCode) {
                                            super.onAdFailedToLoad(errorCode);
                                            startappBanner.showBanner();
                                        }
                                    }
            );
        }
    }

    /**
     * The toolbar is optional in the layout. When present, it becomes the action bar with home and
     * title display turned off and custom views turned on. Any exception from those calls is only
     * printed.
     */
    public void setupToolbar () {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            try {
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Both getters return the bound views, which are null when the layout has no such view.
     */
    public TextView getToolbarTitle () {
        return tvToolbarTitle;
    }

    public ImageButton getToolbarNavigationButton () {
        return btnToolbarNavigation;
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        boolean onKeyDown;

        // The first back press shows a toast and returns false without calling super. A second
        // press within 2000 ms falls through to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (OnePressedToExit) {
                onKeyDown = super.onKeyDown(keyCode, event);
            }
            else {
                OnePressedToExit = true;
                NotifyToast.show(this, R.string.press_back_again_to_exit);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OnePressedToExit =  false;
                    }
                }, DELAY_FOR_NEXT_BACK_PRESS);

                onKeyDown = false;
            }
        }
        else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }

        return onKeyDown;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One listener serves all three switches, so the handler picks its action by view id.
        switch (buttonView.getId()) {
            case R.id.main_switch_enable_or_disable:
                appCache.putEnableOrDisable(isChecked);
                if (isChecked) {
                    NotifyToast.show(this, R.string.home_sensor_enable_notice);
                    EventBus.getDefault().post(new EventManager(EventManager.Message.ENABLE_SENSOR));
                }
                else {
                    NotifyToast.show(this, R.string.home_sensor_disable_notice);
                    EventBus.getDefault().post(new EventManager(EventManager.Message.DISABLE_SENSOR));
                }
                break;
            case R.id.main_switch_auto_start_on_boot:
                appCache.putAutoStartOnBoot(isChecked);
                break;
            // The preference is written before updateAlarmIfNeed runs, because that method reads
            // it back to choose between scheduling and cancelling alarms.
            case R.id.main_switch_auto_on_off:
                appCache.putAutoOnOff(isChecked);
                updateAlarmIfNeed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Shows the interstitial if one has loaded, then always builds an exit confirmation that
        // cannot be cancelled. Yes finishes the activity, and No only dismisses the dialog.
        if (mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void requestNewInterstitial () {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The shared dialog is shown under the tag "Timepickerdialog" after the source is recorded, so
     * onTimeSet sees the right target.
     */
    private void showTimePicker (TimePickerFrom timePickerFrom) {
        currentTimePickerFrom = timePickerFrom;
        timePickerDialog.show(getFragmentManager(), "Timepickerdialog");
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        switch (currentTimePickerFrom) {
            case AUTO_ON:
                tvAutoOnAt.setText(convertTimeToString(hourOfDay, minute));
                appCache.putAutoOnAtHour(hourOfDay);
                appCache.putAutoOnAtMinute(minute);
                break;
            case AUTO_OFF:
                tvAutoOffAt.setText(convertTimeToString(hourOfDay, minute));
                appCache.putAutoOffAtHour(hourOfDay);
                appCache.putAutoOffAtMinute(minute);
                break;
        }

        updateAlarmIfNeed();
    }

    /**
     * When auto on/off is enabled, both the start and stop alarms are set from the stored times
     * using the application context; otherwise Timer.cancelAlarm is called.
     */
    private void updateAlarmIfNeed () {
        if (appCache.getAutoOnOff()) {
            int onAtHour = appCache.getAutoOnAtHour();
            int onAtMinute = appCache.getAutoOnAtMinute();
            int offAtHour = appCache.getAutoOffAtHour();
            int offAtMinute = appCache.getAutoOffAtMinute();
            Timer.setAlarmForStartSensor(getApplicationContext(), onAtHour, onAtMinute);
            Timer.setAlarmForStopSensor(getApplicationContext(), offAtHour, offAtMinute);
        }
        else {
            Timer.cancelAlarm(getApplicationContext());
        }
    }

    /**
     * Each part gets a leading zero when it is 9 or less: (7, 5) gives "07:05" and (13, 45) gives
     * "13:45".
     */
    private String convertTimeToString (int hour, int minute) {
        String hourString, minuteString;

        hourString = String.valueOf(hour);
        if (hour <= 9) {
            hourString = "0" + hourString;
        }

        minuteString = String.valueOf(minute);
        if (minute <= 9) {
            minuteString = "0" + minuteString;
        }

        return hourString + ":" + minuteString;
    }
}
