/*
 * Wires MainActivity to a WSServiceImpl and routes service messages to its eight handlers, picking
 * the handler by the payload's wrapper type. It keeps the same rules as LoginActivityInjector. A
 * query is recorded after a non-cached LAST-priority delivery, so later cached copies are dropped.
 * Only FIRST-priority messages emitted by this target are posted to the main thread.
 */
package com.melrinix.emos.pt.ui;

import android.os.Handler;
import android.os.Looper;

import com.joanzapata.android.asyncservice.api.Message;
import com.joanzapata.android.asyncservice.api.annotation.OnMessage;
import com.joanzapata.android.asyncservice.api.internal.Injector;
import com.melrinix.emos.pt.core.WSServiceImpl;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperAdmit;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperCheckOut;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperCheckOutAll;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetConfig;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetGCMID;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetPatientList;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperLogoImage;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperSetup;

import java.util.HashSet;
import java.util.Set;

/** Injects the service into MainActivity and dispatches service messages to its @OnMessage handlers */
public final class MainActivityInjector extends Injector<MainActivity> {


    /**
     * Main-looper handler; every handler call is posted through it, so MainActivity's handlers run
     * on the UI thread rather than on the dispatching thread.
     */
    private final Handler __handler = new Handler(Looper.getMainLooper());


    /**
     * Per-injector record of queries that have already been answered non-cached; entries are only
     * ever added, never removed.
     */
    private final Set<String> __receivedFinalResponses = new HashSet<String>();


    /**
     * Each run replaces target.service with a new WSServiceImpl bound to the activity.
     */
    @Override
    protected void inject(MainActivity target) { target.service = new WSServiceImpl(target); }


    @Override
    protected void dispatch(final MainActivity target, final Message event, OnMessage.Priority priority) {

        // Null queries are never treated as already handled, so their cached messages still pass.
        final boolean methodAlreadyCalled = event.getQuery() != null && __receivedFinalResponses.contains(event.getQuery());

        if (event.isCached() && methodAlreadyCalled)
            return;

        // Recording happens before the handler checks, so a LAST-priority message is recorded even
        // though none of the FIRST-only branches below fire for it.
        if (!methodAlreadyCalled && !event.isCached() && priority == OnMessage.Priority.LAST)
            __receivedFinalResponses.add(event.getQuery());

        // Each branch tests priority, emitter identity and payload type; the branches are separate
        // ifs rather than an else chain, so every message is tested against all of them.
        if (priority == OnMessage.Priority.FIRST && event.getEmitter() == getTarget() && event.getPayload() instanceof WrapperGetConfig) {
            // The payload is captured in a final local so that the posted Runnable can still use
            // it after dispatch returns.
            final Object __param = event.getPayload();
            __handler.post(new Runnable() {
                @Override public void run() {
                    target.onGetConfig((com.melrinix.emos.pt.core.obj.wrapper.WrapperGetConfig) __param);
                }
            });
        }

        if (priority == OnMessage.Priority.FIRST && event.getEmitter() == getTarget() && event.getPayload() instanceof WrapperLogoImage) {
            final Object __param = event.getPayload();
            __handler.post(new Runnable() {
                @Override public void run() {
                    target.onGetLogoImage((com.melrinix.emos.pt.core.obj.wrapper.WrapperLogoImage) __param);
                }
            });
        }

        if (priority == OnMessage.Priority.FIRST && event.getEmitter() == getTarget() && event.getPayload() instanceof WrapperGetPatientList) {
            final Object __param = event.getPayload();
            __handler.post(new Runnable() {
                @Override public void run() {
                    target.onGetPatientList((com.melrinix.emos.pt.core.obj.wrapper.WrapperGetPatientList) __param);
                }
            });
        }

        // Admit, check-out and check-out-all results each go to their own handler, so MainActivity
        // tells these operations apart by wrapper type alone.
        if (priority == OnMessage.Priority.FIRST && event.getEmitter() == getTarget() && event.getPayload() instanceof WrapperAdmit) {
            final Object __param = event.getPayload();
            __handler.post(new Runnable() {
                @Override public void run() {
                    target.onAdmit((com.melrinix.emos.pt.core.obj.wrapper.WrapperAdmit) __param);
                }
            });
        }

        if (priority == OnMessage.Priority.FIRST && event.getEmitter() == getTarget() && event.getPayload() instanceof WrapperCheckOut) {
            final Object __param = event.getPayload();
            __handler.post(new Runnable() {
                @Override public void run() {
                    target.onCheckOut((com.melrinix.emos.pt.core.obj.wrapper.WrapperCheckOut) __param);
                }
            });
        }

        if (priority == OnMessage.Priority.FIRST && event.getEmitter() == getTarget() && event.getPayload() instanceof WrapperCheckOutAll) {
            final Object __param = event.getPayload();
            __handler.post(new Runnable() {
                @Override public void run() {
                    target.onCheckOutAll((com.melrinix.emos.pt.core.obj.wrapper.WrapperCheckOutAll) __param);
                }
            });
        }

        if (priority == OnMessage.Priority.FIRST && event.getEmitter() == getTarget() && event.getPayload() instanceof WrapperSetup) {
            final Object __param = event.getPayload();
            __handler.post(new Runnable() {
                @Override public void run() {
                    target.onGetSetupFiles((com.melrinix.emos.pt.core.obj.wrapper.WrapperSetup) __param);
                }
            });
        }

        // After this last branch, a payload of any other type reaches no handler and is ignored.
        if (priority == OnMessage.Priority.FIRST && event.getEmitter() == getTarget() && event.getPayload() instanceof WrapperGetGCMID) {
            final Object __param = event.getPayload();
            __handler.post(new Runnable() {
                @Override public void run() {
                    target.onGetGCMID((com.melrinix.emos.pt.core.obj.wrapper.WrapperGetGCMID) __param);
                }
            });
        }


    }
}
