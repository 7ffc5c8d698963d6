// Stand-in for com.joanzapata.android.asyncservice.api.internal.BackgroundExecutor
// (android-asyncservice): runs tasks off the main thread, tasks of one serial name one after another.
package com.joanzapata.android.asyncservice.api.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

    private static final Map<String, ExecutorService> serials = new HashMap<>();

    public static synchronized void execute(Runnable runnable, String id, String serial) {
        ExecutorService executor = serials.get(serial);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "BackgroundExecutor " + serial);
                thread.setDaemon(true);
                return thread;
            });
            serials.put(serial, executor);
        }
        executor.execute(runnable);
    }
}
