/*
 * Gives the screen its web-service instance and delivers async-service messages to the screen's
 * two reply handlers on the main thread. A delivery passes only if it has FIRST priority, was
 * emitted by this target and carries the matching wrapper type.
 */
package com.melrinix.emos.pt.ui;

import android.os.Handler;
import android.os.Looper;

import com.joanzapata.android.asyncservice.api.Message;
import com.joanzapata.android.asyncservice.api.annotation.OnMessage;
import com.joanzapata.android.asyncservice.api.internal.Injector;
import com.melrinix.emos.pt.core.WSServiceImpl;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetPatientBIB;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperPostFastTrack;

import java.util.HashSet;
import java.util.Set;

public final class FastTrackScreenInjector extends Injector<FastTrackScreen> {
  private final Handler __handler = new Handler(Looper.getMainLooper());
  /**
   * Queries that have already received a fresh LAST-priority message; cached messages for these
   * queries are dropped.
   */
  private final Set<String> __receivedFinalResponses = new HashSet<String>();

  @Override protected void inject(final com.melrinix.emos.pt.ui.FastTrackScreen target) {
    // The service is created for this screen, so the replies it emits carry the screen as their
    // emitter.
    target.service = new WSServiceImpl(target);
  }

  @Override protected void dispatch(final com.melrinix.emos.pt.ui.FastTrackScreen target, final Message event, OnMessage.Priority priority) {
    boolean shouldStop = false;
    if (event.getQuery() != null) shouldStop = __receivedFinalResponses.contains(event.getQuery());
    // This stops a cached result from arriving after a fresh final one for the same query.
    if (event.isCached() && shouldStop) return;
    if (!shouldStop && !event.isCached() && priority == OnMessage.Priority.LAST)
      __receivedFinalResponses.add(event.getQuery());
    if (priority == OnMessage.Priority.FIRST && (event.getEmitter() == getTarget()) && (event.getPayload() instanceof WrapperPostFastTrack)) {
      // Posted to the main looper so the handler can touch views.
      __handler.post(new Runnable() { @Override public void run() {
        target.onPostFastTrack((WrapperPostFastTrack) event.getPayload());
      }});
    }
    if (priority == OnMessage.Priority.FIRST && (event.getEmitter() == getTarget()) && (event.getPayload() instanceof WrapperGetPatientBIB)) {
      __handler.post(new Runnable() { @Override public void run() {
        target.onGetPatientData((WrapperGetPatientBIB) event.getPayload());
      }});
    }
  }
}
