/*
 * Runs a step-by-step check-in or admit form for one participant. The Action extra picks check-in
 * ("1") or admit ("9"), and the tent type and the tent's merge setting decide how many steps run.
 * The current step is the phase field: actionNext, actionBack and actionResetStep move it or clear
 * its fields, and changePhase shows the matching panels. A BIB or wristband search posts to the
 * web service, and onGetPatientData fills the form from the reply or, when the call fails, from
 * Realm or the participant database. On Done, createResponseJson builds requestVisit, which
 * actionDone saves in Realm with the patient and visit before the screen closes.
 */
package com.melrinix.emos.pt.ui;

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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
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
import com.melrinix.emos.pt.core.Constants;
import com.melrinix.emos.pt.core.HandlerMain;
import com.melrinix.emos.pt.core.RealmHelper;
import com.melrinix.emos.pt.core.WSService;
import com.melrinix.emos.pt.core.obj.Admission;
import com.melrinix.emos.pt.core.obj.Bed;
import com.melrinix.emos.pt.core.obj.CareLevel;
import com.melrinix.emos.pt.core.obj.CheckIn;
import com.melrinix.emos.pt.core.obj.ChiefComplaints;
import com.melrinix.emos.pt.core.obj.Country;
import com.melrinix.emos.pt.core.obj.Diagnosis;
import com.melrinix.emos.pt.core.obj.Tent;
import com.melrinix.emos.pt.core.obj.WSPatient;
import com.melrinix.emos.pt.core.obj.WSResponse;
import com.melrinix.emos.pt.core.obj.objCareL;
import com.melrinix.emos.pt.core.obj.objComplaints;
import com.melrinix.emos.pt.core.obj.objDiagnose;
import com.melrinix.emos.pt.core.obj.objItem;
import com.melrinix.emos.pt.core.obj.objLanguage;
import com.melrinix.emos.pt.core.obj.response.ResponseFTVisit;
import com.melrinix.emos.pt.core.obj.response.ResponseVisit;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperAdmit;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperCheckIn;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetPatientList;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperPatientData;
import com.melrinix.emos.pt.core.realm.RealmResponseVisit;
import com.melrinix.emos.pt.core.realm.RealmVisitRequest;
import com.melrinix.emos.pt.core.realm.RealmWSPatient;
import com.melrinix.emos.pt.core.thread.SyncThread;
import com.melrinix.emos.pt.util.AppHelper;
import com.melrinix.emos.pt.util.ArrayUtils;
import com.melrinix.emos.pt.util.DBHelper;
import com.melrinix.emos.pt.util.DBHelperParticipants;
import com.melrinix.emos.pt.util.JSONHelper;
import com.melrinix.emos.pt.util.RenderHelper;
import com.melrinix.emos.pt.util.SetItemsHelper;
import com.melrinix.emos.pt.util.XmlHelper;

import io.realm.Realm;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Keeps all form state in fields that the listeners, dialogs and web-service callbacks share.
 * phase, noBIB, pt, cComplaints and requestVisit are each written in one method and read in others,
 * so changing how one step works can change the behaviour of later steps and of the reply
 * handlers.
 */
public class CheckINScreen extends AppCompatActivity {

    private Context contxt;
    /**
     * mAction holds the Action extra, which later code compares with "1" and "9". txtDone is the
     * label for the Done button and the step counter. msgValidation is the text of the
     * confirmation dialog. scanB records which field ("b" or "w") is waiting for a scan result.
     */
    private String uname, mAction, txtSteps, txtDone, msgValidation, bedName, tentname, scanB, sectionName;
    /**
     * phase is the step on screen, and startStep and endStep set the range the counter shows.
     * wblen is the required wristband length, which is 7 from the literal in onCreate. tentid and
     * tenttype come from preferences, and visitid, careid and bedid come from the Intent.
     */
    private int userid, careid, eventid, roleid, phase, startStep, endStep, wblen, tentid, bedid, tenttype, visitid;
    /**
     * numKeys chooses which keyboard the BIB field uses and is flipped by the switch button. noBIB
     * is true while the participant has no BIB, which is set by the No BIB checkbox. In that case
     * a wristband ID is generated and the search is skipped.
     */
    private Boolean numKeys, noBIB = false;
    private CheckIn mCIN;
    private CheckINScreen thisActivity;
    private ArrayList<Bed> aBed;
    private ArrayList<CareLevel> aCare;
    private ArrayList<Tent> aTent;
    private ArrayList<ChiefComplaints> aComplaints;
    private RelativeLayout rlWrist, rlPatientDetails, rlTransNote, rlVisitHistory, rlPatientSummary, rlVHistorySummary;
    private LinearLayout llAdmit, llDetails, llPatient, llSumm, llBIB, llBed, llSummContent, llHistory, llComplaintsItems;
    private Button btnSearch, btnNext, btnDone, btnScan, btnScanW, btnSwitchK, btnPatientDetails, btnVisitHistory, btnAddBed;
    private EditText txtBIB, txtCategory, txtCharity, txtFirst, txtLast, txtDOB, txtWrist, txtRace, txtEName,
            txtERelation, txtEPhone, txtNote, txtANote, txtTransNote, txtTransFName, txtTransLName;
    private CheckBox cbNoBIB, cbInform, cbCEMInform;
    private Spinner spGender, spAge, spLanguage;
    private TextView etTent, etUser, etStep, tvPatientSummary, tvVHistorySummary, tvBed, tvSection, etFTHistory, etVHistory;
    /**
     * These three lists are filled by initViewArrays and passed as a group to
     * RenderHelper.setPatientData, which copies a loaded patient into the form.
     */
    private ArrayList<TextView> tvList;
    private ArrayList<Spinner> spList;
    private ArrayList<CheckBox> cbList;
    public ArrayList<Country> aLang;
    private Thread wsThread, syncThread;
    public ProgressDialog pd;
    private AlertDialog.Builder mDialog;
    /**
     * cComplaints holds the chief complaints as display text. createResponseJson turns each one
     * back into an ID through its position in itemsComplaints and the matching entry in
     * aComplaints, so those two arrays must stay parallel.
     */
    private ArrayList<String> cComplaints;
    public String[] itemsLang;
    private String[] itemsCare, itemsComplaints, itemsDiag;

    public Handler handlerAll;
    private WSPatient pt;
    private ArrayList<Admission> pl;
    private ArrayList<Diagnosis> aDiag;
    /**
     * busyBedIDs holds the bed IDs of admissions that have no check-out time. onGetPatientList
     * rebuilds it from scratch, and the offline handler clears it.
     */
    private ArrayList<Integer> busyBedIDs;
    /**
     * requestVisit is the visit built by the last createResponseJson call, and actionDone and
     * processResponse store it. loadedVisit is the existing visit found for an admit, and its
     * check-in fields are copied into the admit request.
     */
    private ResponseVisit requestVisit, loadedVisit;

    private Realm realm;

    @InjectService
    WSService service;

