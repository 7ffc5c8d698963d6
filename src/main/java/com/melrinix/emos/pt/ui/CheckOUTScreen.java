/*
 * Drives a five-step patient check-out: find the patient by BIB or wristband, show personal data,
 * show check-in data, choose outcome details (status, destination, diagnoses, treatments, labs,
 * shoes), then confirm a summary. The integer phase selects the step; actionNext and actionBack
 * move it, and changePhase redraws the panels, with tenttype deciding which steps and fields
 * apply. A lookup posts to the injected service, and its reply arrives in onGetPatientData, which
 * falls back to Realm copies of patients and fills the screen from the visit matching visitid.
 * Choices build up in mCOUT and the spinners; createResponseJson combines them with the matched
 * visit rv into a ResponseVisit, which actionDone or onCheckOut stores in Realm before the screen
 * closes.
 */
package com.melrinix.emos.pt.ui;

import static android.text.TextUtils.htmlEncode;
import static com.melrinix.emos.pt.core.Constants.dStatus;
import static com.melrinix.emos.pt.core.Constants.dStatusIDs;
import static com.melrinix.emos.pt.util.AppHelper.addFakeAtStartArray;
import static com.melrinix.emos.pt.util.AppHelper.addFakeImgAtStartArray;
import static com.melrinix.emos.pt.util.AppHelper.checkSubstring;
import static com.melrinix.emos.pt.util.AppHelper.formatWB2;
import static com.melrinix.emos.pt.util.AppHelper.genArrayFromTentList;
import static com.melrinix.emos.pt.util.AppHelper.getDateTimeStringUSnoMS;
import static com.melrinix.emos.pt.util.AppHelper.getIDposFromObjectArray;
import static com.melrinix.emos.pt.util.AppHelper.getStringPosition;
import static com.melrinix.emos.pt.util.AppHelper.parseInt;
import static com.melrinix.emos.pt.util.ArrayUtils.checkArrayItemInt;
import static com.melrinix.emos.pt.util.ArrayUtils.findVisitWithID;
import static com.melrinix.emos.pt.util.ArrayUtils.getBedName;
import static com.melrinix.emos.pt.util.ArrayUtils.getListDiagnoseIDsFromStrings;
import static com.melrinix.emos.pt.util.ArrayUtils.getListTreatmentsIDsFromStrings;
import static com.melrinix.emos.pt.util.ArrayUtils.getSectionName;
import static com.melrinix.emos.pt.util.ArrayUtils.getStringComplaints;
import static com.melrinix.emos.pt.util.ArrayUtils.getStringListDiagnoses;
import static com.melrinix.emos.pt.util.ArrayUtils.getStringListTreatments;
import static com.melrinix.emos.pt.util.ArrayUtils.getTent;
import static com.melrinix.emos.pt.util.JSONHelper.getPatData;
import static com.melrinix.emos.pt.util.RenderHelper.addListItems;
import static com.melrinix.emos.pt.util.RenderHelper.dismissCurrentProgressDialog;
import static com.melrinix.emos.pt.util.RenderHelper.displayMessage;
import static com.melrinix.emos.pt.util.RenderHelper.getSummLine;
import static com.melrinix.emos.pt.util.RenderHelper.hideSoftKey;
import static com.melrinix.emos.pt.util.RenderHelper.populateImageSpinnerWithArray;
import static com.melrinix.emos.pt.util.RenderHelper.populateSpinnerWithArray;
import static com.melrinix.emos.pt.util.RenderHelper.setActionBarLogo;
import static com.melrinix.emos.pt.util.RenderHelper.setActionBarTitle;
import static com.melrinix.emos.pt.util.RenderHelper.setPatientDataRead;
import static com.melrinix.emos.pt.util.RenderHelper.setToolbar;
import static com.melrinix.emos.pt.util.SetItemsHelper.getStatusActions;
import static com.melrinix.emos.pt.util.SetItemsHelper.setComplItems;
import static com.melrinix.emos.pt.util.SetItemsHelper.setDiagItems;
import static com.melrinix.emos.pt.util.SetItemsHelper.setDocItems;
import static com.melrinix.emos.pt.util.SetItemsHelper.setHospital;
import static com.melrinix.emos.pt.util.SetItemsHelper.setLangItems;
import static com.melrinix.emos.pt.util.SetItemsHelper.setShoesAge;
import static com.melrinix.emos.pt.util.SetItemsHelper.setShoesBrand;
import static com.melrinix.emos.pt.util.SetItemsHelper.setShoesModel;
import static com.melrinix.emos.pt.util.SetItemsHelper.setTentTypeItems;
import static com.melrinix.emos.pt.util.SetItemsHelper.setTreatmentsItems;
import static com.melrinix.emos.pt.util.WSHelper.checkWSResponse;
import static com.melrinix.emos.pt.util.XmlHelper.getActiveVisitsList;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.android.asyncservice.api.annotation.InjectService;
import com.joanzapata.android.asyncservice.api.annotation.OnMessage;
import com.joanzapata.android.asyncservice.api.internal.AsyncService;
import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.HandlerMain;
import com.melrinix.emos.pt.core.RealmHelper;
import com.melrinix.emos.pt.core.WSService;
import com.melrinix.emos.pt.core.obj.Admission;
import com.melrinix.emos.pt.core.obj.Bed;
import com.melrinix.emos.pt.core.obj.CareLevel;
import com.melrinix.emos.pt.core.obj.CheckOut;
import com.melrinix.emos.pt.core.obj.ChiefComplaints;
import com.melrinix.emos.pt.core.obj.Country;
import com.melrinix.emos.pt.core.obj.Diagnosis;
import com.melrinix.emos.pt.core.obj.Doctor;
import com.melrinix.emos.pt.core.obj.Hospital;
import com.melrinix.emos.pt.core.obj.Tent;
import com.melrinix.emos.pt.core.obj.TentType;
import com.melrinix.emos.pt.core.obj.Treatments;
import com.melrinix.emos.pt.core.obj.WSPatient;
import com.melrinix.emos.pt.core.obj.WSResponse;
import com.melrinix.emos.pt.core.obj.objComplaints;
import com.melrinix.emos.pt.core.obj.objDiagnose;
import com.melrinix.emos.pt.core.obj.objDoctor;
import com.melrinix.emos.pt.core.obj.objHospital;
import com.melrinix.emos.pt.core.obj.objItem;
import com.melrinix.emos.pt.core.obj.objTentType;
import com.melrinix.emos.pt.core.obj.objTreatments;
import com.melrinix.emos.pt.core.obj.response.ResponseVisit;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperCheckOut;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperPatientData;
import com.melrinix.emos.pt.core.realm.RealmResponseVisit;
import com.melrinix.emos.pt.core.realm.RealmVisitRequest;
import com.melrinix.emos.pt.core.realm.RealmWSPatient;
import com.melrinix.emos.pt.core.thread.SyncThread;
import com.melrinix.emos.pt.util.AppHelper;
import com.melrinix.emos.pt.util.DBHelper;
import com.melrinix.emos.pt.util.JSONHelper;
import com.melrinix.emos.pt.util.RenderHelper;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Needs the Action extra and reads the VisitID, BIB, Wrist, BedID and CareID extras; realm is
 * opened in onCreate and closed in onDestroy.
 */
public class CheckOUTScreen extends AppCompatActivity {
	
	private LinearLayout llBIB, llPatient, llDetails, llDiag, llDiagItems, llCheckIn, llSumm, llSummContent, llResults, llStatus, llAttendant,
			llTransMeans, llHspTentEms, llShoes, llTreatments, llTreatmentsItems;
	private TextView etSumm, etTent, etUser, etStep, tvSodium, tvTemp, tvHspTentEms;
	private EditText txtFirst, txtLast, txtEName, txtERelation, txtEPhone, txtBIB, txtWrist, txtNote, txtCategory, txtCharity, txtRace,
			etAge, etGender, etLanguage, txtCare, txtBed, txtInNote, etComplaints, etTemp, txtDOB;
	private Button btnDone, btnNext, btnSearch, btnScan, btnScanW, btnSwitchK, btnSwitchKWB;
	private Spinner spStatus, spTransMeans, spHspTentEms, spAttending, spSodium, spShoesAge,spShoesBrand,spShoesModel;
	
	/**
	 * Display names of the selected treatments and diagnoses, kept in step with the ID lists in
	 * mCOUT by the dialogs and shown in the summary.
	 */
	private ArrayList<String> cTreatments, cDiag;
	/**
	 * Shoe lookups whose mItems fill the shoe spinners and whose mObj gives the ID at the same
	 * index.
	 */
	private objItem oShoesAge, oShoesBrand, oShoesModel;
	
	/**
	 * Cleared by actionHandlerOffline and set again by the resets; while false, Back on step 4
	 * asks for a full reset instead of stepping back.
	 */
	private boolean bOnline;
	/**
	 * bSearch is true when a VisitID extra was passed, so initCTRL starts the lookup at once.
	 * mReset is raised while fields are cleared, so the wristband listeners do nothing. numKeys is
	 * one keyboard-mode flag shared by both switch buttons.
	 */
	private Boolean bSearch, mReset, numKeys;
	/**
	 * Progress dialog shown by actionSearch and dismissed when the patient reply arrives.
	 */
	public ProgressDialog pd;
	private CheckBox cbInform, cbCEMInform, cbLabRequired;
	/**
	 * mAction is the Action extra; its numeric value preselects and locks the status in
	 * processStatus, and "5" titles the steps as a transfer. scanB records which field, "b" or
	 * "w", gets the next scan result.
	 */
	private String sectionName, uname, tentname, mAction, scanB, bedName;
	private TextView starTemp, starSodium;
	
	private Context contxt;
	
	private CheckOUTScreen thisActivity;
	
	private ArrayList<TextView> tvList;
	
