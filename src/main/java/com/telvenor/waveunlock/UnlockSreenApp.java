/*
 * Offers one static call that starts ProximityService with an explicit Intent built from whatever
 * context the caller passes.
 */
package com.telvenor.waveunlock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.telvenor.waveunlock.daemon.ProximityService;

public class UnlockSreenApp extends Application {

    public static void startSensorService(Context context) {
        context.startService(new Intent(context, ProximityService.class));
    }
}