    /**
     * Read per tent from the local database. When true it forces the full four-step range, and the
     * request is built with both check-in and admit data and status 9.
     */
    private Boolean mergeCheckInAdmit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkin);
        AsyncService.inject(this);
        // Preferences give defaults when nothing is stored: role 10, tent type 1, and 0 for the
        // user, tent and event IDs.
        SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        uname = prefs.getString("UserName", "");
        userid = prefs.getInt("UserID", 0);
        roleid = prefs.getInt("RoleID", 10);
        tentid = prefs.getInt("TentID", 0);
        tenttype = prefs.getInt("TentType", 1);
        tentname = prefs.getString("TentName", "");
        eventid = prefs.getInt("EventID", 0);
        thisActivity = this;
        realm = Realm.getDefaultInstance();
        phase = 1;
        noBIB = false;
        itemsCare = null;
        requestVisit = new ResponseVisit();
        loadedVisit = new ResponseVisit();
        pt = new WSPatient();
        numKeys = true;
        busyBedIDs = new ArrayList<>();
        cComplaints = new ArrayList<>();

        // The Action extra must be present, because later code calls mAction.equals and a missing
        // value would throw a NullPointerException there.
        Bundle extras = getIntent().getExtras();
        mAction = extras.getString("Action");
        visitid = extras.getInt("VisitID", 0);
        careid = extras.getInt("CareID", 0);
        bedid = extras.getInt("BedID", 0);
        mCIN = new CheckIn();
        mCIN.BIB = extras.getString("BIB");
        mCIN.Wrist = extras.getString("Wrist");
        DBHelper dbh = new DBHelper(thisActivity);
        dbh.openDataBase();
        mergeCheckInAdmit = dbh.getTentMergeCheckInAdmit(tentid);
        dbh.close();
        // Sets the step range. A check-in in tent type 2 has two steps, any other check-in has
        // three, and an admit has four. For example, a check-in in tent type 2 shows step 1 of 2
        // and is finished on the patient step.
        if (mAction.equals("1")) {
            startStep = 1;
            if (tenttype == 2)
                endStep = 2;
            else
                endStep = 3;
            txtDone = getString(R.string.lblCheckIn);
            msgValidation = getString(R.string.msgCheckInThisPatient);
        } else {
            startStep = 1;
            endStep = 4;
            txtDone = getString(R.string.lblAdmit);
            msgValidation = getString(R.string.msgAdmitThisPatient);
        }
        // The merge setting overrides the range set above, giving four steps, but keeps the
        // check-in labels and confirmation text.
        if (mergeCheckInAdmit) {
            startStep = 1;
            endStep = 4;
            txtDone = getString(R.string.lblCheckIn);
            msgValidation = getString(R.string.msgCheckInThisPatient);
        }
        phase = startStep;
        // wblen is 7. It is used as the maximum length of the wristband field and as the exact
        // length checkFilled requires.
        wblen = "0000000".length();
        contxt = getApplicationContext();
        // pd is still null here. Progress dialogs are created later in actionSearch and stored in
        // pd.
        handlerAll = new HandlerMain(thisActivity, pd, thisActivity, false);
        // initCTRL must run after the step range, txtDone and wblen are set, because it applies
        // the wristband length filter, labels the Done button and calls changePhase.
        initCTRL();
    }

    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    private void initCTRL() {

        mDialog = new AlertDialog.Builder(this);
        llBIB = (LinearLayout) findViewById(R.id.inBIB);
        rlWrist = (RelativeLayout) findViewById(R.id.inWrist);
        llPatient = (LinearLayout) findViewById(R.id.inPatient);
        llDetails = (LinearLayout) findViewById(R.id.inDetails);
        llBed = (LinearLayout) findViewById(R.id.inBed);
        llSumm = (LinearLayout) findViewById(R.id.inSummary);
        llSummContent = (LinearLayout) findViewById(R.id.inSummaryContent);
        llAdmit = (LinearLayout) findViewById(R.id.inAdmit);
        llComplaintsItems = (LinearLayout) findViewById(R.id.inComplItems);
        rlTransNote = (RelativeLayout) findViewById(R.id.inTransNote);
        etTent = (TextView) findViewById(R.id.tvTent);
        etUser = (TextView) findViewById(R.id.tvUser);
        etStep = (TextView) findViewById(R.id.tvStep);
        llHistory = (LinearLayout) findViewById(R.id.inHistory);
        btnVisitHistory = (Button) findViewById(R.id.inVisitsHistoryLBL);
        rlVisitHistory = (RelativeLayout) findViewById(R.id.inVHistoryContent);
        rlVHistorySummary = (RelativeLayout) findViewById(R.id.inVisitsSummary);
        tvVHistorySummary = (TextView) findViewById(R.id.intvVisitsSummary);
        etFTHistory = (TextView) findViewById(R.id.inetFastTracks);
        etVHistory = (TextView) findViewById(R.id.inetVisits);
        tvBed = (TextView) findViewById(R.id.itvBed);
        tvSection = (TextView) findViewById(R.id.itvCare);
        btnPatientDetails = (Button) findViewById(R.id.inPatientLBL);
        rlPatientDetails = (RelativeLayout) findViewById(R.id.inPatientContent);
        rlPatientSummary = (RelativeLayout) findViewById(R.id.inPatientSummary);
        tvPatientSummary = (TextView) findViewById(R.id.intvPatientSummary);
        txtBIB = (EditText) findViewById(R.id.fpetBIB);
        txtWrist = (EditText) findViewById(R.id.inetWrist);
        txtCategory = (EditText) findViewById(R.id.inetCategory);
        txtCharity = (EditText) findViewById(R.id.inetCharity);
        txtRace = (EditText) findViewById(R.id.inetRace);
        txtFirst = (EditText) findViewById(R.id.inetFirstN);
        txtLast = (EditText) findViewById(R.id.inetLastN);
        txtDOB = (EditText) findViewById(R.id.inetDOB);
        txtEName = (EditText) findViewById(R.id.inetEContactName);
        txtERelation = (EditText) findViewById(R.id.inetEContactRel);
        txtEPhone = (EditText) findViewById(R.id.inetEContactPhone);
        txtNote = (EditText) findViewById(R.id.inetNote);
        txtANote = (EditText) findViewById(R.id.inetANote);
        txtTransNote = (EditText) findViewById(R.id.inetTransNote);
        txtTransFName = (EditText) findViewById(R.id.inetTransFName);
        txtTransLName = (EditText) findViewById(R.id.inetTransLName);
        cbNoBIB = (CheckBox) findViewById(R.id.incbNoBIB);
        cbInform = (CheckBox) findViewById(R.id.incbInform);
        cbCEMInform = (CheckBox) findViewById(R.id.incbCEMInform);
        // Checking the box generates a wristband and, outside tent type 2, moves to the next step.
        // Unchecking it clears the flag and redraws the current step so the BIB panel shows again.
        cbNoBIB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    actionNoBIB();
                } else {
                    noBIB = false;
                    changePhase();
                }
            }
        });
        btnSearch = (Button) findViewById(R.id.fpbtnSearch);
        btnDone = (Button) findViewById(R.id.inDone);
        btnNext = (Button) findViewById(R.id.inNext);
        btnScan = (Button) findViewById(R.id.fpbtnScan);
        btnScanW = (Button) findViewById(R.id.inbtnScanW);
        btnSwitchK = (Button) findViewById(R.id.fpbtnSwitchK);
        spAge = (Spinner) findViewById(R.id.inspAge);
        spGender = (Spinner) findViewById(R.id.inspGender);
        spLanguage = (Spinner) findViewById(R.id.inspLanguage);
        objLanguage oL = SetItemsHelper.setLangItems(thisActivity);
        aLang = oL.mObj;
        itemsLang = oL.mItems;
        // Each spinner gets a placeholder item at position 0. Later code treats position 0 as no
        // choice and subtracts 1 from the language position to index aLang.
        RenderHelper.populateSpinnerWithArray(thisActivity, spLanguage, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), itemsLang));
        String[] aAge = AppHelper.genNumberArray(5, 100, 1);
        RenderHelper.populateSpinnerWithArray(thisActivity, spAge, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), aAge));
        RenderHelper.populateSpinnerWithArray(thisActivity, spGender, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), getResources().getStringArray(R.array.dGenderItems)));
        // aCare is filled here from SetItemsHelper, but loadDBData later replaces it with the care
        // table from DBHelper. sectionName is looked up in that later list.
        objCareL oc = SetItemsHelper.setCareItems(thisActivity, tentid);
        aCare = oc.mObj;
        itemsCare = oc.mItems;
        RenderHelper.setButtonRed(btnDone);
        RenderHelper.switchKeys(thisActivity, txtBIB, btnSwitchK, numKeys);
        etTent.setText(tentname);
        etUser.setText(uname);
        // The length filter limits the wristband field to wblen characters, including text set in
        // code, and the raw input type asks for a numeric keyboard.
        InputFilter[] fa = new InputFilter[1];
        fa[0] = new InputFilter.LengthFilter(wblen);
        txtWrist.setFilters(fa);
        txtWrist.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        // When the field loses focus, non-empty text is passed to RenderHelper.formWB with wblen,
        // and empty text is set again to an empty string.
        txtWrist.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                EditText txt = (EditText) v;
                String txtbw = txt.getText().toString();
                if (!hasFocus) {
                    if (txtbw.length() > 0) {
                        RenderHelper.formWB(txtWrist, wblen);
                    } else {
                        txt.setText("");
                    }
                }
            }
        });
        // The wristband scan button is enabled only while the field is empty, so a scan result
        // cannot replace text already typed in.
        txtWrist.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0)
                    btnScanW.setEnabled(false);
                else
                    btnScanW.setEnabled(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // While the BIB field has text, both the BIB scan and the No BIB checkbox are disabled, so
        // the form cannot hold a BIB and the no-BIB flag together.
        txtBIB.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btnScan.setEnabled(false);
                    cbNoBIB.setEnabled(false);
                } else {
                    btnScan.setEnabled(true);
                    cbNoBIB.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // The date dialog opens when the finger is lifted. Returning true consumes every touch, so
        // the date of birth changes only through the dialog.
        txtDOB.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(android.view.View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mDialog = setDateDialog(txtDOB);
                    mDialog.show();
                }
                return true;
            }
        });
        // Both branches hide the keyboard, so the keyboard stays hidden whether the date field
        // gains or loses focus.
        txtDOB.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (hasFocus) {
                    RenderHelper.hideSoftKey(thisActivity);
                } else {
                    RenderHelper.hideSoftKey(thisActivity);
                }
            }
        });

        // initViewArrays must run before any patient is loaded, because loadPatientData passes
        // these lists to RenderHelper.setPatientData.
        initViewArrays();
        objComplaints oa = SetItemsHelper.setComplItems(thisActivity);
        aComplaints = oa.mObj;
        itemsComplaints = oa.mItems;
        objDiagnose od = SetItemsHelper.setDiagItems(thisActivity, tentid);
        aDiag = od.mObj;
        itemsDiag = od.mItems;
        // The Search button is hidden. In phase 1 a search starts from the Next button through
        // actionNext, or automatically for an admit.
        btnSearch.setVisibility(View.GONE);
        btnDone.setText(txtDone);
        // Prefilling the BIB and wristband runs their text watchers, so a BIB passed in the Intent
        // disables the BIB scan button and the No BIB checkbox from the start.
        txtBIB.setText(mCIN.BIB);
        txtWrist.setText(mCIN.Wrist);
        String sTitle;
        if (tenttype == 2)
            sTitle = getString(R.string.lblRunnerTransportTracking);
        else
            sTitle = getString(R.string.lblPatientTracking);
        RenderHelper.setToolbar(thisActivity);
        RenderHelper.setActionBarTitle(thisActivity, sTitle, "", true);
        RenderHelper.setActionBarLogo(thisActivity);
        // loadDBData runs before changePhase so the bed and section labels and aTent are ready
        // before anything is drawn.
        loadDBData();
        changePhase();
        // For an admit outside tent type 2, the patient is searched right away with the
        // identifiers from the Intent, and a toast is shown when both fields are empty.
        if (!(tenttype == 2) && mAction.equals("9")) {      //scan data for ADMIT
            if (txtBIB.getText().length() > 0 || txtWrist.getText().length() > 0) {
                actionSearch();
            } else {
                Toast.makeText(this, getString(R.string.msg_bib_or_wb_invalid), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadDBData() {
        // Reads the bed, care and tent tables in one open database session. aTent is used later to
        // name tents in the history text and in the already-checked-in error. If any step throws,
        // the exception is only printed, and the fields and labels after that step are left unset.
        DBHelper dbh = new DBHelper(this);
        try {
            dbh.openDataBase();
            aBed = dbh.getBedData();
            aCare = dbh.getCareData();
            aTent = dbh.getTentData();
            dbh.close();
            bedName = ArrayUtils.getBedName(aBed, bedid);
            sectionName = ArrayUtils.getSectionName(aCare, careid);
            tvBed.setText(bedName);
            tvSection.setText(sectionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order of the fields here is the order handed to RenderHelper.setPatientData, so it has
     * to match what that helper expects.
     */
    private void initViewArrays() {
        tvList = new ArrayList<>();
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
        spList = new ArrayList<>();
        spList.add(spAge);
        spList.add(spGender);
        spList.add(spLanguage);
        cbList = new ArrayList<>();
        cbList.add(cbInform);
        cbList.add(cbCEMInform);
    }

    /**
     * Routes every button click in the layout by view ID. IDs that are not listed do nothing.
     */
    public void on_click(android.view.View v) {
        switch (v.getId()) {
            case R.id.fpbtnSearch:
                actionSearch();
                break;
            case R.id.inNext:
                actionNext();
                break;
            case R.id.inDone:
                checkDone();
                break;
            case R.id.inCompl_btn:
                clickComplaints();
                break;
            case R.id.fpbtnSwitchK:
                // Flips the keyboard mode, and RenderHelper.switchKeys applies it to the BIB field
                // and the switch button.
                if (numKeys)
                    numKeys = false;
                else
                    numKeys = true;
                RenderHelper.switchKeys(thisActivity, txtBIB, btnSwitchK, numKeys);
                break;
            case R.id.inReset:
                RenderHelper.hideSoftKey(thisActivity);
                actionResetStep();
                break;
            case R.id.inPatientLBL:
                RenderHelper.hideShowRLayouts(rlPatientDetails, rlPatientSummary);
                break;
            case R.id.inVisitsHistoryLBL:
                RenderHelper.hideShowRLayouts(rlVisitHistory, rlVHistorySummary);
                break;
            // scanB is set before the scanner starts so that onActivityResult knows which field
            // gets the result.
            case R.id.fpbtnScan:
                scanB = "b";
                actionScan();
                break;
            case R.id.inbtnScanW:
                scanB = "w";
                actionScan();
                break;
            case R.id.inCancel:
                actionBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 98 is handled, which is the code actionScan uses. A cancelled scan
        // changes nothing.
        if (requestCode == 98) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                // A BIB scan keeps only digits, so a result such as "B-1234" becomes "1234". A
                // wristband scan is stored as received, but the field's length filter still cuts
                // it to wblen characters.
                if ("b".equals(scanB)) {
                    contents = contents.replaceAll("[^\\d]", "");
                    txtBIB.setText(contents);
                }
                if ("w".equals(scanB)) {
                    txtWrist.setText(contents);
                }
            }
        }
    }

    private void clickComplaints() {
        // Builds a dialog with one checkbox per complaint label. Boxes start checked when their
        // label equals a saved complaint or when AppHelper.checkSubstring accepts the pair. Done
        // replaces cComplaints with the checked labels in list order and redraws the complaint
        // list. Cancel leaves the selection unchanged. Any exception while building the dialog is
        // only printed.
        try {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(getString(R.string.lblSelectChiefComplaints));
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            android.view.View vi = inflater.inflate(R.layout.dlg_listopt, null);
            LinearLayout ll = (LinearLayout) vi.findViewById(R.id.llotListContent);
            final ArrayList<CheckBox> cbaP = new ArrayList<>();
            for (int ii = 0; ii < itemsComplaints.length; ii++) {
                CheckBox cb = new CheckBox(contxt);
                cb.setText(itemsComplaints[ii]);
                cb.setTextColor(getResources().getColor(R.color.AppGrey));
                cbaP.add(cb);
                ll.addView(cb);
            }
            if (cComplaints.size() > 0) {
                for (int il = 0; il < cComplaints.size(); il++) {
                    String s = cComplaints.get(il);
                    for (int ia = 0; ia < cbaP.size(); ia++) {
                        String c = cbaP.get(ia).getText().toString();
                        if (c.equals(cComplaints.get(il))) {
                            cbaP.get(ia).setChecked(true);
                        } else {
                            if (AppHelper.checkSubstring(s, c)) {
                                cbaP.get(ia).setChecked(true);
                            }
                        }
                    }
                }
            }
            ad.setPositiveButton(getString(R.string.lblDone), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<String> comp = new ArrayList<>();
                    for (int ia = 0; ia < cbaP.size(); ia++) {
                        if (cbaP.get(ia).isChecked()) {
                            comp.add(cbaP.get(ia).getText().toString());
                        }
                    }
                    cComplaints = comp;
                    RenderHelper.addListItems(thisActivity, llComplaintsItems, cComplaints);
                }
            });
            ad.setNegativeButton(getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            ad.setView(vi);
            ad.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkDone() {
        // Shows the confirmation dialog only when checkFilled passes. Confirming calls actionDone,
        // and a failed check shows a short toast instead.
        if (checkFilled()) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(getString(R.string.lblWarning));
            ad.setMessage(msgValidation);
            ad.setPositiveButton(getString(R.string.lblOK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    actionDone();
                }
            });
            ad.setNegativeButton(getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            ad.setIcon(R.drawable.glyphicons_195_circle_info);
            ad.show();
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.msg_fill_required), Toast.LENGTH_SHORT).show();
        }
    }

    private void actionDone() {
        // createResponseJson must run first, because it sets requestVisit, which is what gets
        // saved. The JSON string itself is only used here, for its length in the log.
        String response = createResponseJson();
        Log.i("CheckINScreen", "string length = " + response.length());
        try {
            // checkBIB limits only tent type 2 and shows its own message when it fails. For other
            // tent types the save always goes ahead.
            if (checkBIB()) {
                Log.i("CheckINScreen", "saved to realm");
                // The request is stored under a random ID from RealmHelper.
                // saveOrUpdatePatientData then records the patient and visit, and with phase set
                // to 1, actionBack finishes the activity with RESULT_CANCELED. Any exception is
                // shown as a message, and the screen stays open.
                RealmVisitRequest realmVisitRequest = new RealmVisitRequest(requestVisit);
                realmVisitRequest.setID(RealmHelper.generateVisitRequestID());
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(realmVisitRequest);
                realm.commitTransaction();
                saveOrUpdatePatientData(realmVisitRequest);
                phase = 1;
                actionBack();
            }
        } catch (Exception e) {
            RenderHelper.displayMessage(thisActivity, e.toString());
        }

    }

    private void actionBack() {
        // Phase 1 always closes the screen. Phase 2 closes it for an admit, but for a check-in it
        // only offers to reset the form. Higher phases step back by one, so phase 4 goes to 3.
        switch (phase) {
            case 1:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            case 2:
                if (mAction.equals("1")) {
                    showWarnReset();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            default:
                phase--;
                changePhase();
                break;
        }
    }

    private void actionNext() {
        Log.i("CheckINScreen", "next");
        RenderHelper.hideSoftKey(thisActivity);
        // Each case checks the current step's required fields before moving on. If a check fails,
        // phase is unchanged and a message is shown.
        switch (phase) {
            case 1:
                // With no BIB there is nothing to search, so phase 1 moves straight to phase 2.
                // Otherwise actionSearch runs, and it is loadPatientData, after the reply, that
                // moves the phase forward.
                if (noBIB)
                    phase++;
                else {
                    actionSearch();
                    break;
                }
                changePhase();
                break;
            case 2:
                // The patient step needs a first name, a last name and a gender chosen past the
                // placeholder.
                if (txtFirst.getText().length() > 0 && txtLast.getText().length() > 0 && spGender.getSelectedItemPosition() > 0) {
                    phase++;
                    changePhase();
                } else {
                    RenderHelper.displayMessage(thisActivity, getString(R.string.msg_fill_required));
                }
                break;
            case 3:
                // The wristband step needs some wristband text. The text is normalised with formWB
                // before checkFilled checks its length and the other fields.
                if (txtWrist.getText().length() > 0) {
                    RenderHelper.formWB(txtWrist, wblen);
                } else {
                    RenderHelper.displayMessage(thisActivity, getString(R.string.msg_fill_required));
                    break;
                }
                if (checkFilled()) {
                    phase++;
                } else {
                    RenderHelper.displayMessage(thisActivity, getString(R.string.msg_fill_required));
                    break;
                }
                changePhase();
                break;
            default:
                phase++;
                changePhase();
                break;
        }
    }

    private void actionReset() {
        // Clears every field and returns to phase 1. Unchecking No BIB runs its listener, which
        // redraws the old phase before phase is set, and the final changePhase then draws phase 1.
        // Clearing the BIB runs its watcher, which enables scanning and No BIB again.
        noBIB = false;
        txtBIB.setText("");
        txtWrist.setText("");
        txtFirst.setText("");
        txtLast.setText("");
        txtEName.setText("");
        txtERelation.setText("");
        txtEPhone.setText("");
        txtNote.setText("");
        txtDOB.setText("");
        txtCategory.setText("");
        txtCharity.setText("");
        txtANote.setText("");
        txtTransNote.setText("");
        txtTransFName.setText("");
        txtTransLName.setText("");
        cbNoBIB.setChecked(false);
        cbInform.setChecked(false);
        cbCEMInform.setChecked(false);
        cbNoBIB.setEnabled(true);
        spAge.setSelection(0);
        spGender.setSelection(0);
        spLanguage.setSelection(0);
        llComplaintsItems.removeAllViews();
        cComplaints = new ArrayList<>();
        phase = 1;
        changePhase();
    }

    private void actionResetStep() {
        // Clears only the fields of the current step and does not move the phase. On the summary
        // step it asks before running the full reset.
        switch (phase) {
            case 1:
                actionReset();
                break;
            case 2:
                txtFirst.setText("");
                txtLast.setText("");
                txtDOB.setText("");
                spAge.setSelection(0);
                spGender.setSelection(0);
                spLanguage.setSelection(0);
                txtEName.setText("");
                txtERelation.setText("");
                txtEPhone.setText("");
                txtCategory.setText("");
                txtCharity.setText("");
                cbInform.setChecked(false);
                break;
            case 3:
                txtWrist.setText("");
                cbCEMInform.setChecked(false);
                txtNote.setText("");
                llComplaintsItems.removeAllViews();
                cComplaints = new ArrayList<>();
                break;
            case 4:
                showWarnReset();
                break;
            default:
                break;
        }
    }

    private void actionScan() {
        // Starts the external scan Intent with request code 98. If no app handles it, the
        // exception is only printed and the user sees nothing.
        try {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            startActivityForResult(intent, 98);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void actionSearch() {
        // A search needs a BIB or a wristband. The progress dialog is kept in pd so the reply
        // handlers can close it. The JSON goes out through the injected service, and the answer
        // arrives asynchronously in onGetPatientData.
        String sWB = txtWrist.getText().toString(), sBIB = txtBIB.getText().toString();
        if (sBIB.length() > 0 || sWB.length() > 0) {
            try {
                pd = RenderHelper.SetProgressDialogSpinner(thisActivity, getString(R.string.msgDownloadingPatientData), "");
                pd.show();
                service.postPatientData(JSONHelper.createJson_FindPatient(this, sBIB, sWB, false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            RenderHelper.displayMessage(thisActivity, getString(R.string.msg_fill_required));
        }
    }

    private void actionSync() {
        // Starts a SyncThread that reports through handlerAll.
        syncThread = new SyncThread(thisActivity, handlerAll, true);
        syncThread.start();
    }

    private void actionOfflineSearch() {
        // Runs through the offline handler and needs a BIB and an existing participant database.
        // It moves to the next step whenever pt is set, hiding No BIB and clearing the flag.
        if (txtBIB.getText().length() > 0) {
            String sBIB = txtBIB.getText().toString();
            DBHelperParticipants dbhp = new DBHelperParticipants(contxt);
            if (dbhp.checkDataBase()) {
                dbhp.openDataBase();
                dbhp.close();
                if (pt != null) {
                    noBIB = false;
                    cbNoBIB.setVisibility(View.GONE);
                    phase++;
                    changePhase();
                } else {
                    RenderHelper.displayMessage(thisActivity, getString(R.string.msgParticipantNotFound));
                }
            } else {
                dbhp.close();
                RenderHelper.displayMessage(thisActivity, getString(R.string.msg_databasemissing));
            }
        } else {
            RenderHelper.displayMessage(thisActivity, getString(R.string.msg_fill_required));
        }
    }

    private void actionNoBIB() {
        // Sets the flag, clears the BIB, and fills the wristband with an ID of wblen characters
        // from AppHelper.getUUID. Tent type 2 stays on phase 1 and shows the transport name
        // fields, which checkBIB then requires. Other tent types move on through actionNext, which
        // with the flag set goes to phase 2.
        noBIB = true;
        txtBIB.setText("");
        txtWrist.setText(AppHelper.getUUID(wblen));
        if (tenttype == 2) {
            rlTransNote.setVisibility(View.VISIBLE);
        } else {
            rlTransNote.setVisibility(View.GONE);
            actionNext();
        }
    }

    // web service message listener
    @OnMessage
    public void onGetPatientData(WrapperPatientData message) {
        // A successful reply is parsed into pt and loaded, and a reply that cannot be parsed shows
        // an error. A failed call falls back to local data: Realm is searched by BIB when one is
        // typed, otherwise by wristband, and then the participant database by BIB. An exception in
        // that last branch, including one from loadPatientData, ends with the unable-to-load
        // message.
        WSResponse response = message.getResponse();
        if (response.getWSRok()) {
            Log.i("CheckINScreen", "on get patient message");
            pt = JSONHelper.getPatData(response.getWSResponse());
            if (pt != null) {
                loadPatientData();
            } else {
                RenderHelper.dismissCurrentProgressDialog(pd);
                RenderHelper.displayMessage(thisActivity, getString(R.string.msgErrorTryAgain));
            }
        } else {
            RenderHelper.dismissCurrentProgressDialog(pd);
            String txtbw = txtWrist.getText().toString();
            String txtbib = txtBIB.getText().toString();
            RealmWSPatient realmWSPatient = null;
            if (!txtbib.equals("")) {
                realmWSPatient = realm.where(RealmWSPatient.class).equalTo("BIB", txtbib).findFirst();
            } else if (!txtbw.equals("")) {
                realmWSPatient = realm.where(RealmWSPatient.class).equalTo("WristBand", txtbw).findFirst();
            }
            if (realmWSPatient != null) {
                Log.i("CheckINScreen", "realm db");
                pt = new WSPatient(realmWSPatient);
                RenderHelper.displayMessage(thisActivity, getString(R.string.msgNoInternetLoadedPatientFromDatabase));
                loadPatientData();
            } else {
                DBHelperParticipants dbhp = new DBHelperParticipants(this);
                try {
                    Log.i("CheckINScreen", "participant db");
                    dbhp.openDataBase();
                    pt = dbhp.getParticipantData(txtbib);
                    dbhp.close();
                    RenderHelper.displayMessage(thisActivity, getString(R.string.msgNoInternetLoadedPatientFromDatabase));
                    loadPatientData();
                } catch (Exception e) {
                    e.printStackTrace();
                    dbhp.close();
                    RenderHelper.displayMessage(thisActivity, getString(R.string.msgUnableToLoadPatient));
                }
            }
        }
    }

    private void loadPatientData() {
        // The action number and the patient's current status go to AppHelper.checkPatientStatus.
        // If it refuses, the patient is not loaded, and the message names the tent of the active
        // visit when one is found.
        int status = AppHelper.parseInt(mAction);
        if (AppHelper.checkPatientStatus(pt.CurrentStaus, status)) {

            // A stored wristband longer than wblen is dropped, and an empty one takes the BIB. For
            // example, "12345678" (8 characters) becomes empty, and with BIB "512" the wristband
            // becomes "512".
            if (pt.WristBand.length() > wblen)
                pt.WristBand = "";
            if (pt.WristBand.length() == 0 && pt.BIB.length() > 0)
                pt.WristBand = pt.BIB;

            RenderHelper.setPatientData(tvList, spList, pt, aLang, cbList);
            // The summary line reads as "BIB - First Last (Age)", and the history summary shows
            // one count per list, counting a null list as 0.
            tvPatientSummary.setText(String.format(Locale.ENGLISH, "%s - %s %s (%s)", pt.BIB, pt.FirstName, pt.LastName, pt.Age));
            String finalString = "";
            if (pt.FastTrackVisits == null) {
                finalString += String.format(Locale.ENGLISH, "%s: %d", getString(R.string.lblFastTrackHistory), 0);
            } else {
                finalString += String.format(Locale.ENGLISH, "%s: %d", getString(R.string.lblFastTrackHistory), pt.FastTrackVisits.size());
            }
            finalString += "\n";
            if (pt.visits == null) {
                finalString += String.format(Locale.ENGLISH, "%s: %d", getString(R.string.lblVisitHistory), 0);
            } else {
                finalString += String.format(Locale.ENGLISH, "%s: %d", getString(R.string.lblVisitHistory), pt.visits.size());
            }
            tvVHistorySummary.setText(finalString);

            // After the fields are filled, the history text is built, the no-BIB option is hidden
            // and the phase moves one step forward, normally from 1 to 2.
            populateHistory();
            noBIB = false;
            cbNoBIB.setVisibility(View.GONE);
            phase++;
            changePhase();
            if (visitid == 0 && mAction.equals("9")) {
                Toast.makeText(this, getString(R.string.msgVisitIDError), Toast.LENGTH_SHORT).show();
            }
            // For an admit, the visit matching visitid supplies the two notify flags and the
            // check-in note (none when no visit matches). The note field is then locked so the admit
            // does not change what was written at check-in.
            if (mAction.equals("9")) {
                ResponseVisit visit = ArrayUtils.findVisitWithID(pt, visitid);
                loadedVisit = visit != null ? visit : new ResponseVisit();
                if (loadedVisit.notifyContact) {
                    cbInform.setChecked(true);
                }
                if (loadedVisit.notifyCEMStuff) {
                    cbCEMInform.setChecked(true);
                }
                if (loadedVisit.checkInNote.length() > 0) {
                    txtNote.setText(loadedVisit.checkInNote);
                }

                txtNote.setEnabled(false);
            }
            RenderHelper.dismissCurrentProgressDialog(pd);
        } else {
            RenderHelper.dismissCurrentProgressDialog(pd);
            ResponseVisit activeVisit = ArrayUtils.findActiveVisit(pt);
            String message = "";
            if (activeVisit != null) {
                if (activeVisit.tentID != 0) {
                    message = thisActivity.getString(R.string.msg_error_participant_checkedin_at, ArrayUtils.getTentName(aTent, activeVisit.tentID));
                } else {
                    message = getString(R.string.msgVisitIDError);
                }
            } else {
                message = getString(R.string.msgVisitIDError);
            }
            RenderHelper.displayMessage(thisActivity, message);
        }
    }

    @OnMessage
    public void onCheckIn(WrapperCheckIn message) {
        Log.i("CheckINScreen", "on check in");
        processResponse(message.getResponse());
    }

    @OnMessage
    public void onAdmit(WrapperAdmit message) {
        Log.i("CheckINScreen", "on admit");
        processResponse(message.getResponse());
    }

    private void processResponse(WSResponse response) {
        // The progress dialog is always closed first. On success, tent type 2 clears the form for
        // the next participant and stays on screen, and other tents close through actionBack.
        RenderHelper.dismissCurrentProgressDialog(pd);
        if (response != null) {
            if (response.getWSRok()) {
                phase = 1;
                if (tenttype == 2) {
                    actionReset();
                    RenderHelper.displayMessage(thisActivity, getString(R.string.msgDataSent));
                } else {
                    actionBack();
                }
            } else {
                // Only this exact server text counts as being offline. In that case requestVisit
                // is stored in Realm with an ID equal to the number of requests already stored, so
                // with 3 stored it gets ID 3. Status is forced to 9 when check-in and admit are
                // merged. Any other failure only shows the server's message.
                if (response.getWSResponse().equals("ERROR! Server is Unreachable!")) {
                    Log.i("CheckINScreen", "saved to realm");
                    RealmVisitRequest realmVisitRequest = new RealmVisitRequest(requestVisit);
                    realmVisitRequest.setID(realm.where(RealmVisitRequest.class).findAll().size());
                    if (mergeCheckInAdmit) {
                        realmVisitRequest.setStatus(9);
                    }
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(realmVisitRequest);
                    realm.commitTransaction();
                    phase = 1;
                    actionBack();
                } else {
                    RenderHelper.displayMessage(thisActivity, response.getWSRmsg());
                }
            }
        } else {
            RenderHelper.displayMessage(thisActivity, getString(R.string.msgDataNotSent));
        }
    }

    @OnMessage
    public void onGetPatientList(WrapperGetPatientList message) {
        Log.i("CheckINScreen", "patient list message");
        WSResponse response = message.getResponse();
        pl = new ArrayList<>();
        busyBedIDs = new ArrayList<>();
        if (response.getWSRok()) {
            pl = JSONHelper.getPatList(response.getWSResponse());
            AppHelper.savePatientList(contxt, response.getWSResponse());
            if (pl != null) {
                Admission al;
                for (int ii = 0; ii < pl.size(); ii++) {
                    al = pl.get(ii);
                    if ("".equals(al.CheckOutTime)) {
                        busyBedIDs.add(al.BedID);
                    }
                }

                if (mAction.equals("9")) { //search for patient if it is ADMIT
                    if (txtBIB.getText().length() > 0 || txtWrist.getText().length() > 0) {
                        Log.i("CheckINScreen", "action search");
                        actionSearch();
                    }
                }

                RenderHelper.dismissCurrentProgressDialog(pd);
            } else {
                RenderHelper.dismissCurrentProgressDialog(pd);
                RenderHelper.displayMessage(thisActivity, getString(R.string.msgErrorTryAgain));
            }
        } else {
            RenderHelper.dismissCurrentProgressDialog(pd);
            RenderHelper.displayMessage(thisActivity, response.getWSRmsg());
        }
    }

    //action from HandlerMain
    public void actionHandlerOffline(int arg, String extra) {
        // arg 4 runs the offline search. arg 1 and arg 15 save the raw data and close the screen.
        // arg 5 clears the busy beds and reloads the cached patient list only when the list is not
        // empty and AppHelper.checkElapsed(..., 60) returns false. Every other arg only shows the
        // offline message.
        switch (arg) {
            case 4:
                actionOfflineSearch();
                break;
            case 1:
                saveSyncData(extra);
                phase = 1;
                actionBack();
                RenderHelper.displayMessage(thisActivity, "Server is Unreachable!\nData saved on device.");
                break;
            case 15:
                saveSyncData(extra);
                phase = 1;
                actionBack();
                RenderHelper.displayMessage(thisActivity, "Server is Unreachable!\nData saved on device.");
                break;
            case 5:
                busyBedIDs = new ArrayList<>();
                SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
                String plXML = prefs.getString("PatientList", "");
                boolean checkT = AppHelper.checkElapsed(prefs.getString("PatientListCheckTime", ""), 60);
                if (!checkT && plXML.length() > 0) {
                    pl = XmlHelper.getPatList(plXML);
                }
                RenderHelper.displayMessage(thisActivity, "Server is Unreachable! Offline mode active.\nSome options are not available.");
                break;
            default:
                RenderHelper.displayMessage(thisActivity, "Server is Unreachable! Offline mode active.\nSome options are not available.");
                break;
        }
    }

    private void populateHistory() {

        String fasttracks = "";
        String visits = "";
        objItem oItemsFTComplaints = SetItemsHelper.setFTComplains(thisActivity);
        objItem oItemsFTItems = SetItemsHelper.setFTItems(thisActivity);

        try {
            if (pt.FastTrackVisits != null && pt.FastTrackVisits.size() > 0) {
                for (ResponseFTVisit v : pt.FastTrackVisits) {
                    String part1 = v.InterventionOnString + " : " + ArrayUtils.getTentName(aTent, v.MedicalTentID);
                    String part2 = "  " + getString(R.string.lblItems) + ": " + ArrayUtils.getStringItem(oItemsFTItems.mObj, v.FastTrackItems);
                    String part3 = "  " + getString(R.string.lblComplaints) + ": " + ArrayUtils.getStringItem(oItemsFTComplaints.mObj, v.FastTrackComplaints);
                    String part4 = "  " + getString(R.string.lblComments) + ": " + (v.Note);
                    if (fasttracks.isEmpty()) {
                        fasttracks = String.format(Locale.ENGLISH, "%s \n %s \n %s \n %s", part1, part2, part3, part4);
                    } else {
                        fasttracks += String.format(Locale.ENGLISH, "\n%s \n %s \n %s \n %s", part1, part2, part3, part4);
                    }
                }
            } else {
                fasttracks = "";
            }

            if (pt.visits != null && pt.visits.size() > 0) {
                for (ResponseVisit v : pt.visits) {
                    String part1 = v.checkInTime + " : " + ArrayUtils.getTentName(aTent, v.tentID);
                    // The status label is found by the position of v.status in
                    // Constants.dStatusCompleteIDs and read from the dStatusComplete array at that
                    // position, so the two must stay parallel.
                    int pos = AppHelper.getIntPosition(Constants.dStatusCompleteIDs, v.status);
                    String part2 = "  " + getString(R.string.lblStatus) + ": " + getResources().getStringArray(R.array.dStatusComplete)[pos];
                    String part3 = "  " + getString(R.string.lblComplaints) + ": " + ArrayUtils.getStringComplaints(aComplaints, v.chiefComplaintsIds);
                    String part4 = "  " + getString(R.string.lblDiagnosis) + ": " + ArrayUtils.getStringDiagnoses(aDiag, v.diagnoseIds);
                    if (visits.isEmpty()) {
                        visits = String.format(Locale.ENGLISH, "%s \n %s \n %s \n %s", part1, part2, part3, part4);
                    } else {
                        visits += String.format(Locale.ENGLISH, "\n%s \n %s \n %s \n %s", part1, part2, part3, part4);
                    }
                }
            } else {
                visits = "";
            }

            etFTHistory.setText(fasttracks);
            etVHistory.setText(visits);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveSyncData(String Data) {
        // Offline data is stored under the current wristband text and tagged "ADMIT" for action
        // "9" and "IN" for anything else.
        String action = mAction.equals("9") ? "ADMIT" : "IN";
        DBHelper dbh = new DBHelper(this);
        String sWB = txtWrist.getText().toString();
        dbh.openDataBase();
        dbh.setSyncData(sWB, action, Data);
        dbh.close();
    }

    private void showDone() {
        // Done is shown only while checkFilled passes. Because checkFilled runs formWB, showing
        // the button can also reformat the wristband text.
        if (checkFilled()) {
            btnDone.setVisibility(View.VISIBLE);
        } else {
            btnDone.setVisibility(View.GONE);
        }
    }

    private void showWarnReset() {
        // Asks before clearing the whole form. Only OK runs actionReset, and Cancel changes
        // nothing.
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getString(R.string.lblWarning));
        ad.setMessage(getString(R.string.lblResetAllFields));
        ad.setPositiveButton(getString(R.string.lblOK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                actionReset();
            }
        });
        ad.setNegativeButton(getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        ad.setIcon(R.drawable.glyphicons_195_circle_info);
        ad.show();
    }

    private void changePhase() {
        // The counter is relative to startStep. For example, an admit on phase 3 with steps 1 to 4
        // shows step 3 of 4, filled into lblStepOutOf with txtDone.
        int ps = endStep - startStep + 1;
        int pc = phase - startStep + 1;
        etStep.setText(String.format(Locale.US, getString(R.string.lblStepOutOf), txtDone, pc, ps));
        switch (phase) {
            // Phase 1 shows the BIB entry, which is hidden once No BIB is chosen, together with
            // the No BIB checkbox and Next.
            case 1: //BIB
                rlTransNote.setVisibility(View.GONE);
                llPatient.setVisibility(View.GONE);
                llHistory.setVisibility(View.GONE);
                rlWrist.setVisibility(View.GONE);
                if (noBIB)
                    llBIB.setVisibility(View.GONE);
                else
                    llBIB.setVisibility(View.VISIBLE);
                llAdmit.setVisibility(View.GONE);
                llDetails.setVisibility(View.GONE);
                llSumm.setVisibility(View.GONE);
                cbNoBIB.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.GONE);
                break;
            case 2: //Patient
                rlTransNote.setVisibility(View.GONE);
                llPatient.setVisibility(View.VISIBLE);
                llHistory.setVisibility(View.VISIBLE);
                // The history panel uses the same RenderHelper.hideShowRLayouts call as the
                // history header button.
                RenderHelper.hideShowRLayouts(rlVisitHistory, rlVHistorySummary);
                rlWrist.setVisibility(View.VISIBLE);
                llBIB.setVisibility(View.GONE);
                llAdmit.setVisibility(View.GONE);
                llDetails.setVisibility(View.GONE);
                llSumm.setVisibility(View.GONE);
                cbNoBIB.setVisibility(View.GONE);
                // In tent type 2 the patient step is the last step, so Done replaces Next once
                // checkFilled passes.
                if (tenttype == 2) {
                    btnNext.setVisibility(View.GONE);
                    showDone();
                } else {
                    btnNext.setVisibility(View.VISIBLE);
                    btnDone.setVisibility(View.GONE);
                }
                break;
            case 3: //Details / Admit
                rlTransNote.setVisibility(View.GONE);
                llPatient.setVisibility(View.GONE);
                llHistory.setVisibility(View.GONE);
                rlWrist.setVisibility(View.GONE);
                llBIB.setVisibility(View.GONE);
                // A check-in ends on this step with the details panel. Done shows at once when
                // there is no BIB, and otherwise only when checkFilled passes.
                if (mAction.equals("1")) {
                    btnNext.setVisibility(View.GONE);
                    llAdmit.setVisibility(View.GONE);
                    llDetails.setVisibility(View.VISIBLE);
                    if (noBIB)
                        btnDone.setVisibility(View.VISIBLE);
                    else
                        showDone();
                } else {
                    // For an admit, tent type 3 shows neither panel, tent type 4 shows only
                    // details, and other types show both before the summary.
                    if (tenttype == 3) {
                        llAdmit.setVisibility(View.GONE);
                        llDetails.setVisibility(View.GONE);
                    } else if (tenttype == 4) {
                        llAdmit.setVisibility(View.GONE);
                        llDetails.setVisibility(View.VISIBLE);
                    } else {
                        llAdmit.setVisibility(View.VISIBLE);
                        llDetails.setVisibility(View.VISIBLE);
                    }
                    btnNext.setVisibility(View.VISIBLE);
                    btnDone.setVisibility(View.GONE);
                }
                // With merged check-in and admit, this step always shows both panels and Next,
                // because the merged flow still ends on the summary step.
                if (mergeCheckInAdmit) {
                    llAdmit.setVisibility(View.VISIBLE);
                    llDetails.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                    btnDone.setVisibility(View.GONE);
                }
                llSumm.setVisibility(View.GONE);
                cbNoBIB.setVisibility(View.GONE);
                break;
            case 4: //Summary
                rlTransNote.setVisibility(View.GONE);
                llPatient.setVisibility(View.GONE);
                llHistory.setVisibility(View.GONE);
                rlWrist.setVisibility(View.GONE);
                llBIB.setVisibility(View.GONE);
                llAdmit.setVisibility(View.GONE);
                llDetails.setVisibility(View.GONE);
                llSumm.setVisibility(View.VISIBLE);
                cbNoBIB.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
                // The summary is rebuilt each time this step is shown, so it reflects edits made
                // after going back.
                createSummary();
                showDone();
                break;
            default:
                break;
        }
    }

    private WSPatient createResponsePatient() {
        // Starts from a copy of the loaded patient and overwrites it with the form. With a BIB,
        // the loaded patient's wristband and ID are kept. Without one, the BIB is empty and the
        // wristband comes from the field.
        WSPatient npt;
        npt = new WSPatient(pt);
        if (txtBIB.getText().toString().length() > 0) {
            npt.BIB = txtBIB.getText().toString();
            npt.WristBand = pt.WristBand;
            npt.ID = pt.ID;
        } else {
            npt.BIB = "";
            npt.WristBand = txtWrist.getText().toString();
        }
        npt.FirstName = txtFirst.getText().toString();
        npt.LastName = txtLast.getText().toString();
        npt.Birthdate = txtDOB.getText().toString();
        // The age is the number text of the chosen spinner item. Gender is "m" when the item
        // equals the lblMale string and "f" for any other choice. Placeholder positions leave the
        // copied values unchanged.
        if (spAge.getSelectedItemPosition() > 0)
            npt.Age = Integer.valueOf(spAge.getSelectedItem().toString());
        if (spGender.getSelectedItemPosition() > 0) {
            if (getString(R.string.lblMale).equals(spGender.getSelectedItem().toString())) {
                npt.Gender = "m";
            } else {
                npt.Gender = "f";
            }
        }
        if (spLanguage.getSelectedItemPosition() > 0) {
            // The language position is shifted past the placeholder, so position 3 reads aLang
            // index 2.
            int pos = spLanguage.getSelectedItemPosition() - 1;
            npt.Country = aLang.get(pos).Name;
        }
        npt.ContactName = txtEName.getText().toString();
        npt.ContactRelation = txtERelation.getText().toString();
        npt.ContactPhone = txtEPhone.getText().toString();
        npt.EventID = eventid;
        return npt;
    }

    private String createResponseJson() {

        ResponseVisit npv = new ResponseVisit();

        if (txtBIB.getText().toString().length() > 0) {
            npv.setPatient(createResponsePatient());
            npv.setPatientID(Integer.valueOf(pt.ID));
        } else {
            npv.setPatient(createResponsePatient());
        }

        String sWB = txtWrist.getText().toString();
        if (sWB.length() > 0) {
            npv.getPatient().WristBand = sWB;
        }
        npv.setTentID(tentid);
        npv.setEventId(eventid);
        npv.setSectionID(careid);
        npv.setBedID(bedid);
        npv.setVisitID(visitid);
        npv.setStatus(Integer.valueOf(mAction));
        npv.setNotifyContact(cbInform.isChecked());
        npv.setNotifyCEMStuff(cbCEMInform.isChecked());

        // A check-in stamps its note, staff and time now. An admit copies the check-in data from
        // loadedVisit and adds its own note, staff, time and complaint IDs. The IDs are found by
        // each label's position in itemsComplaints.
        if (mAction.equals("1")) {
            npv.setCheckInNote(txtNote.getText().toString());
            npv.setCheckInStaffID(userid);
            npv.setCheckInTime(AppHelper.getDateTimeStringUSnoMS(true));
        } else if (mAction.equals("9")) {
            npv.setCheckInNote(loadedVisit.getCheckInNote());
            npv.setCheckInStaffID(loadedVisit.getCheckInStaffID());
            npv.setCheckInTime(loadedVisit.getCheckInTime());
            npv.setAddmittedNote(txtANote.getText().toString());
            npv.setAddmittedStaffID(userid);
            for (int ic = 0; ic < cComplaints.size(); ic++) {
                int pos = AppHelper.getStringPosition(itemsComplaints, cComplaints.get(ic));
                npv.chiefComplaintsIds.add(aComplaints.get(pos).ID);
            }
            npv.setAddmittedTime(AppHelper.getDateTimeStringUSnoMS(true));
        }
        // When merged, check-in and admit data are both set from this device and user, and the
        // status is 9, replacing what the branches above set.
        if (mergeCheckInAdmit) {
            npv.setCheckInNote(txtNote.getText().toString());
            npv.setCheckInStaffID(userid);
            npv.setCheckInTime(AppHelper.getDateTimeStringUSnoMS(true));
            npv.setStatus(9);
            npv.setAddmittedNote(txtANote.getText().toString());
            npv.setAddmittedStaffID(userid);
            npv.chiefComplaintsIds.clear();
            for (int ic = 0; ic < cComplaints.size(); ic++) {
                int pos = AppHelper.getStringPosition(itemsComplaints, cComplaints.get(ic));
                npv.chiefComplaintsIds.add(aComplaints.get(pos).ID);
            }
            npv.setAddmittedTime(AppHelper.getDateTimeStringUSnoMS(true));
        }
        // requestVisit is set here. actionDone and processResponse store this object, not the
        // returned JSON.
        requestVisit = npv;
        Log.i("CheckINScreen", "s visit id = " + npv.getVisitID());
        Type type = new TypeToken<ResponseVisit>() {
        }.getType();
        Gson gson = new Gson();
        return gson.toJson(npv, type);
    }

    private void createSummary() {
        // Clears the old rows first so that going to the summary again does not add the same rows
        // twice. Every row uses the same full-width layout parameters.
        llSummContent.removeAllViews();
        LinearLayout l = new LinearLayout(this);
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (txtBIB.getText().length() > 0) {
            l = RenderHelper.getSummLine(this, getString(R.string.lblBIB) + ":", txtBIB.getText().toString(), 1, 1);
        } else {
            l = RenderHelper.getSummLine(this, getString(R.string.lblBIB) + ":", "", 1, 1);
        }
        llSummContent.addView(l, lp);
        l = RenderHelper.getSummLine(this, getString(R.string.lblCategory) + ":", txtCategory.getText().toString(), 1, 1);
        llSummContent.addView(l, lp);
        l = RenderHelper.getSummLine(this, getString(R.string.lblCharity) + ":", txtCharity.getText().toString(), 1, 1);
        llSummContent.addView(l, lp);
        l = RenderHelper.getSummLine(this, getString(R.string.lblFirstN) + ":", txtFirst.getText().toString(), 1, 1);
        llSummContent.addView(l, lp);
        l = RenderHelper.getSummLine(this, getString(R.string.lblLastN) + ":", txtLast.getText().toString(), 1, 1);
        llSummContent.addView(l, lp);
        l = RenderHelper.getSummLine(this, getString(R.string.lblDOB) + ":", txtDOB.getText().toString(), 1, 1);
        llSummContent.addView(l, lp);

        // Spinners still on the placeholder show an empty value.
        if (spAge.getSelectedItemPosition() > 0) {
            l = RenderHelper.getSummLine(this, getString(R.string.lblAge) + ":", spAge.getSelectedItem().toString(), 1, 1);
        } else {
            l = RenderHelper.getSummLine(this, getString(R.string.lblAge) + ":", "", 1, 1);
        }
        llSummContent.addView(l, lp);
        if (spGender.getSelectedItemPosition() > 0) {
            l = RenderHelper.getSummLine(this, getString(R.string.lblGender) + ":", spGender.getSelectedItem().toString(), 1, 1);
        } else {
            l = RenderHelper.getSummLine(this, getString(R.string.lblGender) + ":", "", 1, 1);
        }
        llSummContent.addView(l, lp);
        if (spLanguage.getSelectedItemPosition() > 0) {
            l = RenderHelper.getSummLine(this, getString(R.string.lblCountry) + ":", spLanguage.getSelectedItem().toString(), 1, 1);
        } else {
            l = RenderHelper.getSummLine(this, getString(R.string.lblCountry) + ":", "", 1, 1);
        }
        llSummContent.addView(l, lp);

        // This row shows Yes or No from cbCEMInform.
        if (cbCEMInform.isChecked()) {
            l = RenderHelper.getSummLine(this, getString(R.string.lblNeedLangAssist) + ":", "Yes", 1, 1);
        } else {
            l = RenderHelper.getSummLine(this, getString(R.string.lblNeedLangAssist) + ":", "No", 1, 1);
        }
        llSummContent.addView(l, lp);

        l = RenderHelper.getSummLine(this, getString(R.string.lblECName) + ":", txtEName.getText().toString(), 1, 1);
        llSummContent.addView(l, lp);
        l = RenderHelper.getSummLine(this, getString(R.string.lblECRelation) + ":", txtERelation.getText().toString(), 1, 1);
        llSummContent.addView(l, lp);
        l = RenderHelper.getSummLine(this, getString(R.string.lblECPhone) + ":", txtEPhone.getText().toString(), 1, 1);
        llSummContent.addView(l, lp);
        if (cbInform.isChecked()) {
            l = RenderHelper.getSummLine(this, getString(R.string.lblInformEC) + ":", "Yes", 1, 1);
        } else {
            l = RenderHelper.getSummLine(this, getString(R.string.lblInformEC) + ":", "No", 1, 1);
        }

        llSummContent.addView(l, lp);
        l = RenderHelper.getSummLine(this, getString(R.string.lblWB) + ":", txtWrist.getText().toString(), 1, 1);
        llSummContent.addView(l, lp);
        l = RenderHelper.getSummLine(this, getString(R.string.lblChiefComplaints) + ":", AppHelper.getStringFromArray(cComplaints), 1, 1);
        llSummContent.addView(l, lp);
        l = RenderHelper.getSummLine(this, getString(R.string.lblSection) + ":", sectionName, 1, 1);
        llSummContent.addView(l, lp);
        l = RenderHelper.getSummLine(this, getString(R.string.lblBed) + ":", bedName, 1, 1);
        llSummContent.addView(l, lp);
        // Both notes are HTML-encoded before display, so characters such as "<" and "&" appear as
        // text.
        l = RenderHelper.getSummLine(this, getString(R.string.lblCheckInNote) + ":", TextUtils.htmlEncode(txtNote.getText().toString()), 1, 1);
        llSummContent.addView(l, lp);
        l = RenderHelper.getSummLine(this, getString(R.string.lblAdmitNote) + ":", TextUtils.htmlEncode(txtANote.getText().toString()), 1, 1);
        llSummContent.addView(l, lp);
    }

    private Boolean checkFilled() {
        // Tent type 2 needs only a BIB or the no-BIB flag. Other tents first pass the wristband
        // through formWB and need it to be exactly wblen (7) characters long. After that, a merged
        // flow needs names, a gender and at least one complaint, a check-in needs names and a
        // gender, and an admit needs at least one complaint.
        Boolean result = false;
        if (tenttype == 2) {
            if (noBIB) {
                result = true;
            } else {
                if (txtBIB.getText().length() > 0) {
                    result = true;
                }
            }
        } else {
            RenderHelper.formWB(txtWrist, wblen);
            if (txtWrist.getText().length() == wblen) {
                if (mergeCheckInAdmit) {
                    if ((txtFirst.getText().length() > 0 && txtLast.getText().length() > 0 && spGender.getSelectedItemPosition() > 0) && cComplaints.size() > 0) {
                        result = true;
                    }
                } else {
                    if (mAction.equals("1")) {
                        if (txtFirst.getText().length() > 0 && txtLast.getText().length() > 0 && spGender.getSelectedItemPosition() > 0) {
                            result = true;
                        }
                    } else {
                        if (cComplaints.size() > 0) {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    private Boolean checkBIB() {
        // Only tent type 2 is checked. A BIB is enough, and without one the no-BIB flag plus both
        // transport names are needed. Each failure shows its own message. Other tent types always
        // pass.
        String sBIB = txtBIB.getText().toString(), txtf = "", txtl = "";
        txtf = txtTransFName.getText().toString();
        txtl = txtTransLName.getText().toString();
        Boolean result = false;
        if (tenttype == 2) {
            if (sBIB.length() > 0) {
                result = true;
            } else {
                if (noBIB) {
                    if (txtf.length() > 0 && txtl.length() > 0) {
                        result = true;
                    } else {
                        result = false;
                        RenderHelper.displayMessage(thisActivity, getString(R.string.msg_fill_required));
                    }
                } else {
                    result = false;
                    RenderHelper.displayMessage(thisActivity, getString(R.string.msgBibMissing));
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    private AlertDialog.Builder setDateDialog(final EditText tv) {
        // If the field already holds a date, the picker starts on it through
        // AppHelper.getDateFromString. Otherwise the picker keeps its default date.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.lblEnterDOB));
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        android.view.View vi = inflater.inflate(R.layout.dlg_date, null);
        final DatePicker dp = (DatePicker) vi.findViewById(R.id.dpDate);
        if (tv.getText().length() > 0) {
            Calendar date = AppHelper.getDateFromString(tv.getText().toString());
            dp.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), null);
        }
        alert.setPositiveButton(getString(R.string.lblDone), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dp.clearFocus();
                // DatePicker months start at 0, so 1 is added. The text is month/day/year, for
                // example 5 March 2001 becomes "03/05/2001", and RenderHelper.setAge then updates
                // the age spinner from it.
                int m = dp.getMonth() + 1;
                String s = String.format(Locale.US, "%02d/%02d/%d", m, dp.getDayOfMonth(), dp.getYear());
                tv.setText(s);
                RenderHelper.setAge(txtDOB, spAge);
                RenderHelper.hideSoftKey(thisActivity);
            }
        });
        alert.setNegativeButton(getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.setView(vi);
        return alert;
    }

    private void saveOrUpdatePatientData(RealmVisitRequest realmVisitRequest) {
        // A check-in or merged flow creates a new Realm patient from the request's patient with
        // the new status and current tent. It gets a random ID when its ID is 0 and a new visit
        // with a random visit ID added to its visits, and both are written in one transaction.
        if (mAction.equals("1") || mergeCheckInAdmit) {
            RealmWSPatient realmWSPatient = new RealmWSPatient(realmVisitRequest.getPatient());
            RealmResponseVisit newRealmVisit = new RealmResponseVisit(realmVisitRequest);
            realmWSPatient.setCurrentStaus(realmVisitRequest.getStatus());
            realmWSPatient.setCurrentTent(tentid);
            if (realmWSPatient.getID() == 0) {
                realmWSPatient.setID(RealmHelper.generatePatientID());
            }
            newRealmVisit.setVisitID(RealmHelper.generateVisitID());
            realmWSPatient.getVisits().add(newRealmVisit);
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(newRealmVisit);
            realm.copyToRealmOrUpdate(realmWSPatient);
            realm.commitTransaction();
        } else {
            // An admit finds the stored patient by pt.ID inside the transaction, so its status
            // change is committed with the new visit record. If no stored patient is found, only
            // the visit is written.
            realm.beginTransaction();
            RealmWSPatient realmWSPatient = realm.where(RealmWSPatient.class).equalTo("ID", pt.ID).findFirst();
            if (realmWSPatient != null) {
                realmWSPatient.setCurrentStaus(realmVisitRequest.getStatus());
            }
            RealmResponseVisit realmResponseVisit = new RealmResponseVisit(realmVisitRequest);
            realm.copyToRealmOrUpdate(realmResponseVisit);
            realm.commitTransaction();
        }
    }

}
