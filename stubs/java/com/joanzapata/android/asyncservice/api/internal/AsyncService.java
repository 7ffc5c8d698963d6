// Stand-in for com.joanzapata.android.asyncservice.api.internal.AsyncService (android-asyncservice):
// inject finds the target's committed <Class>Injector, which sets the service field; dispatch hands
// each message to every injector whose target is still alive, FIRST then LAST.
package com.joanzapata.android.asyncservice.api.internal;

import android.content.Context;

import com.joanzapata.android.asyncservice.api.Message;
import com.joanzapata.android.asyncservice.api.annotation.OnMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AsyncService {

    // The application context; set by inject before any service is built, read by the services.
    public static Context context;

    private static final List<Injector<Object>> injectors = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public static synchronized void inject(Object target) {
        if (target instanceof Context) {
            context = ((Context) target).getApplicationContext();
        }
        try {
            Injector<Object> injector = (Injector<Object>) Class.forName(target.getClass().getName() + "Injector")
                    .getDeclaredConstructor().newInstance();
            injector.setTarget(target);
            injector.inject(target);
            injectors.add(injector);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No injector for " + target.getClass().getName(), e);
        }
    }

    public static synchronized void dispatch(Message message) {
        for (OnMessage.Priority priority : OnMessage.Priority.values()) {
            for (Iterator<Injector<Object>> it = injectors.iterator(); it.hasNext(); ) {
                Injector<Object> injector = it.next();
                Object target = injector.getTarget();
                if (target == null) {
                    it.remove();
                } else {
                    injector.dispatch(target, message, priority);
                }
            }
        }
    }
}
