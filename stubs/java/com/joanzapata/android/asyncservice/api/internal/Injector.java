// Stand-in for com.joanzapata.android.asyncservice.api.internal.Injector (android-asyncservice):
// base of the committed <Class>Injector classes; holds its target weakly.
package com.joanzapata.android.asyncservice.api.internal;

import com.joanzapata.android.asyncservice.api.Message;
import com.joanzapata.android.asyncservice.api.annotation.OnMessage;

import java.lang.ref.WeakReference;

public abstract class Injector<T> {

    private WeakReference<T> target;

    protected abstract void inject(T target);

    protected abstract void dispatch(T target, Message event, OnMessage.Priority priority);

    public T getTarget() {
        return target.get();
    }

    void setTarget(T target) {
        this.target = new WeakReference<>(target);
    }
}
