// Stand-in for com.joanzapata.android.asyncservice.api.annotation.AsyncService (android-asyncservice):
// marks a service class; no annotation processor runs, the generated code is committed.
package com.joanzapata.android.asyncservice.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface AsyncService {
}