	/**
	 * phase is the current step, 1 to 5. userid, tentid, roleid and eventid come from the saved
	 * user preferences; bedid, careid and visitid come from the intent extras.
	 */
	private int phase, userid, tentid, roleid, bedid, careid, visitid, eventid;
	/**
	 * Display arrays whose order matches the object lists below, so a label's index in one gives
	 * the object in the other.
	 */
	private String itemsStatus[], itemsHsp[], itemsDiag[], itemsDoc[], itemsTreatments[], itemsTType[], itemsComplaints[];
	private ArrayList<ChiefComplaints> aComplaints;
	private ArrayList<Diagnosis> aDiag;
	private ArrayList<Doctor> aDoc;
	private ArrayList<TentType> aTType;
	private ArrayList<Treatments> aTreatments;
	private ArrayList<Bed> aBed;
	private ArrayList<CareLevel> aCare;
	private ArrayList<Tent> aTent;
	/**
	 * Visit of the loaded patient whose ID equals visitid; it is an empty ResponseVisit until
	 * loadPatientData replaces it, and it is null afterwards if no visit matched.
	 */
	private ResponseVisit rv;
	
	/**
	 * Required wristband length, set to 7 in onCreate; it caps txtWrist input and is the exact
	 * length that checkBIBandWB and checkVisits accept.
	 */
	private int wblen;
	/**
	 * IsShoeSectionActive from the preferences; it only decides whether the shoe panel shows on
	 * step 4, while checkShoes reads the tent's own flag.
	 */
	private boolean shoes;
	
	/**
	 * Handler given to SyncThread in actionSync.
	 */
	public Handler handlerAll;
	private Thread syncThread;
	
	private Realm realm;
	
	private ArrayList<Hospital> aHsp;
	private ArrayList<Country> aLang;
	
	
	/**
	 * Patient from the last lookup, taken from the server or from the Realm fallback;
	 * createResponseJson and saveOrUpdatePatientData read its ID.
	 */
	private WSPatient pt;
	
	private Thread wsThread;
	/**
	 * Last ResponseVisit built by createResponseJson; actionDone and onCheckOut store this object,
	 * so it reflects the form only as of its last build.
	 */
	private ResponseVisit requestVisit;
	
	/**
	 * Check-out state: BIB and wristband from the extras, the Status code set by the status
	 * spinner, and the Diagnosis and Treatments ID lists edited by the dialogs.
	 */
	private CheckOut mCOUT;

	/**
	 * Active visits filled by actionHandlerPatList; it starts empty, and checkVisits passes only a
	 * BIB or wristband found here.
	 */
	private ArrayList<Admission> aV;
	
