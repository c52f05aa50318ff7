/*
 * Shows one spinner-only dialog at a time, held in a static field that every show and dismiss call
 * shares. Each show closes the previous dialog and registers a lifecycle callback. That callback
 * dismisses this dialog when its owning Activity is destroyed and then unregisters itself. ctx
 * must be an Activity.
 */
package com.rentalix.touchmebaby.util;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.rentalix.touchmebaby.R;

public class SimpleProgress {
    private static Dialog mDialog;
    public static void show(Context ctx){
        if(ctx == null)  return;
        // No dialog is shown for an Activity that is finishing.
        if (((Activity) ctx).isFinishing()) return;
        dismiss();
        mDialog = new Dialog(ctx, R.style.ProgressDialog);
        final Activity owner = (Activity) ctx;
        // Captured so the callback can tell whether mDialog is still this dialog.
        final Dialog dialog = mDialog;
        owner.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {
                if (a != owner) return;
                // Leaves alone any newer dialog from a later show.
                if (mDialog == dialog) dismiss();
                owner.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        });
        mDialog.addContentView(new ProgressBar(ctx),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A failing show is only printed, and mDialog keeps the dialog until dismiss is called.
        try {
            mDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public static void dismiss(){
        if(mDialog != null && mDialog.isShowing()){
            try {
                mDialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // Cleared even when the dialog is not showing, so later dismiss calls do nothing until the
        // next show.
        mDialog = null;
    }
}
