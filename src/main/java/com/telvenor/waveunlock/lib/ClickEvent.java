/*
 * Passes a click on to onOneClick only when clicks are not disabled and at least 500 ms of elapsed
 * realtime have passed since the last accepted click.
 */
package com.telvenor.waveunlock.lib;

import android.os.SystemClock;
import android.view.View;

public abstract class ClickEvent implements View.OnClickListener {
    private long mLastClickTime = 0;
    private boolean disabledClick = false;

    @Override
    public void onClick(View v) {
        if (disabledClick) {
            return;
        }
        // Dropped clicks keep the old timestamp, so after a click at 1,000 ms one at 1,300 ms is
        // ignored and one at 1,500 ms passes.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        else {
            mLastClickTime = SystemClock.elapsedRealtime();
            onOneClick(v);
        }
    }

    public void setDisableClick (boolean isDisable) {
        disabledClick = isDisable;
    }

    public void reset () {
        mLastClickTime = 0;
        disabledClick = false;
    }

    public abstract void onOneClick(View v);
}
