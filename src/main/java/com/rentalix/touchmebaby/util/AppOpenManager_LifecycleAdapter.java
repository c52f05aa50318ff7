/*
 * Forwards lifecycle events from an observed owner to AppOpenManager: each ON_START event calls
 * its onStart, and every other event is ignored. When a logger is given, it must approve the call,
 * which keeps onStart from running twice for one event; on-any dispatch is skipped entirely.
 */
package com.rentalix.touchmebaby.util;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

@SuppressWarnings({"unchecked", "deprecation"})
public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

  final AppOpenManager mReceiver;

  AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        mReceiver.onStart();
      }
      return;
    }
  }
}
