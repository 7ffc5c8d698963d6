// Stand-in for com.joanzapata.android.asyncservice.api.ErrorMapper (android-asyncservice): sees
// each error a service call throws.
package com.joanzapata.android.asyncservice.api;

public interface ErrorMapper {

    void mapError(Throwable throwable);

    // Maps nothing; the caller passes the error on to the default uncaught exception handler.
    class DefaultErrorMapper implements ErrorMapper {
        @Override
        public void mapError(Throwable throwable) {
        }
    }
}
