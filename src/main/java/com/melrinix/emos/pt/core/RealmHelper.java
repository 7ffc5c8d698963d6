/*
 * Static helpers around Realm. One opens a configured realm and, on a schema mismatch, wipes it
 * and retries. Three compute the next integer ID for patients, visits and visit requests from the
 * highest stored value, and one deletes all patients and visits. Each ID helper opens the default
 * realm, reads every ID of its type and closes the realm again.
 */
package com.melrinix.emos.pt.core;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.melrinix.emos.pt.core.realm.RealmResponseVisit;
import com.melrinix.emos.pt.core.realm.RealmVisitRequest;
import com.melrinix.emos.pt.core.realm.RealmWSPatient;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
import java.util.Collections;

public class RealmHelper {

    /**
     * When the stored schema needs a migration, the realm file is deleted and reopened empty, so
     * all data in it is lost; a failure in the delete or the second open goes to the caller.
     */
    public static Realm checkRealm(RealmConfiguration config)
    {
        try
        {
            return Realm.getInstance(config);
        }
        catch(RealmMigrationNeededException e)
        {
            try
            {
                Realm.deleteRealm(config);
                return Realm.getInstance(config);
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }
    }

    // generiranje IDja za trenutno prijavljenog pacijenta
    public static int generatePatientID() {

        ArrayList<Integer> PatientIDs = new ArrayList<>();
        // Every patient row is loaded just to read its ID, so the cost grows with the size of the
        // table.
        Realm mRealm = Realm.getDefaultInstance();

        RealmResults<RealmWSPatient> resultsWSPatient = mRealm.where(RealmWSPatient.class).findAll();
        for (RealmWSPatient wsp : resultsWSPatient) {
            PatientIDs.add(wsp.getID());
        }

        // New ID is highest plus one, e.g. 41 and 57 give 58; the 0 makes an empty store give 1.
        PatientIDs.add(0);
        int PatientID = Collections.max(PatientIDs) + 1;

        mRealm.close();

        return PatientID;
    }

    // generiranje IDja za trenutni visit
    public static int generateVisitID() {

        // Unlike the patient ID, an empty table yields 0 rather than 1, so the first visit gets 0
        // and the next gets 1.
        ArrayList<Integer> VisitIDs = new ArrayList<>();

        try {
            Realm mRealm = Realm.getDefaultInstance();
            RealmResults<RealmResponseVisit> resultsResponseVisit = mRealm.where(RealmResponseVisit.class).findAll();
            for (RealmResponseVisit rsv : resultsResponseVisit) {
                VisitIDs.add(rsv.getVisitID());
            }

            // An empty table gives 0, and the realm opened above is closed on that path too.
            int VisitID = VisitIDs.isEmpty() ? 0 : Collections.max(VisitIDs) + 1;

            mRealm.close();
            return VisitID;

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    // generiranje IDja za trenutni RealmVisitRequest
    public static int generateVisitRequestID() {
        Realm mRealm = Realm.getDefaultInstance();
        ArrayList<Integer> ReqIDs = new ArrayList<>();

        try {
            RealmResults<RealmVisitRequest> resultsResponseReq = mRealm.where(RealmVisitRequest.class).findAll();
            for (RealmVisitRequest rsv : resultsResponseReq) {
                ReqIDs.add(rsv.getID());
            }

            // With no stored requests, Collections.max throws NoSuchElementException and the catch
            // turns it into 0; the finally block closes the realm on both paths.
            return Collections.max(ReqIDs) + 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            mRealm.close();
        }
    }

    // brisanje pacijenata i posjeta iz Realm baze
    public static void clearRealmData() {
        Realm mRealm = Realm.getDefaultInstance();

        try {
            // Both queries run before the transaction and both deletes commit together, so
            // patients and visits are cleared in one step.
            RealmResults<RealmWSPatient> resultsWSPatient = mRealm.where(RealmWSPatient.class).findAll();
            RealmResults<RealmResponseVisit> resultsRespVisit = mRealm.where(RealmResponseVisit.class).findAll();

            mRealm.beginTransaction();

            resultsWSPatient.deleteAllFromRealm();
            resultsRespVisit.deleteAllFromRealm();

            mRealm.commitTransaction();
            Log.i("devlog", "realm data deleted");
            mRealm.close();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
            mRealm.close();
        }
    }

}
