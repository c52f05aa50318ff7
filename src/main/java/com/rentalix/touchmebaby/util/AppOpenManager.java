package com.rentalix.touchmebaby.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad each time the app comes to the foreground. It is the owner of the app's
 * process lifecycle, started while any of the app's activities is started, and observes it
 * itself: ON_START reaches onStart through AppOpenManager_LifecycleAdapter. The ad is shown over
 * the activity in front.
 */
public class AppOpenManager implements LifecycleObserver, LifecycleOwner, Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppOpenManager";

    /**
     * Google's published test unit for app-open ads.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/3419835294";

    private final Application mApplication;
    private final LifecycleRegistry mProcessLifecycle = new LifecycleRegistry(this);
    private int mStartedActivityCount = 0;
    private Activity mCurrentActivity = null;

    public AppOpenManager(Application application) {
        mApplication = application;
        mApplication.registerActivityLifecycleCallbacks(this);
        mProcessLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        mProcessLifecycle.addObserver(this);
    }

    @Override
    public Lifecycle getLifecycle() {
        return mProcessLifecycle;
    }

    /**
     * Asks for an ad and shows it if one loaded while an activity is still in front.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        L.d(TAG, "onStart");
        AppOpenAd.load(mApplication, AD_UNIT_ID, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        if (mCurrentActivity != null) {
                            ad.show(mCurrentActivity);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        L.d(TAG, "App open ad failed to load: " + loadAdError);
                    }
                });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mCurrentActivity = activity;
        mStartedActivityCount++;
        if (mStartedActivityCount == 1) {
            mProcessLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
        mStartedActivityCount--;
        if (mStartedActivityCount == 0) {
            mProcessLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }
}
