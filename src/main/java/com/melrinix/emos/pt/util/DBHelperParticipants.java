/*
 * Opens a prebuilt SQLite file "p.db" from the app's database directory and reads participant rows
 * by BIB. onCreate and onUpgrade do nothing, so the file must already exist there. checkDataBase
 * probes the file and shows a message when it cannot be opened, and openDataBase opens it into mDB
 * only when that probe succeeds. getParticipantData and delAllParticipants go through mDB, so
 * openDataBase must run first; close releases mDB as well as the helper's own database.
 */
package com.melrinix.emos.pt.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.obj.WSPatient;

public class DBHelperParticipants  extends SQLiteOpenHelper {
    /**
     * This version takes effect only through SQLiteOpenHelper's own open calls; mDB is opened
     * directly and bypasses version handling.
     */
    private static final int DATABASE_VERSION = 2;

    // Table name
    public static final String cnParticipants = "Participant";

    // Columns read from the participant table
    public static final String[] colParticipant = { "ID",
            "BIB",
            "FirstName",
            "LastName",
            "Age",
            "Gender",
            "Contact",
            "ContactRelation",
            "ContactPhone",
            "ContactEmail",
            "Communicate",
            "Country",
            "Birthdate",
            "StartAssigned",
            "Charity",
            "RaceID",
            "Race"
    };



    /**
     * Set by openDataBase, and stays null when the probe fails.
     */
    private SQLiteDatabase mDB;
    private final Context mContext;

    private final String DB_NAME;

    public DBHelperParticipants(Context context)
    {
        super(context, "p.db", null, DATABASE_VERSION);
        mContext = context;
        DB_NAME = "p.db";
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * Opens and at once closes the file only to test it; on failure it shows the missing-database
     * message and returns false.
     */
    public boolean checkDataBase()
    {
        SQLiteDatabase checkDB = null;
        String myPath = "";

        try
        {
            myPath = mContext.getDatabasePath(DB_NAME).getPath();
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch (SQLiteException sqle) {
            sqle.printStackTrace();
            RenderHelper.displayMessage(mContext, mContext.getString(R.string.msg_databasemissing));
        }

        if (checkDB != null)
            checkDB.close();

        return checkDB != null ? true : false;
    }


    public void openDataBase() throws SQLException
    {
        String myPath = mContext.getDatabasePath(DB_NAME).getPath();

        // The file is opened a second time here, after the probe closed its own handle, and this
        // handle is kept.
        if ( checkDataBase( ) )
            mDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        if(mDB != null)
            mDB.close();
        super.close();
    }


    public WSPatient getParticipantData(String bib) {
        WSPatient result = null;
        WSPatient participant = new WSPatient();
        String[] selParams = {bib};

        try {
            // If mDB is null, the exception is caught and null is returned.
            Cursor cursor = mDB.query(cnParticipants, colParticipant, "BIB=?", selParams, null, null, null);

            // When several rows share the BIB, the loop overwrites the same object, so the last
            // row wins; a count of zero leaves result null.
            int ir = cursor.getCount();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                participant.ID = cursor.getInt(0);
                participant.BIB = cursor.getString(1);
                participant.FirstName = cursor.getString(2);
                participant.LastName = cursor.getString(3);
                participant.Age = cursor.getInt(4);
                participant.Gender = cursor.getString(5);
                participant.ContactName = cursor.getString(6);
                participant.ContactRelation = cursor.getString(7);
                participant.ContactPhone = cursor.getString(8);
                participant.ContactEmail = cursor.getString(9);
                // The flag is stored as an integer, and any positive value means true.
                if ( cursor.getInt(10) > 0 )
                    participant.Communicate = true;
                else
                    participant.Communicate = false;
                participant.Country = cursor.getString(11);
                participant.Birthdate = cursor.getString(12);
                participant.StartAssigned = cursor.getString(13);
                if (cursor.getColumnCount() > 14){participant.Charity = cursor.getString(14);}
                participant.RaceID = cursor.getInt(15);
                participant.RaceName = cursor.getString(16);

                cursor.moveToNext();
            }
            cursor.close();
            if(ir != 0)
                result = participant;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public int delAllParticipants(){
        int result = 0;
        try{
            // Passing "1" rather than null as the where clause deletes every row and makes delete
            // report how many were removed; a failure returns 0.
            result = mDB.delete(cnParticipants,  "1", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

}
