/*
 * Builds JSON request strings from caller values and the "CEMUserPrefs" shared preferences, and
 * turns JSON replies into model objects or rows in the local database. The builders read the
 * stored user, event, tent and client code, so those entries should be saved before the builders
 * run; a missing int reads as 0. The reply readers use Gson's JsonParser to reach the needed
 * member, then Gson to bind it to a model class. getSetup maps a numeric step to one of the setup
 * methods. Each of those reads a reply's "list" array, builds model objects and passes the whole
 * list to one DBHelper write, returning that write's result.
 */
package com.melrinix.emos.pt.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melrinix.emos.pt.core.obj.Admission;
import com.melrinix.emos.pt.core.obj.Bed;
import com.melrinix.emos.pt.core.obj.CareLevel;
import com.melrinix.emos.pt.core.obj.ChiefComplaints;
import com.melrinix.emos.pt.core.obj.Country;
import com.melrinix.emos.pt.core.obj.Diagnosis;
import com.melrinix.emos.pt.core.obj.Doctor;
import com.melrinix.emos.pt.core.obj.DoctorMedicalTent;
import com.melrinix.emos.pt.core.obj.FastTrackVisit;
import com.melrinix.emos.pt.core.obj.Hospital;
import com.melrinix.emos.pt.core.obj.Item;
import com.melrinix.emos.pt.core.obj.ShoeAge;
import com.melrinix.emos.pt.core.obj.ShoeModel;
import com.melrinix.emos.pt.core.obj.Tent;
import com.melrinix.emos.pt.core.obj.TentType;
import com.melrinix.emos.pt.core.obj.TentTypeActions;
import com.melrinix.emos.pt.core.obj.Treatments;
import com.melrinix.emos.pt.core.obj.WSPatient;
import com.melrinix.emos.pt.core.obj.response.ResponseEvent;
import com.melrinix.emos.pt.core.obj.response.ResponsePatientList;
import com.melrinix.emos.pt.core.obj.response.ResponseUser;
import com.melrinix.emos.pt.core.obj.response.ResponseVisit;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class JSONHelper {

	/**
	 * Returns a JSON object string for a fast-track visit. It mixes the visit's own fields with
	 * the staff, event and tent IDs stored in preferences. Any exception is printed and swallowed,
	 * so the caller gets the empty string instead of an error and must check for it.
	 */
	public static String createJson_FastTrackSave(FastTrackVisit fastTrackVisit, Context context) {
		String res = "";
		try {
			// Missing preference keys fall back to 0. For example, if no tent was ever stored, the
			// body holds "MedicalTentID":0.
			SharedPreferences settings = context.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
			int usr_id = settings.getInt("UserID", 0);
			int evnt_id = settings.getInt("EventID", 0);
			int tent_id = settings.getInt("TentID", 0);

			JSONObject jsonObj = new JSONObject();
			jsonObj.put("BIB", 								fastTrackVisit.BIB);
			jsonObj.put("DischargeID", 						fastTrackVisit.DischargeID);
			// The time is not taken from the visit object. It is generated at the moment this
			// method runs.
			jsonObj.put("InterventionOnString", 			DateTimeUtils.getDateTimeStringUTC(true));
			jsonObj.put("MedicalTentID", 					tent_id);
			jsonObj.put("DoctorID", 						fastTrackVisit.DoctorID);
			jsonObj.put("Note", 							fastTrackVisit.Note);
			jsonObj.put("StaffID", 							usr_id);
			jsonObj.put("eventId", 							evnt_id);
			// Both collections are wrapped in org.json arrays, so they go out as JSON arrays, not
			// as strings. Note that org.json's put removes the key when a value is null, so a null
			// Note or DischargeID is left out of the output rather than written as null.
			jsonObj.put("FastTrackComplaints", 				new JSONArray(fastTrackVisit.FastTrackComplaints));
			jsonObj.put("FastTrackItems", 					new JSONArray(fastTrackVisit.FastTrackItems));

			res = jsonObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns the body for a patient lookup by race number and/or wristband, scoped to the stored
	 * event ID. Unlike the fast-track builder, a JSONException is passed on to the caller rather
	 * than swallowed. The race-number key is spelled "BiB" here, while the fast-track body spells
	 * it "BIB"; each key goes out exactly as written.
	 */
	public static String createJson_FindPatient(Context context, String bib, String wristband, Boolean checkFastTrack) throws Exception {
		SharedPreferences settings = context.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
		int evn_Id = settings.getInt("EventID", 0);
		
		// JSONStringer writes the keys in call order, so the output always reads BiB,
		// CheckFastTrack, eventId, WristBand.
		JSONStringer stringer = new JSONStringer()
		.object()
			.key("BiB")
			.value(bib)
			.key("CheckFastTrack")
			.value(checkFastTrack)
			.key("eventId")
			.value(evn_Id)
			.key("WristBand")
			.value(wristband)
        .endObject();
		
		return stringer.toString();
	}
	
	/**
	 * Returns the login body with the user name and password as given, plus the client code saved
	 * in preferences.
	 */
	public static String createJson_Login(Context context, String user, String pass) throws Exception {
		SharedPreferences settings = context.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
		// If no client code has been saved yet, the body carries "demo".
		String client_code = settings.getString("ClientCode", "demo");
		
		JSONStringer stringer = new JSONStringer()
		.object()
			.key("username")
			.value(user)
			.key("password")
			.value(pass)
			.key("clientCode")
			.value(client_code)
        .endObject();
		
		return stringer.toString();
	}

	/**
	 * Reads one patient from a reply that wraps it in an "item" object. If "item" is absent, get
	 * returns null and the chained call throws a NullPointerException. A non-object "item" throws
	 * an IllegalStateException.
	 */
	public static WSPatient getPatData(String inputJson) {
		JsonObject jsonObj = new JsonParser().parse(inputJson).getAsJsonObject().get("item").getAsJsonObject();
		Gson gson = new Gson();
		Type type = new TypeToken<WSPatient>(){}.getType();
		WSPatient patData = gson.fromJson(jsonObj, type);
		// Every patient returned by the three patient readers has had setNotNulls called on it
		// before it reaches the caller.
		patData.setNotNulls();
		return patData;
	}
	
	/**
	 * Binds the whole reply to ResponsePatientList and then serializes only its list field back to
	 * a JSON array string. The effect is to strip the wrapper around the patients. If that field
	 * is null, Gson writes the text "null".
	 */
	public static String getPatListString(String inputJson) {
		ResponsePatientList responsePatList;
		Gson gson = new Gson();
		Type type = new TypeToken<ResponsePatientList>(){}.getType();
		responsePatList = gson.fromJson(inputJson, type);
		// The explicit ArrayList<WSPatient> type token makes Gson serialize each element as a
		// WSPatient.
		return gson.toJson(responsePatList.list, new TypeToken<ArrayList<WSPatient>>(){}.getType()); 
	}
	
	/**
	 * Parses a reply whose top level is a JSON array of patients. An empty array gives an empty
	 * list, and a top-level object throws an IllegalStateException.
	 */
	public static ArrayList<WSPatient> getPatListNew(String inputJson) {
		ArrayList<WSPatient> resPatList = new ArrayList<WSPatient>();
		
		JsonArray jArr = new JsonParser().parse(inputJson).getAsJsonArray();
		
		Gson gson = new Gson();
		Type type = new TypeToken<WSPatient>(){}.getType();
		for (int i = 0; i < jArr.size(); i++) {
			WSPatient pat = gson.fromJson(jArr.get(i), type);
			pat.setNotNulls();
			resPatList.add(pat);
		}
		return resPatList;
	}
	
	/**
	 * Flattens a top-level patient array into Admission rows, one per patient and in the same
	 * order. Only the first entry of each patient's visits is read. For example, a patient with
	 * three visits yields one Admission carrying the visit ID, bed and tent of visits.get(0).
	 */
	public static ArrayList<Admission> getPatList(String inputJson) {
		ArrayList<Admission> resPatList = new ArrayList<Admission>();
		
		JsonArray jArr = new JsonParser().parse(inputJson).getAsJsonArray();
		
		Gson gson = new Gson();
		Type type = new TypeToken<WSPatient>(){}.getType();
		for (int i = 0; i < jArr.size(); i++) {
			Log.i("devlog", "patient " + i);
			WSPatient pat = gson.fromJson(jArr.get(i), type);
			pat.setNotNulls();
			// A row is added even when the patient has no visits. It then keeps Admission's
			// defaults, so even PatID, BIB and the names are not copied.
			Admission newAdm = new Admission();
			// This check dereferences visits, so it relies on visits being non-null after
			// setNotNulls.
			if(pat.visits.size() > 0) {
				ResponseVisit respVisit = pat.visits.get(0);
				newAdm.ID = respVisit.getVisitID();
				newAdm.PatID = pat.ID;
				newAdm.BedID = respVisit.getBedID();
				newAdm.CareID = respVisit.getSectionID();
				newAdm.EventID = respVisit.getEventId();
				newAdm.BIB = pat.BIB;
				newAdm.Wrist = pat.WristBand;
				newAdm.FirstName = pat.FirstName;
				newAdm.LastName = pat.LastName;
				newAdm.CheckInTime = respVisit.getCheckInTime();
				newAdm.CheckInNote = respVisit.getCheckInNote();
				newAdm.CheckInStaffID = respVisit.getCheckInStaffID();
				newAdm.CheckOutTime = respVisit.getCheckOutTime();
				newAdm.CheckOutNote = respVisit.getCheckOutNote();
				newAdm.CheckOutStaffID = respVisit.getCheckOutStaffID();
				newAdm.AddmittedTime = respVisit.getAddmittedTime();
				newAdm.AddmittedNote = respVisit.getAddmittedNote();
				newAdm.AddmittedStaffID = respVisit.getAddmittedStaffID();
				newAdm.HospitalID = respVisit.getHospitalID();
				newAdm.VehicleID = respVisit.getVehicleID();
				newAdm.TransportMeans = respVisit.getTransportMeansID();
				newAdm.TentID = respVisit.getTentID();
				newAdm.CEMInform = respVisit.getNotifyCEMStuff();
				newAdm.NotifyContact = respVisit.getNotifyContact();
				newAdm.TransTentID = respVisit.getTransferredTentID();
				newAdm.AttendingID = respVisit.getAttendingDoctorId();
				// These four values go through String.valueOf, so the Admission keeps them as
				// text, whatever numeric form the visit getters return.
				newAdm.Temperature = String.valueOf(respVisit.getTemperature());
				newAdm.SodiumLevel = String.valueOf(respVisit.getSodiumLevel());
				newAdm.StatusID = String.valueOf(respVisit.getStatus());
				newAdm.ShoesAge = String.valueOf(respVisit.getShoeAgeID());
			} 
			Log.i("devlog", newAdm.PatID + " ; " + newAdm.StatusID);
			resPatList.add(newAdm);
		}
		return resPatList;
	}
	
	/**
	 * Reads the "User" member of the login response. If that member is absent, Gson gets a null
	 * element and the method returns null.
	 */
	public static ResponseUser getLoginUser(String inputJson) {
		JsonObject jsonObj = new JsonParser().parse(inputJson).getAsJsonObject();
		Gson gson = new Gson();
		Type type = new TypeToken<ResponseUser>(){}.getType();
		return gson.fromJson(jsonObj.get("User"), type);
 	}
	
	/**
	 * Binds the "Events" member of the login reply to a list of events. As with getLoginUser, if
	 * the member is absent, Gson gets null and the method returns null, not an empty list.
	 */
	public static ArrayList<ResponseEvent> getLoginEvents(String inputJson) {
		JsonObject jsonObj = new JsonParser().parse(inputJson).getAsJsonObject();
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<ResponseEvent>>(){}.getType();
		return gson.fromJson(jsonObj.get("Events"), type);
 	}
	
	/**
	 * Routes one downloaded reply to the setup method for step setup_id, from 1 to 19. For
	 * example, 5 runs setupDiagnosis and 18 runs setupCountry. Any other number matches no case,
	 * so nothing is parsed or stored and the method returns false. The return value is the chosen
	 * method's result. The dialog argument is not read inside this method.
	 */
	public static boolean getSetup(int setup_id, String inputJson, Context context, ProgressDialog mDialog){
		boolean res = false;
		switch (setup_id){
			case 1:
				res = setupTent(inputJson, context);
				break;
			case 2:
				res = setupSection(inputJson, context);
				break;
			case 3:
				res = setupBed(inputJson, context);
				break;
			case 4:
				res = setupHospital(inputJson, context);
				break;
			case 5:
				res = setupDiagnosis(inputJson, context);
				break;
			case 6:
				res = setupLanguage(inputJson, context);
				break;
			case 7:
				res = setupComplaint(inputJson, context);
				break;
			case 8:
				res = setupDoctor(inputJson, context);
				break;
			case 9:
				res = setupStatus(inputJson, context);
				break;
			case 10:
				res = setupFTComplaint(inputJson, context);
				break;
			case 11:
				res = setupFTItem(inputJson, context);
				break;
			case 12:
				res = setupFTDisposition(inputJson, context);
				break;
			case 13:
				res = setupTentType(inputJson, context);
				break;
			case 14:
				res = setupDoctorMedicalTent(inputJson, context);
				break;
			case 15:
				res = setupShoeModel(inputJson, context);
				break;
			case 16:
				res = setupShoeBrand(inputJson, context);
				break;
			case 17:
				res = setupShoeAge(inputJson, context);
				break;
			case 18:
				res = setupCountry(inputJson, context);
				break;
			case 19:
				res = setupTreatments(inputJson, context);
				break;
		}
		return res;
	}
	
	/**
	 * Expects a reply object whose "list" member is an array of tent objects, each bound by Gson.
	 * The whole list is handed to setTentData in one call, and that call's result is returned. A
	 * missing or non-array "list" throws inside the try, which returns false before the database
	 * is opened.
	 */
	public static boolean setupTent(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<Tent> respData = new ArrayList<Tent>(); 
		JsonParser parser = new JsonParser();
		try {
			// Every setup method that parses this way reads the same "list" member, so a reply
			// shaped as a bare array fails here with false.
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<Tent>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				Tent temp = gson.fromJson(jarr.get(i), type);
				respData.add(temp);
			}
			// The database is opened only after every element has converted. If one element fails,
			// none of the batch is written.
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setTentData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * Same flow as setupTent, for CareLevel entries written with setCareData.
	 */
	public static boolean setupSection(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<CareLevel> respData = new ArrayList<CareLevel>(); 
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<CareLevel>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				CareLevel temp = gson.fromJson(jarr.get(i), type);
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setCareData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * Same flow as setupTent, for Bed entries written with setBedData.
	 */
	public static boolean setupBed(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<Bed> respData = new ArrayList<Bed>(); 
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<Bed>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				Bed temp = gson.fromJson(jarr.get(i), type);
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setBedData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * Same flow as setupTent, for Hospital entries written with setHospitalData.
	 */
	public static boolean setupHospital(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<Hospital> respData = new ArrayList<Hospital>(); 
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<Hospital>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				Hospital temp = gson.fromJson(jarr.get(i), type);
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setHospitalData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * Unlike the Gson-bound steps, each element here is read by position-style keys, Item1 to
	 * Item6. Each of those keys must be present with the expected type.
	 */
	public static boolean setupDiagnosis(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<Diagnosis> respData = new ArrayList<Diagnosis>(); 
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<Diagnosis>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				Diagnosis temp = new Diagnosis();
				JsonObject obj = jarr.get(i).getAsJsonObject();
				// The mapping is fixed: Item1→ID, Item2→Name, Item3→ID1, Item4→TentID,
				// Item5→DiagnoseID, Item6→MTDID. For example, an element without "Item4" makes get
				// return null, which throws a NullPointerException. The catch then turns the whole
				// step into false, and no diagnosis is stored.
				temp.ID = obj.get("Item1").getAsInt();
				temp.Name = obj.get("Item2").getAsString();
				temp.ID1 = obj.get("Item3").getAsInt();
				temp.TentID = obj.get("Item4").getAsInt();
				temp.DiagnoseID = obj.get("Item5").getAsInt();
				temp.MTDID = obj.get("Item6").getAsInt();
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setDiagnoseDataAll(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}
	
	// Languages are not stored locally; this setup step always succeeds.
	public static boolean setupLanguage(String inputJson, Context context) {
		return true;
	}
	
	/**
	 * Same flow as setupTent, for ChiefComplaints entries written with setChiefComplaintsData.
	 */
	public static boolean setupComplaint(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<ChiefComplaints> respData = new ArrayList<ChiefComplaints>(); 
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<ChiefComplaints>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				ChiefComplaints temp = gson.fromJson(jarr.get(i), type);
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setChiefComplaintsData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * Same flow as setupTent, for Doctor entries written with setDoctorsData.
	 */
	public static boolean setupDoctor(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<Doctor> respData = new ArrayList<Doctor>(); 
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<Doctor>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				Doctor temp = gson.fromJson(jarr.get(i), type);
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setDoctorsData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * Builds TentTypeActions rows by hand from three keys: Item1→ID, Item2→TypeID, Item3→StatusID.
	 * A missing key or a non-numeric value throws, and the step returns false with nothing stored.
	 */
	public static boolean setupStatus(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<TentTypeActions> respData = new ArrayList<TentTypeActions>(); 
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<TentTypeActions>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				TentTypeActions temp = new TentTypeActions();
				JsonObject obj = jarr.get(i).getAsJsonObject();
				temp.ID = obj.get("Item1").getAsInt();
				temp.TypeID = obj.get("Item2").getAsInt();
				temp.StatusID = obj.get("Item3").getAsInt();
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setTentTypeActionsData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * The next three steps and setupShoeBrand all bind to the same Item class and differ only in
	 * the DBHelper write they call. Here that write is setFTComplaintsData.
	 */
	public static boolean setupFTComplaint(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<Item> respData = new ArrayList<Item>(); 
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<Item>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				Item temp = gson.fromJson(jarr.get(i), type);
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setFTComplaintsData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * Item entries for step 11, written with setFTItemsData.
	 */
	public static boolean setupFTItem(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<Item> respData = new ArrayList<Item>(); 
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<Item>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				Item temp = gson.fromJson(jarr.get(i), type);
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setFTItemsData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * Item entries for step 12, written with setFTDispositionsData.
	 */
	public static boolean setupFTDisposition(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<Item> respData = new ArrayList<Item>(); 
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<Item>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				Item temp = gson.fromJson(jarr.get(i), type);
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setFTDispositionsData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}

	/**
	 * Same flow as setupTent, for TentType entries written with setTentTypeData.
	 */
	public static boolean setupTentType(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<TentType> respData = new ArrayList<TentType>();
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<TentType>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				TentType temp = gson.fromJson(jarr.get(i), type);
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setTentTypeData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}

	/**
	 * Same flow as setupTent, for DoctorMedicalTent entries written with setDoctorMedicalTentData.
	 */
	public static boolean setupDoctorMedicalTent(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<DoctorMedicalTent> respData = new ArrayList<DoctorMedicalTent>(); 
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<DoctorMedicalTent>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				DoctorMedicalTent temp = gson.fromJson(jarr.get(i), type);
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setDoctorMedicalTentData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * Same flow as setupTent, for ShoeModel entries written with setShoesModelData.
	 */
	public static boolean setupShoeModel(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<ShoeModel> respData = new ArrayList<ShoeModel>(); 
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<ShoeModel>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				ShoeModel temp = gson.fromJson(jarr.get(i), type);
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setShoesModelData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * Step 16 reuses the generic Item class and writes it with setShoesBrandData.
	 */
	public static boolean setupShoeBrand(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<Item> respData = new ArrayList<Item>(); 
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<Item>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				Item temp = gson.fromJson(jarr.get(i), type);
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setShoesBrandData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * Same flow as setupTent, for ShoeAge entries written with setShoesAgeData.
	 */
	public static boolean setupShoeAge(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<ShoeAge> respData = new ArrayList<ShoeAge>(); 
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<ShoeAge>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				ShoeAge temp = gson.fromJson(jarr.get(i), type);
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setShoesAgeData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * Step 18 binds Country objects, but the write goes through setLanguageData. This differs from
	 * step 6, which stores nothing.
	 */
	public static boolean setupCountry(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<Country> respData = new ArrayList<Country>(); 
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type type = new TypeToken<Country>(){}.getType();
			for (int i = 0; i < jarr.size(); i++) {
				Country temp = gson.fromJson(jarr.get(i), type);
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setLanguageData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * Builds Treatments rows by hand from the same six-key layout as setupDiagnosis, with Item5
	 * filling TreatmentID. The same all-or-nothing rule applies: one bad element makes the step
	 * return false without writing.
	 */
	public static boolean setupTreatments(String inputJson, Context context) {
		boolean resp = false;
		ArrayList<Treatments> respData = new ArrayList<Treatments>(); 
		JsonParser parser = new JsonParser();
		try {
			JsonArray jarr = parser.parse(inputJson).getAsJsonObject().get("list").getAsJsonArray();
			for (int i = 0; i < jarr.size(); i++) {
				Treatments temp = new Treatments();
				JsonObject obj = jarr.get(i).getAsJsonObject();
				// The key order mirrors setupDiagnosis: Item1→ID, Item2→Name, Item3→ID1,
				// Item4→TentID, Item6→MTDID.
				temp.ID = obj.get("Item1").getAsInt();
				temp.Name = obj.get("Item2").getAsString();
				temp.ID1 = obj.get("Item3").getAsInt();
				temp.TentID = obj.get("Item4").getAsInt();
				temp.TreatmentID = obj.get("Item5").getAsInt();
				temp.MTDID = obj.get("Item6").getAsInt();
				respData.add(temp);
			}
			DBHelper db = new DBHelper(context);
			db.openDataBase();
			resp = db.setTreatmentsData(respData);
			db.close();
		} catch (Exception e) {
			resp = false;
			e.printStackTrace();
		}
		return resp;
	}
}
