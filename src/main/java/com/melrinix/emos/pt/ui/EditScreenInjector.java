/*
 * Connects an EditScreen to async-service messages. inject supplies a WSServiceImpl built with the
 * screen. dispatch filters cached messages against queries that already have a fresh final
 * response, then posts patient-data and put-visit payloads to onGetPatData and onSaveVisit on the
 * main thread.
 */
package com.melrinix.emos.pt.ui;

import android.os.Handler;
import android.os.Looper;

import com.joanzapata.android.asyncservice.api.Message;
import com.joanzapata.android.asyncservice.api.annotation.OnMessage;
import com.joanzapata.android.asyncservice.api.internal.Injector;
import com.melrinix.emos.pt.core.WSServiceImpl;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperPatientData;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperPutVisit;

import java.util.HashSet;
import java.util.Set;

public final class EditScreenInjector extends Injector<EditScreen> {

    private final Handler __handler = new Handler(Looper.getMainLooper());
    /**
     * Records queries that have received a non-cached LAST-priority message; these entries are
     * never removed.
     */
    private final Set<String> __receivedFinalResponses = new HashSet<String>();

    @Override protected void inject(final EditScreen target) {
        target.service = new WSServiceImpl(target);
    }

    @Override protected void dispatch(final EditScreen target, final Message event, OnMessage.Priority priority) {
        // Cached messages are ignored once a fresh final response for the same query has arrived
        final boolean hasFinalResponse = event.getQuery() != null && __receivedFinalResponses.contains(event.getQuery());
        if (event.isCached() && hasFinalResponse)
            return;
        // Cached messages that arrive before any fresh LAST response still pass through to the
        // payload checks below.
        if (!hasFinalResponse && !event.isCached() && priority == OnMessage.Priority.LAST)
            __receivedFinalResponses.add(event.getQuery());
        // Only FIRST-priority messages whose emitter is this injector's target are delivered.
        if (priority == OnMessage.Priority.FIRST && event.getEmitter() == getTarget() && event.getPayload() instanceof WrapperPatientData) {
            __handler.post(new Runnable() { public void run() {
                target.onGetPatData((WrapperPatientData) event.getPayload());
            }});
        }
        // A put-visit result is posted separately from patient data, and each goes to its own
        // callback.
        if (priority == OnMessage.Priority.FIRST && event.getEmitter() == getTarget() && event.getPayload() instanceof WrapperPutVisit) {
            __handler.post(new Runnable() { public void run() {
                target.onSaveVisit((WrapperPutVisit) event.getPayload());
            }});
        }
    }
}
