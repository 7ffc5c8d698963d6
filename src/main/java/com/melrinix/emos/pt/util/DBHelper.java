/*
 * Keeps a local SQLite store of reference lists. These cover tents, sections, beds, hospitals,
 * countries, doctors, diagnoses, treatments, statuses, fast-track lists and shoe lists, plus a
 * queue of outgoing sync XML. No tables are built with SQL here: createDataBase copies the bundled
 * asset ptd.db into the app's database path when no readable file exists, and onUpgrade replaces
 * the file with that asset again. openDataBase must then run to set mDB, which every query and
 * write goes through. Each get method maps a table or a filtered slice into objects by column
 * position, and most set methods wipe a table and refill it while the copyDB flag blocks writes
 * during an asset copy.
 */
package com.melrinix.emos.pt.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrinix.emos.pt.core.obj.Bed;
import com.melrinix.emos.pt.core.obj.CareLevel;
import com.melrinix.emos.pt.core.obj.ChiefComplaints;
import com.melrinix.emos.pt.core.obj.Country;
import com.melrinix.emos.pt.core.obj.Diagnosis;
import com.melrinix.emos.pt.core.obj.Doctor;
import com.melrinix.emos.pt.core.obj.DoctorMedicalTent;
import com.melrinix.emos.pt.core.obj.Hospital;
import com.melrinix.emos.pt.core.obj.Item;
import com.melrinix.emos.pt.core.obj.ShoeAge;
import com.melrinix.emos.pt.core.obj.ShoeModel;
import com.melrinix.emos.pt.core.obj.SyncData;
import com.melrinix.emos.pt.core.obj.Tent;
import com.melrinix.emos.pt.core.obj.TentType;
import com.melrinix.emos.pt.core.obj.TentTypeActions;
import com.melrinix.emos.pt.core.obj.Treatments;
import com.melrinix.emos.pt.core.obj.VisitStatus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Holds its own read-write handle, mDB, apart from the connection SQLiteOpenHelper manages; the
 * helper's getWritableDatabase and getReadableDatabase calls appear only in createDataBase, to
 * create or upgrade the file.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Each column array fixes the order that cursor indexes in the matching getter rely on. Here
	 * index 10 is CombineCheckInAdmit and index 11 is ReqLabs, so inserting or reordering a name
	 * shifts every getInt/getString position that reads this table.
	 */
	public static final String cnTent = "MedicalTent";
	public static final String[] colTent = {"ID", "Name", "Lng", "Lat", "Color", "Status", "TentPrefix", "TypeID",
			"ShowInTransferList", "ShoesSection", "CombineCheckInAdmit", "ReqLabs"};

	public static final String cnHospital = "Hospital";
	public static final String[] colHospital = {"ID", "Name", "Active", "Address"};

	public static final String cnBed = "Bed";
	public static final String[] colBed = {"ID", "SectionID", "Name", "OrderNo"};

	public static final String cnCare = "MedicalTentSection";
	public static final String[] colCare = {"ID", "TentID", "Name", "OrderNo"};

	public static final String cnTentDiagnose = "MedicalTentDiagnose";
	public static final String[] colTentDiagnose = {"ID", "TentID", "DiagnoseID", "Name"};

	public static final String cnTentTreatment = "MedicalTentTreatment";
	public static final String[] colTentTreatment = {"ID", "TentID", "TreatmentID", "Name"};

	public static final String cnLanguage = "Country";
	public static final String[] colLanguage = {"ID", "Name"};

	/**
	 * Sync rows queue outgoing XML keyed by the WB and Type pair. _id is never put in an insert,
	 * so SQLite assigns it, and Error holds the text written by updateSyncData.
	 */
	public static final String cnSync = "Sync";
	public static final String[] colSync = {"_id", "WB", "Type", "XMLValue", "Error"};

	public static final String cnChiefComplaints = "ChiefComplaint";
	public static final String[] colChiefComplaints = {"ID", "Name"};

	public static final String cnDoctors = "Doctor";
	public static final String[] colDoctors = {"ID", "FirstName", "LastName", "Phone", "Email"};

	public static final String cnTentTypeActions = "MedicalTentTypeStatus";
	public static final String[] colTentTypeActions = {"ID", "TypeID", "StatusID"};

	public static final String cnTentType = "MedicalTentType";
	/**
	 * The key column is lowercase "id" here, unlike the other tables, and getTentTypeName's "id=?"
	 * selection must match it.
	 */
	public static final String[] colTentType = {"id", "Name", "TypeID"};

	public static final String cnVisitStatus = "VisitStatus";
	public static final String[] colVisitStatus = {"ID", "Name"};

	public static final String cnFTItems = "FTItems";
	public static final String[] colFTItems = {"ID", "Name"};

	public static final String cnFTComplaints = "FTComplaints";
	public static final String[] colFTComplaints = {"ID", "Name"};

	public static final String cnFTDispositions = "FTDispositions";
	public static final String[] colFTDispositions = {"ID", "Name"};

	/**
	 * Link table pairing doctors with tents; getDoctorsDataByTentId joins it against the Doctor
	 * table.
	 */
	public static final String cnDoctorMedicalTent = "DoctorMedicalTent";
	public static final String[] colDoctorMedicalTent = {"ID", "DoctorID", "MedicalTentID"};

	public static final String cnShoesAge = "ShoesAge";
	public static final String[] colShoesAge = {"ID", "Name"};

	public static final String cnShoesBrand = "ShoesBrand";
	public static final String[] colShoesBrand = {"ID", "Name"};

	public static final String cnShoesModel = "ShoesModel";
	public static final String[] colShoesModel = {"ID", "Name"};

	/**
	 * Raising this number makes the next getWritableDatabase call run onUpgrade, which throws away
	 * the device file and reinstalls the asset instead of migrating tables.
	 */
	private static final int DATABASE_VERSION = 13;
	private final String DB_NAME;
	/**
	 * Opened only by openDataBase; every getter and setter dereferences it inside its try block,
	 * so a null handle ends up in the catch and yields an empty result, "" or false.
	 */
	private SQLiteDatabase mDB;
	/**
	 * True only while copyDataBase is streaming the asset. During that time openDataBase does
	 * nothing, and the setters that check it return false without touching any table.
	 */
	private Boolean copyDB;
	private final Context mContext;

	public DBHelper(Context context) {
		super(context, "ptd.db", null, DATABASE_VERSION);

		this.mContext = context;
		// The one name "ptd.db" serves as the helper's database name, the asset file read by
		// copyDataBase and the target file under getDatabasePath.
		this.DB_NAME = "ptd.db";
		copyDB = false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Call once before openDataBase. It either opens the existing file through the helper, which
	 * checks the version, or creates a placeholder file and overwrites it with the asset.
	 */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		if (dbExist) {
			// Opening for write lets SQLiteOpenHelper compare the file's stored version with
			// DATABASE_VERSION and call onUpgrade when they differ.
			this.getWritableDatabase();
		} else {
			// Opening through the helper first makes the database directory and an empty file
			// exist, so the FileOutputStream in copyDataBase has a place to write. onCreate adds
			// no tables, and the asset bytes then replace the file's whole content.
			this.getReadableDatabase();
			try {
				copyDataBase();
			} catch (IOException e) {
				// The checked IOException is rethrown as an unchecked Error, so callers of
				// createDataBase get a crash rather than the declared IOException.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Returns true only if the file at the app's database path opens read-only. A missing or
	 * unreadable file raises SQLiteException, which is logged and reported as false.
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = mContext.getDatabasePath(DB_NAME).getPath();
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (checkDB != null) {
			// The probe handle is closed at once; only whether the open succeeded matters to the
			// caller.
			checkDB.close();
		}

		return checkDB != null ? true : false;
	}

	/**
	 * Streams the asset over the database file in 1024-byte chunks. read returns -1 at end of
	 * stream, which stops the loop.
	 */
	private void copyDataBase() throws IOException {
		// Raised before any byte moves so a concurrent openDataBase or setter backs off instead of
		// using a half-written file.
		copyDB = true;
		InputStream myInput = mContext.getAssets().open(DB_NAME);
		String outFileName = mContext.getDatabasePath(DB_NAME).getPath();
		OutputStream myOutput = new FileOutputStream(outFileName);

		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
		// Lowered only after both streams close without error; from here openDataBase and the
		// setters work again.
		copyDB = false;
	}

	/**
	 * Must run after createDataBase and before any getter or setter. While copyDB is true it
	 * returns without opening, which leaves mDB as it was, null on first use.
	 */
	public void openDataBase() throws SQLException {
		if (!copyDB) {
			String myPath = mContext.getDatabasePath(DB_NAME).getPath();
			mDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		}
	}

	@Override
	public synchronized void close() {
		if (mDB != null)
			mDB.close();
		super.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			RenderHelper.displayMessage(mContext, "UPGRADE DB");
			mContext.deleteDatabase(mContext.getDatabasePath(DB_NAME).getPath());
		    // The SetupVersions preference is overwritten with version 1 for every section named
		    // in the XML. Any code reading it then sees the freshly installed asset data at
		    // version 1.
		    SharedPreferences pref = mContext.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
			String xmlVersion = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
	                 +"<FileVersion>"
	                 +"<Version>1</Version>"
	                 +"<SF_TENT>1</SF_TENT>"
	                 +"<SF_CARE_LVL>1</SF_CARE_LVL>"
	                 +"<SF_BED>1</SF_BED>"
	                 +"<SF_HOSPITAL>1</SF_HOSPITAL>"
	                 +"<SF_DIAGNOSIS>1</SF_DIAGNOSIS>"
	                 +"<SF_LANGUAGE>1</SF_LANGUAGE>"
	                 +"<SF_CHIEF_COMPLAINTS>1</SF_CHIEF_COMPLAINTS>"
	                 +"<SF_DOCTORS>1</SF_DOCTORS>"
	                 +"<SF_STATUSES>1</SF_STATUSES>"
	                 +"<FAST_TRACK_COMPLAINTS>1</FAST_TRACK_COMPLAINTS>"
	                 +"<FAST_TRACK_ITEMS>1</FAST_TRACK_ITEMS>"
	                 +"<FAST_TRACK_DISPOSITION>1</FAST_TRACK_DISPOSITION>"
                     +"<SF_UNIT_TYPE>1</SF_UNIT_TYPE>"
	                 +"</FileVersion>";
			pref.edit().putString("SetupVersions", xmlVersion).apply();
			// Writes the asset onto the path just deleted; copyDB is true during the write.
			copyDataBase();
			RenderHelper.displayMessage(mContext, "UPGRADE DB Finished");
		} catch (IOException e) {
			// Lowers the flag so the setters are not left blocked, then surfaces the failure as an
			// Error.
			copyDB = false;
			RenderHelper.displayMessage(mContext, "UPGRADE DB Error");
			throw new Error("Error copying database");
		}
	}

	/**
	 * Returns every tent in table order. Any exception, including one from a single bad row,
	 * discards the rows read so far and returns an empty list, so callers cannot tell an error
	 * from an empty table.
	 */
	public ArrayList<Tent> getTentData() {

		ArrayList<Tent> data = new ArrayList<Tent>();

		try {
			Cursor cursor = mDB.query(cnTent, colTent, null, null, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 Tent t = new Tent();
				 t.ID = cursor.getInt(0);
				 t.Name = cursor.getString(1);
				 t.Lng = cursor.getString(2);
				 t.Lat = cursor.getString(3);
				 t.Color = cursor.getInt(4);
				 t.Status = cursor.getInt(5);
				 t.TentPrefix = cursor.getString(6);
				 t.TypeID = cursor.getInt(7);
				 
				 // The three flag columns are stored as integers. Only an exact 1 maps to true, so
				 // a stored 2 reads as false here even though getTentMergeCheckInAdmit treats it
				 // as true.
				 if (cursor.getInt(8) == 1)
					 t.ShowInTransferList = true;
				 else
					 t.ShowInTransferList = false;
				 
				 if (cursor.getInt(9) == 1)
					 t.IsShoeSectionActive = true;
				 else
					 t.IsShoeSectionActive = false;
				 
				 if (cursor.getInt(10) == 1)
					 t.IsCheckInAdmitCombined = true;
				 else
					 t.IsCheckInAdmitCombined = false;

				 // Required fields are stored as a ";"-separated list of ids
				 String sFields = cursor.getString(11);
				 // A stored value such as "1;4;7" is split on ";" by ArrayUtils. An empty string
				 // gives an empty list, while a NULL makes length() throw, and the catch then
				 // returns an empty result for all tents.
				 if (sFields.length() > 0)
				    t.RequiredFields = ArrayUtils.getArrayIntFromString(sFields, ";");
				 else
					t.RequiredFields = new ArrayList<Integer>();
				 
				 data.add(t);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			// A fresh empty list replaces any partial result, so a failure never returns some
			// tents and drops others.
			data = new ArrayList<Tent>();
		}

		return data;
	}
	
	/**
	 * Returns column 1, Name, of the tent whose ID matches, or "" when no row matches or the query
	 * throws.
	 */
	public String getTentNameFromID(int tentID) {

		String name = "";

		try {
			// The int ID is bound as text; SQLite applies the column's affinity when it compares.
			String[] selectionArgs = { String.valueOf(tentID) };
			Cursor cursor = mDB.query(cnTent, colTent, "ID=?", selectionArgs, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					name = cursor.getString(1);
				}
				
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			name = "";
		}

		return name;
	}
	
	/**
	 * Reports whether the tent merges check-in and admit. Any value above 0 counts as true, so a
	 * stored 2 gives true here but false in getTentData's IsCheckInAdmitCombined. A missing tent
	 * or a failure gives false.
	 */
	public Boolean getTentMergeCheckInAdmit(int tentID) {

        Boolean isMergeCheckInAdmit = false;

		try {
			String[] selectionArgs = { String.valueOf(tentID) };
			Cursor cursor = mDB.query(cnTent, colTent, "ID=?", selectionArgs, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					if (cursor.getInt(10) > 0) {
						isMergeCheckInAdmit = true;
					} else {
						isMergeCheckInAdmit = false;
					}
				}

				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			isMergeCheckInAdmit = false;
		}

		return isMergeCheckInAdmit;
	}
	
	/**
	 * Replaces the whole MedicalTent table with the list. It returns true when every row inserts
	 * and false on the copy flag, an insert failure or any exception. An empty list leaves the
	 * table empty and returns true.
	 */
	public Boolean setTentData(ArrayList<Tent> data) {
		Boolean result = true;

		try {
			// Throwing here skips straight to the catch, so the table is not cleared while the
			// asset copy is under way.
			if (copyDB)
				throw new SQLiteException();

			// The delete and the inserts run without a transaction. A failure partway leaves the
			// table holding only the rows inserted before it.
			mDB.delete(cnTent, null, null);
			for (int i = 0; i < data.size(); i++) {
				Tent t = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colTent[0], t.ID);
				values.put(colTent[1], t.Name);
				values.put(colTent[2], t.Lng);
				values.put(colTent[3], t.Lat);
				values.put(colTent[4], t.Color);
				values.put(colTent[5], t.Status);
				values.put(colTent[6], t.TentPrefix);
				values.put(colTent[7], t.TypeID);

				// Booleans are written as 1 or 0, the form getTentData reads back with its "== 1"
				// test.
				if (t.ShowInTransferList)
					values.put(colTent[8], 1);
				else
					values.put(colTent[8], 0);
				
				if (t.IsShoeSectionActive)
					values.put(colTent[9], 1);
				else
					values.put(colTent[9], 0);
				
				if (t.IsCheckInAdmitCombined)
					values.put(colTent[10], 1);
				else
					values.put(colTent[10], 0);
				
				// RequiredFields is dereferenced without a null check. An empty list is stored as
				// "", which getTentData turns back into an empty list, and [1, 4, 7] is stored as
				// "1;4;7".
				if (t.RequiredFields.size() > 0)
				{
				   String sFields = ArrayUtils.getStringFromArrayInt(t.RequiredFields, ";");
				   values.put(colTent[11], sFields);
				}
				else
					values.put(colTent[11], "");

				// insert returns the new row id, or -1 when SQLite rejects the row.
				long r = mDB.insert(cnTent, null, values);

				if (r < 0) {
					result = false;
					// Throwing ends the loop at the first rejected row; rows already inserted stay
					// in the table.
					throw new SQLiteException();
				}
				
				// Reset after each successful row. After a full loop the result is true, and a
				// rejected row leaves it false through the catch.
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	/**
	 * Returns all hospitals in table order. Active maps to true only for a stored 1, and any
	 * exception yields an empty list.
	 */
	public ArrayList<Hospital> getHospitalData() {

		ArrayList<Hospital> data = new ArrayList<Hospital>();

		try {
			Cursor cursor = mDB.query(cnHospital, colHospital, null, null, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 Hospital h = new Hospital();
				 h.ID = cursor.getInt(0);
				 h.Name = cursor.getString(1);
				 
				 if (cursor.getInt(2) == 1)
					 h.Active = true;
				 else
					 h.Active = false;
				 
				 h.Address = cursor.getString(3);
				 data.add(h);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<Hospital>();
		}

		return data;
	}
	
	/**
	 * Replaces the Hospital table with the list, using the same delete-then-insert steps and
	 * failure rules as setTentData. Active is stored as 1 or 0.
	 */
	public Boolean setHospitalData(ArrayList<Hospital> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnHospital, null, null);
			for (int i = 0; i < data.size(); i++) {
				Hospital h = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colHospital[0], h.ID);
				values.put(colHospital[1], h.Name);
				
				if (h.Active)
					values.put(colHospital[2], 1);
				else
					values.put(colHospital[2], 0);
				
				values.put(colHospital[3], h.Address);
				
				long r = mDB.insert(cnHospital, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	/**
	 * Returns every bed across all sections, unsorted, or an empty list on any exception.
	 */
	public ArrayList<Bed> getBedData() {

		ArrayList<Bed> data = new ArrayList<Bed>();

		try {
			Cursor cursor = mDB.query(cnBed, colBed, null, null, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 Bed b = new Bed();
				 b.ID = cursor.getInt(0);
				 b.SectionID = cursor.getInt(1);
				 b.Name = cursor.getString(2);
				 b.orderNo = cursor.getInt(3);
				 data.add(b);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<Bed>();
		}

		return data;
	}
	
	/**
	 * Returns the beds of one section, sorted ascending by OrderNo. levelID is bound as text
	 * against SectionID.
	 */
	public ArrayList<Bed> getBedDataCareLevel(String levelID) {

		ArrayList<Bed> data = new ArrayList<Bed>();

		try {
			String[] selectionArgs = { levelID };
			
			Cursor cursor = mDB.query(cnBed, colBed, "SectionID=?", selectionArgs, null, null, colBed[3]);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 Bed b = new Bed();
				 b.ID = cursor.getInt(0);
				 b.SectionID = cursor.getInt(1);
				 b.Name = cursor.getString(2);
				 b.orderNo = cursor.getInt(3);
				 data.add(b);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<Bed>();
		}

		return data;
	}
	
	/**
	 * Same query as getBedDataCareLevel, but it also stamps each bed with the caller's levelName.
	 * That name is not read from the database, so it is only as right as the argument.
	 */
	public ArrayList<Bed> getBedDataCareLevel2(String levelID, String levelName) {

		ArrayList<Bed> data = new ArrayList<Bed>();

		try {
			String[] selectionArgs = { levelID };
			
			Cursor cursor = mDB.query(cnBed, colBed, "SectionID=?", selectionArgs, null, null, colBed[3]);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 Bed b = new Bed();
				 b.ID = cursor.getInt(0);
				 b.SectionID = cursor.getInt(1);
				 b.Name = cursor.getString(2);
				 b.orderNo = cursor.getInt(3);
				 b.SectionName = levelName;
				 data.add(b);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<Bed>();
		}

		return data;
	}
	
	/**
	 * Replaces the Bed table with the list; delete and inserts run without a transaction, as in
	 * setTentData.
	 */
	public Boolean setBedData(ArrayList<Bed> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnBed, null, null);
			for (int i = 0; i < data.size(); i++) {
				Bed b = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colBed[0], b.ID);
				values.put(colBed[1], b.SectionID);
				values.put(colBed[2], b.Name);
				values.put(colBed[3], b.orderNo);
				
				long r = mDB.insert(cnBed, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}

	/**
	 * Adds one bed without deleting anything, unlike setBedData. It returns false if the copy flag
	 * is set or the insert is rejected.
	 */
	public Boolean setBed(Bed b) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			ContentValues values = new ContentValues();
				
			values.put(colBed[0], b.ID);
			values.put(colBed[1], b.SectionID);
			values.put(colBed[2], b.Name);
			values.put(colBed[3], b.orderNo);
				
			long r = mDB.insert(cnBed, null, values);

			if (r < 0) {
				result = false;
				throw new SQLiteException();
			}
				
			result = true;
			
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}

	/**
	 * Returns all tent sections in table order, or an empty list on any exception.
	 */
	public ArrayList<CareLevel> getCareData() {

		ArrayList<CareLevel> data = new ArrayList<CareLevel>();

		try {
			Cursor cursor = mDB.query(cnCare, colCare, null, null, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 CareLevel c = new CareLevel();
				 c.ID = cursor.getInt(0);
				 c.TentID = cursor.getInt(1);
				 c.Name = cursor.getString(2);
				 c.orderNo = cursor.getInt(3);
				 data.add(c);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<CareLevel>();
		}

		return data;
	}
	
	/**
	 * Returns the sections of one tent, sorted ascending by OrderNo; tentID is bound as text
	 * against TentID.
	 */
	public ArrayList<CareLevel> getCareDataTent(String tentID) {

		ArrayList<CareLevel> data = new ArrayList<CareLevel>();

		try {
			String[] selectionArgs = { tentID };
			Cursor cursor = mDB.query(cnCare, colCare, "TentID=?", selectionArgs, null, null, colCare[3]);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 CareLevel c = new CareLevel();
				 c.ID = cursor.getInt(0);
				 c.TentID = cursor.getInt(1);
				 c.Name = cursor.getString(2);
				 c.orderNo = cursor.getInt(3);
				 data.add(c);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<CareLevel>();
		}

		return data;
	}
	
	/**
	 * Replaces the MedicalTentSection table; the failure rules are the same as setTentData.
	 */
	public Boolean setCareData(ArrayList<CareLevel> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnCare, null, null);
			for (int i = 0; i < data.size(); i++) {
				CareLevel c = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colCare[0], c.ID);
				values.put(colCare[1], c.TentID);
				values.put(colCare[2], c.Name);
				values.put(colCare[3], c.orderNo);
				
				long r = mDB.insert(cnCare, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}

	/**
	 * Reads the Country table into Country objects, or an empty list on any exception.
	 */
	public ArrayList<Country> getLanguageData() {

		ArrayList<Country> data = new ArrayList<Country>();

		try {
			Cursor cursor = mDB.query(cnLanguage, colLanguage, null, null, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				Country l = new Country();
				l.ID = cursor.getInt(0);
				l.Name = cursor.getString(1);
				data.add(l);

				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			data = new ArrayList<Country>();
		}
		return data;
	}
	
	/**
	 * Looks up a country name by ID. The loop keeps overwriting one object, so with several
	 * matches the last row read wins. With no match it returns whatever Name a new Country holds,
	 * and on an exception it returns "".
	 */
	public String getLanguage(int ID) {

		String sLang = "";
		Country lang = new Country(); 
		try {
			 String[] selectionArgs = { String.valueOf(ID) };
			 Cursor cursor = mDB.query(cnLanguage, colLanguage, "ID=?", selectionArgs, null, null, null);

			 cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				lang.ID = cursor.getInt(0);
				lang.Name = cursor.getString(1);
				
				cursor.moveToNext();
			 }
			 cursor.close();
			 
			 sLang = lang.Name;
		} catch (Exception e) {
			e.printStackTrace();
			sLang = "";
		}

		return sLang;
	}
	
	/**
	 * Replaces the Country table with the list; the failure rules are the same as setTentData.
	 */
	public Boolean setLanguageData(ArrayList<Country> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnLanguage, null, null);
			for (int i = 0; i < data.size(); i++) {
				Country l = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colLanguage[0], l.ID);
				values.put(colLanguage[1], l.Name);
				
				long r = mDB.insert(cnLanguage, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	/**
	 * Returns all chief complaints in table order, or an empty list on any exception.
	 */
	public ArrayList<ChiefComplaints> getChiefComplaintsData() {

		ArrayList<ChiefComplaints> data = new ArrayList<ChiefComplaints>();

		try {
			Cursor cursor = mDB.query(cnChiefComplaints, colChiefComplaints, null, null, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 ChiefComplaints c = new ChiefComplaints();
				 c.ID = cursor.getInt(0);
				 c.Name = cursor.getString(1);
				 data.add(c);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<ChiefComplaints>();
		}

		return data;
	}

	/**
	 * Replaces the ChiefComplaint table; the failure rules are the same as setTentData.
	 */
	public Boolean setChiefComplaintsData(ArrayList<ChiefComplaints> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnChiefComplaints, null, null);
			for (int i = 0; i < data.size(); i++) {
				ChiefComplaints c = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colChiefComplaints[0], c.ID);
				values.put(colChiefComplaints[1], c.Name);
				
				long r = mDB.insert(cnChiefComplaints, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	/**
	 * Returns one tent's diagnoses. The row's own ID column goes to ID1, and DiagnoseID holds the
	 * referenced diagnosis.
	 */
	public ArrayList<Diagnosis> getDiagnosisData(String tentID) {

		ArrayList<Diagnosis> data = new ArrayList<Diagnosis>();

		try {
			String[] selectionArgs = { tentID };
			Cursor cursor = mDB.query(cnTentDiagnose, colTentDiagnose, "TentID=?", selectionArgs, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 Diagnosis d = new Diagnosis();
				 d.ID1 = cursor.getInt(0);
				 d.TentID = cursor.getInt(1);
				 d.DiagnoseID = cursor.getInt(2);
				 d.Name = cursor.getString(3);
				 data.add(d);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<Diagnosis>();
		}

		return data;
	}
	
	/**
	 * Deletes only the rows for tentID, then inserts each item with its own TentID. Those IDs are
	 * not checked against tentID, so an item carrying another tent's ID is added to that tent's
	 * rows.
	 */
	public Boolean setDiagnoseData(ArrayList<Diagnosis> data, String tentID) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();
			
			String[] selectionArgs = { tentID };
			mDB.delete(cnTentDiagnose, "TentID=?", selectionArgs);
			
			for (int i = 0; i < data.size(); i++) {
				 Diagnosis d = data.get(i);
					ContentValues values = new ContentValues();
					
					values.put(colTentDiagnose[0], d.ID1);
					values.put(colTentDiagnose[1], d.TentID);
					values.put(colTentDiagnose[2], d.DiagnoseID);
					values.put(colTentDiagnose[3], d.Name);
					
					long r = mDB.insert(cnTentDiagnose, null, values);
					
					if (r < 0) {
						result = false;
						throw new SQLiteException();
					}
					
					result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	/**
	 * Clears diagnoses for every tent before inserting, unlike setDiagnoseData, which clears only
	 * one tent.
	 */
	public Boolean setDiagnoseDataAll(ArrayList<Diagnosis> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();
			
			mDB.delete(cnTentDiagnose, null, null);
			
			for (int i = 0; i < data.size(); i++) {
				 Diagnosis d = data.get(i);
					ContentValues values = new ContentValues();
					
					values.put(colTentDiagnose[0], d.ID1);
					values.put(colTentDiagnose[1], d.TentID);
					values.put(colTentDiagnose[2], d.DiagnoseID);
					values.put(colTentDiagnose[3], d.Name);
					
					long r = mDB.insert(cnTentDiagnose, null, values);
					
					if (r < 0) {
						result = false;
						throw new SQLiteException();
					}
					
					result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	/**
	 * Returns all doctors sorted by LastName (colDoctors[2]), or an empty list on any exception.
	 */
	public ArrayList<Doctor> getDoctorsData() {

		ArrayList<Doctor> data = new ArrayList<Doctor>();

		try {
			Cursor cursor = mDB.query(cnDoctors, colDoctors, null, null, null, null, colDoctors[2]);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 Doctor d = new Doctor();
				 d.ID = cursor.getInt(0);
				 d.FirstName = cursor.getString(1);
				 d.LastName = cursor.getString(2);
				 d.Phone = cursor.getString(3);
				 d.Email = cursor.getString(4);
				 data.add(d);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<Doctor>();
		}

		return data;
	}
	
	/**
	 * Replaces the Doctor table; the failure rules are the same as setTentData.
	 */
	public Boolean setDoctorsData(ArrayList<Doctor> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnDoctors, null, null);
			for (int i = 0; i < data.size(); i++) {
				Doctor d = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colDoctors[0], d.ID);
				values.put(colDoctors[1], d.FirstName);
				values.put(colDoctors[2], d.LastName);
				values.put(colDoctors[3], d.Phone);
				values.put(colDoctors[4], d.Email);
				
				long r = mDB.insert(cnDoctors, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	/**
	 * Returns all visit statuses in table order, or an empty list on any exception.
	 */
	public ArrayList<VisitStatus> getVisitStatusData() {

		ArrayList<VisitStatus> data = new ArrayList<VisitStatus>();

		try {
			Cursor cursor = mDB.query(cnVisitStatus, colVisitStatus, null, null, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 VisitStatus v = new VisitStatus();
				 v.ID = cursor.getInt(0);
				 v.Name = cursor.getString(1);
				 data.add(v);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<VisitStatus>();
		}

		return data;
	}
	
	/**
	 * Replaces the VisitStatus table; the failure rules are the same as setTentData.
	 */
	public Boolean setVisitStatusData(ArrayList<VisitStatus> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnVisitStatus, null, null);
			for (int i = 0; i < data.size(); i++) {
				VisitStatus v = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colVisitStatus[0], v.ID);
				values.put(colVisitStatus[1], v.Name);

				
				long r = mDB.insert(cnVisitStatus, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	/**
	 * Returns all tent types with their lowercase id key, Name and TypeID, or an empty list on any
	 * exception.
	 */
	public ArrayList<TentType> getTentTypeData() {

		ArrayList<TentType> data = new ArrayList<TentType>();

		try {
			Cursor cursor = mDB.query(cnTentType, colTentType, null, null, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 TentType t = new TentType();
				 t.id = cursor.getInt(0);
				 t.Name = cursor.getString(1);
				 t.TypeID = cursor.getInt(2);
				 data.add(t);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<TentType>();
		}

		return data;
	}

	/**
	 * Looks up a tent type's name by its id column. With several matches the last row read wins;
	 * with no match it returns the Name of a new TentType, and on an exception it returns "".
	 */
	public String getTentTypeName(int ID) {

		String sName = "";
		TentType tt = new TentType(); 
		try {
			 String[] selectionArgs = { String.valueOf(ID) };
			 Cursor cursor = mDB.query(cnTentType, colTentType, "id=?", selectionArgs, null, null, null);

			 cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				tt.id = cursor.getInt(0);
				tt.Name = cursor.getString(1);
				tt.TypeID = cursor.getInt(2);
				
				cursor.moveToNext();
			 }
			 cursor.close();
			 
			 sName = tt.Name;
		} catch (Exception e) {
			e.printStackTrace();
			sName = "";
		}

		return sName;
	}
	
	public Boolean setTentTypeData(ArrayList<TentType> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnTentType, null, null);
			for (int i = 0; i < data.size(); i++) {
				TentType t = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colTentType[0], t.id);
				values.put(colTentType[1], t.Name);
				values.put(colTentType[2], t.TypeID);

				
				long r = mDB.insert(cnTentType, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	/**
	 * Returns the status rows allowed for one TypeID, filtered by the bound TentTypeID text.
	 */
	public ArrayList<TentTypeActions> getTentTypeActions(String TentTypeID) {

		ArrayList<TentTypeActions> data = new ArrayList<TentTypeActions>();

		try {
			String[] selectionArgs = { TentTypeID };
			Cursor cursor = mDB.query(cnTentTypeActions, colTentTypeActions, "TypeID=?", selectionArgs, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 TentTypeActions tta = new TentTypeActions();
				 tta.ID = cursor.getInt(0);
				 tta.TypeID = cursor.getInt(1);
				 tta.StatusID = cursor.getInt(2);
				 data.add(tta);
				 
				 cursor.moveToNext();
			 }
			 
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<TentTypeActions>();
		}

		return data;
	}
	
	/**
	 * Replaces the MedicalTentTypeStatus table; the failure rules are the same as setTentData.
	 */
	public Boolean setTentTypeActionsData(ArrayList<TentTypeActions> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnTentTypeActions, null, null);
			for (int i = 0; i < data.size(); i++) {
				TentTypeActions tta = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colTentTypeActions[0], tta.ID);
				values.put(colTentTypeActions[1], tta.TypeID);
				values.put(colTentTypeActions[2], tta.StatusID);

				
				long r = mDB.insert(cnTentTypeActions, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	/**
	 * The fast-track items, complaints and dispositions getters share the Item type, and each
	 * reads only its own table.
	 */
	public ArrayList<Item> getFTItemsData() {

		ArrayList<Item> data = new ArrayList<Item>();

		try {
			Cursor cursor = mDB.query(cnFTItems, colFTItems, null, null, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 Item i = new Item();
				 i.ID = cursor.getInt(0);
				 i.Name = cursor.getString(1);
				 data.add(i);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<Item>();
		}

		return data;
	}
	
	/**
	 * Replaces the FTItems table; the failure rules are the same as setTentData.
	 */
	public Boolean setFTItemsData(ArrayList<Item> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnFTItems, null, null);
			for (int i = 0; i < data.size(); i++) {
				Item it = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colFTItems[0], it.ID);
				values.put(colFTItems[1], it.Name);

				
				long r = mDB.insert(cnFTItems, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	public ArrayList<Item> getFTComplaintsData() {

		ArrayList<Item> data = new ArrayList<Item>();

		try {
			Cursor cursor = mDB.query(cnFTComplaints, colFTComplaints, null, null, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 Item i = new Item();
				 i.ID = cursor.getInt(0);
				 i.Name = cursor.getString(1);
				 data.add(i);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<Item>();
		}

		return data;
	}
	
	/**
	 * Replaces the FTComplaints table; the failure rules are the same as setTentData.
	 */
	public Boolean setFTComplaintsData(ArrayList<Item> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnFTComplaints, null, null);
			for (int i = 0; i < data.size(); i++) {
				Item it = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colFTComplaints[0], it.ID);
				values.put(colFTComplaints[1], it.Name);

				
				long r = mDB.insert(cnFTComplaints, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	public ArrayList<Item> getFTDispositionsData() {

		ArrayList<Item> data = new ArrayList<Item>();

		try {
			Cursor cursor = mDB.query(cnFTDispositions, colFTDispositions, null, null, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 Item i = new Item();
				 i.ID = cursor.getInt(0);
				 i.Name = cursor.getString(1);
				 data.add(i);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<Item>();
		}

		return data;
	}
	
	/**
	 * Replaces the FTDispositions table; the failure rules are the same as setTentData.
	 */
	public Boolean setFTDispositionsData(ArrayList<Item> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnFTDispositions, null, null);
			for (int i = 0; i < data.size(); i++) {
				Item it = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colFTDispositions[0], it.ID);
				values.put(colFTDispositions[1], it.Name);

				
				long r = mDB.insert(cnFTDispositions, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	/**
	 * Reads the ShoesAge Name column into Item.Name. setShoesAgeData fills that column from
	 * ShoeAge.Age, so the write and read types differ.
	 */
	public ArrayList<Item> getShoesAgeData() {

		ArrayList<Item> data = new ArrayList<Item>();

		try {
			Cursor cursor = mDB.query(cnShoesAge, colShoesAge, null, null, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 Item i = new Item();
				 i.ID = cursor.getInt(0);
				 i.Name = cursor.getString(1);
				 data.add(i);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<Item>();
		}

		return data;
	}
	
	/**
	 * Replaces the ShoesAge table from ShoeAge objects; the failure rules are the same as
	 * setTentData.
	 */
	public Boolean setShoesAgeData(ArrayList<ShoeAge> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnShoesAge, null, null);
			for (int i = 0; i < data.size(); i++) {
				ShoeAge it = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colShoesAge[0], it.ID);
				// The age value goes into the Name column, which getShoesAgeData reads back as
				// Item.Name.
				values.put(colShoesAge[1], it.Age);

				
				long r = mDB.insert(cnShoesAge, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	public ArrayList<Item> getShoesBrandData() {

		ArrayList<Item> data = new ArrayList<Item>();

		try {
			Cursor cursor = mDB.query(cnShoesBrand, colShoesBrand, null, null, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 Item i = new Item();
				 i.ID = cursor.getInt(0);
				 i.Name = cursor.getString(1);
				 data.add(i);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<Item>();
		}

		return data;
	}
	
	/**
	 * Replaces the ShoesBrand table; the failure rules are the same as setTentData.
	 */
	public Boolean setShoesBrandData(ArrayList<Item> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnShoesBrand, null, null);
			for (int i = 0; i < data.size(); i++) {
				Item it = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colShoesBrand[0], it.ID);
				values.put(colShoesBrand[1], it.Name);

				
				long r = mDB.insert(cnShoesBrand, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	public ArrayList<Item> getShoesModelData() {

		ArrayList<Item> data = new ArrayList<Item>();

		try {
			Cursor cursor = mDB.query(cnShoesModel, colShoesModel, null, null, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 Item i = new Item();
				 i.ID = cursor.getInt(0);
				 i.Name = cursor.getString(1);
				 data.add(i);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<Item>();
		}

		return data;
	}
	
	/**
	 * Takes ShoeModel objects while getShoesModelData returns Item. Only ID and Name are stored,
	 * so other ShoeModel fields do not survive a round trip.
	 */
	public Boolean setShoesModelData(ArrayList<ShoeModel> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnShoesModel, null, null);
			for (int i = 0; i < data.size(); i++) {
				ShoeModel it = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colShoesModel[0], it.ID);
				values.put(colShoesModel[1], it.Name);

				
				long r = mDB.insert(cnShoesModel, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	/**
	 * Returns the XML for one WB and Type pair. setSyncData appends without replacing, so several
	 * rows can match, and the last row the cursor reads wins. With no match it returns the
	 * XMLValue of a new SyncData, and on an exception it returns "".
	 */
	public String getSyncData(String wb, String type) {

		String data = "";
		SyncData s = new SyncData();

		try {
			String[] selectionArgs = { wb, type };
			Cursor cursor = mDB.query(cnSync, colSync, "WB=? AND Type=?", selectionArgs, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 s.id = cursor.getInt(0);
				 s.WB = cursor.getString(1);
				 s.Type = cursor.getString(2);
				 s.XMLValue = cursor.getString(3);
				 s.Error = cursor.getString(4);
				 cursor.moveToNext();
				}
			cursor.close();
			
			data = s.XMLValue;
		} catch (Exception e) {
			e.printStackTrace();

			data = "";
		}

		return data;
	}
	
	/**
	 * Returns every queued sync row, with its Error text, in table order, or an empty list on any
	 * exception.
	 */
	public ArrayList<SyncData> getAllSyncData() {

		ArrayList<SyncData> data = new ArrayList<SyncData>();

		try {
			Cursor cursor = mDB.query(cnSync, colSync, null, null, null, null, null);
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 SyncData s = new SyncData();
				 s.id = cursor.getInt(0);
				 s.WB = cursor.getString(1);
				 s.Type = cursor.getString(2);
				 s.XMLValue = cursor.getString(3);
				 s.Error = cursor.getString(4);
				 data.add(s);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<SyncData>();
		}

		return data;
	}
	
	/**
	 * Appends one queued row and returns nothing. A rejected insert, the copy flag or any
	 * exception is only printed, so the caller cannot tell whether the row was stored.
	 */
	public void setSyncData(String wb, String type, String xml) {
		try {
			if (copyDB)
				throw new SQLiteException();

			ContentValues values = new ContentValues();
			values.put(colSync[1], wb);
			values.put(colSync[2], type);
			values.put(colSync[3], xml);
			// New rows start with an empty Error; updateSyncData fills it in later.
			values.put(colSync[4], "");
				
			long r = mDB.insert(cnSync, null, values);

			if (r < 0) {
				throw new SQLiteException();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the error text into every row matching both WB and Type and returns how many changed.
	 * Two queued rows for the same pair give 2, no match gives 0, and an exception gives 0 too. It
	 * does not check copyDB.
	 */
	public int updateSyncData(String wb, String type, String error) {

		int result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(colSync[4], error);
			
			String[] selectionArgs = { wb, type };
			result = mDB.update(cnSync, values, "WB=? AND Type=?", selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();

			result = 0;
		}

		return result;
	}
	
	/**
	 * Removes every row matching both WB and Type. Failures are only printed.
	 */
	public void delSyncData(String wb, String type) {
		try
		{
		   String[] selectionArgs = { wb, type };
		   mDB.delete(cnSync, "WB=? AND Type=?", selectionArgs);
	    } catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empties the whole sync queue. Failures are only printed.
	 */
	public void delSyncDataAll() {
		try
		{
		   mDB.delete(cnSync, null, null);
	    } catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the doctors linked to one tent, sorted by LastName. The WHERE test on
	 * dmt.MedicalTentID drops doctors with no link row, and a doctor linked twice to the same tent
	 * appears twice.
	 */
	public ArrayList<Doctor> getDoctorsDataByTentId(int tentID) {

		ArrayList<Doctor> data = new ArrayList<Doctor>();

		try {
			String selectQuery = "SELECT * FROM " + cnDoctors + " d"
			+ " LEFT JOIN " + cnDoctorMedicalTent + " dmt"
			+ " ON d.ID = dmt.DoctorID"
			+ " WHERE dmt.MedicalTentID=? ORDER BY LastName";
			
			// SELECT * puts the Doctor columns before the link table's, so indexes 0 to 4 below
			// read the doctor's own columns.
			Cursor cursor = mDB.rawQuery(selectQuery, new String[] { String.valueOf(tentID) });
			
			// The count check is needed because the do-while reads a row before testing
			// moveToNext; a tent with no linked doctors returns an empty list.
			if (cursor != null && cursor.getCount() > 0)
	    	{
	            cursor.moveToFirst();
	            do
	            {
	            	 Doctor d = new Doctor();
					 d.ID = cursor.getInt(0);
					 d.FirstName = cursor.getString(1);
					 d.LastName = cursor.getString(2);
					 d.Phone = cursor.getString(3);
					 d.Email = cursor.getString(4);
					 data.add(d);
	            
	            } while(cursor.moveToNext());
	    	}
			if (cursor != null)
				cursor.close();
			
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<Doctor>();
		}

		return data;
	}
	
	/**
	 * Returns every doctor-tent link. Only DoctorID and MedicalTentID are copied, and the row's ID
	 * column is not read.
	 */
	public ArrayList<DoctorMedicalTent> getDoctorMedicalTentData() {

		ArrayList<DoctorMedicalTent> data = new ArrayList<DoctorMedicalTent>();

		try {
			Cursor cursor = mDB.query(cnDoctorMedicalTent, colDoctorMedicalTent, null, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0)
	    	{
	            cursor.moveToFirst();
	            do
	            {
	       			DoctorMedicalTent dmt = new DoctorMedicalTent();
	       			dmt.setDoctorID(cursor.getInt(1));
	       			dmt.setTentID(cursor.getInt(2));

	       			data.add(dmt);
	            } while(cursor.moveToNext());
	    	}	
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<DoctorMedicalTent>();
		}

		return data;
	}
	
	/**
	 * Replaces the DoctorMedicalTent table. ID is left out of each insert, so its value comes from
	 * the table, and the failure rules are the same as setTentData.
	 */
	public boolean setDoctorMedicalTentData(ArrayList<DoctorMedicalTent> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnDoctorMedicalTent, null, null);
			for (int i = 0; i < data.size(); i++) {
				DoctorMedicalTent dmt = data.get(i);
				ContentValues values = new ContentValues();

				values.put(colDoctorMedicalTent[1], dmt.getDoctorID());
				values.put(colDoctorMedicalTent[2], dmt.getTentID());

				long r = mDB.insert(cnDoctorMedicalTent, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}

				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	/**
	 * Clears treatments for all tents before inserting. Unlike diagnoses, there is no per-tent
	 * variant.
	 */
	public Boolean setTreatmentsData(ArrayList<Treatments> data) {
		Boolean result = true;

		try {
			if (copyDB)
				throw new SQLiteException();

			mDB.delete(cnTentTreatment, null, null);
			for (int i = 0; i < data.size(); i++) {
				Treatments t = data.get(i);
				ContentValues values = new ContentValues();
				
				values.put(colTentTreatment[0], t.ID1);
				values.put(colTentTreatment[1], t.TentID);
				values.put(colTentTreatment[2], t.TreatmentID);
				values.put(colTentTreatment[3], t.Name);
				
				long r = mDB.insert(cnTentTreatment, null, values);

				if (r < 0) {
					result = false;
					throw new SQLiteException();
				}
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}

		return result;
	}
	
	/**
	 * Returns one tent's treatments. The row ID goes to ID1, and TreatmentID holds the referenced
	 * treatment.
	 */
	public ArrayList<Treatments> getTreatmentsData(String tentID) {

		ArrayList<Treatments> data = new ArrayList<Treatments>();

		try {
			String[] selectionArgs = { tentID };
			Cursor cursor = mDB.query(cnTentTreatment, colTentTreatment, "TentID=?", selectionArgs, null, null, null);
			
			cursor.moveToFirst();
			 while (!cursor.isAfterLast()) {
				 Treatments t = new Treatments();
				 t.ID1 = cursor.getInt(0);
				 t.TentID = cursor.getInt(1);
				 t.TreatmentID = cursor.getInt(2);
				 t.Name = cursor.getString(3);
				 data.add(t);
				 cursor.moveToNext();
				}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			data = new ArrayList<Treatments>();
		}

		return data;
	}
	
	
}
