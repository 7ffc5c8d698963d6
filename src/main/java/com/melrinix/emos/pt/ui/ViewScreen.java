/*
 * Shows a read-only view of one patient visit. onCreate reads the user's name and tent from shared
 * preferences and the visit id, BIB and wristband from the intent extras, then loads lookup lists
 * from the local database and from SetItemsHelper. initCTRL binds the views and ends by calling
 * actionSearch, which posts a find-patient request through the injected service. The reply comes
 * back in onGetPatData: a successful response is parsed into the patient, and a failed one falls
 * back to a Realm copy found by the same BIB or wristband. loadPatientData then picks the visit
 * with the given id and fills the fields, using the lookup lists to turn stored ids into names.
 */
package com.melrinix.emos.pt.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.android.asyncservice.api.annotation.InjectService;
import com.joanzapata.android.asyncservice.api.annotation.OnMessage;
import com.joanzapata.android.asyncservice.api.internal.AsyncService;
import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.Constants;
import com.melrinix.emos.pt.core.HandlerMain;
import com.melrinix.emos.pt.core.WSService;
import com.melrinix.emos.pt.core.obj.Admission;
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
import com.melrinix.emos.pt.core.obj.Treatments;
import com.melrinix.emos.pt.core.obj.WSPatient;
import com.melrinix.emos.pt.core.obj.WSResponse;
import com.melrinix.emos.pt.core.obj.objComplaints;
import com.melrinix.emos.pt.core.obj.response.ResponseVisit;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperPatientData;
import com.melrinix.emos.pt.core.realm.RealmWSPatient;
import com.melrinix.emos.pt.util.AppHelper;
import com.melrinix.emos.pt.util.ArrayUtils;
import com.melrinix.emos.pt.util.DBHelper;
import com.melrinix.emos.pt.util.JSONHelper;
import com.melrinix.emos.pt.util.RenderHelper;
import com.melrinix.emos.pt.util.SetItemsHelper;

import io.realm.Realm;

import java.util.ArrayList;

public class ViewScreen extends AppCompatActivity {

    private ViewScreen thisActivity;
    /**
     * Spinner created in actionSearch and dismissed by onGetPatData when the reply arrives.
     */
    public ProgressDialog pd;
    public Handler handlerAll;

    private String uname, tentname;
    /**
     * visitid comes from the intent extras and selects which of the patient's visits
     * loadPatientData shows.
     */
    private int roleid, tentid, visitid, tenttype;

    private LinearLayout llDetails, llDiag, llTreatments, llAdmit;

    /**
     * Lookup lists that loadPatientData uses to turn the ids stored on a visit into display names.
     * Each one is filled during onCreate, before the search starts.
     */
    private ArrayList<ChiefComplaints> aComplaints;
    private ArrayList<Tent> aTent;
    private ArrayList<Hospital> aH;
    private ArrayList<Treatments> aTreatments;
    private ArrayList<Diagnosis> aDiag;
    private ArrayList<Country> aLang;
    private ArrayList<Bed> aBed;
    private ArrayList<CareLevel> aSection;
    private ArrayList<Doctor> aDoc;

    private LinearLayout llDiagItems, llTreatmentItems;

    private TextView etTent, etUser, tvHspTentEms;

    private EditText txtFirst, txtLast, txtCategory, txtEName, txtERelation, txtEPhone, txtDOB,
            txtRace, txtTimeIn, txtTimeOut, txtTimeAdmit, txtNoteIn, txtNoteOut, txtNoteAdmit,
            etAge, etGender, txtHspTentEms, txtStatus, etAttending, txtSodium, txtTemperature,
            txtBed, txtCare, etLanguage, txtCharity, txtBIB, txtWrist, etComplaints;

    private CheckBox cbInform, cbCEMInform;

    private Thread wsThread;

    private String[] itemsComplaints;

    /**
     * Only BIB and Wrist are set on mCOUT here; they seed the two search fields.
     */
    private CheckOut mCOUT;
    private CheckIn mCIN;
    /**
     * Holds the patient from the server or rebuilt from Realm; loadPatientData reads it after
     * replacing its WristBand with the wristband field's text.
     */
    private WSPatient pt;
    private Admission ad;


