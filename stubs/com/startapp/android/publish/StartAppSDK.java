// Stand-in for the StartApp ad SDK, which no registry here serves. There is no ad network to
// register with, so init does nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
