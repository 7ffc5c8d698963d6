/*
 * Uploads pending sync records from the local database to the web service and reports progress to
 * a Handler. It sends 1004, reads every SyncData row, announces the total in 1011, then tries each
 * record up to three times. A success deletes the row and sends 1002 with its position; a failure
 * stores the server message on the row. The run ends with 1012 listing the synced WB values when
 * any succeeded, or with 1006 when offline.
 */
package com.melrinix.emos.pt.core.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrinix.emos.pt.core.Constants;
import com.melrinix.emos.pt.core.obj.Sync;
import com.melrinix.emos.pt.core.obj.SyncData;
import com.melrinix.emos.pt.core.obj.WSResponse;
import com.melrinix.emos.pt.util.DBHelper;
import com.melrinix.emos.pt.util.RestHelper;
import com.melrinix.emos.pt.util.WSHelper;

import java.util.ArrayList;

public class SyncThread extends Thread {

    // Our parent context
    private Context parentActivity;

    // Handler back to our parent
    private Handler parentHandler;

    /**
     * When true, sendMSG drops every message, so the caller gets no progress, error or completion
     * notice while the same work still runs.
     */
    private Boolean bSilent = false;

    public SyncThread(Context activity, Handler callBack, Boolean bSilent) {

        this.bSilent = bSilent;
        parentActivity = activity;
        parentHandler = callBack;
    }

    public void run() {

        ArrayList<String> mSync = new ArrayList<>();
        Sync wbSync = new Sync();

        ArrayList<SyncData> syncData = new ArrayList<>();


        sendMSG(1004, "Server", 0, 0);

        if (WSHelper.isOnline(parentActivity)) {

            DBHelper db = null;
            SyncData sd;
            int totalCnt = 0;

            try {

                db = new DBHelper(parentActivity);
                db.openDataBase();
                syncData = db.getAllSyncData();
                db.close();

                totalCnt = syncData.size();

                sendMSG(1011, null, 0, totalCnt);

            } catch (Exception e) {
                e.printStackTrace();
                sendMSG(1005, "General Error", 0, 0);
                // If reading the rows fails, the count is forced to 0 so the upload loop is
                // skipped. db may then be null, but the loop never reaches it.
                totalCnt = 0;
            }

            for (int i = 0; i < totalCnt; i++) {
                sd = syncData.get(i);
                // up to 3 attempts per record
                int attemptsLeft = 3;
                while (attemptsLeft > 0) {
                    try {
                        String tMethod;
                        String xml = sd.XMLValue;
                        WSResponse resp = null;
                        // IN maps to method index 1, OUT and TRANS to index 2, and ADMIT and any
                        // other type to index 9.
                        if (sd.Type.equals("IN")) {
                            tMethod = Constants.wsMETHODS[1];

                        } else if (sd.Type.equals("OUT")) {
                            tMethod = Constants.wsMETHODS[2];

                        } else if (sd.Type.equals("TRANS")) {
                            tMethod = Constants.wsMETHODS[2];


                        } else if (sd.Type.equals("ADMIT")) {
                            tMethod = Constants.wsMETHODS[9];

                        } else {
                            tMethod = Constants.wsMETHODS[9];


                        }
                        // A throw from this call, or a null response, lands in the catch below.
                        // That also uses up an attempt but skips the 100 ms pause.
                        resp = RestHelper.callService(20, tMethod, xml, parentActivity);

                        if (resp.getWSRok()) {
                            db.openDataBase();
                            db.delSyncData(sd.WB, sd.Type);
                            db.close();

                            mSync.add(sd.WB);

                            // Zeroing the counter ends the retry loop for this record. arg1 is the
                            // 1-based position, so the third of 10 records reports 3 and 10.
                            attemptsLeft = 0;
                            sendMSG(1002, "WB Synced: " + sd.WB, (i + 1), totalCnt);

                        } else {
                            db.openDataBase();
                            db.updateSyncData(sd.WB, sd.Type, resp.getWSRmsg());
                            db.close();

                            // Example: a record that fails, fails, then succeeds goes 3, 2, 1,
                            // then 0. Three failures leave the row in place holding the last
                            // server message.
                            attemptsLeft--;
                        }

                        Thread.sleep(100);

                    } catch (Exception e) {
                        e.printStackTrace();
                        attemptsLeft--;
                    }
                }// while attemptsLeft > 0

            }

            // Need to make sure to check if any WB were synced and if so update UI
            wbSync.mSync = mSync;

            if (mSync.size() > 0) {
                sendMSG(1012, wbSync, mSync.size(), 0);
            }


        } else {

            sendMSG(1006, null, 0, 0);

        }

    }

    private void sendMSG(int what, Object obj, int arg1, int arg2) {
        if (!bSilent) {
            Message msg = Message.obtain(parentHandler, what, arg1, arg2, obj);
            parentHandler.sendMessage(msg);
        }
    }

}
