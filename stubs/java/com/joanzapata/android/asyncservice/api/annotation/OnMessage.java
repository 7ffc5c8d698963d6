// Stand-in for com.joanzapata.android.asyncservice.api.annotation.OnMessage (android-asyncservice):
// marks a method that receives messages; the committed *Injector classes call them.
package com.joanzapata.android.asyncservice.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface OnMessage {

    enum Priority {
        FIRST, LAST
    }
}
