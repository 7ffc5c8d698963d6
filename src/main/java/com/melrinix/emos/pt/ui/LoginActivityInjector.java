/*
 * Binds LoginActivity to its web service and routes service messages to onLogin or onGetAccess by
 * payload type, on the main thread, but only for messages this activity emitted.
 */
package com.melrinix.emos.pt.ui;

import android.os.Handler;
import android.os.Looper;

import com.joanzapata.android.asyncservice.api.Message;
import com.joanzapata.android.asyncservice.api.annotation.OnMessage;
import com.joanzapata.android.asyncservice.api.internal.Injector;
import com.melrinix.emos.pt.core.WSServiceImpl;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperAccess;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperLogin;

import java.util.HashSet;
import java.util.Set;

/** Injects the service into LoginActivity and dispatches service messages to its @OnMessage handlers */
public final class LoginActivityInjector extends Injector<LoginActivity> {


    /**
     * Posts the handler calls to the main looper so that they can update views.
     */
    private final Handler __handler = new Handler(Looper.getMainLooper());


    /**
     * Queries that have had a non-cached LAST-priority delivery; a later cached message for any of
     * them is dropped.
     */
    private final Set<String> __receivedFinalResponses = new HashSet<String>();


    @Override
    protected void inject(LoginActivity target) { target.service = new WSServiceImpl(target); }


    @Override
    protected void dispatch(final LoginActivity target, final Message event, OnMessage.Priority priority) {

        // For example, a query q delivered non-cached at LAST is recorded, and a cached message
        // for q afterwards returns early. A null query never counts as already called.
        final boolean methodAlreadyCalled = event.getQuery() != null && __receivedFinalResponses.contains(event.getQuery());

        if (event.isCached() && methodAlreadyCalled)
            return;

        if (!methodAlreadyCalled && !event.isCached() && priority == OnMessage.Priority.LAST)
            __receivedFinalResponses.add(event.getQuery());

        // Only FIRST-priority messages from this target invoke handlers; LAST deliveries serve
        // only the bookkeeping above.
        if (priority == OnMessage.Priority.FIRST && event.getEmitter() == getTarget() && event.getPayload() instanceof WrapperLogin) {
            final Object __param = event.getPayload();
            __handler.post(new Runnable() {
                @Override public void run() {
                    target.onLogin((com.melrinix.emos.pt.core.obj.wrapper.WrapperLogin) __param);
                }
            });
        }

        if (priority == OnMessage.Priority.FIRST && event.getEmitter() == getTarget() && event.getPayload() instanceof WrapperAccess) {
            final Object __param = event.getPayload();
            __handler.post(new Runnable() {
                @Override public void run() {
                    target.onGetAccess((com.melrinix.emos.pt.core.obj.wrapper.WrapperAccess) __param);
                }
            });
        }


    }
}
