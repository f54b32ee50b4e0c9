// Stand-in for the ad SDK's entry point; the ad service is not rebuilt here: init always succeeds.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk
{
    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
                            IMediationConfigInitListener listener) {
        // Calls onSuccess synchronously before init returns and ignores every argument, so
        // onFailed is never reached. The SDK's init can report a failure.
        listener.onSuccess();
    }
}
