/*
 * Loads one existing visit for a patient found by BIB or wristband, shows it in an editable form,
 * and sends the edited visit back as JSON. onCreate reads the user's tent settings and the visit
 * ID, then initCTRL builds every spinner and listener and ends by calling actionSearch. The
 * server's reply arrives in onGetPatData, which falls back to the local Realm copy when the
 * request fails. loadPatientData then fills the form from the matching ResponseVisit. Each edit
 * calls showDone, which shows the Done button only while checkFilled passes. Done then goes
 * through checkDone, actionDone and createResponseJson to service.putVisit, whose reply arrives in
 * onSaveVisit.
 */
package com.melrinix.emos.pt.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.android.asyncservice.api.annotation.InjectService;
import com.joanzapata.android.asyncservice.api.annotation.OnMessage;
import com.joanzapata.android.asyncservice.api.internal.AsyncService;
import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.Constants;
import com.melrinix.emos.pt.core.HandlerMain;
import com.melrinix.emos.pt.core.WSService;
import com.melrinix.emos.pt.core.obj.Admit;
import com.melrinix.emos.pt.core.obj.Bed;
import com.melrinix.emos.pt.core.obj.CareLevel;
import com.melrinix.emos.pt.core.obj.CheckIn;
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
import com.melrinix.emos.pt.core.obj.objBed;
import com.melrinix.emos.pt.core.obj.objCareL;
import com.melrinix.emos.pt.core.obj.objComplaints;
import com.melrinix.emos.pt.core.obj.objDiagnose;
import com.melrinix.emos.pt.core.obj.objDoctor;
import com.melrinix.emos.pt.core.obj.objHospital;
import com.melrinix.emos.pt.core.obj.objItem;
import com.melrinix.emos.pt.core.obj.objLanguage;
import com.melrinix.emos.pt.core.obj.objTentType;
import com.melrinix.emos.pt.core.obj.objTreatments;
import com.melrinix.emos.pt.core.obj.response.ResponseVisit;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperPatientData;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperPutVisit;
import com.melrinix.emos.pt.core.realm.RealmWSPatient;
import com.melrinix.emos.pt.core.thread.SyncThread;
import com.melrinix.emos.pt.util.AppHelper;
import com.melrinix.emos.pt.util.ArrayUtils;
import com.melrinix.emos.pt.util.DBHelper;
import com.melrinix.emos.pt.util.JSONHelper;
import com.melrinix.emos.pt.util.RenderHelper;
import com.melrinix.emos.pt.util.SetItemsHelper;
import com.melrinix.emos.pt.util.WSHelper;

import io.realm.Realm;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Most spinners are filled through AppHelper.addFakeAtStartArray with the "choose" prompt at
 * position 0. Spinner position n therefore maps to index n - 1 of the matching items array, and
 * every read and write below applies that offset of one.
 */
public class EditScreen extends AppCompatActivity {

    private EditScreen thisActivity;
    private EditText txtBIB, txtWrist, txtNote, txtDOB, txtTemperature, txtRace, txtCategory, txtFirst, txtLast,
            txtERelation, txtEName, txtEPhone, txtCharity, txtInNote, txtAdmitNote;
    private TextView etStep, etTent, etUser, tvSodium, tvTemperature, tvHspTentEms, tvDiagnose, tvBed;
    private Spinner spStatus, spGender, spLanguage, spSodium, spAge, spHspTentEms, spShoesBrand, spShoesModel, spShoesAge,
            spTransportMeans, spCare, spBed, spAttending;
    private AlertDialog.Builder mDialog;
    private LinearLayout llHspTentEms, llDetails, llTreatmentItems, llDiagItems, llComplItems, llSumm, llAdmit, llDiag, llTreatments,
            llTransportMeans, llShoes, llLabs;
    private Button btnDone, btnDiag, btnTreatments, btnComplain;
    private CheckBox cbInform, cbCEMInform, cbLabs;
    /**
     * Read from the CEMUserPrefs preferences and the launching intent in onCreate. tentid,
     * tenttype and eventid set which lists and status actions this screen offers.
     */
    private int eventid, roleid, tentid, tenttype, visitid, status;
    /**
     * initST and initTM are set after the code selects a status or transport means itself. The
     * next selection callback then clears the flag and returns early, so it does not rebuild the
     * destination spinner and lose the selection just loaded. bSuccess decides the result code
     * that actionBack returns.
     */
    private Boolean initST, initSB, initTM, bSuccess, shoes;
    /**
     * Patient returned by the server or by the Realm fallback. createResponseJson copies it into
     * rv.patient before editing, so pt keeps the loaded values that actionReset restores.
     */
    private WSPatient pt;
    /**
     * Visit with the requested VisitID, taken from pt's visits in loadPatientData. It stays null
     * until the patient has loaded, and createResponseJson edits and serialises it in place.
     */
    private ResponseVisit rv;
    private Admit mAdm;
    /**
     * Holds the check-out choices: status code string, diagnosis IDs and treatment IDs. The status
     * listener and the diagnosis and treatment dialogs update it, and checkFilled and
     * createResponseJson read it.
     */
    private CheckOut mCOUT;
    private CheckIn mCIN;
    private ArrayList<Country> aLang;
    private ArrayList<Doctor> aDoc;
    private ArrayList<Hospital> aH;
    private ArrayList<CareLevel> aCare;
    private ArrayList<Bed> aBed;
    private ArrayList<Tent> aTent;
    private ArrayList<TentType> aTType;
    private ArrayList<ChiefComplaints> aComplaints;
    private ArrayList<Diagnosis> aDiag;
    private ArrayList<Treatments> aTreatments;
    /**
     * Display names that are selected now. Each is rebuilt from ID lists before its dialog opens
     * and replaced by the checked names when the dialog closes with Done.
     */
    private ArrayList<String> cDiag, cTreatments, cComplaints;
    /**
     * Display-name arrays that run parallel to the object lists above. A position found in itemsX
     * indexes the matching aX list, for example itemsDoc with aDoc.
     */
    private String[] itemsLang, itemsDoc, itemsStatus, itemsTType, itemsH, itemsTent, itemsDiag, itemsTreatments, itemsComplaints,
            itemsCare, itemsBed;
    private objItem oShoesAge, oShoesBrand, oShoesModel;

    private String uname, tentname;
    private Realm realm;

    private TextView starSodium, starTemp;
    /** The temperature watcher that checkRequired installs, kept so that only one is ever added. */
    private TextWatcher tw;

    @InjectService
    WSService service;

    //Synch and Offline
    public Thread syncThread;
    public Thread wsThread;
    /**
     * Shared progress dialog. actionSearch and actionDone each replace it, and the reply handlers
     * dismiss it.
     */
    public ProgressDialog pd;
    public Handler handlerAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initCTRL looks up views, and AsyncService.inject must run
        // before actionSearch uses service.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);
        AsyncService.inject(this);
        realm = Realm.getDefaultInstance();
        // Defaults apply when a key is missing: role 10, tent type 1, no shoe section, and 0 for
        // tent and event.
        SharedPreferences settings = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        uname = settings.getString("UserName", "");
        roleid = settings.getInt("RoleID", 10);
        tentid = settings.getInt("TentID", 0);
        tentname = settings.getString("TentName", "");
        tenttype = settings.getInt("TentType", 1);
        eventid = settings.getInt("EventID", 0);
        shoes = settings.getBoolean("IsShoeSectionActive", false);

        // The launching intent must carry extras. The code reads them without a null check and
        // needs VisitID to pick the visit later, while BIB and Wrist seed the search fields.
        Bundle extras = getIntent().getExtras();
        visitid = extras.getInt("VisitID");
        mCOUT = new CheckOut();
        mCOUT.BIB = extras.getString("BIB");
        mCOUT.Wrist = extras.getString("Wrist");
        mCIN = new CheckIn();
        mAdm = new Admit();