    /**
     * Opened in onCreate and closed in onDestroy; onGetPatData queries it when the server call
     * fails.
     */
    private Realm realm;

    /**
     * Assigned by ViewScreenInjector during AsyncService.inject; replies to its calls reach
     * onGetPatData.
     */
    @InjectService
    WSService service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view);
        // Must run before actionSearch, which calls service.postPatientData.
        AsyncService.inject(this);

        realm = Realm.getDefaultInstance();
        SharedPreferences settings = getSharedPreferences("CEMUserPrefs", MODE_PRIVATE);
        uname = settings.getString("UserName", "");
        roleid = settings.getInt("RoleID", 10);
        tentid = settings.getInt("TentID", 0);
        tentname = settings.getString("TentName", "");
        tenttype = settings.getInt("TentType", 1);

        // The extras are expected to carry VisitID, BIB and Wrist; Bundle.getInt gives 0 if
        // VisitID is absent.
        Bundle bu = getIntent().getExtras();
        visitid = bu.getInt("VisitID");
        mCOUT = new CheckOut();
        mCOUT.BIB = bu.getString("BIB");
        mCOUT.Wrist = bu.getString("Wrist");
        mCIN = new CheckIn();

        thisActivity = this;
        handlerAll = new HandlerMain(thisActivity, pd, thisActivity, false);
        DBHelper dbh = new DBHelper(this);
        dbh.openDataBase();
        // Tent list used later to name both a transfer tent and a vehicle.
        aTent = dbh.getTentData();

        dbh.close();
        // The DB handle is already closed above, so the hospital list is loaded through
        // SetItemsHelper rather than dbh.
        aH = SetItemsHelper.setHospital(thisActivity).mObj;

        // Runs last because initCTRL ends by starting the search, which needs the lists loaded
        // above.
        initCTRL();

    }

    @Override
    protected void onDestroy() {
        // Releases the Realm instance opened in onCreate.
        realm.close();
        super.onDestroy();
    }

    private void initCTRL() {
        llDetails = findViewById(R.id.vDetails);
        llDiag = findViewById(R.id.vDiagnsis);
        llTreatments = findViewById(R.id.vTreatments);
        llDiagItems = findViewById(R.id.vDiagItems);
        llTreatmentItems = findViewById(R.id.vTreatmentItems);
        llAdmit = findViewById(R.id.vAdmit);

        etTent = findViewById(R.id.tvTent);
        etUser = findViewById(R.id.tvUser);

        TextView tv = findViewById(R.id.tvStep);
        tv.setText(getString(R.string.lblViewDetails));

        // A tenttype of 2 selects the runner-transport title; any other value shows the
        // patient-tracking title.
        String sTitle = tenttype==2 ? getString(R.string.lblRunnerTransportTracking) : getString(R.string.lblPatientTracking);
        RenderHelper.setToolbar(thisActivity);
        RenderHelper.setActionBarTitle(thisActivity, sTitle, "", true);
        RenderHelper.setActionBarLogo(thisActivity);

        txtFirst = findViewById(R.id.outetFirstN);
        txtLast = findViewById(R.id.outetLastN);
        txtEName = findViewById(R.id.outetEContactName);
        txtERelation = findViewById(R.id.outetEContactRel);
        txtEPhone = findViewById(R.id.outetEContactPhone);
        txtBIB = findViewById(R.id.vetBIB);
        txtWrist = findViewById(R.id.vetWrist);
        txtDOB = findViewById(R.id.outetDOB);
        etAge = findViewById(R.id.outetAge);
        etGender = findViewById(R.id.outetGender);
        etLanguage = findViewById(R.id.outetLanguage);
        txtCategory = findViewById(R.id.outetCategory);
        txtCharity = findViewById(R.id.outetCharity);
        txtRace = findViewById(R.id.outetRace);
        cbInform = findViewById(R.id.outcbInform);
        cbCEMInform = findViewById(R.id.outcbCEMInform);
        txtTimeIn = findViewById(R.id.vetTimeIn);
        txtCare = findViewById(R.id.vetCare);
        txtBed = findViewById(R.id.vetBed);
        txtNoteIn = findViewById(R.id.vetInNote);
        txtTimeAdmit = findViewById(R.id.vetTimeAdmit);
        txtNoteAdmit = findViewById(R.id.vetAdmitNote);
        etComplaints = findViewById(R.id.vetCompl);
        txtTimeOut = findViewById(R.id.vetTimeOut);
        txtStatus = findViewById(R.id.vetStatus);
        txtHspTentEms = findViewById(R.id.vetHspTentEMS);
        etAttending = findViewById(R.id.vetAttending);
        txtNoteOut = findViewById(R.id.vetNote);
        txtTemperature = findViewById(R.id.retTempR);
        txtSodium = findViewById(R.id.retSodium);

        tvHspTentEms = findViewById(R.id.vtvHspTentEMS);

        // Complaint list used to turn the visit's chiefComplaintsIds into text.
        objComplaints complaints = SetItemsHelper.setComplItems(thisActivity);
        aComplaints = complaints.mObj;
        itemsComplaints = complaints.mItems;
        // Diagnosis and treatment lists are loaded for the current tentid, so ids are resolved
        // against that tent's items.
        aDiag = SetItemsHelper.setDiagItems(thisActivity, tentid).mObj;
        aTreatments = SetItemsHelper.setTreatmentsItems(thisActivity, tentid).mObj;

        etTent.setText(tentname);
        etUser.setText(uname);
        // Both search fields must be filled before actionSearch reads them.
        txtWrist.setText(mCOUT.Wrist);
        txtBIB.setText(mCOUT.BIB);

        setLangItems();
        setDoctorsItems();

        // Bed and care lists have to exist before a reply is rendered, so they are loaded before
        // the search starts.
        loadDBData();
        actionSearch();
    }

    /**
     * Fills aBed and aSection. If an exception occurs it is printed, and the lists keep their
     * previous value, which is null on the first call.
     */
    private void  loadDBData(){
        DBHelper dbh = new DBHelper(this);
        try {
            dbh.openDataBase();
            aBed = dbh.getBedData();
            aSection = dbh.getCareData();
            dbh.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void on_click(View v) {
        // Only the cancel button is handled; other ids fall through.
        switch (v.getId()) {
            case R.id.vCancel:
                actionBack();
                break;
        }
    }

    private void actionBack() {
        // Returns RESULT_OK with an empty intent, so the caller receives no data back.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }


    private void actionSearch() {
        String title = getString(R.string.msgDownloadingPatientData);
        pd = RenderHelper.SetProgressDialogSpinner(thisActivity, title, "");
        pd.show();

        // search by BIB if given, otherwise by wristband
        String sBIB = "", sWrist = "";
        // BIB takes priority. With BIB "A1" and wristband "W9", only "A1" is sent and the
        // wristband is left empty; the wristband is used only when the BIB field is empty.
        if (txtBIB.getText().length() > 0)
            sBIB = txtBIB.getText().toString();
        else
            sWrist = txtWrist.getText().toString();

        try {
            String json = JSONHelper.createJson_FindPatient(this, sBIB, sWrist, false);
            // Returns right away; the result reaches onGetPatData through the injector's dispatch.
            service.postPatientData(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @OnMessage
    public void onGetPatData(WrapperPatientData wrapper){
        WSResponse wsr = wrapper.getResponse();
        // Dismissed before the branch so the spinner closes on every outcome.
        RenderHelper.dismissCurrentProgressDialog(pd);

        if (wsr.getWSRok()) {
            // If parsing gives null, a retry message is shown and no fields are filled.
            pt = JSONHelper.getPatData(wsr.getWSResponse());
            if (pt != null)
                loadPatientData();
            else
                RenderHelper.displayMessage(thisActivity, getString(R.string.msgErrorTryAgain));
        } else {
            // server unavailable: fall back to the local Realm copy
            String bandID = txtWrist.getText().toString(), sBIB = txtBIB.getText().toString();
            RealmWSPatient wsRealm = null;
            // Same precedence as actionSearch: BIB first, then wristband. If both are empty,
            // nothing is queried and the unable-to-load message is shown.
            if (!sBIB.equals("")) {
                wsRealm = realm.where(RealmWSPatient.class).equalTo("BIB", sBIB).findFirst();
            } else if (!bandID.equals("")) {
                wsRealm = realm.where(RealmWSPatient.class).equalTo("WristBand", bandID).findFirst();
            }
            if (wsRealm != null) {
                Log.i("ptrack", "realm db");
                // The Realm record is copied into a WSPatient, so loadPatientData handles both
                // sources the same way.
                pt = new WSPatient(wsRealm);
                RenderHelper.displayMessage(thisActivity, getString(R.string.msgNoInternetLoadedPatientFromDatabase));
                loadPatientData();
            } else {
                RenderHelper.displayMessage(thisActivity, getString(R.string.msgUnableToLoadPatient));
            }
        }
    }

    private void loadPatientData() {
        // A null visit skips every visit field and shows the visit-id error toast at the end.
        ResponseVisit pv = ArrayUtils.findVisitWithID(pt, visitid);
        pt.WristBand = txtWrist.getText().toString();
        txtCategory.setText(pt.StartAssigned);
        txtCharity.setText(pt.Charity);
        txtRace.setText(String.valueOf(pt.RaceName));
        txtFirst.setText(pt.FirstName);
        txtLast.setText(pt.LastName);
        txtEName.setText(pt.ContactName);
        txtERelation.setText(pt.ContactRelation);
        txtEPhone.setText(pt.ContactPhone);
        // Only a non-empty country is looked up. A name that is not in aLang resolves to position
        // 0, so the first language is shown.
        if (pt.Country != null && pt.Country.length() > 0) {
            int pos = getCountryPosition(pt.Country);
            Log.i("ptrack", "country pos = " + pos);
            etLanguage.setText(aLang.get(pos).Name);
        } else
            etLanguage.setText("");
        // Converts the T-separated timestamp into month/day/year and drops the time part.
        txtDOB.setText(AppHelper.formatDateString(pt.Birthdate, "yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy"));
        etAge.setText(String.valueOf(pt.Age));
        // Only "m" or "M" counts as male; any other value, including null, shows female.
        if ("m".equals(pt.Gender) || "M".equals(pt.Gender))
            etGender.setText(getString(R.string.lblMale));
        else
            etGender.setText(getString(R.string.lblFemale));
        if (pv != null) {
            cbCEMInform.setChecked(pv.notifyCEMStuff);
            cbInform.setChecked(pv.notifyContact);
            txtCare.setText(ArrayUtils.getSectionName(aSection, pv.sectionID));
            txtBed.setText(ArrayUtils.getBedName(aBed, pv.bedID));
            txtTimeIn.setText(AppHelper.formatDateString(pv.checkInTime, "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy hh:mm a"));
            txtNoteIn.setText(pv.checkInNote);
            // The admission section appears only when an admitted time is present; it holds the
            // admission time, complaints and note.
            if (!AppHelper.checkIfEmptyString(pv.addmittedTime)) {
                llAdmit.setVisibility(View.VISIBLE);
                txtTimeAdmit.setText(AppHelper.formatDateString(pv.addmittedTime, "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy hh:mm a"));
                etComplaints.setText(ArrayUtils.getStringComplaints(aComplaints, pv.chiefComplaintsIds));
                txtNoteAdmit.setText(pv.addmittedNote);
            } else
                llAdmit.setVisibility(View.GONE);
            // Checkout details, diagnoses and treatments are shown only once the visit has a
            // checkout time; otherwise all three sections are hidden.
            if (!AppHelper.checkIfEmptyString(pv.checkOutTime)) {
                llDetails.setVisibility(View.VISIBLE);
                llDiag.setVisibility(View.VISIBLE);
                llTreatments.setVisibility(View.VISIBLE);
                txtTimeOut.setText(AppHelper.formatDateString(pv.checkOutTime, "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy hh:mm a"));
                // The status's index in Constants.dStatusIDs is used as the index into
                // R.array.dStatus, so the two arrays must stay in the same order.
                int iPos = AppHelper.getIntPosition(Constants.dStatusIDs, pv.status);
                txtStatus.setText(getResources().getStringArray(R.array.dStatus)[iPos]);

                int pos;

                // Destination precedence is transfer tent, then vehicle, then hospital. For
                // example, transferredTentID 0, vehicleID 0 and hospitalID 5 picks the hospital
                // branch and looks up 5 in aH.
                if (pv.transferredTentID > 0) {
                    tvHspTentEms.setText(getString(R.string.lblTent) + ":");
                    pos = AppHelper.getIDposFromObjectArray(aTent, pv.transferredTentID);
                    txtHspTentEms.setText(aTent.get(pos).Name);
                } else if (pv.vehicleID > 0) {
                    tvHspTentEms.setText(getString(R.string.lblAmbulance) + ":");
                    // Vehicle ids are resolved against the tent list, the same list used for
                    // transfer tents.
                    pos = AppHelper.getIDposFromObjectArray(aTent, pv.vehicleID);
                    txtHspTentEms.setText(aTent.get(pos).Name);
                } else if (pv.hospitalID > 0) {
                    tvHspTentEms.setText(getString(R.string.lblHospital) + ":");
                    Log.i("ptrack", "r hospital id = " + pv.hospitalID);
                    pos = AppHelper.getIDposFromObjectArray(aH, pv.hospitalID);
                    txtHspTentEms.setText(String.valueOf(aH.get(pos).Name));
                } else
                    tvHspTentEms.setText(getString(R.string.lblHospitalTentEMS) + ":");
                // A doctor id that is not in aDoc resolves to position 0, the first doctor in the
                // list.
                if (pv.attendingDoctorId > 0) {
                    int docPos = getDocIDpos(pv.attendingDoctorId);
                    String sDoctor = aDoc.get(docPos).FirstName + " " + aDoc.get(docPos).LastName;
                    etAttending.setText(sDoctor);
                } else
                    etAttending.setText("");

                txtSodium.setText(String.valueOf(pv.sodiumLevel));
                txtTemperature.setText(String.valueOf(pv.temperature));

                // Diagnosis and treatment ids are turned into text lines and added as rows to
                // their containers.
                ArrayList<String> items = ArrayUtils.getStringListDiagnoses(aDiag, pv.diagnoseIds);
                RenderHelper.addListItems(this, llDiagItems, items);

                items = ArrayUtils.getStringListTreatments(aTreatments, pv.treatmentIds);
                RenderHelper.addListItems(this, llTreatmentItems, items);

                txtNoteOut.setText(pv.checkOutNote);
            } else {
                llDetails.setVisibility(View.GONE);
                llDiag.setVisibility(View.GONE);
                llTreatments.setVisibility(View.GONE);
            }
        } else
            Toast.makeText(this, getString(R.string.msgVisitIDError), Toast.LENGTH_SHORT).show();
    }

    /**
     * Ignores reason and mesg, shows a fixed offline message, then closes the screen through
     * actionBack.
     */
    public void actionHandlerOffline(int reason, String mesg) {
        RenderHelper.displayMessage(thisActivity, "Server is Unreachable. Offline mode active.\nPatient list is not available.");
        actionBack();
    }


    /**
     * The empty list is replaced at once by the database result.
     */
    private void setLangItems() {

        aLang = new ArrayList<Country>();
        DBHelper dbh = new DBHelper(this);
        dbh.openDataBase();
        aLang = dbh.getLanguageData();

        dbh.close();

    }

    private void setDoctorsItems() {

        aDoc = new ArrayList<Doctor>();
        DBHelper dbh = new DBHelper(this);
        dbh.openDataBase();
        aDoc = dbh.getDoctorsData();
        dbh.close();

    }

    /**
     * Returns the index of the first language whose Name equals langName. For example, with
     * entries "English" and "Spanish", "Spanish" gives 1. When nothing matches, or an exception is
     * caught, it returns 0.
     */
    private int getCountryPosition(String langName) {

        int pos = 0;
        try {
            for (int i = 0; i < aLang.size(); i++) {

                if (aLang.get(i).Name.equals(langName)) {
                    pos = i;
                    return pos;

                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return pos;
    }


    /**
     * Same linear search as getCountryPosition, but it matches on ID and returns 0 when the id is
     * not found.
     */
    private int getDocIDpos(int docID) {

        int pos = 0;
        try {
            for (int i = 0; i < aDoc.size(); i++) {

                if (aDoc.get(i).ID == docID) {

                    pos = i;
                    return pos;

                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return pos;
    }


}