	@InjectService
	WSService service;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkout);
		
		AsyncService.inject(this);
		
		// All user and tent settings come from the CEMUserPrefs file; defaults such as RoleID 10
		// and TentType 1 apply when the keys are missing.
		SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
		uname = prefs.getString("UserName", "");
		userid = prefs.getInt("UserID", 0);
		roleid = prefs.getInt("RoleID", 10);
		tentid = prefs.getInt("TentID", 0);
		tentname = prefs.getString("TentName", "");
		tenttype = prefs.getInt("TentType", 1);
		eventid = prefs.getInt("EventID", 0);
		shoes = prefs.getBoolean("IsShoeSectionActive", false);

		// Taken from the length of a seven-character string, so wblen is 7.
		wblen = "0000000".length();
		thisActivity = this;
		realm = Realm.getDefaultInstance();
		
		phase = 1;
		mReset = false;
		numKeys = false;
		
		// getExtras must not be null, because Action is read without a check and mAction.length()
		// is called later.
		Bundle extras = getIntent().getExtras();
		mAction = extras.getString("Action");
		visitid = extras.getInt("VisitID", 0);
		
		// The BIB and wristband extras seed mCOUT; initCTRL copies them into the text fields only
		// after the listeners are attached.
		mCOUT = new CheckOut();
		mCOUT.BIB = extras.getString("BIB");
		mCOUT.Wrist = extras.getString("Wrist");
	
		bedid = extras.getInt("BedID", 0);
		careid = extras.getInt("CareID", 0);
		
		requestVisit = new ResponseVisit();
		aV = new ArrayList<Admission>();
		rv = new ResponseVisit();
		
		// A VisitID extra above zero makes initCTRL start the lookup without waiting for Next.
		if (visitid > 0) bSearch = true;
		else bSearch = false;
		
		bOnline = true;
		
		// Tents are loaded before initCTRL because the required-field stars, the transfer lists
		// and the checks all read aTent.
		DBHelper db = new DBHelper(this);
		db.openDataBase();
		aTent = db.getTentData();
		db.close();
		
		contxt = getApplicationContext();
		handlerAll = new HandlerMain(thisActivity, pd, thisActivity, false);
		// Runs last because it reads tenttype, tentid, mAction and mCOUT, which are set above.
		initCTRL();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the Realm instance opened in onCreate; the Realm writes in this activity need it
		// open until then.
		realm.close();
		super.onDestroy();
	}

	/**
	 * Binds views, fills spinners, attaches listeners, shows step 1 and, when a visit was given,
	 * starts the lookup; the order of these blocks matters, as noted below.
	 */
	private void initCTRL() {
		llPatient = (LinearLayout) findViewById(R.id.outPatient);
		llBIB = (LinearLayout) findViewById(R.id.outBIB);
		llDetails = (LinearLayout) findViewById(R.id.outDetails);
		llHspTentEms = (LinearLayout) findViewById(R.id.outHspTentEms);
		llDiag = (LinearLayout) findViewById(R.id.outDiagnsis);
		llDiagItems = (LinearLayout) findViewById(R.id.outDiagItems);
		llCheckIn = (LinearLayout) findViewById(R.id.outCheckIn);
		llSumm = (LinearLayout) findViewById(R.id.outSummary);
		llSummContent = (LinearLayout) findViewById(R.id.outSummaryContent);
		llResults = (LinearLayout) findViewById(R.id.outResults);
		llStatus = (LinearLayout) findViewById(R.id.outStatus);
		llAttendant = (LinearLayout) findViewById(R.id.outAttendant);
		llTransMeans = (LinearLayout) findViewById(R.id.outTransportMeans);
		llShoes = (LinearLayout) findViewById(R.id.outShoes);
		llTreatments = (LinearLayout) findViewById(R.id.outTreatments);
		llTreatmentsItems = (LinearLayout) findViewById(R.id.outTreatmentsItems);
		etSumm = (TextView) findViewById(R.id.outtvSummary);
		etTent = (TextView) findViewById(R.id.tvTent);
		etUser = (TextView) findViewById(R.id.tvUser);
		etStep = (TextView) findViewById(R.id.tvStep);
		
		// Tent type 2 gets the runner-transport title; every other type gets the patient-tracking
		// title.
		String title = tenttype == 2 ? getString(R.string.lblRunnerTransportTracking): getString(R.string.lblPatientTracking);
		setToolbar(thisActivity);
		setActionBarTitle(thisActivity, title, "", true);
		setActionBarLogo(thisActivity);
		
		txtFirst = (EditText) findViewById(R.id.outetFirstN);
		txtLast = (EditText) findViewById(R.id.outetLastN);
		txtEName = (EditText) findViewById(R.id.outetEContactName);
		txtERelation = (EditText) findViewById(R.id.outetEContactRel);
		txtEPhone = (EditText) findViewById(R.id.outetEContactPhone); 
		txtBIB = (EditText) findViewById(R.id.fpetBIB);
		txtWrist = (EditText) findViewById(R.id.fpetWB);
		txtNote = (EditText) findViewById(R.id.outetNote);
		txtDOB =  (EditText) findViewById(R.id.outetDOB);
		txtCategory = (EditText) findViewById(R.id.outetCategory);
		txtCharity = (EditText) findViewById(R.id.outetCharity);
		txtRace = (EditText) findViewById(R.id.outetRace);
		txtCare = (EditText) findViewById(R.id.outetCare);
		txtBed = (EditText) findViewById(R.id.outetBed);
		txtInNote = (EditText) findViewById(R.id.outetInNote);
		etComplaints = (EditText) findViewById(R.id.outetCompl);
		etAge = (EditText) findViewById(R.id.outetAge);
		etGender = (EditText) findViewById(R.id.outetGender);
		etLanguage = (EditText) findViewById(R.id.outetLanguage);
		etTemp = (EditText) findViewById(R.id.etTempR);
		tvTemp = (TextView) findViewById(R.id.tvTempR);
		tvSodium = (TextView) findViewById(R.id.tvSodium);
		
		btnSearch = (Button) findViewById(R.id.fpbtnSearch);
		btnDone = (Button) findViewById(R.id.outDone);
		btnNext = (Button) findViewById(R.id.outNext);
		btnScan = (Button) findViewById(R.id.fpbtnScan);
		btnScanW = (Button) findViewById(R.id.fpbtnScanWB);
		btnSwitchK = (Button) findViewById(R.id.fpbtnSwitchK);
		btnSwitchKWB = (Button) findViewById(R.id.fpbtnSwitchKWB);
		
		spStatus = (Spinner) findViewById(R.id.outspStatus);
		spTransMeans = (Spinner) findViewById(R.id.outspTransportMeans);
		spHspTentEms = (Spinner) findViewById(R.id.outspHspTentEms);
		spAttending = (Spinner) findViewById(R.id.outspAttending);
		spSodium = (Spinner) findViewById(R.id.spSodium);
		spShoesBrand = (Spinner) findViewById(R.id.spShoesBrand);
		spShoesAge = (Spinner) findViewById(R.id.spShoesAge);
		spShoesModel = (Spinner) findViewById(R.id.spShoesModel);
		tvHspTentEms = (TextView) findViewById(R.id.outtvHspTentEms);
		
		cbInform = (CheckBox) findViewById(R.id.outcbInform);
		cbCEMInform = (CheckBox) findViewById(R.id.outcbCEMInform);
		
		// Must follow the findViewById calls, since tvList stores the field references as they are
		// at this point.
		initViewArrays();

		// Each set*Items helper returns a display array (mItems) and an object list (mObj) in the
		// same order.
		objComplaints oCompl = setComplItems(thisActivity);
		aComplaints = oCompl.mObj;
		itemsComplaints = oCompl.mItems;
	
		objDiagnose oDiag = setDiagItems(thisActivity, tentid);
	
		aDiag = oDiag.mObj;
		itemsDiag = oDiag.mItems;
		
		aLang = setLangItems(thisActivity).mObj;
		
		objHospital oHsp = setHospital(thisActivity);
		aHsp = oHsp.mObj;
		itemsHsp = oHsp.mItems;
		
		objDoctor oDoc = setDocItems(thisActivity, tentid);
		aDoc = oDoc.mObj;
		itemsDoc = oDoc.mItems;
		
		objTentType oTType = setTentTypeItems(thisActivity, 2);
		aTType = oTType.mObj;
		itemsTType = oTType.mItems;
		
		// Every spinner gets a choose placeholder at position 0, so spinner position p maps to
		// index p-1 of its item array; the code below relies on this offset.
		String[] itemsTT = addFakeAtStartArray(getString(R.string.dChoose), itemsTType);
		Integer[] images = addFakeImgAtStartArray(R.drawable.empty, oTType.images);
		
		populateImageSpinnerWithArray(thisActivity, spTransMeans, itemsTT, images);
		populateSpinnerWithArray(thisActivity, spAttending, addFakeAtStartArray(getString(R.string.dChoose), itemsDoc));
		
		objTreatments objTreatment = setTreatmentsItems(this, tentid);
		aTreatments = objTreatment.mObj;
		itemsTreatments = objTreatment.mItems;
		
		

		// Sodium choices come from genNumberArray(110, 145, 1); loadPatientData assumes that entry
		// i holds 110 + i.
		String[] sodiumLevels = AppHelper.genNumberArray(110, 145, 1);
		populateSpinnerWithArray(thisActivity, spSodium, addFakeAtStartArray(getString(R.string.dChoose), sodiumLevels));
		populateSpinnerWithArray(thisActivity, spHspTentEms, addFakeAtStartArray(getString(R.string.dChoose), itemsHsp));
		
		oShoesAge = setShoesAge(thisActivity);
		oShoesBrand = setShoesBrand(thisActivity);
		oShoesModel = setShoesModel(thisActivity);
		
		populateSpinnerWithArray(thisActivity, spShoesAge, addFakeAtStartArray(getString(R.string.dChoose), oShoesAge.mItems));
		populateSpinnerWithArray(thisActivity, spShoesBrand, addFakeAtStartArray(getString(R.string.dChoose), oShoesBrand.mItems));
		populateSpinnerWithArray(thisActivity, spShoesModel, addFakeAtStartArray(getString(R.string.dChoose), oShoesModel.mItems));
		
		// Status labels depend on the tent type; processStatus must run after the spinner is
		// filled, so that the position it computes exists.
		itemsStatus = getStatusActions(thisActivity, tenttype);
				
		populateSpinnerWithArray(thisActivity, spStatus, addFakeAtStartArray(getString(R.string.dChoose), itemsStatus));
		processStatus();
		
		// Tent type 4 relabels the details section and the Done button for transport; type 3
		// relabels Done for release.
		if (tenttype == 4) {
			((TextView) findViewById(R.id.outDetailsLBL)).setText(R.string.lblTransportOutInfo);
			btnDone.setText(R.string.lblTransport);
		}
		
		if (tenttype == 3) {
			btnDone.setText(R.string.lblRelease);
		}
		
		
		// Maps the chosen status label to the code kept in mCOUT.Status and shows the panel that
		// status needs: the hospital list for "3", other tents for "5", transport means for "6",
		// and both for "8". Any other selection, including the placeholder, becomes "7" for tent
		// type 3 and "2" otherwise. Android also calls this for the initial selection at first
		// layout, so Status gets a value before the user acts.
		spStatus.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String selection = parent.getItemAtPosition(position).toString();
				// Tent types passed to genArrayFromTentList when listing transfer targets.
				int[] tts =
					{1, 5};
			
					if (getString(R.string.ssAS_RefusedCare).equals(selection)){
						mCOUT.Status = "4";
						llTransMeans.setVisibility(View.GONE);
						llHspTentEms.setVisibility(View.GONE);
					}			
	
					else if (getString(R.string.ssAS_Transported).equals(selection)) {
						mCOUT.Status = "3";
						populateSpinnerWithArray(thisActivity, spHspTentEms, addFakeAtStartArray(getString(R.string.dChoose), itemsHsp));
						tvHspTentEms.setText(getString(R.string.lblHospital) + ":");
						llHspTentEms.setVisibility(View.VISIBLE);
						llTransMeans.setVisibility(View.GONE);				
					}
					else if (getString(R.string.ssAS_Transferred).equals(selection)) {
						mCOUT.Status = "5";
						String[] itemsHspTentEms = genArrayFromTentList(aTent, tentid, tts,	true);
						Log.i("devtrace","transfer tent count = "+itemsHspTentEms.length);
						populateSpinnerWithArray(thisActivity, spHspTentEms, addFakeAtStartArray(getString(R.string.dChoose), itemsHspTentEms));
						tvHspTentEms.setText(getString(R.string.lblTent) + ":");
						llHspTentEms.setVisibility(View.VISIBLE);
						llTransMeans.setVisibility(View.GONE);
					}
					
					else if (getString(R.string.ssAS_WaitingForTransport).equals(selection)) {
						mCOUT.Status = "6";
						llTransMeans.setVisibility(View.VISIBLE);
						llHspTentEms.setVisibility(View.GONE);
					}
					else if (getString(R.string.ssAS_Transporting).equals(selection)) {
						mCOUT.Status = "8";
						llTransMeans.setVisibility(View.VISIBLE);
						llHspTentEms.setVisibility(View.VISIBLE);
					}
					
					else  {
						if (tenttype == 3) {
							mCOUT.Status = "7";
						} else mCOUT.Status = "2";
						llHspTentEms.setVisibility(View.GONE);
						llTransMeans.setVisibility(View.GONE);
					}
				}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		// Acts only while the status is "6" or "8". A chosen means reloads spHspTentEms with tents
		// of that tent type and relabels it. The destination list stays visible only for "8" with
		// a means chosen; for "6" it is always hidden.
		spTransMeans.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				if (mCOUT.Status.equals("6") || mCOUT.Status.equals("8")) {
					if (position > 0) {
					String selection = adapter.getItemAtPosition(position).toString();
					// The label's index in itemsTType is also the object's index in aTType, since
					// both come from the same setTentTypeItems call.
					int tentTypePosition = getStringPosition(itemsTType, selection);
					int[] tts =
						{aTType.get(tentTypePosition).id};
				
					String[] itemsHspTentEms = genArrayFromTentList(aTent, tentid,
							tts, false);
					populateSpinnerWithArray(thisActivity, spHspTentEms, addFakeAtStartArray(getString(R.string.dChoose), itemsHspTentEms));
					tvHspTentEms.setText(aTType.get(tentTypePosition).Name + ":");
					// a single vehicle is preselected
					if (itemsHspTentEms.length == 1)
						spHspTentEms.setSelection(1);
					}
					if (position > 0 && mCOUT.Status.equals("8")) {
						llHspTentEms.setVisibility(View.VISIBLE);}
					else llHspTentEms.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Done starts hidden; only showDone on step 5 reveals it.
		RenderHelper.setButtonRed(btnDone);
		btnDone.setVisibility(View.GONE);
		btnSearch.setVisibility(View.GONE);
		etTent.setText(tentname);
		etUser.setText(uname);
		
		// Wristband entry is capped at wblen (7) characters and uses a numeric keypad.
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(wblen);
		txtWrist.setFilters(filterArray);
		txtWrist.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		// Leaving the wristband field with text in it normalises the text through formWB. This is
		// skipped while mReset is set, so clearing fields during a reset does not reformat them.
		txtWrist.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText input = (EditText) v;
				String wb = input.getText().toString();
				
				if (!mReset) {
					if (hasFocus) {
						if (wb.length() > 0);
					} else {
						if (wb.length() > 0) {
							formWB();
						}
						else input.setText("");
					}
				}
			}
		});
		
		txtWrist.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A typed wristband disables BIB entry and scanning. Clearing it re-enables
				// both.
				if (!mReset) {
					if (s.length() > 0){
						btnScan.setEnabled(false);
						btnScanW.setEnabled(false);
						txtBIB.setEnabled(false);
					} else {
						btnScan.setEnabled(true);
						btnScanW.setEnabled(true);
						txtBIB.setEnabled(true);
					}
				}
			}
		});
		
		// Mirror of the wristband watcher: a typed BIB disables wristband entry and scanning. It
		// has no mReset guard, so clearing BIB during a reset re-enables the wristband and the
		// scan buttons.
		txtBIB.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0){
					btnScan.setEnabled(false);
					btnScanW.setEnabled(false);
					txtWrist.setEnabled(false);
				} else {
					btnScan.setEnabled(true);
					btnScanW.setEnabled(true);
					txtWrist.setEnabled(true);
				}
			}
		});
		
		// Bed and section names must be set before step 1 is drawn and before the summary reads
		// them.
		loadDBData();
		changePhase();
	
		// Set after both watchers are attached, so a BIB or wristband from the extras disables the
		// other field and the scan buttons.
		txtWrist.setText(mCOUT.Wrist);
		txtBIB.setText(mCOUT.BIB);
		
		cbLabRequired = (CheckBox) findViewById(R.id.cbLabRequired);
		
		// The listener uses rlLab, which is assigned a few lines below; that is in time because
		// the listener runs only on a later tap.
		cbLabRequired.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) rlLab.setVisibility(View.VISIBLE);
				else rlLab.setVisibility(View.GONE);
			}
		});
		
		rlLab = (RelativeLayout) findViewById(R.id.rlLab);
		rlLab.setVisibility(View.GONE);
		
		starTemp = (TextView) findViewById(R.id.starTemp);
		starSodium = (TextView) findViewById(R.id.starSodium);
		
		// Required field 2 drives the temperature star and field 1 the sodium star, the same IDs
		// that checkRequired tests; a star hides when the tent does not require its field. t is
		// dereferenced without a check, so aTent must contain tentid.
		Tent t = getTent(aTent, tentid);
		
		if (!checkArrayItemInt(t.RequiredFields, 2))
			starTemp.setVisibility(View.GONE);
		
		if (!checkArrayItemInt(t.RequiredFields, 1))
			starSodium.setVisibility(View.GONE);
		
		// With a VisitID extra, the lookup starts straight away using the BIB or wristband from
		// the extras.
		if (bSearch) {
			Log.i("devtrace","bsearch true");
			actionSearch();
		} else Log.i("devtrace","bsearch false");
	}
	
	/**
	 * Lab-results panel, shown only while cbLabRequired is checked.
	 */
	private RelativeLayout rlLab;
	/**
	 * Tent type from the preferences; types 3 and 4 shorten the flow and skip the clinical fields,
	 * and type 2 only changes the toolbar title.
	 */
	private int tenttype;

	/**
	 * Reads beds and care sections from the local database and shows the names for bedid and
	 * careid; any failure is only printed, which leaves the names and fields unset.
	 */
	private void loadDBData() {
		DBHelper dh = new DBHelper(this);
		try {
			dh.openDataBase();
			aBed = dh.getBedData();
			aCare = dh.getCareData();

			dh.close();
			
			bedName = getBedName(aBed, bedid);
			sectionName = getSectionName(aCare, careid);
			
			txtBed.setText(bedName);
			txtCare.setText(sectionName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Fields passed to setPatientDataRead in loadPatientData to show the loaded patient.
	 */
	private void initViewArrays() {
		tvList = new ArrayList<TextView>();
		tvList.add(txtBIB);
		tvList.add(txtWrist);
		tvList.add(txtCategory);
		tvList.add(txtCharity);
		tvList.add(txtRace);
		tvList.add(txtFirst);
		tvList.add(txtLast);
		tvList.add(txtDOB);
		tvList.add(txtEName);
		tvList.add(txtERelation);
		tvList.add(txtEPhone);
		tvList.add(etAge);
		tvList.add(etGender);
		tvList.add(etLanguage);
	}
	

	
	/**
	 * Single click handler for the layout's buttons; the scan buttons first record in scanB which
	 * field gets the result.
	 */
	public void on_click(View v) {
		switch (v.getId()) {
		
		case R.id.outCancel:
			actionBack();
			break;
		case R.id.outDone:
			checkDone();
			break;
		case R.id.outReset:
			actionResetStep();
			break;
		case R.id.outNext:
			actionNext();
			break;
		case R.id.outDiag_btn:
			clickDiag();
			break;
		case R.id.outTreatmentsBtn:
			clickTreatments();
			break;
		case R.id.fpbtnScan:
			scanB = "b";
			actionScan();
			break;
		case R.id.fpbtnScanWB:
			scanB = "w";
			actionScan();
			break;
		case R.id.fpbtnSearch:
			actionSearch();
			break;
		case R.id.fpbtnSwitchK:
			// numKeys is shared, so each switch button toggles from whatever state the other
			// button left.
			if (numKeys) numKeys = false;
			else numKeys = true;
			RenderHelper.switchKeys(thisActivity, txtBIB, btnSwitchK, numKeys);
			break;
		case R.id.fpbtnSwitchKWB:
			if (numKeys) numKeys = false;
			else numKeys = true;
			RenderHelper.switchKeys(thisActivity, txtWrist, btnSwitchKWB, numKeys);
			break;
		}
	}
	
	/**
	 * Request code 98 matches actionScan. BIB scans keep only digits, so "B-0421" becomes "0421".
	 * Wristband scans go in unchanged, and the length filter cuts them to 7 characters.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == 98) {
	        if (resultCode == RESULT_OK) {
	            String contents = data.getStringExtra("SCAN_RESULT");
	            if ("b".equals(scanB)) {
	            	contents = contents.replaceAll("[^\\d]", "");
	            	txtBIB.setText(contents);
	            }
	            
	            if ("w".equals(scanB))
	            	txtWrist.setText(contents);
	        }
	    }
	}
	
	/**
	 * Asks for confirmation only when checkFilled passes; otherwise it shows a toast, and nothing
	 * is saved.
	 */
	private void checkDone() {
		if (checkFilled()) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.lblWarning));
		builder.setMessage(getString(R.string.msgCheckOutThisPatient));
		builder.setPositiveButton(getString(R.string.lblOK),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						actionDone();
					}
				});

		builder.setNegativeButton(getString(R.string.lblCancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.setIcon(R.drawable.glyphicons_195_circle_info);

		builder.show();
		} else
			Toast.makeText(getBaseContext(), getString(R.string.msg_fill_required),
					Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Saves the check-out on the device. createResponseJson refreshes requestVisit (its JSON
	 * string is not used here), which is stored as a RealmVisitRequest under a newly generated ID;
	 * then the patient record and the visit copy are updated. Phase 1 makes actionBack close the
	 * screen. Any exception is shown as a message, and the screen stays open.
	 */
	private void actionDone() {
		createResponseJson();
	
		try {
			RealmVisitRequest rvraq = new RealmVisitRequest(requestVisit);
			rvraq.setID(RealmHelper.generateVisitRequestID());
	
			Log.i("devtrace", "raq id = "+rvraq.getID());
			
			// The request is committed before saveOrUpdatePatientData opens its own transaction,
			// because Realm does not allow nested transactions.
			realm.beginTransaction();
			realm.copyToRealmOrUpdate(rvraq);
			realm.commitTransaction();	
		
			saveOrUpdatePatientData(rvraq);
			phase = 1;
			actionBack();
		
		} catch (Exception ex) {
			ex.printStackTrace();
			displayMessage(thisActivity, ex.toString());
		}
	}

	
	/**
	 * Steps 1 and 2 close with RESULT_CANCELED. Step 4 steps back while online, or asks for a
	 * reset while offline. For other steps changePhase runs in both branches: tent type 3 keeps
	 * the phase and opens the reset dialog, and other types step back one.
	 */
	private void actionBack() {
		switch (phase) {
		case 4: if (bOnline) {phase --; changePhase();} else {
			showWarnReset(); }
			break;
		case 1:
			setResult(RESULT_CANCELED, new Intent());
			finish();
			break;
		
		case 2: {
			setResult(RESULT_CANCELED);
			finish();
		}
		break;
		
		default: if (tenttype == 3) showWarnReset(); else phase --; changePhase(); break;
		}
	}
	
	/**
	 * Clears every field and the check-out state, then returns to step 1; a status fixed by
	 * mAction stays selected. showWarnReset raises mReset around this call.
	 */
	private void actionReset() {
		bSearch = false;
		txtBIB.setText("");
		txtWrist.setText("");
		txtBIB.requestFocus();
		txtBIB.setEnabled(true);
		txtWrist.setEnabled(true);
		txtFirst.setText("");
		txtLast.setText("");
		txtEName .setText("");
		txtERelation .setText("");
		txtEPhone .setText(""); 
		txtNote.setText("");
		txtCategory.setText("");
		etAge.setText("");
		etGender.setText("");
		etLanguage.setText("");
		etSumm.setText("");
		txtInNote.setText("");
		if (mAction.length() == 0) spStatus.setSelection(0);
		spHspTentEms.setSelection(0);
		llDiagItems.removeAllViews();
		phase = 1;
		mCOUT = new CheckOut();
		bOnline = true;
		changePhase();
	}
	
	/**
	 * Undoes only the current step. Step 1 clears the identifiers; step 4 clears diagnoses,
	 * status, hospital and note; step 5 offers a full reset; steps 2 and 3 do nothing. mReset is
	 * held so the wristband listeners skip these edits.
	 */
	private void actionResetStep() {
		hideSoftKey(thisActivity);
		mReset = true;
		switch (phase) {
		case 1: {
			bSearch = false;
			mCOUT.Wrist = "";
			mCOUT.BIB = "";

			txtBIB.requestFocus();
			txtBIB.setEnabled(true);
			txtWrist.setEnabled(true);
			txtBIB.setText("");
			txtWrist.setText("");
			bOnline = true;
		}
			break;
		case 4:{
			llDiagItems.removeAllViews();
			mCOUT.Diagnosis = new ArrayList<>();
			mCOUT.Status = ""; mCOUT.Hospital = ""; mCOUT.Note = "";
			if (mAction.length() == 0) spStatus.setSelection(0);
			spHspTentEms.setSelection(0);txtNote.setText("");}
			break;
		case 5: showWarnReset();break;
		}
		mReset = false;
	}
	
	/**
	 * Step 1 normalises the wristband, needs a BIB or a 7-character wristband, and needs it among
	 * the active visits in aV before looking up. Step 3 jumps to step 5 for tent type 3. The
	 * default branch moves step 2 to step 3; Next is hidden on step 5.
	 */
	private void actionNext() {
		RenderHelper.hideSoftKey(thisActivity);
		switch (phase) {
		case 1:
			formWB();
			if (checkBIBandWB()) {
				if (checkVisits()) {
					actionSearch();
				} else displayMessage(thisActivity, getString(R.string.msgPatientNotCheckedIn));
			} else {
				displayMessage(thisActivity, getString(R.string.msg_fill_required));
			}
			break;
		
		case 3: {if (tenttype == 3) phase += 2; else phase ++; changePhase(); 
		break;}
		case 4: 
		{
			// Checks depend on tent type. Type 3 passes and type 4 needs a destination. Other
			// types need, in turn, a diagnosis, complete shoe data, a status, an attending doctor,
			// a destination for statuses "3", "5" and "8", and then checkFilled. Each failure
			// shows the same fill-required message.
			if (tenttype == 3) {
				phase ++;
				changePhase();
			} 
			
			else if (tenttype == 4) {
				if (spHspTentEms.getSelectedItemPosition() > 0) {
					phase ++;
					changePhase();
				} else displayMessage(thisActivity, getString(R.string.msg_fill_required));
			}
			
			else {
			
				if (mCOUT.Diagnosis.size() > 0) {
					
					if (checkShoes()) { 
					if (spStatus.getSelectedItemPosition() > 0) {
					
						if (spAttending.getSelectedItemPosition() > 0) {
				
								if (mCOUT.Status.equals("3") || mCOUT.Status.equals("5") || mCOUT.Status.equals("8")) 
									{
										if (spHspTentEms.getSelectedItemPosition() > 0) {			
											if (checkFilled()) {
												phase ++;
										changePhase();
											} else displayMessage(thisActivity, getString(R.string.msg_fill_required));
								
										} else displayMessage(thisActivity, getString(R.string.msg_fill_required));
									
									}	else {
									if (checkFilled()) {
										phase ++;
										changePhase();
									}	else displayMessage(thisActivity, getString(R.string.msg_fill_required));
								}				
					} else displayMessage(thisActivity, getString(R.string.msg_fill_required));
				} else displayMessage(thisActivity, getString(R.string.msg_fill_required));
				} else displayMessage(thisActivity, getString(R.string.msg_fill_required));
				} else  displayMessage(thisActivity, getString(R.string.msg_fill_required));
			}
			break;
		}
		default: phase ++; changePhase(); break;
		}
	}
	
	/**
	 * Starts the ZXing scanner through its SCAN intent; if that app is missing,
	 * startActivityForResult throws, and the exception is only printed.
	 */
	private void actionScan() {
		
		try  {
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			startActivityForResult(intent, 98);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

	/**
	 * Posts a find-patient request. A BIB takes priority; otherwise BIB "0" is sent along with the
	 * wristband. The progress dialog stays up until onGetPatientData dismisses it. With both
	 * fields empty, only a message is shown.
	 */
	private void actionSearch() {
		if (txtBIB.getText().length() > 0 || txtWrist.getText().length() > 0) {
			
			String bib = "";
			String wb = "";
			
			if (txtBIB.getText().length() > 0) {
				bib = txtBIB.getText().toString();
				wb = "";
			} else {
				bib = "0";
				wb = txtWrist.getText().toString();
			}
			
			try {
				String msg = getString(R.string.msgDownloadingPatientData);
				pd = RenderHelper.SetProgressDialogSpinner(thisActivity, msg, "");
				pd.show();
				String json = JSONHelper.createJson_FindPatient(this, bib, wb, false);
				Log.i("devtrace", "json = "+json);
				service.postPatientData(json);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		else displayMessage(thisActivity, getString(R.string.msg_fill_required));
	}
	
	/**
	 * Starts a SyncThread that reports back through handlerAll.
	 */
	private void actionSync() {
		syncThread = new SyncThread(thisActivity, handlerAll, true);
		syncThread.start();
		
	}
	
	/**
	 * Reply to a check-out post. Success closes the screen via phase 1. An unreachable-server
	 * reply stores requestVisit in Realm, using the count of stored requests as its ID (3 stored
	 * gives ID 3), then closes the screen. Other errors show the server message, and a null
	 * response shows the not-sent message.
	 */
	@OnMessage
	public void onCheckOut(WrapperCheckOut message){
		WSResponse r = message.getResponse();
		dismissCurrentProgressDialog(pd);
		if (r!=null){
			if (r.getWSRok()){
				Log.i("devtrace","check out OK");
				phase = 1;
				actionBack();
			}
			else if (r.getWSResponse().equals("ERROR! Server is Unreachable!")){
				// keep the request locally until the server is reachable again
				Log.i("devtrace","saved to realm");
				RealmVisitRequest rvraq = new RealmVisitRequest(requestVisit);
				rvraq.setID(realm.where(RealmVisitRequest.class).findAll().size());
			
				realm.beginTransaction();
				realm.copyToRealmOrUpdate(rvraq);
				realm.commitTransaction();
				phase = 1;
				actionBack();
			} else {
				displayMessage(thisActivity, r.getWSRmsg());
			}
		}
		else displayMessage(thisActivity, getString(R.string.msgDataNotSent));
	}
	
	/**
	 * Handles a check-out result string: success closes the screen, otherwise a message is shown;
	 * in every case a sync starts afterwards.
	 */
	public void actionHandlerCheckOut(String result, ProgressDialog pDialog) {
		WSResponse r = checkWSResponse(result);
		
		dismissCurrentProgressDialog(pDialog);
		
		if (r != null) {
			if (r.getWSRok()) {
				phase = 1;
				actionBack();
			} else
				displayMessage(thisActivity, r.getWSRmsg());
		} else displayMessage(thisActivity, getString(R.string.msgDataNotSent));
		
		actionSync();
	}

	/**
	 * Same flow as actionHandlerCheckOut, for a check-in result.
	 */
	public void actionHandlerCheckIn(String result, ProgressDialog pDialog) {
		WSResponse r = checkWSResponse(result);
		
		dismissCurrentProgressDialog(pDialog);
		
		if (r != null) {
			if (r.getWSRok())	{
				phase = 1;
				actionBack();
			} else
				displayMessage(thisActivity, r.getWSRmsg());
		}
		else displayMessage(thisActivity, getString(R.string.msgDataNotSent));
		
		actionSync();
	}
	
	/**
	 * Reply to actionSearch. On success pt is parsed from the response and loaded, and a null
	 * parse shows a retry toast. On failure the Realm copy is searched by BIB, or by wristband
	 * when BIB is empty, and loaded with a notice that it came from the device.
	 */
	@OnMessage
	public void onGetPatientData(WrapperPatientData message) {
		Log.i("devtrace","on get pat data");
		WSResponse r = message.getResponse();
		dismissCurrentProgressDialog(pd);
		if (r.getWSRok()) {
			
			pt=  getPatData(r.getWSResponse());
			
			if (pt != null ) {
				loadPatientData();
			}
			else {
				Toast.makeText(getBaseContext(), getString(R.string.msgErrorTryAgain),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// fall back to the patient stored on the device
			String wristband = txtWrist.getText().toString();
			String bib = txtBIB.getText().toString();
			RealmWSPatient rwspt = null;
			if (!bib.equals("")) {
				rwspt = realm.where(RealmWSPatient.class).equalTo("BIB", bib).findFirst();
			} else if (!wristband.equals("")) {
				rwspt = realm.where(RealmWSPatient.class).equalTo("WristBand", wristband).findFirst();
			}

			if (rwspt != null) {
				Log.i("devtrace","found him");
				pt = new WSPatient(rwspt);
				displayMessage(thisActivity,
						getString(R.string.msgNoInternetLoadedPatientFromDatabase));
				loadPatientData();
			} else
				Toast.makeText(getBaseContext(),
						getString(R.string.msgUnableToLoadPatient),
						Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Builds two lines: the labelled check-in note, then the labelled admit note. A null or empty
	 * note leaves its line blank, so check-in "dizzy" with no admit note gives "<check-in label>:
	 * dizzy \n".
	 */
	private void fillNotes(TextView tv, String checkInNote, String admitedNote) {
		checkInNote = checkInNote != null ? checkInNote : "";
		admitedNote = admitedNote != null ? admitedNote : "";
		if (checkInNote.length() > 0)
			checkInNote = String.format(Locale.getDefault(), "%s: %s", getString(R.string.lblCheckIn), checkInNote);
		if (admitedNote.length() > 0)
			admitedNote = String.format(Locale.getDefault(), "%s: %s", getString(R.string.lblAdmit), admitedNote);

		tv.setText(String.format(Locale.getDefault(),"%s \n%s", checkInNote, admitedNote));

	}
	
	/**
	 * Shows pt, advances one step (from 1 to 2 after a lookup), and fills steps 3 and 4 from the
	 * visit whose ID is visitid. Spinner positions add one for the placeholder, so a doctor at
	 * index 2 is position 3. If no visit matches, only a toast is shown and rv stays null, so
	 * checkFilled fails later.
	 */
	private void loadPatientData() {
		Log.i("devtrace","pt visit size = "+pt.visits.size());
		setPatientDataRead(tvList, pt, aLang);
		phase ++;
		changePhase();
		
		rv = findVisitWithID(pt, visitid);

		if (rv!= null) {
			
			rv.patient = new WSPatient(pt);
			txtWrist.setText(pt.WristBand);
			etComplaints.setText(getStringComplaints(aComplaints, rv.chiefComplaintsIds));
			fillNotes(txtInNote, rv.checkInNote, rv.addmittedNote);
			
			int pos = 0;
			if (rv.attendingDoctorId > 0) {
				pos = getIDposFromObjectArray(aDoc, rv.attendingDoctorId);
				spAttending.setSelection(pos+1);
			} else spAttending.setSelection(0);
			
			// sodium spinner lists 110..145 after the placeholder entry
			if (rv.sodiumLevel > 0) {
				// A level of 125 gives index 15 and spinner position 16.
				int p = rv.sodiumLevel - 110;
				spSodium.setSelection(p+1);
			} else spSodium.setSelection(0);
			
			if (rv.temperature > 0) {
				etTemp.setText(String.valueOf(rv.temperature));
			} else etTemp.setText("");
			
			// Shoe spinners are set only when the visit has a value; otherwise they keep their
			// current choice.
			if (rv.shoeBrandID > 0) {
				pos = getIDposFromObjectArray(oShoesBrand.mObj, rv.shoeBrandID);
				spShoesBrand.setSelection(pos+1);
			}
			
			if (rv.shoeModelID > 0) {
				pos = getIDposFromObjectArray(oShoesModel.mObj, rv.shoeModelID);
				spShoesModel.setSelection(pos+1);
			}
			
			if (rv.shoeAgeID > 0) {
				pos = getIDposFromObjectArray(oShoesAge.mObj, rv.shoeAgeID);
				spShoesAge.setSelection(pos+1);
			}
			
			// These checkboxes are only ever checked here, never cleared.
			if (rv.notifyCEMStuff)
				cbCEMInform.setChecked(true);
			
			if (rv.notifyContact)
				cbInform.setChecked(true);
			
			txtNote.setText(rv.checkOutNote);
			
			cDiag = getStringListDiagnoses(aDiag, rv.diagnoseIds);
			addListItems(thisActivity, llDiagItems, cDiag);
			
			cTreatments = getStringListTreatments(aTreatments, rv.treatmentIds);
			addListItems(thisActivity, llTreatmentsItems, cTreatments);
			
			// Handed to mCOUT, so the dialogs and checks start from the visit's stored values.
			mCOUT.setCheckOut(rv);
			
		} else Toast.makeText(getBaseContext(), 
				getString(R.string.msgVisitIDError),
				Toast.LENGTH_SHORT).show();
	}
	

	
	
	/**
	 * Fills aV, the active visits used by checkVisits, unless the server answers "NONE", in which
	 * case the previous list is kept.
	 */
	public void actionHandlerPatList(String result, ProgressDialog pDialog) {
		WSResponse r = checkWSResponse(result);
		
		if (r.getWSRok()) {	
			if (!r.getWSResponse().equals("NONE")) aV = getActiveVisitsList(r.getWSResponse());
			dismissCurrentProgressDialog(pDialog);
					
	
		} else {
			dismissCurrentProgressDialog(pDialog);
			displayMessage(thisActivity, r.getWSRmsg());
		}
		
	}
	
	/**
	 * Multi-select dialog over every diagnosis. A box starts checked if its label equals a
	 * selected name or matches it through checkSubstring. Done rebuilds cDiag from the checked
	 * boxes, converts the names to IDs in mCOUT.Diagnosis and redraws the list; Cancel leaves
	 * everything unchanged.
	 */
	private void clickDiag() {
		try {
		
			cDiag = getStringListDiagnoses(aDiag, mCOUT.Diagnosis);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.lblSelectMedicalDiagnosis));
			
			LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogView=inflater.inflate(R.layout.dlg_listopt, null);
			LinearLayout llLL= (LinearLayout) dialogView.findViewById(R.id.llotListContent);
			
			final ArrayList<CheckBox> cbaP = new ArrayList<CheckBox>();
			
			for (int i = 0; i < itemsDiag.length; i++) {
				CheckBox cb = new CheckBox(contxt);
				cb.setText(itemsDiag[i]);
				cb.setTextColor(getResources().getColor(R.color.AppGrey));
				cbaP.add(cb);
				llLL.addView(cb);
			}
		
			if (cDiag.size() > 0) {
				for (int i = 0; i < cDiag.size(); i++) {
					String diag = cDiag.get(i);
					
					for (int i2 = 0; i2 < cbaP.size(); i2++) {
						String title = cbaP.get(i2).getText().toString();
					
						if (title.equals(cDiag.get(i))) {
							cbaP.get(i2).setChecked(true);
						} else if (checkSubstring(diag, title)) {

							cbaP.get(i2).setChecked(true);
						}
					}
				}
			}
			
			builder.setPositiveButton(getString(R.string.lblDone), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ArrayList<String> al = new ArrayList<String>();
					for (int i = 0; i < cbaP.size(); i++) {
						if (cbaP.get(i).isChecked()) al.add(cbaP.get(i).getText().toString());
					}
				
					cDiag = al;
					mCOUT.Diagnosis = getListDiagnoseIDsFromStrings(aDiag, cDiag);			
					addListItems(thisActivity, llDiagItems,cDiag);
				
				}
			});
			builder.setNegativeButton(getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.setView(dialogView);
		
			builder.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
				
		
	}
	
	/**
	 * Same dialog for treatments; it writes cTreatments, mCOUT.Treatments and llTreatmentsItems.
	 */
	private void clickTreatments() {
		try {
		
			cTreatments = getStringListTreatments(aTreatments, mCOUT.Treatments);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.lblSelectTreatments));
			
			LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogView=inflater.inflate(R.layout.dlg_listopt, null);
			LinearLayout llLL= (LinearLayout) dialogView.findViewById(R.id.llotListContent);
			
			final ArrayList<CheckBox> cbaP = new ArrayList<CheckBox>();
			
			for (int i = 0; i < itemsTreatments.length; i++) {
				CheckBox cb = new CheckBox(contxt);
				cb.setText(itemsTreatments[i]);
				cb.setTextColor(getResources().getColor(R.color.AppGrey));
				cbaP.add(cb);
				llLL.addView(cb);
			}
		
			if (cTreatments.size() > 0) {
				for (int i = 0; i < cTreatments.size(); i++) {
					String tm = cTreatments.get(i);
					
					for (int i2 = 0; i2 < cbaP.size(); i2++) {
						String title = cbaP.get(i2).getText().toString();
					
						if (title.equals(cTreatments.get(i))) {
							cbaP.get(i2).setChecked(true);
						} else if (checkSubstring(tm, title)) {

							cbaP.get(i2).setChecked(true);
						}
					}
				}
			}
			
			builder.setPositiveButton(getString(R.string.lblDone), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ArrayList<String> al = new ArrayList<String>();
					for (int i = 0; i < cbaP.size(); i++) {
						if (cbaP.get(i).isChecked()) al.add(cbaP.get(i).getText().toString());
					}
				
					cTreatments = al;
					mCOUT.Treatments = getListTreatmentsIDsFromStrings(aTreatments, cTreatments);
					Log.i("devtrace","treatments = "+mCOUT.Treatments);
					addListItems(thisActivity, llTreatmentsItems,cTreatments);
				
				}
			});
			builder.setNegativeButton(getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.setView(dialogView);
		
			builder.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
				
		
	}
	
/**
 * Done appears on the summary step only when checkFilled passes.
 */
private void showDone() {
	if (checkFilled()) btnDone.setVisibility(View.VISIBLE);
	else btnDone.setVisibility(View.GONE);
}

/**
 * Confirming runs actionReset with mReset raised, so the wristband listeners ignore the cleared
 * text.
 */
private void showWarnReset() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(getString(R.string.lblWarning));
	builder.setMessage(getString(R.string.lblResetAllFields));
	builder.setPositiveButton(getString(R.string.lblDone),
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mReset = true;
					actionReset();
					mReset = false;
				}
			});

	builder.setNegativeButton(getString(R.string.lblCancel),
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

	builder.setIcon(R.drawable.glyphicons_195_circle_info);

	builder.show();
}
	
	/**
	 * The title shows "Step n of 5", worded as a transfer when mAction is "5". Each step shows its
	 * own panel; step 4 varies by tent type, and step 5 rebuilds the summary and decides whether
	 * Done shows.
	 */
	private void changePhase() {
		
		String title = mAction.equals("5") ? String.format(Locale.US, "%s - Step %d of 5", getString(R.string.lblTransferOut), phase): String.format(Locale.US, "%s - Step %d of 5", getString(R.string.lblCheckOut), phase);
		
		etStep.setText(title);
				
		
		switch (phase) {
		case 1: {
			llBIB.setVisibility(View.VISIBLE);
			llPatient.setVisibility(View.GONE);
			llCheckIn.setVisibility(View.GONE);
			llDiag.setVisibility(View.GONE);
			llDetails.setVisibility(View.GONE);
			llSumm.setVisibility(View.GONE);
			llResults.setVisibility(View.GONE);
			llShoes.setVisibility(View.GONE);
			
			btnNext.setVisibility(View.VISIBLE);
			btnDone.setVisibility(View.GONE);
			llTreatments.setVisibility(View.GONE);
			break;
		}
		case 2: {
			llBIB.setVisibility(View.GONE);
			llPatient.setVisibility(View.VISIBLE);
			llCheckIn.setVisibility(View.GONE);
			llDiag.setVisibility(View.GONE);
			llDetails.setVisibility(View.GONE);
			llSumm.setVisibility(View.GONE);
			llResults.setVisibility(View.GONE);
			llShoes.setVisibility(View.GONE);
			
			btnNext.setVisibility(View.VISIBLE);
			btnDone.setVisibility(View.GONE);
			llTreatments.setVisibility(View.GONE);
			break;
		}
		case 3: {
			llBIB.setVisibility(View.GONE);
			llPatient.setVisibility(View.GONE);
			llCheckIn.setVisibility(View.VISIBLE);
			llDiag.setVisibility(View.GONE);
			llDetails.setVisibility(View.GONE);
			llSumm.setVisibility(View.GONE);
			llResults.setVisibility(View.GONE);
			llShoes.setVisibility(View.GONE);
			
			btnNext.setVisibility(View.VISIBLE);
			btnDone.setVisibility(View.GONE);
			llTreatments.setVisibility(View.GONE);
			break;
		}
		case 4:	{
			llBIB.setVisibility(View.GONE);
			llPatient.setVisibility(View.GONE);
			llCheckIn.setVisibility(View.GONE);

			// Tent type 3 shows no clinical panels, and type 4 shows only the details without the
			// attendant. Other types show diagnosis, details, results and attendant, plus shoes
			// when the preference allows and treatments when the tent has any.
			if (tenttype == 3) {
				llDiag.setVisibility(View.GONE);
				llDetails.setVisibility(View.GONE);
				llResults.setVisibility(View.GONE);
				llShoes.setVisibility(View.GONE);
				llTreatments.setVisibility(View.GONE);
			} else if (tenttype == 4) {
				llDiag.setVisibility(View.GONE);
				llDetails.setVisibility(View.VISIBLE);
				llResults.setVisibility(View.GONE);
				llShoes.setVisibility(View.GONE);
				llAttendant.setVisibility(View.GONE);
				llTreatments.setVisibility(View.GONE);
			} else {
				llDiag.setVisibility(View.VISIBLE);
				llDetails.setVisibility(View.VISIBLE);
				llResults.setVisibility(View.VISIBLE);
				if (shoes) llShoes.setVisibility(View.VISIBLE);
				else llShoes.setVisibility(View.GONE);
				llAttendant.setVisibility(View.VISIBLE);
				if (aTreatments != null && aTreatments.size() > 0)
					llTreatments.setVisibility(View.VISIBLE);
				else
					llTreatments.setVisibility(View.GONE);
			}
			
			llSumm.setVisibility(View.GONE);
			btnNext.setVisibility(View.VISIBLE);
			btnDone.setVisibility(View.GONE);

			break;
		}
		
		case 5: {
			llBIB.setVisibility(View.GONE);
			llPatient.setVisibility(View.GONE);
			llCheckIn.setVisibility(View.GONE);
			llDiag.setVisibility(View.GONE);
			llDetails.setVisibility(View.GONE);
			llSumm.setVisibility(View.VISIBLE);
			llResults.setVisibility(View.GONE);
			llShoes.setVisibility(View.GONE);
			
			btnNext.setVisibility(View.GONE);
			llTreatments.setVisibility(View.GONE);
			createSummary();
			showDone();
			break;
		}
		}
	}
	
	/**
	 * Parses mAction. Codes 2 to 8 select the matching status and lock the spinner; any other
	 * value leaves it free at the placeholder. The +1 skips the placeholder. The status listener
	 * is attached afterwards, but Android still reports this selection to it at first layout,
	 * which sets mCOUT.Status.
	 */
	private void processStatus() {
		int s = parseInt(mAction);
		int sPos = 0;
		spStatus.setEnabled(false);
		switch (s) {
		case 2:sPos = getStringPosition(itemsStatus,
				getString(R.string.ssAS_Discharged)) + 1; break;
		case 3:sPos = getStringPosition(itemsStatus,
				getString(R.string.ssAS_Transported)) + 1; break;
		case 4:sPos = getStringPosition(itemsStatus,
				getString(R.string.ssAS_RefusedCare)) + 1; break;
		// Code 5 also relabels the details section and the Done button for a transfer.
		case 5:((TextView) findViewById(R.id.outDetailsLBL)).setText(R.string.lblTransferOutInfo);
			btnDone.setText(R.string.lblTransfer);
			sPos = getStringPosition(itemsStatus,
					getString(R.string.ssAS_Transferred)) + 1; 
			break;
		case 6:sPos = getStringPosition(itemsStatus,
				getString(R.string.ssAS_WaitingForTransport)) + 1; break;
		case 7:sPos = getStringPosition(itemsStatus,
				getString(R.string.ssAS_CheckOut)) + 1; break;
		case 8: sPos = getStringPosition(itemsStatus,
				getString(R.string.ssAS_Transporting)) + 1; 
		break;
		default: spStatus.setEnabled(true); break;
		}
		
		spStatus.setSelection(sPos);
	}
	
	/**
	 * Copy of pt with BIB and wristband taken from the fields and the current event ID.
	 */
	private WSPatient createResponsePatient() {
		WSPatient wsp = new WSPatient(pt);
		wsp.WristBand = txtWrist.getText().toString();
		wsp.BIB = txtBIB.getText().toString();
		wsp.StartAssigned = pt.StartAssigned;
		wsp.Charity = pt.Charity;
		wsp.RaceID = pt.RaceID;
		wsp.FirstName = pt.FirstName;
		wsp.LastName = pt.LastName;
		wsp.Age = pt.Age;
		wsp.Gender = pt.Gender;
		wsp.Country = pt.Country;
		wsp.ContactName = pt.ContactName;
		wsp.ContactRelation = pt.ContactRelation;
		wsp.ContactPhone = pt.ContactPhone;
		wsp.Phone = pt.Phone;
		wsp.EventID = eventid;
		wsp.ID = pt.ID;
		return wsp;
	}
	
	/**
	 * Builds requestVisit from rv's check-in and admit data, pt, the current time and user, and
	 * the step 4 choices, then returns it as JSON. It reads rv and pt, so a patient and visit must
	 * be loaded first.
	 */
	private String createResponseJson() {
		
		ResponseVisit rvisit = new ResponseVisit();
		
		WSPatient  wsp = new WSPatient(pt);
		
		rvisit.setTentID(tentid);
		rvisit.setEventId(eventid);
		rvisit.setBedID(rv.getBedID());
		rvisit.setSectionID(rv.getSectionID());
		rvisit.setVisitID(visitid);	
		rvisit.setPatientID(pt.ID);
		rvisit.setPatient(wsp);
		rvisit.setNotifyContact(rv.getNotifyContact());
		rvisit.setNotifyCEMStuff(rv.getNotifyCEMStuff());
		rvisit.setCheckInTime(rv.getCheckInTime());
		rvisit.setCheckInNote(rv.getCheckInNote());
		rvisit.setCheckInStaffID(rv.getCheckInStaffID());
		rvisit.setAddmittedNote(rv.getAddmittedNote());
		rvisit.setAddmittedStaffID(rv.getAddmittedStaffID());
		rvisit.setChiefComplaintsIds(rv.getChiefComplaintsIds());
		rvisit.setAddmittedTime(rv.getAddmittedTime());
		rvisit.setCheckOutTime(getDateTimeStringUSnoMS(true));
		rvisit.setCheckOutStaffID(userid);

		// The status ID is found by the label's index in the dStatus resource array, so that array
		// and dStatusIDs must list statuses in the same order.
		if (spStatus.getSelectedItemPosition() > 0) {
			int dStatusIDPosition = getStringPosition(getResources().getStringArray(R.array.dStatus), spStatus.getSelectedItem().toString());
			rvisit.setStatus(dStatusIDs[dStatusIDPosition]);
			Log.i("devtrace","status = "+dStatus[dStatusIDPosition]);
		}
		
		rvisit.setCheckOutNote(htmlEncode(txtNote.getText().toString()));
		
		if ("3".equals(mCOUT.Status)) {
			
			// Spinner position minus the placeholder gives the aHsp index, so position 2 is aHsp
			// item 1.
			int hspPosition = spHspTentEms.getSelectedItemPosition()-1;
			rvisit.setHospitalID(aHsp.get(hspPosition).ID);
		}

		if ("5".equals(mCOUT.Status)) {
			// Destination tents and transport means are looked up by display name in aTent and
			// aTType.
			int transferTentID = AppHelper.getIDFromObjectArray(spHspTentEms.getSelectedItem().toString(), aTent);
			rvisit.setTransferredTentID(transferTentID);
		}

		if ("6".equals(mCOUT.Status)) {
			int spTTID = AppHelper.getIDFromObjectArray(spTransMeans.getSelectedItem().toString(), aTType);
			rvisit.setTransportMeansID(spTTID);
		}

		if ("8".equals(mCOUT.Status)) {
			int spTTID = AppHelper.getIDFromObjectArray(spTransMeans.getSelectedItem().toString(), aTType);
			int spTentID = AppHelper.getIDFromObjectArray(spHspTentEms.getSelectedItem().toString(), aTent);
			rvisit.setTransportMeansID(spTTID);
			rvisit.setVehicleID(spTentID);
		}

		// Clinical fields are sent only for tent types other than 3 and 4, and temperature and
		// sodium only while lab is checked.
		if (tenttype != 3 && tenttype != 4) {
			rvisit.setDiagnoseIds(mCOUT.Diagnosis);
			rvisit.treatmentIds = mCOUT.Treatments;
			
			if (spAttending.getSelectedItemPosition() > 0) {
				int docPos = getStringPosition(itemsDoc, spAttending.getSelectedItem().toString());
				rvisit.setAttendingDoctorId(aDoc.get(docPos).ID);
			}
			
			if (etTemp.getText().toString().length() > 0 && cbLabRequired.isChecked())
				rvisit.setTemperature(Double.valueOf(etTemp.getText().toString()));
			
			if (spSodium.getSelectedItemPosition() > 0 && cbLabRequired.isChecked()) {
				// The sodium spinner text is the level itself, so "128" becomes 128.
				rvisit.setSodiumLevel(Integer.valueOf(spSodium.getSelectedItem().toString()));
			}
			
			if (spShoesAge.getSelectedItemPosition() > 0) {
				// Shoe IDs come from the label's index in mItems, which matches the index in mObj.
				int oPos = getStringPosition(oShoesAge.mItems, spShoesAge.getSelectedItem().toString());
				int oID = oShoesAge.mObj.get(oPos).ID;
				rvisit.setShoeAgeID(oID);
			}
			
			if (spShoesModel.getSelectedItemPosition() > 0) {
				int oPos = getStringPosition(oShoesModel.mItems, spShoesModel.getSelectedItem().toString());
				int oID = oShoesModel.mObj.get(oPos).ID;
				rvisit.setShoeModelID(oID);
		
			}
			
			if (spShoesBrand.getSelectedItemPosition() > 0) {
				int oPos = getStringPosition(oShoesBrand.mItems, spShoesBrand.getSelectedItem().toString());
				int oID = oShoesBrand.mObj.get(oPos).ID;
				rvisit.setShoeBrandID(oID);
			}
		}
		
		// Kept for actionDone and onCheckOut to store.
		requestVisit = rvisit;
		
		Log.i("devtrace", "s visit id = "+rvisit.getVisitID());
		
		Gson gson = new Gson();
		return gson.toJson(rvisit, new TypeToken<ResponseVisit>() {
		}.getType());
	}
	
	/**
	 * Rebuilds the summary rows from the fields each time step 5 opens. Temperature and sodium
	 * stay blank unless lab is checked. The destination row's label follows the status ("3"
	 * hospital, "5" tent, "8" ambulance). The note is HTML-encoded like the value that is sent.
	 */
	private void createSummary() {
		llSummContent.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout ll = getSummLine(this, getString(R.string.lblWB) + ":", txtWrist.getText().toString(), 2, 1);
		llSummContent.addView(ll, layoutParams);
		
		ll = getSummLine(this, getString(R.string.lblBIB) + ":", txtBIB
				.getText().toString(), 2, 1);
		llSummContent.addView(ll, layoutParams);
		
		ll = getSummLine(this, getString(R.string.lblFirstN) + ":", txtFirst
				.getText().toString(), 2, 1);
		llSummContent.addView(ll, layoutParams);
		
		ll = getSummLine(this,getString(R.string.lblLastN) + ":", txtLast
				.getText().toString(), 2, 1);
		llSummContent.addView(ll, layoutParams);
		

		ll = getSummLine(this, getString(R.string.lblSection) + ":", sectionName, 2, 1);
		llSummContent.addView(ll, layoutParams);

		ll = getSummLine(this, getString(R.string.lblBed) + ":", bedName, 2, 1);
		llSummContent.addView(ll, layoutParams);
		
		ll = getSummLine(this, getString(R.string.lblDiagnosis) + ":", AppHelper
				.getStringFromArray(cDiag), 2, 1);
		llSummContent.addView(ll, layoutParams);
		
		ll = getSummLine(this, getString(R.string.lblTreatments) + ":", AppHelper
				.getStringFromArray(cTreatments), 2, 1);
		llSummContent.addView(ll, layoutParams);
		
		if (cbLabRequired.isChecked())
			ll = getSummLine(this, getString(R.string.lblTempR) + ":", etTemp
					.getText().toString(), 2, 1);
		else
			
			ll = getSummLine(this, getString(R.string.lblTempR) + ":",
					"", 2, 1);
			// Added whichever branch built the row.
			llSummContent.addView(ll, layoutParams);
		
		if (spSodium.getSelectedItemPosition() > 0 && cbLabRequired.isChecked())
			ll = getSummLine(this, getString(R.string.lblSodiumLvl) + ":", spSodium
					.getSelectedItem().toString(), 2, 1);
		else
			ll = getSummLine(this, getString(R.string.lblSodiumLvl) + ":", "", 2, 1);
			llSummContent.addView(ll, layoutParams);
		
		ll = getSummLine(this, getString(R.string.lblStatus) + ":", spStatus
				.getSelectedItem().toString(), 2, 1);
		llSummContent.addView(ll, layoutParams);
		
		if ("3".equals(mCOUT.Status))
			ll = getSummLine(this, getString(R.string.lblHospital) + ":", spHspTentEms
					.getSelectedItem().toString(), 2, 1);
		
		else if ("5".equals(mCOUT.Status)) 
			ll = getSummLine(this, getString(R.string.lblTent) + ":", spHspTentEms
					.getSelectedItem().toString(), 2, 1);
		
		else if ("8".equals(mCOUT.Status)) 
			ll = getSummLine(this, getString(R.string.lblAmbulance) + ":", spHspTentEms
					.getSelectedItem().toString(), 2, 1);
		
		else  ll = getSummLine(this, getString(R.string.lblHospitalTentEMS) + ":", "", 2, 1);
			llSummContent.addView(ll, layoutParams);
			
		if (spAttending.getSelectedItemPosition() > 0)
			ll = getSummLine(this, getString(R.string.lblAttending) + ":", spAttending.getSelectedItem().toString(), 2, 1);
		else ll = getSummLine(this, getString(R.string.lblAttending) + ":","", 2, 1);
		llSummContent.addView(ll, layoutParams);	
		
		ll = getSummLine(this, getString(R.string.lblNote) + ":", htmlEncode(txtNote.getText().toString()), 2, 1);
		llSummContent.addView(ll, layoutParams);
	}
	
	/**
	 * Applies only when lab is checked and the tent lists required fields. Field 1 needs a sodium
	 * choice; field 2 needs a temperature of 2 to 6 characters, so "38.5" passes while "9" and
	 * "1000.55" fail. Errors are set on the labels, and the first failure returns false.
	 */
	private Boolean checkRequired() {
		if (cbLabRequired.isChecked()) {
			Tent t = getTent(aTent, tentid);
			if (t.RequiredFields.size() > 0) {
				
				if (checkArrayItemInt(t.RequiredFields, 1)) {
					if (spSodium.getSelectedItemPosition() > 0) {
						tvSodium.setError(null);	
					} else {
						tvSodium.setError(getString(R.string.msg_fill_required));
						return false;
					}	
				}
				
				if (checkArrayItemInt(t.RequiredFields, 2)) {
					String temp = etTemp.getText().toString();
					if (temp.length() > 1 && temp.length() < 7) tvTemp.setError(null);
					else {
						tvTemp.setError(getString(R.string.msg_fill_required));
						return false;
					}
				}
				
				return true;
			} else return true;
		} else return true;
	}
	
	/**
	 * The first test reads as rv null, or both BIB and wristband empty, since && binds tighter
	 * than ||. Tent type 3 always passes and type 4 needs a destination. Other types need a status
	 * and an attending doctor; then statuses "3", "5" and "8" need a diagnosis and a destination,
	 * and "6" needs a diagnosis and a transport means, each followed by checkRequired.
	 */
	private Boolean checkFilled() {
		
		Boolean bRet = false;
		
		// Without the matched visit rv there is nothing to check out.
		if (rv == null || txtBIB.getText().length() <= 0 && txtWrist.getText().length() <= 0)
			bRet = false;
		
		else {
			if (tenttype == 3) bRet = true;
			else if (tenttype == 4) {
				if (spHspTentEms.getSelectedItemPosition() > 0) bRet = true;
				else bRet = false;
			}
			
			else {
				if (!(spStatus.getSelectedItemPosition() > 0 && spAttending.getSelectedItemPosition() > 0)) bRet = false;
				else {
					if (mCOUT.Status.equals("3") || mCOUT.Status.equals("8") || mCOUT.Status.equals("5")) {
						if (mCOUT.Diagnosis.size() > 0 && spHspTentEms.getSelectedItemPosition() > 0) 
							bRet = checkRequired();
						else bRet = false;	
					} else if (mCOUT.Status.equals("6"))  {
						if (mCOUT.Diagnosis.size() > 0 && spTransMeans.getSelectedItemPosition() > 0) 
							bRet = checkRequired();
						else bRet = false;
					} else {
						
						// For other statuses with no treatments chosen, the result is true only
						// when the tent offers none, and diagnoses and labs are not consulted;
						// with treatments chosen, a diagnosis is needed and checkRequired decides.
						if (mCOUT.Treatments.isEmpty()) {
							if (aTreatments.size() == 0) 
								bRet = true;
							else bRet = false;
						} else  {
						
							if (mCOUT.Diagnosis.size() > 0) 
								bRet = checkRequired();
							else bRet = false;
						}
					}
				}
			}
		}
		return bRet;	
	}
	
	/**
	 * Uses the tent's IsShoeSectionActive, not the preference; when it is active, all three shoe
	 * spinners need a choice.
	 */
	private Boolean checkShoes() {
		Tent t = getTent(aTent, tentid);
		if (t.IsShoeSectionActive) { 
			if (spShoesAge.getSelectedItemPosition() > 0 && spShoesModel.getSelectedItemPosition() > 0 && spShoesBrand.getSelectedItemPosition() > 0)
				return true;
			else return false;
		} else return true;
	}
	
	/**
	 * A BIB of any length passes; a wristband must be exactly wblen (7) characters, which is why
	 * actionNext runs formWB first.
	 */
	private Boolean checkBIBandWB() {
		Boolean bRet = false;
		if (txtBIB.getText().length() > 0 || txtWrist.getText().length() == wblen)
			bRet = true;
		else bRet = false;
		return bRet;
	}

	/**
	 * True only if the BIB, or the 7-character wristband when BIB is empty, exactly equals one in
	 * aV; an empty aV always fails.
	 */
	private Boolean checkVisits() {
		Boolean bRet = false;
		if (aV.size() > 0) {
			if (txtBIB.getText().length() > 0) {
				String bib = txtBIB.getText().toString();
				for (int i = 0; i < aV.size(); i++) {
					String bib2 = aV.get(i).BIB;
					if (bib.equals(bib2))
						return true;
				}
			} else if (txtWrist.getText().length() == wblen) {
				String wb = txtWrist.getText().toString();
				for (int i = 0; i < aV.size(); i++) {
					String wb2 = aV.get(i).Wrist;
					if (wb.equals(wb2))
						return true;
				}
			}
		}
		return bRet;
	}
	
	/**
	 * Switches to offline mode. Code 2 saves result as sync data and closes the screen, 4 jumps to
	 * step 4, 5 locks BIB entry, and 8 and all other codes only show a warning.
	 */
	public void actionHandlerOffline(int requestCode, String result) {
				
		bOnline = false;
		
		switch (requestCode) {
		case 2: 
			saveSyncData(result);
			phase = 1;
			actionBack();
			displayMessage(thisActivity, "Server is Unreachable!\nData saved on device.");
			break;
		case 4:	phase = 4; changePhase();
		displayMessage(thisActivity, "Server is Unreachable! Offline mode active.\nSome options are not available.");
		break;
		case 5: txtBIB.setEnabled(false); displayMessage(thisActivity, "Server is Unreachable! Offline mode active.\nSome options are not available.");
		break;
		case 8: 
		default:displayMessage(thisActivity, "Server is Unreachable! Offline mode active.\nSome options are not available."); 
		break; 
		
		}
	}
	
	/**
	 * Replaces the wristband text with formatWB2(wblen, text); setText fires the watcher, which
	 * keeps BIB entry disabled while text remains.
	 */
	private void formWB() {
		String wb = txtWrist.getText().toString();
		String newWB = "";
		
		if (wb.length() > 0) {
			newWB = formatWB2(wblen, wb);	
			txtWrist.setText(newWB);
		}
	}
	
	/**
	 * Hands raq to DBHelper.setSyncData under the current wristband with the kind "OUT".
	 */
	private void saveSyncData(String raq) {
		DBHelper db = new DBHelper(this);
		String wb = txtWrist.getText().toString();
		
		db.openDataBase();
		db.setSyncData(wb, "OUT", raq);
		db.close();
	}
	/**
	 * In one transaction, sets the stored patient's status to the request's status when that
	 * patient exists, and stores the visit as a RealmResponseVisit. It must not be called inside
	 * another transaction.
	 */
	private void saveOrUpdatePatientData(RealmVisitRequest rvraq) {
		realm.beginTransaction();
		RealmWSPatient realmWSPatient = realm.where(RealmWSPatient.class).equalTo("ID", pt.ID).findFirst();
		
		if (realmWSPatient != null) {
			realmWSPatient.setCurrentStaus(rvraq.getStatus());
		}

		RealmResponseVisit rrv = new RealmResponseVisit(rvraq);
		realm.copyToRealmOrUpdate(rrv);
		realm.commitTransaction();
	}

	
}