        // All flags start false, so the first user-driven selections on the status and transport
        // spinners are handled normally.
        initST = false;
        initSB = false;
        initTM = false;
        bSuccess = false;
        thisActivity = this;
        handlerAll = new HandlerMain(thisActivity, pd, thisActivity, false);
        // Tents come from the local database and must be loaded before initCTRL, which uses aTent
        // for the transfer list, the transport destinations and the required-field stars.
        DBHelper mDB = new DBHelper(this);
        mDB.openDataBase();
        aTent = mDB.getTentData();
        mDB.close();

        initCTRL();
    }

    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    /**
     * Binds every view, fills each choice list from SetItemsHelper, installs the listeners that
     * keep sections visible and the Done button current, and finally starts the patient download.
     * The listeners are installed before any data arrives, so the selections made while populating
     * the form also run through them.
     */
    private void initCTRL() {

        mDialog = new AlertDialog.Builder(this);
        llDetails = (LinearLayout) this.findViewById(R.id.eDetails);
        llHspTentEms = (LinearLayout) this.findViewById(R.id.eHspTentEMS);
        llDiag = (LinearLayout) this.findViewById(R.id.eDiag);
        llDiagItems = (LinearLayout) this.findViewById(R.id.eDiagItems);
        llTreatmentItems = (LinearLayout) this.findViewById(R.id.eTreatmentItems);
        llComplItems = (LinearLayout) this.findViewById(R.id.eComplItems);
        llTreatments = (LinearLayout) this.findViewById(R.id.eTreatments);
        llSumm = (LinearLayout) this.findViewById(R.id.eSummary);
        llAdmit = (LinearLayout) this.findViewById(R.id.eAdmit);
        llTransportMeans = (LinearLayout) this.findViewById(R.id.eTransportMeans);
        llShoes = (LinearLayout) this.findViewById(R.id.llShoesContent);
        llLabs = (LinearLayout) this.findViewById(R.id.llLabContent);

        etTent = (TextView) this.findViewById(R.id.tvTent);
        etUser = (TextView) this.findViewById(R.id.tvUser);
        etStep = (TextView) this.findViewById(R.id.tvStep);

        // Tent type 2 uses the runner-transport title; every other type uses the patient-tracking
        // title.
        String title = tenttype == 2 ? getString(R.string.lblRunnerTransportTracking) : getString(R.string.lblPatientTracking);
        RenderHelper.setToolbar(thisActivity);
        RenderHelper.setActionBarTitle(thisActivity, title, "", true);
        RenderHelper.setActionBarLogo(thisActivity);

        txtCategory = (EditText) this.findViewById(R.id.inetCategory);
        txtCharity = (EditText) this.findViewById(R.id.inetCharity);
        txtRace = (EditText) this.findViewById(R.id.inetRace);
        txtFirst = (EditText) this.findViewById(R.id.inetFirstN);
        txtLast = (EditText) this.findViewById(R.id.inetLastN);
        txtEName = (EditText) this.findViewById(R.id.inetEContactName);
        txtERelation = (EditText) this.findViewById(R.id.inetEContactRel);
        txtEPhone = (EditText) this.findViewById(R.id.inetEContactPhone);
        txtBIB = (EditText) this.findViewById(R.id.eetBIB);
        txtWrist = (EditText) this.findViewById(R.id.eetWrist);
        txtNote = (EditText) this.findViewById(R.id.eetNote);
        txtDOB = (EditText) this.findViewById(R.id.inetDOB);
        txtTemperature = (EditText) this.findViewById(R.id.eetTemperature);
        spSodium = (Spinner) this.findViewById(R.id.espSodium);
        tvTemperature = (TextView) this.findViewById(R.id.etvTemperature);
        tvSodium = (TextView) this.findViewById(R.id.etvSodium);
        tvHspTentEms = (TextView) this.findViewById(R.id.etvHspTentEMS);
        cbInform = (CheckBox) this.findViewById(R.id.incbInform);
        cbCEMInform = (CheckBox) this.findViewById(R.id.incbCEMInform);
        cbLabs = (CheckBox) this.findViewById(R.id.cbLabRequired);

        // Ticking Lab Required shows the lab inputs. Unticking hides them and clears any values,
        // so createResponseJson sends no stale sodium or temperature.
        cbLabs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llLabs.setVisibility(View.VISIBLE);
                    showDone();
                } else {
                    llLabs.setVisibility(View.GONE);
                    clearLabs();
                    showDone();
                }
            }
        });

        tvBed = (TextView) this.findViewById(R.id.etvBed);
        spCare = (Spinner) this.findViewById(R.id.espCare);
        spBed = (Spinner) this.findViewById(R.id.espBed);

        txtInNote = (EditText) this.findViewById(R.id.eetInNote);
        txtAdmitNote = (EditText) this.findViewById(R.id.eetAdmitNote);

        spAge = (Spinner) this.findViewById(R.id.inspAge);
        spGender = (Spinner) this.findViewById(R.id.inspGender);
        spLanguage = (Spinner) this.findViewById(R.id.inspLanguage);

        btnDone = (Button) this.findViewById(R.id.eDone);
        btnDiag = (Button) this.findViewById(R.id.eDiag_btn);
        btnTreatments = (Button) this.findViewById(R.id.eTreatment_btn);
        btnComplain = (Button) this.findViewById(R.id.eCompl_btn);

        spShoesBrand = (Spinner) this.findViewById(R.id.espShoesBrand);
        spShoesModel = (Spinner) this.findViewById(R.id.espShoesModel);
        spShoesAge = (Spinner) this.findViewById(R.id.espShoesAge);
        // Each shoe helper returns an objItem whose mItems names run parallel to mObj.
        // createResponseJson relies on that pairing to turn a chosen name into an ID.
        oShoesAge = SetItemsHelper.setShoesAge(thisActivity);
        oShoesBrand = SetItemsHelper.setShoesBrand(thisActivity);
        oShoesModel = SetItemsHelper.setShoesModel(thisActivity);
        RenderHelper.populateSpinnerWithArray(thisActivity, spShoesBrand, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), oShoesBrand.mItems));
        RenderHelper.populateSpinnerWithArray(thisActivity, spShoesModel, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), oShoesModel.mItems));
        RenderHelper.populateSpinnerWithArray(thisActivity, spShoesAge, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), oShoesAge.mItems));

        // The shoe spinners are always filled. The IsShoeSectionActive preference only controls
        // whether they are shown.
        if (shoes) {
            llShoes.setVisibility(View.VISIBLE);
        } else {
            llShoes.setVisibility(View.GONE);
        }

        spStatus = (Spinner) this.findViewById(R.id.espStatus);
        spHspTentEms = (Spinner) this.findViewById(R.id.espHspTentEMS);
        spAttending = (Spinner) this.findViewById(R.id.espAttending);
        spTransportMeans = (Spinner) this.findViewById(R.id.espTransportMeans);

        // Diagnoses, treatments, doctors and care levels are loaded for this tent, while
        // complaints, hospitals and languages are not filtered by tent.
        objDiagnose mDiag = SetItemsHelper.setDiagItems(thisActivity, tentid);
        aDiag = mDiag.mObj;
        itemsDiag = mDiag.mItems;
        objTreatments mTreat = SetItemsHelper.setTreatmentsItems(thisActivity, tentid);
        aTreatments = mTreat.mObj;
        itemsTreatments = mTreat.mItems;
        objComplaints mCompl = SetItemsHelper.setComplItems(thisActivity);
        aComplaints = mCompl.mObj;
        itemsComplaints = mCompl.mItems;
        objHospital mHospital = SetItemsHelper.setHospital(thisActivity);
        aH = mHospital.mObj;
        itemsH = mHospital.mItems;
        objDoctor mDoc = SetItemsHelper.setDocItems(thisActivity, tentid);
        aDoc = mDoc.mObj;
        itemsDoc = mDoc.mItems;
        // Tent types loaded with argument 2 fill the transport-means list. When the user picks a
        // means, its id selects which tents appear as destinations.
        objTentType mTT = SetItemsHelper.setTentTypeItems(thisActivity, 2);
        aTType = mTT.mObj;
        itemsTType = mTT.mItems;
        RenderHelper.populateSpinnerWithArray(thisActivity, spTransportMeans, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), itemsTType));
        // Tents of type 1 other than this one become the transfer destinations that the
        // Transferred status shows.
        int tentTypes1[] = {1};
        itemsTent = AppHelper.genArrayFromTentList(aTent, tentid, tentTypes1, false);
        RenderHelper.populateSpinnerWithArray(thisActivity, spHspTentEms, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), itemsH));
        // Status actions depend on the tent type, so itemsStatus may hold only part of
        // R.array.dStatus. That is why populateCheckOutData looks up the label again in
        // itemsStatus.
        itemsStatus = SetItemsHelper.getStatusActions(thisActivity, tenttype);
        RenderHelper.populateSpinnerWithArray(thisActivity, spStatus, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), itemsStatus));
        RenderHelper.populateSpinnerWithArray(thisActivity, spAttending, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), itemsDoc));

        objLanguage mLang = SetItemsHelper.setLangItems(thisActivity);
        aLang = mLang.mObj;
        itemsLang = mLang.mItems;
        RenderHelper.populateSpinnerWithArray(thisActivity, spLanguage, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), itemsLang));
        // The ages run from 5 to 100 in steps of 1. populatePatientData relies on that to select
        // age directly: age 30 goes to position 30 - 5 + 1 = 26.
        String sage[] = AppHelper.genNumberArray(5, 100, 1);
        RenderHelper.populateSpinnerWithArray(thisActivity, spAge, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), sage));
        String gender[] = getResources().getStringArray(R.array.dGenderItems);
        RenderHelper.populateSpinnerWithArray(thisActivity, spGender, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), gender));

        // Sodium values run from 110 to 145 in steps of 1, so a level of 130 sits at position 130
        // - 110 + 1 = 21, as populateCheckOutData computes.
        String sods[] = AppHelper.genNumberArray(110, 145, 1);
        RenderHelper.populateSpinnerWithArray(thisActivity, spSodium, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), sods));

        objCareL mCare = SetItemsHelper.setCareItems(thisActivity, tentid);
        aCare = mCare.mObj;
        itemsCare = mCare.mItems;
        RenderHelper.populateSpinnerWithArray(thisActivity, spCare, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), itemsCare));

        // Changing the care level reloads the beds for the new care ID and rebuilds the bed
        // spinner. When populateCheckInData selects the visit's care level, this callback also
        // preselects the visit's bed.
        spCare.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i("appdev", "spcare selected");
                objBed mBed = SetItemsHelper.setBedRange(thisActivity, getCareID());
                aBed = mBed.mObj;
                itemsBed = mBed.mItems;
                setBedSpinner();
                showDone();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // At this point spCare still shows the prompt, so getCareID returns 0 and setBedSpinner
        // fills the bed spinner with the empty-bed placeholder array.
        objBed mBed = SetItemsHelper.setBedRange(thisActivity, getCareID());
        aBed = mBed.mObj;
        itemsBed = mBed.mItems;
        setBedSpinner();

        // A bed is mandatory. Position 0 sets the required error on the label, and any real bed
        // clears it.
        spBed.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) tvBed.setError(null);
                else
                    tvBed.setError(getString(R.string.msg_fill_required));
                showDone();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spHspTentEms.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showDone();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Maps the chosen status label to the code string kept in mCOUT.Status and shows the
        // matching destination panel. The label comparison must match the strings that
        // SetItemsHelper.getStatusActions returns.
        spStatus.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A status just restored by populateCheckOutData is skipped once, so the hospital,
                // tent or vehicle spinner it filled keeps its selection.
                if (initST) {
                    initST = false;
                } else {
                    String stat = parent.getItemAtPosition(position).toString();

                    // Refused care becomes "4" with no destination. Transported becomes "3" with
                    // the hospital list. Transferred becomes "5" with the other tents. Waiting for
                    // transport becomes "6" with only the transport means. Transporting becomes
                    // "8" with both panels. Any other label, including the prompt, becomes "2".
                    if (getString(R.string.ssAS_RefusedCare).equals(stat)) {
                        mCOUT.Status = "4";
                        llTransportMeans.setVisibility(View.GONE);
                        llHspTentEms.setVisibility(View.GONE);
                    } else if (getString(R.string.ssAS_Transported).equals(stat)) {
                        mCOUT.Status = "3";
                        RenderHelper.populateSpinnerWithArray(thisActivity, spHspTentEms, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), itemsH));
                        tvHspTentEms.setText(getString(R.string.lblHospitalTentEMS));
                        llTransportMeans.setVisibility(View.GONE);
                        llHspTentEms.setVisibility(View.VISIBLE);
                    } else if (getString(R.string.ssAS_Transferred).equals(stat)) {
                        mCOUT.Status = "5";
                        // The destination spinner is shared, so its contents and label are swapped
                        // here. createResponseJson reads it as a hospital or a tent depending on
                        // mCOUT.Status.
                        RenderHelper.populateSpinnerWithArray(thisActivity, spHspTentEms, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), itemsTent));
                        tvHspTentEms.setText(getString(R.string.lblTent));
                        llTransportMeans.setVisibility(View.GONE);
                        llHspTentEms.setVisibility(View.VISIBLE);
                    } else if (getString(R.string.ssAS_WaitingForTransport).equals(stat)) {
                        mCOUT.Status = "6";
                        llTransportMeans.setVisibility(View.VISIBLE);
                        llHspTentEms.setVisibility(View.GONE);
                    } else if (getString(R.string.ssAS_Transporting).equals(stat)) {
                        mCOUT.Status = "8";
                        llTransportMeans.setVisibility(View.VISIBLE);
                        llHspTentEms.setVisibility(View.VISIBLE);
                    } else {
                        mCOUT.Status = "2";
                        llTransportMeans.setVisibility(View.GONE);
                        llHspTentEms.setVisibility(View.GONE);
                    }

                    showDone();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Picking a transport means refills the destination spinner with tents whose type is that
        // means' id, and labels the spinner with the type name.
        spTransportMeans.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Skipped once after populateCheckOutData restores the transport means, so the
                // restored vehicle selection in spHspTentEms survives, and always for the prompt.
                if (initTM) {
                    initTM = false;
                } else if (position > 0) {

                    String tm = parent.getItemAtPosition(position).toString();
                    // The label is looked up in itemsTType without removing the offset, because
                    // getStringPosition searches the bare array. For example, the first transport
                    // type gives p = 0 and aTType.get(0).
                    int p = AppHelper.getStringPosition(itemsTType, tm);
                    int tentTypes[] = {aTType.get(p).id};
                    String[] itemsTents = AppHelper.genArrayFromTentList(aTent, tentid, tentTypes, false);
                    RenderHelper.populateSpinnerWithArray(thisActivity, spHspTentEms, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), itemsTents));
                    tvHspTentEms.setText(aTType.get(p).Name + ":");
                    // With exactly one matching tent it is selected right away at position 1,
                    // right after the prompt.
                    if (itemsTents.length == 1) {
                        spHspTentEms.setSelection(1);
                    }
                    // The destination panel shows only for status "8" with a real means selected.
                    // Status "6" records the means alone.
                    if (position > 0 && mCOUT.Status.equals("8")) {
                        llHspTentEms.setVisibility(View.VISIBLE);
                    } else {
                        llHspTentEms.setVisibility(View.GONE);
                    }

                    showDone();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Touching the birth date opens the date dialog when the finger lifts. Returning true
        // consumes the touch, so the field never opens the keyboard for typing.
        txtDOB.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    mDialog = setDateDialog(txtDOB);
                    mDialog.show();
                }
                return true; // return is important...
            }
        });

        txtDOB.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideSoftKey();
                } else {
                    hideSoftKey();
                }
            }
        });

        // Before Honeycomb the red look comes from a colour filter on the existing background, and
        // later versions use a drawable. The button then starts hidden until checkFilled passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            btnDone.setBackgroundResource(R.drawable.round_all_red);
        } else {
            btnDone.getBackground().setColorFilter(Color.parseColor("#FF0000"), PorterDuff.Mode.MULTIPLY);
        }
        btnDone.setVisibility(Button.GONE);

        etTent.setText(tentname);
        etUser.setText(uname);

        etStep.setText(getString(R.string.lblEditData));
        llSumm.setVisibility(View.GONE);
        txtWrist.setText(mCOUT.Wrist);
        txtBIB.setText(mCOUT.BIB);
        starTemp = (TextView) this.findViewById(R.id.starTemp);
        starSodium = (TextView) this.findViewById(R.id.starSodium);

        // The stars for required lab fields show only if this tent lists code 2 (temperature) or 1
        // (sodium) in RequiredFields. checkRequired enforces the same codes.
        Tent tent = ArrayUtils.getTent(aTent, tentid);

        if (!ArrayUtils.checkArrayItemInt(tent.RequiredFields, 2)) {
            starTemp.setVisibility(View.GONE);
        }

        if (!ArrayUtils.checkArrayItemInt(tent.RequiredFields, 1)) {
            starSodium.setVisibility(View.GONE);
        }

        // The search runs last, once every spinner and listener exists, because its reply fills
        // those views.
        actionSearch();
    }

    /**
     * Refills the form from pt and rv as loaded, discarding edits on screen; nothing before the
     * visit has loaded. Check-out data is restored only when the visit has a check-out time.
     */
    private void actionReset() {
        if (rv == null) return;
        populatePatientData();
        populateCheckInData();
        if (!AppHelper.checkIfEmptyString(rv.checkOutTime))
            populateCheckOutData();
        showDone();
    }

    /**
     * Click handler for the buttons listed here. Other view IDs are ignored.
     */
    public void on_click(View v) {
        switch (v.getId()) {
            case R.id.eDone:
                checkDone();
                break;
            case R.id.eCancel:
                actionBack();
                break;
            case R.id.eReset:
                actionReset();
                break;
            case R.id.eDiag_btn:
                clickDiag();
                break;
            case R.id.eCompl_btn:
                clickComplaints();
                break;
            case R.id.eTreatment_btn:
                clickTreatments();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the form again before asking for confirmation, so a form that became incomplete only
     * shows the required-fields toast. Only OK sends the visit.
     */
    private void checkDone() {
        if (checkFilled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.lblWarning));
            builder.setMessage(getString(R.string.lblSaveRecord));
            builder.setPositiveButton(
                    getString(R.string.lblOK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            actionDone();
                        }
                    });

            builder.setNegativeButton(
                    getString(R.string.lblCancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            builder.setIcon(R.drawable.glyphicons_195_circle_info);
            builder.show();
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.msg_fill_required), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The BIB takes precedence: a non-empty BIB is sent with an empty wristband, and the wristband
     * is sent only when the BIB field is empty. The reply arrives later in onGetPatData.
     */
    private void actionSearch() {
        String bib = "";
        String wristband = "";
        if (txtBIB.getText().length() > 0) {
            bib = txtBIB.getText().toString();
        } else {
            wristband = txtWrist.getText().toString();
        }

        try {
            String progmsg = getString(R.string.msgDownloadingPatientData);
            pd = RenderHelper.SetProgressDialogSpinner(thisActivity, progmsg, "");
            pd.show();
            String info = JSONHelper.createJson_FindPatient(this, bib, wristband, false);
            service.postPatientData(info);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * createResponseJson writes the form into rv in place before it is serialised. The reply
     * arrives in onSaveVisit, which dismisses this progress dialog.
     */
    private void actionDone() {
        String progmsg = getString(R.string.msgUpdatingVisitData);
        pd = RenderHelper.SetProgressDialogSpinner(thisActivity, progmsg, "");
        pd.show();
        String json = createResponseJson();
        Log.i("appdev", "json length = " + json.length());
        service.putVisit(json);
    }

    /**
     * Always finishes the activity. The result is RESULT_OK only after a save that the server
     * accepted.
     */
    private void actionBack() {
        if (bSuccess) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    /**
     * Reply to postPatientData. On success it parses the patient from the response body. On
     * failure it looks up the local Realm copy, by BIB when one is entered, otherwise by
     * wristband, and uses the first match.
     */
    @OnMessage
    public void onGetPatData(WrapperPatientData message) {
        RenderHelper.dismissCurrentProgressDialog(pd);
        WSResponse wsr = message.getResponse();
        if (wsr.getWSRok()) {
            pt = JSONHelper.getPatData(wsr.getWSResponse());
            if (pt != null) {
                loadPatientData();
            } else {
                RenderHelper.displayMessage(thisActivity, getString(R.string.msgErrorTryAgain));
            }
        } else {
            // With both fields empty, realmPat stays null and the unable-to-load message is shown.
            RealmWSPatient realmPat = null;
            String wristband = txtWrist.getText().toString();
            String bib = txtBIB.getText().toString();
            if (!bib.equals("")) {
                realmPat = realm.where(RealmWSPatient.class).equalTo("BIB", bib).findFirst();
            } else if (!wristband.equals("")) {
                realmPat = realm.where(RealmWSPatient.class).equalTo("WristBand", wristband).findFirst();
            }
            if (realmPat != null) {
                Log.i("appdev", "realm db");
                pt = new WSPatient(realmPat);
                RenderHelper.displayMessage(thisActivity, getString(R.string.msgNoInternetLoadedPatientFromDatabase));
                loadPatientData();
            } else {
                RenderHelper.displayMessage(thisActivity, getString(R.string.msgUnableToLoadPatient));
            }
        }
    }

    /**
     * Fills the patient fields, picks the visit with visitid and then shows only the sections that
     * visit has reached. Admit data appears when there is an admitted time. Check-out data appears
     * when there is a check-out time or the visit status is 6 or 10.
     */
    private void loadPatientData() {
        populatePatientData();
        // A null result means the patient has no visit with this ID. Only the error message is
        // shown then, and rv stays null.
        rv = ArrayUtils.findVisitWithID(pt, visitid);
        RenderHelper.dismissCurrentProgressDialog(pd);
        if (rv != null) {
            populateCheckInData();
            // mAdm is filled from the visit before complaints are mapped to names, so the
            // complaints dialog and the summary list start from the stored IDs.
            if (!AppHelper.checkIfEmptyString(rv.addmittedTime)) {
                llAdmit.setVisibility(View.VISIBLE);
                mAdm.setAdmit(rv);
                cComplaints = ArrayUtils.getStringListComplaints(aComplaints, mAdm.Complaints);
                populateAdmitData();
            } else {
                llAdmit.setVisibility(View.GONE);
            }
            // Treatments show only if this tent offers any. Check-out data is drawn first and then
            // copied into mCOUT, which supplies the diagnosis and status values that checkFilled
            // reads.
            if (!AppHelper.checkIfEmptyString(rv.checkOutTime) || (rv.status == 6) || (rv.status == 10)) {
                llDetails.setVisibility(View.VISIBLE);
                llDiag.setVisibility(View.VISIBLE);
                if (aTreatments != null && aTreatments.size() > 0) {
                    llTreatments.setVisibility(View.VISIBLE);
                } else {
                    llTreatments.setVisibility(View.GONE);
                }
                populateCheckOutData();
                mCOUT.setCheckOut(rv);
            } else {
                llDetails.setVisibility(View.GONE);
                llDiag.setVisibility(View.GONE);
                llTreatments.setVisibility(View.GONE);
            }
        } else {
            RenderHelper.displayMessage(thisActivity, getString(R.string.msgErrorTryAgain));
        }
    }

    /**
     * Reply to putVisit. Acceptance marks success and closes the screen with RESULT_OK. A
     * rejection shows the server's message and keeps the form open for another try.
     */
    @OnMessage
    public void onSaveVisit(WrapperPutVisit message) {
        WSResponse wsr = message.getResponse();
        RenderHelper.dismissCurrentProgressDialog(pd);
        if (wsr != null) {
            if (wsr.getWSRok()) {
                bSuccess = true;
                actionBack();
            } else {
                RenderHelper.displayMessage(thisActivity, wsr.getWSRmsg());
            }
        } else {
            RenderHelper.displayMessage(thisActivity, getString(R.string.msgDataNotSent));
        }
    }

    /**
     * Reports offline mode and closes the screen without a successful result, so the caller gets
     * RESULT_CANCELED unless a save already succeeded.
     */
    public void actionHandlerOffline(int result, String sData) {
        RenderHelper.displayMessage(thisActivity,
                "Server is Unreachable! Offline mode active.\nSome options are not available.");
        actionBack();
    }

    /**
     * Same outcome handling as onSaveVisit, but it parses a raw response string. It starts a sync
     * thread afterwards whether or not the save succeeded.
     */
    public void actionHandlerSaveVisit(String sData) {
        WSResponse wsr = WSHelper.checkWSResponse(sData);
        RenderHelper.dismissCurrentProgressDialog(pd);
        if (wsr != null) {
            if (wsr.getWSRok()) {
                bSuccess = true;
                actionBack();
            } else {
                RenderHelper.displayMessage(thisActivity, wsr.getWSRmsg());
            }
        } else {
            RenderHelper.displayMessage(thisActivity, "Data not sent! Please Try Again.");
        }
        actionSync();
    }

    /**
     * Each call starts a new SyncThread that reports through handlerAll. The thread is kept in
     * syncThread.
     */
    private void actionSync() {
        syncThread = new SyncThread(thisActivity, handlerAll, true);
        syncThread.start();
    }

    /**
     * Builds one checkbox per tent diagnosis and pre-checks those already on the visit. A box is
     * checked when its text equals a stored name or when AppHelper.checkSubstring reports a match.
     */
    private void clickDiag() {
        try {
            cDiag = ArrayUtils.getStringListDiagnoses(aDiag, mCOUT.Diagnosis);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.lblSelectMedicalDiagnosis));
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.dlg_listopt, null);
            LinearLayout llList = (LinearLayout) view.findViewById(R.id.llotListContent);

            final ArrayList<CheckBox> cbaP = new ArrayList<CheckBox>();

            // Boxes are added in itemsDiag order, so cbaP positions match itemsDiag and the
            // name-to-ID lookup on Done.
            int l = itemsDiag.length;
            for (int i = 0; i < l; i++) {
                final CheckBox cbP = new CheckBox(thisActivity);
                cbP.setText(itemsDiag[i]);
                cbP.setTextColor(getResources().getColor(R.color.AppGrey));
                cbaP.add(cbP);
                llList.addView(cbP);
            }

            if (cDiag.size() > 0) {
                for (int d = 0; d < cDiag.size(); d++) {
                    String diag = cDiag.get(d);
                    for (int c = 0; c < cbaP.size(); c++) {
                        String label = cbaP.get(c).getText().toString();
                        if (label.equals(cDiag.get(d))) {
                            cbaP.get(c).setChecked(true);
                        } else if (AppHelper.checkSubstring(diag, label)) {
                            cbaP.get(c).setChecked(true);
                        }
                    }
                }
            }

            // Done replaces the whole selection with the checked boxes, stores their IDs in
            // mCOUT.Diagnosis and redraws the summary list. showDone then runs, because a
            // diagnosis is required to save a check-out.
            builder.setPositiveButton(
                    getString(R.string.lblDone),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            ArrayList<String> aCblist = new ArrayList<String>();

                            int j = cbaP.size();
                            for (int i = 0; i < j; i++) {
                                if (cbaP.get(i).isChecked()) {
                                    aCblist.add(cbaP.get(i).getText().toString());
                                }
                            }
                            cDiag = aCblist;
                            mCOUT.Diagnosis = ArrayUtils.getListDiagnoseIDsFromStrings(aDiag, cDiag);
                            RenderHelper.addListItems(thisActivity, llDiagItems, cDiag);
                            showDone();
                        }
                    });

            // Cancel leaves cDiag and mCOUT.Diagnosis as they were.
            builder.setNegativeButton(
                    getString(R.string.lblCancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            builder.setView(view);
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like clickDiag for the tent's treatments and writes the IDs to mCOUT.Treatments.
     * Treatments are not required by checkFilled.
     */
    private void clickTreatments() {
        try {
            cTreatments = ArrayUtils.getStringListTreatments(aTreatments, mCOUT.Treatments);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.lblSelectTreatments));
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.dlg_listopt, null);
            LinearLayout llList = (LinearLayout) view.findViewById(R.id.llotListContent);

            final ArrayList<CheckBox> cbaP = new ArrayList<CheckBox>();

            int l = itemsTreatments.length;
            for (int i = 0; i < l; i++) {
                final CheckBox cbP = new CheckBox(thisActivity);
                cbP.setText(itemsTreatments[i]);
                cbP.setTextColor(getResources().getColor(R.color.AppGrey));
                cbaP.add(cbP);
                llList.addView(cbP);
            }

            if (cTreatments.size() > 0) {
                for (int d = 0; d < cTreatments.size(); d++) {
                    String treatment = cTreatments.get(d);
                    for (int c = 0; c < cbaP.size(); c++) {
                        String label = cbaP.get(c).getText().toString();
                        if (label.equals(cTreatments.get(d))) {
                            cbaP.get(c).setChecked(true);
                        } else if (AppHelper.checkSubstring(treatment, label)) {
                            cbaP.get(c).setChecked(true);
                        }
                    }
                }
            }

            builder.setPositiveButton(
                    getString(R.string.lblDone),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            ArrayList<String> aCblist = new ArrayList<String>();

                            int j = cbaP.size();
                            for (int i = 0; i < j; i++) {
                                if (cbaP.get(i).isChecked()) {
                                    aCblist.add(cbaP.get(i).getText().toString());
                                }
                            }
                            cTreatments = aCblist;
                            mCOUT.Treatments = ArrayUtils.getListTreatmentsIDsFromStrings(aTreatments, cTreatments);
                            RenderHelper.addListItems(thisActivity, llTreatmentItems, cTreatments);
                            showDone();
                        }
                    });

            builder.setNegativeButton(
                    getString(R.string.lblCancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            builder.setView(view);
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like clickDiag for chief complaints and writes the IDs to mAdm.Complaints. Complaints
     * do not affect checkFilled, so Done does not call showDone.
     */
    private void clickComplaints() {
        try {
            cComplaints = ArrayUtils.getStringListComplaints(aComplaints, mAdm.Complaints);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.lblSelectChiefComplaints));
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.dlg_listopt, null);
            LinearLayout llList = (LinearLayout) view.findViewById(R.id.llotListContent);

            final ArrayList<CheckBox> cbaP = new ArrayList<CheckBox>();

            int l = itemsComplaints.length;
            for (int i = 0; i < l; i++) {
                final CheckBox cbP = new CheckBox(thisActivity);
                cbP.setText(itemsComplaints[i]);
                cbP.setTextColor(getResources().getColor(R.color.AppGrey));
                cbaP.add(cbP);
                llList.addView(cbP);
            }

            if (cComplaints.size() > 0) {
                for (int d = 0; d < cComplaints.size(); d++) {
                    String complaint = cComplaints.get(d);
                    for (int c = 0; c < cbaP.size(); c++) {
                        String label = cbaP.get(c).getText().toString();
                        if (label.equals(cComplaints.get(d))) {
                            cbaP.get(c).setChecked(true);
                        } else if (AppHelper.checkSubstring(complaint, label)) {
                            cbaP.get(c).setChecked(true);
                        }
                    }
                }
            }

            builder.setPositiveButton(
                    getString(R.string.lblDone),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            ArrayList<String> aCblist = new ArrayList<String>();

                            int j = cbaP.size();
                            for (int i = 0; i < j; i++) {
                                if (cbaP.get(i).isChecked()) {
                                    aCblist.add(cbaP.get(i).getText().toString());
                                }
                            }
                            cComplaints = aCblist;
                            mAdm.Complaints = ArrayUtils.getListComplaintsIDsFromStrings(aComplaints, cComplaints);
                            RenderHelper.addListItems(thisActivity, llComplItems, cComplaints);
                        }
                    });

            builder.setNegativeButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            builder.setView(view);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after every relevant change, so the Done button is visible exactly while the required
     * fields are filled.
     */
    private void showDone() {
        if (checkFilled())
            btnDone.setVisibility(Button.VISIBLE);
        else
            btnDone.setVisibility(Button.GONE);
    }

    /**
     * getCurrentFocus returns null when no view has focus. The resulting exception is caught, so
     * the call has no effect then.
     */
    private void hideSoftKey() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zeroes the visit's lab values as well as the inputs. createResponseJson writes sodium and
     * temperature only when an input holds a value, so without this the earlier values would still
     * be sent.
     */
    private void clearLabs() {
        try {
            rv.sodiumLevel = 0;
            rv.temperature = 0;
            spSodium.setSelection(0);
            txtTemperature.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every form field into rv and returns rv serialised by Gson as a ResponseVisit. Notes,
     * category and charity are HTML-encoded and names are sent as typed. Optional spinners left on
     * the prompt keep the value rv already had.
     */
    private String createResponseJson() {
        // The patient is copied from pt before editing, so the loaded values in pt stay available
        // to actionReset.
        rv.patient = new WSPatient(pt);
        rv.patient.WristBand = txtWrist.getText().toString();
        rv.patient.BIB = txtBIB.getText().toString();

        // checkFilled makes Done available only with a real bed, so b is at least 0 when this runs
        // from Done.
        int b = spBed.getSelectedItemPosition() - 1;
        rv.bedID = aBed.get(b).ID;
        rv.sectionID = getCareID();
        rv.checkInNote = TextUtils.htmlEncode(txtInNote.getText().toString());
        rv.patient.StartAssigned = TextUtils.htmlEncode(txtCategory.getText().toString());
        rv.patient.Charity = TextUtils.htmlEncode(txtCharity.getText().toString());
        rv.patient.FirstName = txtFirst.getText().toString();
        rv.patient.LastName = txtLast.getText().toString();

        if (spLanguage.getSelectedItemPosition() > 0) {
            int a = spLanguage.getSelectedItemPosition() - 1;
            rv.patient.Country = aLang.get(a).Name;
        }

        rv.patient.Birthdate = txtDOB.getText().toString();
        if (spAge.getSelectedItemPosition() > 0)
            rv.patient.Age = Integer.parseInt(spAge.getSelectedItem().toString());
        if (spGender.getSelectedItemPosition() > 0) {
            if (getString(R.string.lblMale).equals(spGender.getSelectedItem().toString())) {
                rv.patient.Gender = "m";
            } else {
                rv.patient.Gender = "f";
            }
        }

        if (cbCEMInform.isChecked()) rv.notifyCEMStuff = true;
        else rv.notifyCEMStuff = false;
        rv.patient.ContactName = txtEName.getText().toString();
        rv.patient.ContactRelation = txtERelation.getText().toString();
        rv.patient.ContactPhone = txtEPhone.getText().toString();
        if (cbInform.isChecked()) rv.notifyContact = true;
        else rv.notifyContact = false;

        // The chosen label's index in R.array.dStatus selects the ID at the same index in
        // Constants.dStatusIDs, so the two arrays must stay in the same order.
        if (spStatus.getSelectedItemPosition() > 0) {
            int statusPos = AppHelper.getStringPosition(
                    getResources().getStringArray(R.array.dStatus),
                    spStatus.getSelectedItem().toString());
            rv.patient.CurrentStaus = Constants.dStatusIDs[statusPos];
            rv.status = Constants.dStatusIDs[statusPos];
        }
        if (!AppHelper.checkIfEmptyString(rv.checkOutTime)) {
            rv.checkOutNote = TextUtils.htmlEncode(txtNote.getText().toString());
        }

        // The destination spinner means something different for each status: a hospital for "3" by
        // position, a transfer tent for "5" by name and a vehicle tent for "8" by name.
        if ("3".equals(mCOUT.Status)) {
            int h = spHspTentEms.getSelectedItemPosition() - 1;
            rv.hospitalID = aH.get(h).ID;
        }

        if ("5".equals(mCOUT.Status)) {
            rv.transferredTentID = AppHelper.getIDFromObjectArray(spHspTentEms.getSelectedItem().toString(), aTent);
        }
        if ("8".equals(mCOUT.Status)) {
            rv.vehicleID = AppHelper.getIDFromObjectArray(spHspTentEms.getSelectedItem().toString(), aTent);
        }
        rv.setDiagnoseIds(mCOUT.Diagnosis);
        rv.treatmentIds = mCOUT.Treatments;
        rv.setChiefComplaintsIds(mAdm.Complaints);

        // The admit note is sent only for admitted visits, and the check-out note only for visits
        // with a check-out time.
        if (!AppHelper.checkIfEmptyString(rv.addmittedTime))
            rv.addmittedNote = TextUtils.htmlEncode(txtAdmitNote.getText().toString());
        if (spTransportMeans.getSelectedItemPosition() > 0) {
            int p = AppHelper.getStringPosition(itemsTType,
                    spTransportMeans.getSelectedItem().toString());
            rv.transportMeansID = aTType.get(p).id;
        }
        if (spAttending.getSelectedItemPosition() > 0) {
            int p = AppHelper.getStringPosition(itemsDoc,
                    spAttending.getSelectedItem().toString());
            rv.attendingDoctorId = aDoc.get(p).ID;
        }
        // The spinner text is the sodium number itself, so it parses straight to the level, for
        // example "130" to 130.
        if (spSodium.getSelectedItemPosition() > 0) {
            rv.sodiumLevel = Integer.parseInt(spSodium.getSelectedItem().toString());
        }
        if (!AppHelper.checkIfEmptyString(txtTemperature.getText().toString())) {
            rv.temperature = Double.parseDouble(txtTemperature.getText().toString());
        }
        // Shoe names map back to IDs through the parallel mItems and mObj lists of each objItem.
        if (spShoesAge.getSelectedItemPosition() > 0) {
            int p = AppHelper.getStringPosition(oShoesAge.mItems, spShoesAge.getSelectedItem().toString());
            rv.shoeAgeID = oShoesAge.mObj.get(p).ID;
        }
        if (spShoesModel.getSelectedItemPosition() > 0) {
            int p = AppHelper.getStringPosition(oShoesModel.mItems, spShoesModel.getSelectedItem().toString());
            rv.shoeModelID = oShoesModel.mObj.get(p).ID;
        }
        if (spShoesBrand.getSelectedItemPosition() > 0) {
            int p = AppHelper.getStringPosition(oShoesBrand.mItems, spShoesBrand.getSelectedItem().toString());
            rv.shoeBrandID = oShoesBrand.mObj.get(p).ID;
        }
        // The TypeToken makes Gson serialise rv using the declared ResponseVisit type.
        Gson gson = new Gson();
        Type type = new TypeToken<ResponseVisit>() {
        }.getType();
        return gson.toJson(rv, type);
    }

    /**
     * Checks the lab values that this tent requires, and only while Lab Required is ticked. Code 1
     * in RequiredFields requires a sodium selection, and code 2 requires a temperature of 2 to 6
     * characters. It returns true when the tent requires nothing or labs are off.
     */
    private Boolean checkRequired() {
        Tent tent = ArrayUtils.getTent(aTent, tentid);
        if (tent.RequiredFields.size() > 0) {
            if (cbLabs.isChecked()) {
                if (ArrayUtils.checkArrayItemInt(tent.RequiredFields, 1)) {
                    // Each call installs a sodium listener that updates the error as the selection
                    // changes and calls showDone again.
                    spSodium.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (position > 0) tvSodium.setError(null);
                            else
                                tvSodium.setError(getString(R.string.msg_fill_required));
                            showDone();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Missing sodium fails before the temperature is checked, so only the sodium
                    // error is set in that case.
                    if (spSodium.getSelectedItemPosition() <= 0) {
                        tvSodium.setError(getString(R.string.msg_fill_required));
                        return false;
                    } else {
                        tvSodium.setError(null);
                    }
                } else {
                    spSodium.setOnItemSelectedListener(null);
                }

                // The watcher clears the temperature error for input of 2 to 6 characters whose
                // value is above 0. For example, "37.5" clears it and "9" sets it.
                if (tw == null) tw = new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void afterTextChanged(Editable s) {
                        if (s.length() > 1 && s.length() < 7 && Double.valueOf(s.toString()) > 0) {
                            tvTemperature.setError(null);
                        } else {
                            tvTemperature.setError(getString(R.string.msg_fill_required));
                        }
                        showDone();
                    }
                };

                if (ArrayUtils.checkArrayItemInt(tent.RequiredFields, 2)) {
                    String sTemp = txtTemperature.getText().toString();
                    txtTemperature.removeTextChangedListener(tw);
                    txtTemperature.addTextChangedListener(tw);
                    // Temperature is checked only by length here, so "37.5" (4 characters) passes
                    // and "9" fails.
                    return (sTemp.length() > 1 && sTemp.length() < 7);
                } else {
                    txtTemperature.removeTextChangedListener(tw);
                }
            }
        }
        return true;
    }

    /**
     * Name, gender, a bed and the loaded visit are always required. A visit without a check-out
     * time and not in status 6 or 10 needs nothing more. Any other visit needs a status and a
     * diagnosis. Statuses "3", "5" and "8" also need a destination, status "6" needs a transport
     * means, and the lab rules of checkRequired then apply.
     */
    private Boolean checkFilled() {
        Boolean filled = true;
        if (!(txtFirst.getText().length() > 0)
                || !(txtLast.getText().length() > 0)
                || !(spGender.getSelectedItemPosition() > 0)
                || !(spBed.getSelectedItemPosition() > 0) || rv == null) {
            filled = false;
        } else {
            // The check-out checks apply where loadPatientData shows the check-out data.
            if (!AppHelper.checkIfEmptyString(rv.checkOutTime) || (rv.status == 6) || (rv.status == 10)) {
                if (spStatus.getSelectedItemPosition() > 0) {
                    // With a diagnosis but no destination, the form fails without an error on the
                    // diagnosis button, because that error is shown only when the diagnosis list
                    // is empty.
                    if (mCOUT.Status.equals("8") ||
                            mCOUT.Status.equals("5") ||
                            mCOUT.Status.equals("3")) {
                        if ((mCOUT.Diagnosis.size() > 0) && (spHspTentEms.getSelectedItemPosition() > 0)) {
                            btnDiag.setError(null);
                            filled = checkRequired();
                        } else {
                            if (mCOUT.Diagnosis.size() == 0) {
                                btnDiag.setError(getString(R.string.msg_fill_required));
                            }
                            filled = false;
                        }
                    } else if (mCOUT.Status.equals("6")) {
                        if ((mCOUT.Diagnosis.size() > 0) && (spTransportMeans.getSelectedItemPosition() > 0)) {
                            btnDiag.setError(null);
                            filled = checkRequired();
                        } else {
                            if (mCOUT.Diagnosis.size() == 0) {
                                btnDiag.setError(getString(R.string.msg_fill_required));
                            }
                            filled = false;
                        }
                    } else {
                        // Every other status, "2" and "4" included, needs only a diagnosis before
                        // the lab checks.
                        if (mCOUT.Diagnosis.size() > 0) {
                            btnDiag.setError(null);
                            filled = checkRequired();
                        } else {
                            btnDiag.setError(getString(R.string.msg_fill_required));
                            filled = false;
                        }
                    }
                } else {
                    filled = false;
                }
            } else {
                filled = true;
            }
        }
        return filled;
    }

    /**
     * Copies the patient into the form. Language, age and gender are selected by spinner position,
     * and each position includes the prompt offset.
     */
    private void populatePatientData() {
        txtBIB.setText(pt.BIB);
        txtWrist.setText(pt.WristBand);
        txtCategory.setText(pt.StartAssigned);
        txtCharity.setText(pt.Charity);
        txtRace.setText(pt.RaceName);
        txtFirst.setText(pt.FirstName);
        txtLast.setText(pt.LastName);
        txtEName.setText(pt.ContactName);
        txtERelation.setText(pt.ContactRelation);
        txtEPhone.setText(pt.ContactPhone);
        // The country name gives an index in aLang, which becomes the spinner position after
        // adding one. getCountryPosition returns 0 both for the first language and when no name
        // matches.
        if (pt.Country != null && pt.Country.length() > 0) {
            int ctr = getCountryPosition(pt.Country);
            Log.i("appdev", "country pos = " + ctr);
            spLanguage.setSelection(ctr + 1);
        } else {
            spLanguage.setSelection(0);
        }
        // Converts the stored date and time into the form's month/day/year text, for example
        // "1985-03-07T00:00:00" to "03/07/1985".
        txtDOB.setText(AppHelper.formatDateString(pt.Birthdate, "yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy"));
        // An age outside 5 to 100 leaves the age spinner unchanged and shows a message. An age of
        // 0 or less is skipped silently.
        if (pt.Age > 0) {
            int age = pt.Age;
            if (age >= 5 && age <= 100) spAge.setSelection(age - 5 + 1);
            else
                RenderHelper.displayMessage(thisActivity, getString(R.string.msgAgeOutOfBoundaries));
        }
        // "m" or "M" selects the first gender entry and any other non-empty value selects the
        // second.
        if (pt.Gender.length() > 0) {
            if ("m".equals(pt.Gender) || "M".equals(pt.Gender)) {
                spGender.setSelection(1);
            } else {
                spGender.setSelection(2);
            }
        }
    }

    /**
     * Selecting the care level triggers the spCare listener, which loads that level's beds and
     * preselects rv.bedID.
     */
    private void populateCheckInData() {
        cbCEMInform.setChecked(rv.notifyCEMStuff);
        cbInform.setChecked(rv.notifyContact);
        // The section ID becomes a section name and then a position in itemsCare, plus one for the
        // prompt.
        int carePos = AppHelper.getStringPosition(itemsCare, ArrayUtils.getSectionName(aCare, rv.sectionID));
        spCare.setSelection(carePos + 1);
        initSB = true;
        txtInNote.setText(rv.checkInNote);
    }

    /**
     * Shows the admit note and the complaint names that loadPatientData mapped from
     * mAdm.Complaints.
     */
    private void populateAdmitData() {
        txtAdmitNote.setText(rv.addmittedNote);
        RenderHelper.addListItems(thisActivity, llComplItems, cComplaints);
    }

    /**
     * Restores the check-out controls from rv. Status, transport means and destination are
     * selected programmatically and then protected by initST and initTM. Doctor, lab values,
     * shoes, diagnoses, treatments and the note follow.
     */
    private void populateCheckOutData() {
        // The status ID gives an index in Constants.dStatusIDs, the label at that index in
        // R.array.dStatus, and then that label's position in itemsStatus plus one.
        int statusIdx = AppHelper.getIntPosition(Constants.dStatusIDs, rv.status);
        String statusLabel = getResources().getStringArray(R.array.dStatus)[statusIdx];
        int statusPos = AppHelper.getStringPosition(itemsStatus, statusLabel);
        int ambulanceType[] = {4};
        int busType[] = {2};
        spStatus.setSelection(statusPos + 1);
        // A stored transport means selects itself. A visit with a vehicle but no transport means
        // selects the transport type whose id is 4.
        if (rv.transportMeansID > 0) {
            llTransportMeans.setVisibility(View.VISIBLE);
            int meansIdx = AppHelper.getIDposFromObjectArray(aTType, rv.transportMeansID);
            String meansName = aTType.get(meansIdx).Name;
            int meansPos = AppHelper.getStringPosition(itemsTType, meansName);
            spTransportMeans.setSelection(meansPos + 1);
            initTM = true;
        } else if (rv.vehicleID > 0) {
            llTransportMeans.setVisibility(View.VISIBLE);
            int ambIdx = AppHelper.getIDposFromObjectArray(aTType, 4);
            String ambName = aTType.get(ambIdx).Name;
            int ambPos = AppHelper.getStringPosition(itemsTType, ambName);
            spTransportMeans.setSelection(ambPos + 1);
            initTM = true;
        }
        // Only one destination is restored. A hospital comes first, then a transfer tent, then a
        // vehicle, and each refills the shared spinner with its own list before selecting by name.
        if (rv.hospitalID > 0) {
            RenderHelper.populateSpinnerWithArray(thisActivity, spHspTentEms, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), itemsH));
            tvHspTentEms.setText(getString(R.string.lblHospital) + ":");
            llHspTentEms.setVisibility(View.VISIBLE);
            int hspIdx = AppHelper.getIDposFromObjectArray(aH, rv.hospitalID);
            String hspName = aH.get(hspIdx).Name;
            int hspPos = AppHelper.getStringPosition(itemsH, hspName);
            spHspTentEms.setSelection(hspPos + 1);
            initST = true;
        } else if (rv.transferredTentID > 0) {
            RenderHelper.populateSpinnerWithArray(thisActivity, spHspTentEms, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), itemsTent));
            tvHspTentEms.setText(getString(R.string.lblTent) + ":");
            llHspTentEms.setVisibility(View.VISIBLE);
            int tentIdx = AppHelper.getIDposFromObjectArray(aTent, rv.transferredTentID);
            String transferTentName = aTent.get(tentIdx).Name;
            int tentPos = AppHelper.getStringPosition(itemsTent, transferTentName);
            spHspTentEms.setSelection(tentPos + 1);
            initST = true;
        } else if (rv.vehicleID > 0) {
            String itemsTents[];
            // Transport means 2 lists tents of the bus type. Every other means lists tents of the
            // ambulance type, matching the fallback to type 4 above.
            if (rv.transportMeansID == 2) {
                itemsTents = AppHelper.genArrayFromTentList(aTent, tentid, busType, false);
                RenderHelper.populateSpinnerWithArray(thisActivity, spHspTentEms, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), itemsTents));
                tvHspTentEms.setText(getString(R.string.lblBus) + ":");
            } else {
                itemsTents = AppHelper.genArrayFromTentList(aTent, tentid, ambulanceType, false);
                RenderHelper.populateSpinnerWithArray(thisActivity, spHspTentEms, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), itemsTents));
                tvHspTentEms.setText(getString(R.string.lblAmbulance) + ":");
            }
            llHspTentEms.setVisibility(View.VISIBLE);
            int vehIdx = AppHelper.getIDposFromObjectArray(aTent, rv.vehicleID);
            String vehName = aTent.get(vehIdx).Name;
            int vehPos = AppHelper.getStringPosition(itemsTents, vehName);
            spHspTentEms.setSelection(vehPos + 1);
            initST = true;
        } else {
            llHspTentEms.setVisibility(View.GONE);
        }
        // The doctor's index in aDoc becomes the spinner position plus one. No doctor selects the
        // prompt.
        if (rv.attendingDoctorId > 0) {
            int a = AppHelper.getIDposFromObjectArray(aDoc, rv.attendingDoctorId);
            spAttending.setSelection(a + 1);
        } else {
            spAttending.setSelection(0);
        }
        // Lab Required is ticked when either lab value is set. Unticking runs clearLabs through
        // the checkbox listener, but that only zeroes values that are already 0 here.
        if (rv.sodiumLevel > 0 || rv.temperature > 0) {
            cbLabs.setChecked(true);
        } else {
            cbLabs.setChecked(false);
        }
        // Reverses the 110-based sodium list: a level of 128 selects position 128 - 110 + 1 = 19.
        if (rv.sodiumLevel > 0) {
            int s = rv.sodiumLevel - 110;
            spSodium.setSelection(s + 1);
        } else {
            spSodium.setSelection(0);
        }
        if (rv.temperature > 0) {
            txtTemperature.setText(String.valueOf(rv.temperature));
        } else {
            txtTemperature.setText("");
        }
        if (rv.shoeBrandID > 0) {
            int s = AppHelper.getIDposFromObjectArray(oShoesBrand.mObj, rv.shoeBrandID);
            spShoesBrand.setSelection(s + 1);
        } else {
            spShoesBrand.setSelection(0);
        }
        if (rv.shoeModelID > 0) {
            int s = AppHelper.getIDposFromObjectArray(oShoesModel.mObj, rv.shoeModelID);
            spShoesModel.setSelection(s + 1);
        } else {
            spShoesModel.setSelection(0);
        }
        if (rv.shoeAgeID > 0) {
            int s = AppHelper.getIDposFromObjectArray(oShoesAge.mObj, rv.shoeAgeID);
            spShoesAge.setSelection(s + 1);
        } else {
            spShoesAge.setSelection(0);
        }
        // Diagnoses and treatments are drawn from the visit's ID lists. mCOUT receives the same
        // IDs afterwards through setCheckOut in loadPatientData.
        ArrayList<String> diagNames = ArrayUtils.getStringListDiagnoses(aDiag, rv.diagnoseIds);
        RenderHelper.addListItems(thisActivity, llDiagItems, diagNames);
        ArrayList<String> treatNames = ArrayUtils.getStringListTreatments(aTreatments, rv.treatmentIds);
        RenderHelper.addListItems(thisActivity, llTreatmentItems, treatNames);
        txtNote.setText(rv.checkOutNote);
    }

    /**
     * With no care level chosen, the bed spinner shows R.array.dBedEmpty without the prompt.
     * Otherwise it lists itemsBed after the prompt and selects the visit's bed by name.
     */
    private void setBedSpinner() {
        if (spCare.getSelectedItemPosition() == 0) {
            Log.i("appdev", "set sel 0");
            RenderHelper.populateSpinnerWithArray(thisActivity, spBed, getResources().getStringArray(R.array.dBedEmpty));
        } else {
            Log.i("appdev", "set sel not null");
            RenderHelper.populateSpinnerWithArray(thisActivity, spBed, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), itemsBed));
            // rv.bedID is looked up in the current care level's beds. Before the visit has loaded
            // no bed is preselected.
            String bedname = rv != null ? ArrayUtils.getBedName(aBed, rv.bedID) : "";
            Log.i("appdev", "bed name = " + bedname);
            int b = AppHelper.getStringPosition(itemsBed, bedname);
            if (itemsBed.length > 0) spBed.setSelection(b + 1);
            Log.i("appdev", "selection = " + b);
        }
    }

    /**
     * Returns the ID of the selected care level, or 0 when the prompt is selected or the lookup
     * throws. setBedRange then receives 0.
     */
    private int getCareID() {
        try {
            if (spCare.getSelectedItemPosition() != 0) {
                int a = spCare.getSelectedItemPosition() - 1;
                return aCare.get(a).ID;
            } else return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Compares by exact name. A missing name and the first entry both return 0.
     */
    private int getCountryPosition(String country) {
        try {
            for (int i = 0; i < aLang.size(); i++) {
                if (aLang.get(i).Name.equals(country))
                    return i;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Builds, but does not show, a dialog with a date picker. The picker starts at the field's
     * current date when there is one. Done writes the date as MM/dd/yyyy and lets
     * RenderHelper.setAge update the age spinner from it.
     */
    private AlertDialog.Builder setDateDialog(final EditText etDate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.lblEnterDOB));
        LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.dlg_date, null);

        Calendar c = Calendar.getInstance();
        final DatePicker dp = (DatePicker) view.findViewById(R.id.dpDate);
        // An empty field leaves the picker at its default date. The Calendar from getInstance is
        // replaced only when text is present.
        if (etDate.getText().length() > 0) {
            c = AppHelper.getDateFromString(etDate.getText().toString());
            dp.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        }

        builder.setPositiveButton(
                getString(R.string.lblDone),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dp.clearFocus();
                        // DatePicker months count from 0, so one is added: March is returned as 2
                        // and written as "03", giving for example "03/07/1985".
                        int month = dp.getMonth() + 1;
                        String cp = String.format(Locale.US, "%02d/%02d/%d",
                                month,
                                dp.getDayOfMonth(),
                                dp.getYear());
                        etDate.setText(cp);
                        RenderHelper.setAge(txtDOB, spAge);
                    }
                });

        builder.setNegativeButton(
                getString(R.string.lblCancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.setView(view);
        return builder;
    }
}
