/*
 * Background service that pushes stored visit requests to the server every 60 seconds on one
 * scheduler thread. Each pass reads the unfinished RealmVisitRequest rows and serializes each one
 * as a ResponseVisit with Gson. It posts each to an endpoint picked by its status and marks the
 * row completed on success. It then asks the main thread to refresh lists through EventBus.
 */
package com.melrinix.emos.pt.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrinix.emos.pt.core.eventbus.ListRefreshEvent;
import com.melrinix.emos.pt.core.obj.WSResponse;
import com.melrinix.emos.pt.core.obj.response.ResponseVisit;
import com.melrinix.emos.pt.core.realm.RealmVisitRequest;
import com.melrinix.emos.pt.util.RestHelper;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class CheckInService extends Service {

    private ScheduledThreadPoolExecutor exec;

    /**
     * Set true when the service starts and false when it is destroyed, so other code can see
     * whether the scheduler is active.
     */
    public static boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("emosdebug", "service started");
        running = true;

        exec = new ScheduledThreadPoolExecutor(1);
        // The first run has no delay. With a single worker thread, runs never overlap, and a slow
        // run delays the next one.
        exec.scheduleAtFixedRate(new CheckInRequest(), 0, 60, TimeUnit.SECONDS);

        // If the system kills the process, the service is not recreated until a new start intent
        // arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i("emosdebug", "destroy");
        exec.shutdown();
        running = false;
        super.onDestroy();
    }

    /**
     * Maps a visit status to its endpoint: 1 goes to check-in, 9 to offline admission, and 2
     * through 8 to check-out. Any other status leaves req empty, and it is passed on as such.
     */
    private WSResponse callService(int status, String json) {
        String req = "";
        if (status == 1) {
            req = "mpts/checkin";
        } else if (status == 9) {
            req = "mpts/admitoffline";
        } else if (status == 2 || status == 4 || status == 5 || status == 7 || status == 3 || status == 8 || status == 6) {
            req = "mpts/checkout";
        }
        Log.i("emosdebug", "request = " + req);
        Log.i("emosdebug", "json length = " + json.length());

        return RestHelper.callService(20, req, json, getApplicationContext());
    }

    /**
     * Only a successful response marks the row completed. A failed one leaves it unfinished, so
     * the next scheduled run sends it again. The row is looked up again by ID inside the
     * transaction.
     */
    private void onResponse(WSResponse response, Realm realm, int id) {

        if (response.getWSRok()) {
            realm.beginTransaction();
            RealmVisitRequest realmVisitRequest = realm.where(RealmVisitRequest.class).equalTo("ID", id).findFirst();
            if (realmVisitRequest != null) {
                realmVisitRequest.setCompleted(true);
                Log.i("emosdebug", "request success id = " + id);
            }
            realm.commitTransaction();
        } else {
            Log.i("emosdebug", "request failed id = " + id);
        }
    }

    class RunOnMainThread implements Runnable {
        @Override
        public void run() {
            EventBus.getDefault().post(new ListRefreshEvent());
        }
    }

    class CheckInRequest implements Runnable {

        @Override
        public void run() {

            // Realm instances are tied to the thread that opened them, so each run opens its own
            // on the executor thread and closes it in the finally block.
            Realm realm = Realm.getDefaultInstance();
            try {
                Handler handler = new Handler(Looper.getMainLooper());
                RealmResults<RealmVisitRequest> requests = realm.where(RealmVisitRequest.class).equalTo("completed", false).findAll();
                Log.i("emosdebug", "total requests = " + requests.size());
                // The loop walks a plain copy of the query result, so marking rows completed
                // during the loop does not change the collection being iterated.
                RealmList<RealmVisitRequest> requestRealmList = new RealmList<>();
                requestRealmList.addAll(requests);

                for (RealmVisitRequest realmVisitRequest : requestRealmList) {
                    Log.i("emosdebug", "status =  " + realmVisitRequest.getStatus());
                    ResponseVisit responseVisit = new ResponseVisit(realmVisitRequest);
                    String json = new Gson().toJson(responseVisit, new TypeToken<ResponseVisit>() {
                    }.getType());
                    onResponse(callService(responseVisit.status, json), realm, realmVisitRequest.getID());
                }

                // EventBus delivers on the posting thread by default, so the refresh is posted
                // through a main-looper Handler. It is skipped when an exception ends the run
                // early, and any rows not reached stay pending for the next run.
                handler.post(new RunOnMainThread());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                realm.close();
            }
        }
    }
}
