// Stand-in for com.joanzapata.android.asyncservice.api.annotation.InjectService (android-asyncservice):
// marks the service field AsyncService.inject sets; no annotation processor runs, the generated code is committed.
package com.joanzapata.android.asyncservice.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface InjectService {
}
