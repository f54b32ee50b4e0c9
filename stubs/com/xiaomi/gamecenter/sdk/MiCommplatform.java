// Stand-in for the phone maker's game service SDK (sign-in and payment), not rebuilt here: it logs the consent.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

public class MiCommplatform
{
    private static final MiCommplatform instance = new MiCommplatform();

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        // Only writes a log line and ignores the activity. The SDK's method acts on the consent
        // itself.
        Log.i("MiCommplatform", "onUserAgreed");
    }
}
