/*
 * Connects ViewScreen to the async-service library. inject gives the screen a WSServiceImpl bound
 * to it, and dispatch filters incoming messages and forwards patient-data payloads to onGetPatData
 * on the main thread. The set of received queries is shared across dispatch calls, so a cached
 * message is dropped once a live final response for the same query has arrived.
 */
package com.melrinix.emos.pt.ui;

import android.os.Handler;
import android.os.Looper;

import com.joanzapata.android.asyncservice.api.Message;
import com.joanzapata.android.asyncservice.api.annotation.OnMessage;
import com.joanzapata.android.asyncservice.api.internal.Injector;
import com.melrinix.emos.pt.core.WSServiceImpl;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperPatientData;

import java.util.HashSet;
import java.util.Set;

public final class ViewScreenInjector extends Injector<ViewScreen> {

        private final Handler __handler = new Handler(Looper.getMainLooper());
        /**
         * Holds query keys that have already had a live LAST-priority response.
         */
        private final Set<String> __receivedFinalResponses = new HashSet<String>();

        @Override protected void inject(final ViewScreen target) {
                target.service = new WSServiceImpl(target);
        }

        @Override protected void dispatch(final ViewScreen target, final Message event, final OnMessage.Priority priority) {

                // A null query is never treated as received, so its cached messages always pass.
                boolean hasAlreadyBeenReceived = event.getQuery() != null && __receivedFinalResponses.contains(event.getQuery());

                if (event.isCached() && hasAlreadyBeenReceived) {
                        return;
                } if (!hasAlreadyBeenReceived && !event.isCached() && priority == OnMessage.Priority.LAST) {
                        __receivedFinalResponses.add(event.getQuery());
                }

                // Only FIRST-priority patient-data messages that the target emitted are delivered,
                // and they are posted to the main looper so the UI updates on the main thread.
                if (priority == OnMessage.Priority.FIRST && event.getEmitter() == getTarget() && event.getPayload() instanceof WrapperPatientData) {
                        __handler.post(new Runnable() {
                                @Override public void run() {
                                        target.onGetPatData((WrapperPatientData) event.getPayload());
                                }
                        });
                }


        }

}
