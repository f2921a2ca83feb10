/*
 * Connects MainActivity's view fields to views found in a source by id, and clears them again on
 * unbind. bind creates an InnerUnbinder whose constructor does every lookup at once. The returned
 * Unbinder holds the target until unbind sets each bound field to null and then drops its own
 * reference.
 */
package com.telvenor.waveunlock.screen.view;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.banner3d.Banner3D;
import com.telvenor.waveunlock.R;
import com.telvenor.waveunlock.lib.CustomImageButton;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /** Simplest unbinder possible. */
  protected static class InnerUnbinder<T extends MainActivity> implements Unbinder  {
    protected T target;

    /**
     * Views looked up with findRequiredViewAsType must exist with the given type, or binding
     * fails. The toolbar, its title and its navigation button use findOptionalViewAsType and stay
     * null when the layout lacks them. The quoted field names serve only to describe the field in
     * error messages.
     */
    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.switchEnableOrDisable = finder.findRequiredViewAsType(source, R.id.main_switch_enable_or_disable, "field 'switchEnableOrDisable'", SwitchCompat.class);
      target.seekBarSensorSensitive = finder.findRequiredViewAsType(source, R.id.main_seekbar_sensor_sensitive, "field 'seekBarSensorSensitive'", SeekBar.class);
      target.switchAutoStartOnBoot = finder.findRequiredViewAsType(source, R.id.main_switch_auto_start_on_boot, "field 'switchAutoStartOnBoot'", SwitchCompat.class);
      target.switchAutoOnOff = finder.findRequiredViewAsType(source, R.id.main_switch_auto_on_off, "field 'switchAutoOnOff'", SwitchCompat.class);
      target.tvAutoOnAt = finder.findRequiredViewAsType(source, R.id.main_textview_auto_on_at, "field 'tvAutoOnAt'", TextView.class);
      target.tvAutoOffAt = finder.findRequiredViewAsType(source, R.id.main_textview_auto_off_at, "field 'tvAutoOffAt'", TextView.class);
      target.toolbar = finder.findOptionalViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
      target.tvToolbarTitle = finder.findOptionalViewAsType(source, R.id.tool_bar_title, "field 'tvToolbarTitle'", TextView.class);
      target.btnToolbarNavigation = finder.findOptionalViewAsType(source, R.id.tool_bar_button_navigation, "field 'btnToolbarNavigation'", CustomImageButton.class);
      target.admobView = finder.findRequiredViewAsType(source, R.id.main_adView, "field 'admobView'", AdView.class);
      target.startappBanner = finder.findRequiredViewAsType(source, R.id.startapp_banner, "field 'startappBanner'", Banner3D.class);
    }

    /**
     * A second call finds target null and throws IllegalStateException. After the first call all
     * eleven activity fields are null, so any code that reads them after unbind must expect null.
     */
    @Override public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.switchEnableOrDisable = null;
      target.seekBarSensorSensitive = null;
      target.switchAutoStartOnBoot = null;
      target.switchAutoOnOff = null;
      target.tvAutoOnAt = null;
      target.tvAutoOffAt = null;
      target.toolbar = null;
      target.tvToolbarTitle = null;
      target.btnToolbarNavigation = null;
      target.admobView = null;
      target.startappBanner = null;

      this.target = null;
    }
  }
}
