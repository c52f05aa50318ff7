/*
 * Application subclass whose onCreate runs once per process before any activity. It activates
 * Facebook app event logging, starts Google Mobile Ads with a listener that only logs completion,
 * mutes ad audio, and creates the AppOpenManager.
 */
package com.rentalix.touchmebaby.util;

import android.app.Application;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class GlobalApplication extends Application {


    /**
     * Static, so the manager stays reachable for as long as the process lives.
     */
    private static AppOpenManager appOpenManager;


    public void onCreate(){
        super.onCreate();
        L.d("GlobalApplication", "GlobalApplication onCreate");
        AppEventsLogger.activateApp(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                L.d("GlobalApplication", "MobileAds onInitializationComplete");
            }
        });
        // Volume 0 together with the muted flag keeps ads silent.
        MobileAds.setAppVolume(0.0F);
        MobileAds.setAppMuted(true);
        appOpenManager = new AppOpenManager(this);

    }

}
