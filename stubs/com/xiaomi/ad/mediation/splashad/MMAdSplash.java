// Stand-in for the ad SDK's splash ad; the ad service is not rebuilt here. It shows a plain
// placeholder in the splash container and dismisses it after the config's splashAdTimeOut ms.
package com.xiaomi.ad.mediation.splashad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdSplash
{
    public interface SplashAdInteractionListener
    {
        void onAdSkip();

        void onError(MMAdError error);

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();
    }

    private final Activity activity;

    /**
     * adId is ignored.
     */
    public MMAdSplash(Activity activity, String adId) {
        this.activity = activity;
    }

    public void onCreate() {
    }

    /**
     * The container must have been set through setSplashContainer beforehand, or addView throws.
     */
    public void load(MMAdConfig config, final SplashAdInteractionListener listener) {
        final ViewGroup container = config.getSplashContainer();
        final View placeholder = new View(activity);
        placeholder.setBackgroundColor(Color.rgb(255, 140, 0));
        container.addView(placeholder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // onAdShow fires before load returns, and onAdDismissed follows only after the delay.
        // onError, onAdSkip and onAdClicked are never called, whereas the SDK requests a real ad
        // and can report onError.
        listener.onAdShow();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(placeholder);
                listener.onAdDismissed();
            }
        }, config.splashAdTimeOut);
    }
}
