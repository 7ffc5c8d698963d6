/*
 * Runs the main patient-tracking screen: it shows the current tent's visits in a grid, either as
 * beds grouped under section buttons or as a flat vehicle list, and turns taps into status-change
 * dialogs or child screens. onCreate loads the saved session from the "CEMUserPrefs" preferences
 * into fields, builds the views, opens the local database and either recreates for a language
 * change or checks the saved login. Web calls go through the injected WSService and come back to
 * the @OnMessage methods, which store results and rebuild the grid through initList. Background
 * threads get handlerAll, and many flows end by restarting CheckInService so the list is
 * refreshed.
 */
package com.melrinix.emos.pt.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.android.asyncservice.api.annotation.InjectService;
import com.joanzapata.android.asyncservice.api.annotation.OnMessage;
import com.joanzapata.android.asyncservice.api.internal.AsyncService;
import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.Constants;
import com.melrinix.emos.pt.core.GridAdapter;
import com.melrinix.emos.pt.core.HandlerMain;
import com.melrinix.emos.pt.core.ListAdapterBUS;
import com.melrinix.emos.pt.core.RealmHelper;
import com.melrinix.emos.pt.core.WSService;
import com.melrinix.emos.pt.core.eventbus.ListRefreshEvent;
import com.melrinix.emos.pt.core.obj.Admission;
import com.melrinix.emos.pt.core.obj.AppVer;
import com.melrinix.emos.pt.core.obj.Bed;
import com.melrinix.emos.pt.core.obj.CareLevel;
import com.melrinix.emos.pt.core.obj.Hospital;
import com.melrinix.emos.pt.core.obj.SFVersion;
import com.melrinix.emos.pt.core.obj.SyncData;
import com.melrinix.emos.pt.core.obj.Tent;
import com.melrinix.emos.pt.core.obj.WSPatient;
import com.melrinix.emos.pt.core.obj.WSResponse;
import com.melrinix.emos.pt.core.obj.objHospital;
import com.melrinix.emos.pt.core.obj.response.ResponseVisit;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperAdmit;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperCheckOut;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperCheckOutAll;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetConfig;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetGCMID;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetPatientList;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperLogoImage;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperSetup;
import com.melrinix.emos.pt.core.realm.RealmWSPatient;
import com.melrinix.emos.pt.core.service.CheckInService;
import com.melrinix.emos.pt.core.thread.CheckVersionThread;
import com.melrinix.emos.pt.core.thread.DownloadThread;
import com.melrinix.emos.pt.core.thread.GetSFVersionThread;
import com.melrinix.emos.pt.core.thread.SyncThread;
import com.melrinix.emos.pt.core.thread.UpdateCheckThread;
import com.melrinix.emos.pt.util.AppHelper;
import com.melrinix.emos.pt.util.ArrayUtils;
import com.melrinix.emos.pt.util.DBHelper;
import com.melrinix.emos.pt.util.DBHelperParticipants;
import com.melrinix.emos.pt.util.JSONHelper;
import com.melrinix.emos.pt.util.RenderHelper;
import com.melrinix.emos.pt.util.SetItemsHelper;
import com.melrinix.emos.pt.util.WSHelper;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity {

    private EditText txtFilter;
    /**
     * optItems holds the action labels currently shown by actionListClick, and its dialog reads it
     * again on click. itemsH holds either hospital names or vehicle names, whichever chooser
     * actionMenu opened last; createResponseJson reads itemsH[pos] for status 8, so it must still
     * hold the vehicle list when that confirmation is accepted.
     */
    private String[] optItems, itemsH, itemsTent, itemsMedUnit;
    private String uname, eventname, tentname, tentPrefix, urldb;
    /**
     * These lists hold tent IDs as strings, parsed from the "AccessBuses", "AccessEMS" and
     * "AccessTents" preferences. Only role 10 is limited by them, in selectTent, chooseMedicalUnit
     * and actionChangeTent.
     */
    private ArrayList<String> accessBus, accessEMS, accessTent;
    /**
     * Raw patient-list JSON; the empty string means no list has been saved yet.
     */
    private String strPL;
    /**
     * Index into PatList that actionHandlerCheckOut and actionHandlerSave restore from oldEntry
     * when a save fails.
     */
    protected int mPosition;
    private int roleid, tentid, userid, tenttype, eventid;
    private int selectedSectionID;
    /**
     * selFilter is the status of the visit last tapped, which decides the options in
     * actionListClick and the shortcut in actionMenu case 7; setupID is the 1-based number of the
     * setup file being downloaded.
     */
    protected int selFilter, setupID;
    private boolean mRefresh;
    /**
     * Thread fields are kept so each background job can be started from its own method; only some
     * of them are assigned in this class.
     */
    public Thread verThread, newVerThread, downloaderThread, syncThread, configThread, sfVerThread, updateThread, wsThread;

    private Admission oldEntry;

    private LinearLayout footerContainer, sectionContainer;
    private LinearLayout llProgressBarView;

    private ArrayList<WSPatient> fullPatList;
    /**
     * PatList is only read after a null check in the save handlers, because nothing in this class
     * fills it.
     */
    private ArrayList<Admission> FilterList, PatList, PatListFiltered, initPatList;

    private WSPatient pt;
    private Boolean login;

    private GridAdapter gridAdapter;
    private ListAdapterBUS listAdapterBus;

    private ArrayList<Hospital> aH;
    private ArrayList<Bed> BedList;
    private ArrayList<CareLevel> SectionList;
    /**
     * filterVisits is the list of visits currently shown: the vehicle list for tent types 2 and 4,
     * or the visits of the selected section for other tents.
     */
    private ArrayList<ResponseVisit> filterVisits;
    /**
     * adapterVisits and adapterBeds are handed to GridAdapter in initVariables and are never
     * reassigned afterwards; every refresh clears and refills them and then calls
     * notifyDataSetChanged, so new code must mutate them in place too.
     */
    private ArrayList<Bed> adapterBeds;
    /**
     * One button per section, each tagged with its CareLevel so clicks and text updates can find
     * their section; emptied on logout and on tent change.
     */
    private ArrayList<Button> ButtonList; //Sections view

    private ArrayList<WSPatient> activePatList;

    private GridView gridView;
    private TextView tvProgress, tvEmpty, etTent, etUser;

    /**
     * When true, initList shows history visits for the tent instead of active ones, and the footer
     * offers only the back button.
     */
    private boolean history = false;

    private Button btnFastTrack, btnReleaseAll, btnHistory, btnVehicleCheckIn, btnBack;

    private ArrayList<Tent> aTent;

    /**
     * ad is reused by actionHandlerUpdate for the update prompt and is rebuilt in onStart and
     * initVariables.
     */
    private AlertDialog ad;
    private ProgressDialog pd;
    /**
     * handlerAll is passed to the setup, version, update and sync threads so their results come
     * back through the main-thread handler.
     */
    public Handler handlerAll;
    public Handler handlerRefresh;

    private AppVer currVer;

    private MainActivity thisActivity;

    /**
     * After initList for a bed tent, activeVisits holds one entry per bed, filled with the visit
     * on that bed when there is one.
     */
    private ArrayList<ResponseVisit> activeVisits, adapterVisits;

    /**
     * The visit chosen in the grid; actionMenu reads it when the chosen action runs.
     */
    private ResponseVisit selectedVisit;

    /**
     * drawn tells initList whether the section buttons already exist, so it updates their text
     * instead of adding a second set.
     */
    private boolean drawn  = false;

    @InjectService
    WSService service;

    private Intent serviceIntent;

    /**
     * Read from the tent table in setMergeCheckInAdmit; when true, the status-1 action list keeps
     * the transport and discharge options and drops Admitted.
     */
    private Boolean mergeCheckInAdmit = false;

    @Override
    protected void onStart() {
        // Registering here and unregistering in onStop means ListRefreshEvent posts are delivered
        // only while the activity is visible.
        super.onStart();
        EventBus.getDefault().register(this);
        // The shared dialog is rebuilt on every start, so buttons set on an earlier prompt do not
        // carry over.
        ad = new AlertDialog.Builder(this).create();
    }

    /**
     * Chooses the startup follow-up from the saved "EndTime". When it is set and checkElapsed
     * reports 60 passed (the same minute scale as the 12 * 60 login check), local participant data
     * is erased; when it is set but not yet elapsed, the device ID is registered and the update
     * check may run. With no end time, the config is fetched and onGetConfig calls back here on
     * success.
     */
    private void checkEndEvent(){
        SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        String etime = prefs.getString("EndTime", "");
        if(etime.length() > 0){
            if(AppHelper.checkElapsed(etime, 60))
                actionEventEnd();
            else {
                //get ver
                actionGCMRegister(true);
                actionUpdate();
            }
        }else
            //get config data
            getConfigData();
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop pairs with the registration in onStart, so the bus
        // never holds a stopped activity.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started first, so failures in the setup steps below are reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        // Injection has to come before initCTRL, which already calls service.downloadLogoImage.
        AsyncService.inject(this);

        initVariables();
        initCTRL();
        // The database is prepared before the login check, because initialLogin reads the tent
        // table through setMergeCheckInAdmit.
        initDB();
        // checkLanguage returns true after calling recreate, and skipping the login check then
        // avoids running it on an activity about to be rebuilt.
        if (!checkLanguage())
            initialLogin();

    }

    /**
     * Loads the saved session into fields and builds the empty collections, dialogs, handler and
     * adapter; loginSuccess reads the same keys again later, once a login or setup step may have
     * changed them.
     */
    private void initVariables(){
        thisActivity = this;
        SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        uname = prefs.getString("UserName", "");
        userid = prefs.getInt("UserID", 0);
        tentid = prefs.getInt("TentID", 0);
        selectedSectionID = prefs.getInt("CareID", 0);
        roleid = prefs.getInt("RoleID", 0);
        tentname = prefs.getString("TentName", "");
        tenttype = prefs.getInt("TentType", 1);
        eventid = prefs.getInt("EventID", 0);
        strPL = prefs.getString("PatientList", "");
        tentPrefix = prefs.getString("TentPrefix", "");
        eventname = prefs.getString("EventName", "");
        urldb = prefs.getString("urlDB","");
        accessBus = new ArrayList<>();
        accessEMS = new ArrayList<>();
        accessTent = new ArrayList<>();
        itemsTent = null;
        oldEntry = new Admission();
        FilterList = new ArrayList<>();
        selFilter = 1;
        optItems = getResources().getStringArray(R.array.dListOptions);
        mRefresh = false;
        pt = new WSPatient();
        BedList = new ArrayList<>();
        SectionList = new ArrayList<>();
        ButtonList = new ArrayList<>();
        fullPatList = new ArrayList<>();

        activeVisits = new ArrayList<>();
        selectedVisit = new ResponseVisit();
        adapterVisits = new ArrayList<>();
        adapterBeds = new ArrayList<>();

        pd = new ProgressDialog(this);

        // The handler is given the progress dialog held by pd at this moment.
        handlerAll = new HandlerMain(thisActivity, pd, thisActivity, false);
        ad = new AlertDialog.Builder(this).create();
        // The adapter gets the two lists that every later grid refresh mutates in place.
        gridAdapter = new GridAdapter(this, adapterVisits, adapterBeds);
        serviceIntent = new Intent(this, CheckInService.class);
        login = false;
        // The "urlDB" value read above is replaced here by the path AppHelper.createPath builds
        // for kind 2, and is saved back, so the preference holds this value until actionLogout
        // clears it.
        urldb = AppHelper.createPath(thisActivity, 2);
        prefs.edit().putString("urlDB", urldb).apply();
    }

    /**
     * Looks up the views, sets the toolbar and version subtitle, wires the grid and the filter
     * box, and asks the service for the event logo; everything starts hidden until a tent is
     * active.
     */
    private void initCTRL(){
        SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        llProgressBarView = (LinearLayout) findViewById(R.id.plPBView);
        etTent = (TextView) findViewById(R.id.tvTent);
        etUser = (TextView) findViewById(R.id.tvUser);
        tvProgress = (TextView) findViewById(R.id.plPBView_tv);

        LinearLayout layoutTitle = (LinearLayout) findViewById(R.id.TitleContent);
        layoutTitle.setVisibility(View.GONE);
        // Tent type 2 gets the runner-transport title; every other type gets the patient-tracking
        // title.
        String titleBar = tenttype == 2 ? getString(R.string.lblRunnerTransportTracking) : getString(R.string.lblPatientTracking);

        RenderHelper.setToolbar(thisActivity);
        // The subtitle is "v" plus the installed version name, for example "v2.3".
        String subTitle = "v" + AppHelper.getVersionNumber(getApplicationContext()).getmVerName();

        RenderHelper.setActionBarTitle(thisActivity,titleBar, subTitle, true);

        sectionContainer = (LinearLayout) findViewById(R.id.section_container);
        tvEmpty = (TextView) findViewById(R.id.empty1);
        tvEmpty.setText(getString(R.string.lblEmptyList));

        gridView = (GridView) findViewById(R.id.gridView);
        // With the empty view set, the grid shows the empty-list text by itself whenever the
        // adapter has no items.
        gridView.setEmptyView(tvEmpty);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Grid items are ResponseVisit objects, so the tapped item is cast and handed to
                // actionListClick.
                ResponseVisit visit = (ResponseVisit) parent.getItemAtPosition(position);
                actionListClick(visit);
            }
        });
        footerContainer = (LinearLayout) findViewById(R.id.footer_container);
        //buttons
        btnFastTrack = (Button)findViewById(R.id.btnFastTrack);
        btnVehicleCheckIn = (Button)findViewById(R.id.btnVehicleCheckIn);
        btnReleaseAll = (Button)findViewById(R.id.btnReleaseAll);
        btnHistory = (Button)findViewById(R.id.btnHistory);
        btnBack = (Button)findViewById(R.id.btnBack);

        sectionContainer.setVisibility(View.GONE);
        footerContainer.setVisibility(View.GONE);
        //filter

        txtFilter = (EditText)findViewById(R.id.filter);
        // Filtering works on every keystroke: activeVisits are matched against the typed text with
        // BedList, the result replaces adapterVisits, and adapterBeds is emptied, so a filtered
        // grid shows matching visits without the section's bed layout.
        txtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ArrayList<ResponseVisit> tmpList = ArrayUtils.filterVisitListString(activeVisits, BedList, s.toString());
                adapterVisits.clear();
                adapterVisits.addAll(tmpList);
                adapterBeds.clear();
                gridAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        // Initial filter setup by tent type: type 3 asks for a wristband, types 2 and 4 hide the
        // box, and the rest ask for a bed or wristband. showFilter re-decides visibility on each
        // initList, hiding the box when there are no active visits and showing it for type 4 when
        // there are.
        if(tenttype == 3){
            txtFilter.setVisibility(View.VISIBLE);
            txtFilter.setHint(getString(R.string.msgEnterWrist));
        }else {
            if(tenttype == 2) {
                txtFilter.setVisibility(View.GONE);
            }else{
                if(tenttype == 4){
                    txtFilter.setVisibility(View.GONE);
                }else {
                    txtFilter.setVisibility(View.VISIBLE);
                    txtFilter.setHint(getString(R.string.msgEnterBedOrWrist));
                }
            }
        }

        //load image and set it
        service.downloadLogoImage(prefs.getString("EventLogoUrl", ""));

    }

    /**
     * Creates the local database through DBHelper; a failure is only printed, and startup carries
     * on.
     */
    private void initDB(){
        //Open init DB
        DBHelper dbh = new DBHelper(this);
        try {
            dbh.createDataBase();
            dbh.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides at startup whether the saved session can be reused. It logs out, which opens the
     * login screen, when there is neither user name nor user ID, when no event is set, when no
     * login time was saved, or when that time is older than twelve hours; otherwise it continues
     * as a logged-in user.
     */
    private void initialLogin(){
        SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        String lastLogin = prefs.getString("LoginTime", "");
        // The merge flag is loaded first so the action menus match the saved tent even before
        // loginSuccess runs.
        setMergeCheckInAdmit();

        if(("".equals(uname) && userid == 0) || eventid == 0){
            actionLogout();
        }else{
            if("".equals(lastLogin))
                actionLogout();
            else{
                // login expires after 12 hours
                if (AppHelper.checkElapsed(lastLogin, 12 * 60))
                    actionLogout();
                else
                    loginSuccess();
            }
        }
    }

    /**
     * Compares the saved "PrefLanguage" with the current locale; when they differ it applies the
     * saved one and recreates the activity, returning true so onCreate stops. An empty saved value
     * leaves the locale as it is.
     */
    private boolean checkLanguage(){
        SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        String lang = prefs.getString("PrefLanguage", "");
        Log.i("PTLog", "lang = "+lang);
        if (lang.length() > 0){
            String currLang = AppHelper.getLocale(thisActivity);
            Log.i("PTLog", "currLang = "+currLang);
            if(!lang.equals(currLang)){
                AppHelper.setLocale(thisActivity, lang);
                recreate();
                return true;
            }
        }
        return false;
    }

    /**
     * For tent 0 the flag is not read and keeps its previous value, false on a fresh start.
     */
    private void setMergeCheckInAdmit(){
        if(tentid > 0){
            DBHelper dbh = new DBHelper(thisActivity);
            dbh.openDataBase();
            mergeCheckInAdmit = dbh.getTentMergeCheckInAdmit(tentid);
            dbh.close();
        }
    }

    /**
     * The result returns to onActivityResult under request code 90.
     */
    private void showLogin(){
        Intent logini = new Intent(this, LoginActivity.class);
        startActivityForResult(logini, 90);
    }

    private void getConfigData(){
        service.getConfig();
    }

    @OnMessage
    public void onGetConfig(WrapperGetConfig wrapper){
        if (!wrapper.getrOK())
            RenderHelper.displayMessage(thisActivity, wrapper.getMsg());
        else {
            // loginSuccess read urlDB before the config stored it
            urldb = wrapper.getResponse().urlDB;
            checkEndEvent();
        }
    }

    /**
     * Re-reads the session from preferences, which the login screen and the setup download may
     * have changed, then either asks for a tent or shows the saved tent's grid and requests its
     * patient list. It also starts CheckInService when it is not running and finishes with
     * checkEndEvent.
     */
    private void loginSuccess(){
        SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        //update data
        uname = prefs.getString("UserName", "");
        userid = prefs.getInt("UserID", 0);
        tentid = prefs.getInt("TentID", 0);
        selectedSectionID = prefs.getInt("CareID", 0);
        roleid = prefs.getInt("RoleID", 0);
        tentname = prefs.getString("TentName", "");
        tenttype = prefs.getInt("TentType", 1);
        eventid = prefs.getInt("EventID", 0);
        strPL = prefs.getString("PatientList", "");
        tentPrefix = prefs.getString("TentPrefix", "");
        eventname = prefs.getString("EventName", "");
        urldb = prefs.getString("urlDB","");

        etUser.setText(uname);

        // Each access list is replaced only when its preference is non-empty, so an empty
        // preference keeps whatever list the field already held; actionLogout resets both to
        // empty.
        String accessList = prefs.getString("AccessBuses", "");
        if(accessList.length() > 0)
            accessBus = AppHelper.getArrayFromString(accessList);
        accessList = prefs.getString("AccessEMS", "");
        if(accessList.length() > 0)
            accessEMS = AppHelper.getArrayFromString(accessList);
        accessList = prefs.getString("AccessTents", "");
        if(accessList.length() > 0)
            accessTent = AppHelper.getArrayFromString(accessList);

        //Checking for medical unit

        if(tentid == 0){
            // selectTent leads to actionSelectTent, which builds the list and fetches patients
            // itself, so this branch does not repeat that work.
            selectTent();
        }else{
            //inits
            etTent.setText(tentname);
            showFooterButtons();
            sectionContainer.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
            footerContainer.setVisibility(View.VISIBLE);

            initList();
            //get patient list
            checkPatList();
        }

        // CheckInService.running is a static flag on the service, checked to avoid starting it
        // twice.
        if (!CheckInService.running){
            startService(serviceIntent);
        }
        checkEndEvent();
    }

    /**
     * Rebuilds the grid from fullPatList. Active or history visits are derived first; vehicle
     * tents (types 2 and 4) then show only visits for this tent, while other tents load sections
     * and beds, place visits on beds, and draw or refresh the section buttons before filling the
     * selected section.
     */
    private void initList(){
        try {
            if (!history) {
                Log.i("PTLog", "full pat list size = "+fullPatList.size());
                // If deriving the visits throws, activeVisits keeps its previous contents and the
                // rest of the rebuild still runs.
                activeVisits = ArrayUtils.getActiveVisits(fullPatList);
            } else {
                activeVisits = ArrayUtils.getHistoryVisits(fullPatList, tentid);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        txtFilter.setEnabled(true);
        showFilter();
        if(tenttype == 2 || tenttype == 4) {
            //vehicle list
            filterVisits = busList(activeVisits);
            createVehicleGridView();
        }else {
            // bedList must run before fillBeds, because fillBeds walks BedList and
            // setSectionButtonText counts visits from the result.
            bedList();
            if(!history)
                activeVisits = fillBeds(activeVisits);

            // actionSelectTent resets drawn, so a tent change rebuilds the buttons, while a
            // refresh of the same tent only updates their counts.
            if(!drawn)
                createSectionsView(SectionList);
            else
                updateSectionsView(SectionList);
            //populate beds
            createBedGridViewOnInit(SectionList, selectedSectionID);



        }

        if(mRefresh){
            mRefresh = false;
        }
    }

    @OnMessage
    public void onGetLogoImage(WrapperLogoImage wrapper) {
        WSResponse resp = wrapper.getResponse();
        if (resp.getWSRok()) {
            String imgData = resp.getWSResponse();
            SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
            prefs.edit().putString("EventLogo", imgData).apply();
            RenderHelper.setActionBarLogo(thisActivity);
        }
        else
            RenderHelper.displayMessage(thisActivity, getString(R.string.msgErrorDownloadingImage));
    }

    @OnMessage
    public void onGetPatientList(WrapperGetPatientList wrapper) {
        WSResponse resp = wrapper.getResponse();
        Realm realm = Realm.getDefaultInstance();
        // The progress bar shown by getPatientList is hidden first, whatever the outcome.
        proccessProgressView(false, "");
        if (resp.getWSRok()) {
            strPL = JSONHelper.getPatListString(resp.getWSResponse());
            //save pat list
            AppHelper.savePatientList(this, strPL);

            //do the actual work
            fullPatList = JSONHelper.getPatListNew(strPL);
            // store patients in realm
            RealmHelper.clearRealmData();
            realm.beginTransaction();
            for (WSPatient pt : fullPatList){
                RealmWSPatient realmPatient = new RealmWSPatient(pt);
                realmPatient.setCurrentTent(tentid);
                realm.copyToRealmOrUpdate(realmPatient);
            }
            realm.commitTransaction();

            initList();
        }
        else {
            RenderHelper.displayMessage(thisActivity, getString(R.string.msgNoInternetLoadedPatientFromDatabase));
            // load pat list from realm
            RealmResults<RealmWSPatient> patients = realm.where(RealmWSPatient.class).findAll();
            if(patients.size() > 0){
                // The old list is dropped only once Realm has rows, then refilled with the rows
                // whose current tent matches tentid.
                fullPatList.clear();
                for (RealmWSPatient pt : patients){
                    if(pt.getCurrentTent() == tentid) {
                        WSPatient patient = new WSPatient(pt);
                        fullPatList.add(patient);
                    }
                }
                initList();
            }
        }

        realm.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mRefresh:
                restartService();
                break;
            case R.id.mEChange:
                actionChangeEventCode();
                break;
            case R.id.mChangeTent:
                selectTent();
                break;
            case R.id.mDPat:
                getParticipants();
                break;
            case R.id.mDL:
                getSetupFiles();
                break;
            case R.id.mNewVer:
                checkAppVer();
                break;
            case R.id.mChangeLanguage:
                actionChangeLanguage();
                break;
            case R.id.mLogout:
                checkLogout();
                break;
            default:
                break;
        }
        return true;
    }

    // Button click handler
    public void on_click(View v){
        int id = v.getId();
        switch (id) {
            case R.id.btnFastTrack:
                actionFastTrack();
                break;
            case R.id.btnVehicleCheckIn:
                actionVehicleCheckIn();
                break;
            case R.id.btnReleaseAll:
                actionReleaseAll();
                break;
            case R.id.btnHistory:
                actionHistory();
                break;
            case R.id.btnBack:
                actionBackFromHistory();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //logged in
        if(requestCode == 90){
            if (resultCode == RESULT_OK)  {
                SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
                service.downloadLogoImage(prefs.getString("EventLogoUrl", ""));
                // The login flag is consumed in onGetSetupFiles after the last file, which then
                // runs initDB and loginSuccess.
                this.login = true;
                //Check for Setup Files Version
                checkSetupVer();
            }else
                finish();
        }
        //Edit
        if (requestCode == 85) {
            if (resultCode == RESULT_OK) {
                restartService();
            } else if (resultCode == RESULT_CANCELED) {
                restartService();
            }
        }
        //Check-IN
        if (requestCode == 82) {
            if (resultCode == RESULT_OK) {
                restartService();
            } else if (resultCode == RESULT_CANCELED) {
                restartService();
            }
        }
        //Check-OUT
        if (requestCode == 83) {
            if (resultCode == RESULT_OK) {
                restartService();
            } else if (resultCode == RESULT_CANCELED) {
                restartService();
            }
        }
        //View
        if (requestCode == 86) {
            if (resultCode == RESULT_OK) {
                restartService();
            }
        }
    } // end of onActivityResult

    /**
     * Runs the action chosen in actionListClick. The label is looked up in the full
     * R.array.dListOptions array, so each case number is that label's position in the full array,
     * not its position in the filtered list the user saw; reordering that array changes which case
     * runs. The selected visit is copied to a local first so the dialog callbacks keep acting on
     * it.
     */
    private void actionMenu(String opt){
        boolean validVisit;
        ResponseVisit visit = selectedVisit;
        String[] items = getResources().getStringArray(R.array.dListOptions);
        int option = AppHelper.getStringPosition(items, opt);
        // Tent type arrays for genArrayFromTentList: type 4 is offered for non-bus transport and
        // type 2 when the visit's transportMeansID is 2.
        int[] AmbTypes = {4}, BusTypes = {2};

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);

        switch (option) {
            case 0:
                // Case 0 opens the check-in screen for the visit's bed and section with Action
                // "1"; its result comes back under request code 82.
                Bundle b = new Bundle();
                b.putInt("BedID", visit.bedID);
                b.putInt("CareID", visit.sectionID);
                b.putInt("VisitID", visit.visitID);
                b.putString("Action", "1");
                Intent eci = new Intent(getApplicationContext(), CheckINScreen.class);
                eci.putExtras(b);
                startActivityForResult(eci, 82);
                break;
            case 1:
                actionCheckOut("2", visit);
                break;
            case 2:
                //check for hospitals
                objHospital objH = SetItemsHelper.setHospital(this);
                aH = objH.mObj;
                itemsH = objH.mItems;
                String dlgTitle = getString(R.string.lblChooseHospital);
                DialogInterface.OnClickListener dlgProc = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selposition) {
                        actionHospital(selposition, visit);
                        dialog.dismiss();
                    }
                };
                mBuilder.setTitle(dlgTitle);
                mBuilder.setItems(itemsH, dlgProc);
                mBuilder.show();

                break;
            case 3:
                actionCheckOut("4", visit);
                break;
            case 4:
                actionCheckOut("5", visit);
                break;
            case 5:
                actionCheckOut("6", visit);
                break;
            case 6:
                actionRelease(visit);
                break;
            case 7:
                // For statuses 9 and 6 the visit goes straight to the check-out screen with Action
                // "8"; otherwise tents are reloaded and a bus or ambulance chooser is shown, whose
                // index actionAmbulance resolves through itemsH and aTent.
                if(selFilter == 9 || selFilter == 6){
                    //cancel automatically
                    actionCheckOut("8", visit);
                }else {
                    dlgTitle = "";
                    //Select Bus or Ambulance
                    loadTents();
                    if (visit.transportMeansID == 2) {
                        itemsH = AppHelper.genArrayFromTentList(aTent, tentid, BusTypes, false);
                        dlgTitle = getString(R.string.lblChooseBus);
                    } else {
                        itemsH = AppHelper.genArrayFromTentList(aTent, tentid, AmbTypes, false);
                        dlgTitle = getString(R.string.lblChooseAmbulance);
                    }
                    dlgProc = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selposition) {
                            actionAmbulance(selposition, visit);
                            dialog.dismiss();
                        }
                    };
                    mBuilder.setTitle(dlgTitle);
                    mBuilder.setItems(itemsH, dlgProc);
                    mBuilder.show();
                }
                break;
            case 8:
                // Cases 8, 11 and 12 need a visit with an ID and at least a BIB or a wristband;
                // otherwise nothing happens.
                validVisit = checkValidData(visit);
                if(validVisit){
                    Bundle cb = new Bundle();
                    cb.putInt("BedID", visit.bedID);
                    cb.putInt("CareID", visit.sectionID);
                    cb.putInt("VisitID", visit.visitID);
                    cb.putString("Action", "9");
                    cb.putString("BIB", visit.patient.BIB);
                    cb.putString("Wrist", visit.patient.WristBand);
                    Intent cii = new Intent(getApplicationContext(), CheckINScreen.class);
                    cii.putExtras(cb);
                    startActivityForResult(cii, 82);
                }
                break;
            case 9:
                actionResetWait(visit);
                break;
            case 10:
                actionReleaseAll();
                break;
            case 11:
                validVisit = checkValidData(visit);
                if(validVisit){
                    Bundle vb = new Bundle();
                    vb.putInt("VisitID", visit.visitID);
                    vb.putString("BIB", visit.patient.BIB);
                    vb.putString("Wrist", visit.patient.WristBand);
                    Intent vsi = new Intent(getApplicationContext(), ViewScreen.class);
                    vsi.putExtras(vb);
                    startActivityForResult(vsi, 86);
                }
                break;
            case 12:
                validVisit = checkValidData(visit);
                if(validVisit){
                    Bundle b1 = new Bundle();
                    b1.putInt("VisitID", visit.visitID);
                    b1.putString("BIB", visit.patient.BIB);
                    b1.putString("Wrist", visit.patient.WristBand);
                    Intent ei = new Intent(getApplicationContext(), EditScreen.class);
                    ei.putExtras(b1);
                    startActivityForResult(ei, 85);
                }
                break;
            case 13:
                // Case 13 closes the screen through actionBack and then falls into default, which
                // only breaks.
                actionBack();
            default:
                break;
        }
    } // end of actionMenu

    /**
     * Returns RESULT_CANCELED with empty BIB and wristband and visit ID 0, then finishes this
     * activity.
     */
    private void actionBack(){
        Intent i = new Intent();
        i.putExtra("BIB", "");
        i.putExtra("Wrist" , "");
        i.putExtra("VisitID", 0);
        setResult(RESULT_CANCELED, i);
        finish();
    }

    /**
     * Asks to confirm the hospital at pos and on OK posts a check-out with status 3, built from
     * aH.get(pos); the reply reaches onCheckOut. Cancel only closes the dialog.
     */
    private void actionHospital(final int pos, final ResponseVisit vis){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.lblConfirmSelectedTransport));
        // The hospital name fills the %s in front of the label text, so for a hospital named
        // "North" the message begins "North ".
        alertDialogBuilder.setMessage(String.format("%s " + getString(R.string.lblIsSelectedHospital), aH.get(pos).Name));
        alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String pjs = createResponseJson(vis, 3, pos);
                Log.i("PTLog", "transported json length = "+pjs.length());
                service.postCheckOut(pjs);
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        alertDialogBuilder.setIcon(R.drawable.glyphicons_195_circle_info);
        alertDialogBuilder.show();
    }

    /**
     * Confirms the vehicle chosen in actionMenu case 7 and on OK posts a check-out with status 8.
     * createResponseJson looks up the vehicle ID from itemsH[pos] in aTent, so both must still
     * hold the lists from that chooser.
     */
    private void actionAmbulance(final int pos, final ResponseVisit vis){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.lblConfirmSelectedTransport));
        alertDialogBuilder.setMessage(String.format("%s " + getString(R.string.lblIsSelectedTransport), itemsH[pos]));
        alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String pjs = createResponseJson(vis, 8, pos);
                Log.i("PTLog", "transporting json length = "+pjs.length());
                service.postCheckOut(pjs);
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        alertDialogBuilder.setIcon(R.drawable.glyphicons_195_circle_info);
        alertDialogBuilder.show();
    }

    /**
     * Confirms and posts a status-9 record through postAdmit rather than postCheckOut, so the
     * reply arrives in onAdmit.
     */
    private void actionResetWait(final ResponseVisit vis){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.lblConfirmReset));
        alertDialogBuilder.setMessage(String.format(getString(R.string.lblWaitingForTransportCancel)));
        alertDialogBuilder.setPositiveButton(getString(R.string.lblOK),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String pjs = createResponseJson(vis, 9, 0);
                Log.i("PTLog", "cancel json length = "+pjs.length());
                service.postAdmit(pjs);
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        alertDialogBuilder.setIcon(R.drawable.glyphicons_195_circle_info);
        alertDialogBuilder.show();
    }

    /**
     * The release prompt shows the visit's wristband; on OK a status-7 check-out is posted and
     * answered in onCheckOut.
     */
    private void actionRelease(final ResponseVisit vis){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.lblConfirmPatientRelease));
        alertDialogBuilder.setMessage(String.format(getString(R.string.msgPatientWillBeReleased), vis.patient.WristBand));
        alertDialogBuilder.setPositiveButton(getString(R.string.lblOK),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String pjs = createResponseJson(vis, 7, 0);
                service.postCheckOut(pjs);
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        alertDialogBuilder.setIcon(R.drawable.glyphicons_195_circle_info);
        alertDialogBuilder.show();
    }

    /**
     * After confirmation the server is asked to check out every patient in one call; the reply
     * reaches onCheckOutAll.
     */
    private void actionReleaseAll(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.lblConfirmPatientRelease));
        alertDialogBuilder.setMessage(String.format(getString(R.string.lblAllPatientsReleased)));
        alertDialogBuilder.setPositiveButton(getString(R.string.lblOK),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                service.postCheckOutAll();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        alertDialogBuilder.setIcon(R.drawable.glyphicons_195_circle_info);
        alertDialogBuilder.show();
    }

    /**
     * Opens the check-out screen with the given action code, the visit's bed, section, BIB and
     * wristband, sending visit ID 0 for any visit without a positive ID. For tent type 2 nothing
     * is opened.
     */
    private void actionCheckOut(String authOpt, ResponseVisit visit){
        Bundle b = new Bundle();
        if(tenttype != 2) {
            if (visit.visitID > 0) {
                b.putInt("VisitID", visit.visitID);
            } else
                b.putInt("VisitID", 0);
            b.putInt("BedID", visit.bedID);
            b.putInt("CareID", visit.sectionID);
            b.putString("Action", authOpt);
            b.putString("BIB", visit.patient.BIB);
            b.putString("Wrist", visit.patient.WristBand);
            Intent coi = new Intent(getApplicationContext(), CheckOUTScreen.class);
            coi.putExtras(b);
            startActivityForResult(coi, 83);
        }
    }

    /**
     * Builds the action menu for a tapped grid entry. The visit's status selects which labels to
     * drop from the tent type's full action list, checkAccesses may then drop the check-in actions
     * for the whole tent, and the remaining labels are shown. Example: tent type 1, status 1,
     * merge flag false leaves the base list without Home, Transported, Transferred, CheckOutAll,
     * CheckOut, Transporting, Discharged, WaitingForTransport, CancelWaiting and CheckedIn.
     */
    private void actionListClick(final ResponseVisit v){
        selectedVisit = v;
        selFilter = v.status;
        //get action list
        optItems = SetItemsHelper.getOptionActions(thisActivity, tenttype, true);
        String dlgTitle = getString(R.string.lblChooseAction);
        //remove options home and checkout all
        optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Home));
        optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckOutAll));

        // Each branch below is a fixed removal list; a label missing from the base list is just
        // not removed again.
        if (selFilter == 9) {
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Admitted));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CancelWaiting));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckedIn));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transported));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckOut));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckOutAll));
        }else if(selFilter == 1){
            // For status 1, three separate choices stack: tent type 4 or not, tent types 2 and 3
            // or not, and the merge flag; CheckedIn is dropped in every status-1 case.
            if(tenttype == 4) {
                //EMS
                optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Admitted));
                optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_RefusedCare));
                optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckOutAll));
            }else{
                optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transported));
                optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transferred));
            }
            if(tenttype == 2 || tenttype == 3) {
                optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Admitted));
                optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_RefusedCare));
            }else{
                //non RTS or MT
                optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckOutAll));
                optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckOut));
            }
            if(mergeCheckInAdmit)
                optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Admitted));
            else{
                optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transporting));
                optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Discharged));
                optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_WaitingForTransport));
                optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CancelWaiting));
            }
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckedIn));

        }
        else if(selFilter == 6 || selFilter == 10){
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckedIn));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Admitted));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Discharged));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_RefusedCare));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transported));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_WaitingForTransport));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckOut));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckOutAll));
        }
        else if(selFilter == 7 || selFilter == 2 || selFilter == 4 || selFilter == 5 || selFilter == 3 || selFilter == 8){
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Admitted));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Discharged));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transported));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_RefusedCare));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transferred));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_WaitingForTransport));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckOut));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transporting));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CancelWaiting));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckedIn));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckOutAll));
        }
        //non patients
        else if(selFilter == 100){
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Admitted));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Discharged));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transported));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_RefusedCare));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transferred));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_WaitingForTransport));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckOut));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transporting));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CancelWaiting));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Edit));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_View));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckedIn));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckOutAll));
        }
        //any other status
        else {
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Admitted));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Discharged));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transported));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_RefusedCare));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transferred));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_WaitingForTransport));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckOut));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transporting));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CancelWaiting));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Edit));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_View));
            optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckOutAll));
        }
        //Remove actions not allowed for this unit
        checkAccesses();
        DialogInterface.OnClickListener dlgProc = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int opt) {
                // The click index points into the filtered optItems, and actionMenu maps the label
                // back to its full-array position.
                String option = optItems[opt];
                actionMenu(option);
                dialog.dismiss();
            }
        };
        AlertDialog.Builder menu = new AlertDialog.Builder(this);
        menu.setTitle(dlgTitle);
        menu.setItems(optItems, dlgProc);
        menu.show();
    } // end of actionListClick

    /**
     * The progress bar shown here is hidden by onGetPatientList.
     */
    private void getPatientList(){
        proccessProgressView(true, getString(R.string.msg_refreshing));
        service.getPatientList();
    }

    /**
     * Checks a raw patient-list reply; on success the list string is saved and the grid rebuilt
     * from the current fullPatList, on failure the server message is shown.
     */
    public void actionHandlerPatList(String sResp){
        //get PatList
        WSResponse out = WSHelper.checkWSResponse(sResp);
        proccessProgressView(false, "");

        if(out.getWSRok()){
            //success
            // Save this patient list as local file
            AppHelper.savePatientList(this, out.getWSResponse());
            //do the actual work
            initList();
        } else {
            //failure
            RenderHelper.displayMessage(thisActivity, out.getWSRmsg());
        }

    } // end of actionHandlerPatList

    /**
     * Handles a raw check-out reply: success shows a confirmation and restarts the service, while
     * failure or a missing reply puts oldEntry back into PatList when that list exists and shows a
     * toast. Either way the pending sync list is offered and the grid redrawn.
     */
    public void actionHandlerCheckOut(String sResp){
        //Save
        WSResponse out = WSHelper.checkWSResponse(sResp);
        proccessProgressView(false, "");
        if(out != null){
            if(out.getWSRok()) {
                RenderHelper.displayMessage(thisActivity, "Successful Check Out.");
                restartService();
            }
            else{
                if (PatList != null) PatList.set(mPosition, oldEntry);
                Toast.makeText(getBaseContext(), out.getWSRmsg(), Toast.LENGTH_SHORT).show();
            }
        }else{
            if (PatList != null) PatList.set(mPosition, oldEntry);
            Toast.makeText(getBaseContext(), "Data not sent! Please Try Again.", Toast.LENGTH_SHORT).show();
        }
        // actionSync either shows the stored sync entries with Sync and Clear buttons, or "Nothing
        // to sync!" when there are none.
        actionSync();

        gridAdapter.notifyDataSetChanged();

    }

    /**
     * Same flow as actionHandlerCheckOut without the success message.
     */
    public void actionHandlerSave(String sResp){
        //Save
        WSResponse out = WSHelper.checkWSResponse(sResp);
        proccessProgressView(false, "");
        if(out != null){
            if(out.getWSRok()) {
                restartService();
            }
            else{
                if (PatList != null) PatList.set(mPosition, oldEntry);
                Toast.makeText(getBaseContext(), out.getWSRmsg(), Toast.LENGTH_SHORT).show();
            }
        }else{
            if (PatList != null) PatList.set(mPosition, oldEntry);
            Toast.makeText(getBaseContext(), "Data not sent! Please Try Again.", Toast.LENGTH_SHORT).show();
        }

        actionSync();
        gridAdapter.notifyDataSetChanged();

    }


    /**
     * When the server cannot be reached, the user is told and this screen is closed through
     * actionBack; a reachable server only hides the progress bar.
     */
    public void actionHandlerServerCheck(Boolean reachable){
        proccessProgressView(false, "");
        if(!reachable){
            RenderHelper.displayMessage(thisActivity, "Server is Unreachable. Offline mode active.\nPatient list is not available.");
            actionBack();
        }
    }

    /**
     * Hides the filter when there are no active visits and always for tent type 2; otherwise shows
     * it.
     */
    private void showFilter(){
        if(activeVisits.size() > 0) {
            if(tenttype == 2)
                txtFilter.setVisibility(View.GONE);
            else
                txtFilter.setVisibility(View.VISIBLE);
        }
        else
            txtFilter.setVisibility(View.GONE);
    }

    /**
     * A visit is valid only with a positive ID and at least one of BIB or wristband. Example: ID
     * 12 with BIB "" and wristband "W7" is valid; ID 0 is invalid whatever its tags.
     */
    private Boolean checkValidData(ResponseVisit vis){
        boolean valid = false;

        if(vis.visitID > 0){
            if(vis.patient.BIB.length() <= 0 && vis.patient.WristBand.length() <= 0 )
                valid = false;
            else
                valid = true;
        }

        return valid;
    }

    /**
     * Shows the progress bar with the given text, or hides it and clears the text.
     */
    public void proccessProgressView(Boolean vis, String text){
        if(vis){
            tvProgress.setText(text);
            llProgressBarView.setVisibility(View.VISIBLE);
        }else{
            tvProgress.setText("");
            llProgressBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the JSON for a status change from the visit: tent, event, visit and patient IDs, the
     * patient with an empty visits list, and fields that depend on the status. Statuses 7, 8 and 3
     * add check-out staff and time, plus a vehicle for 8 or a hospital for 3; status 9 adds admit
     * staff, time and the chief complaints with an empty diagnosis list. Any other status sends
     * only the base fields, with no status set.
     */
    private String createResponseJson(ResponseVisit vis, int status, int pos){
        ResponseVisit rv = new ResponseVisit();
        WSPatient pat = new WSPatient(vis.patient);
        rv.setTentID(tentid);
        rv.setEventId(eventid);
        rv.setVisitID(vis.visitID);
        rv.setPatientID(pat.ID);
        //non mandatory fields
        pat.visits = new ArrayList<>();
        rv.setPatient(pat);
        // other data
        if(status == 7){
            rv.setCheckOutStaffID(userid);
            rv.setCheckOutTime(AppHelper.getDateTimeStringUSnoMS(true));
            rv.setStatus(7);
        }else if(status == 8){
            rv.setCheckOutStaffID(userid);
            rv.setCheckOutTime(AppHelper.getDateTimeStringUSnoMS(true));
            // The vehicle ID is found by matching the chosen label itemsH[pos] against aTent, not
            // by position.
            rv.setVehicleID(AppHelper.getIDFromObjectArray(itemsH[pos], aTent));
            rv.setStatus(8);
        }else if(status == 3){
            rv.setCheckOutStaffID(userid);
            rv.setCheckOutTime(AppHelper.getDateTimeStringUSnoMS(true));
            rv.setHospitalID(aH.get(pos).ID);
            rv.setStatus(3);
        }else if(status == 9){
            rv.setAddmittedStaffID(userid);
            rv.setAddmittedTime(AppHelper.getDateTimeStringUSnoMS(true));
            rv.setChiefComplaintsIds(vis.chiefComplaintsIds);
            rv.diagnoseIds = new ArrayList<>();
            rv.setStatus(9);
        }

        // Serialising with the ResponseVisit type token writes the object as that declared type.
        Type visitType = new TypeToken<ResponseVisit>() {}.getType();
        Gson gson = new Gson();

        return gson.toJson(rv, visitType);


    }

    @OnMessage
    public void onAdmit(WrapperAdmit wrapperAdmit) {
        WSResponse resp = wrapperAdmit.getResponse();
        RenderHelper.dismissCurrentProgressDialog(pd);
        if (resp != null) {
            if (resp.getWSRok()) {
                restartService();
            } else
                Crouton.makeText(thisActivity, resp.getWSRmsg(), Style.ALERT).show();
        } else {
            Crouton.makeText(thisActivity, "Data not sent! Please Try Again.", Style.ALERT).show();
        }
    }

    @OnMessage
    public void onCheckOut(WrapperCheckOut wrapperCheckOut) {
        WSResponse resp = wrapperCheckOut.getResponse();
        RenderHelper.dismissCurrentProgressDialog(pd);
        if (resp != null) {
            if (resp.getWSRok()) {
                restartService();
            } else
                Crouton.makeText(thisActivity, resp.getWSRmsg(), Style.ALERT).show();
        } else {
            Crouton.makeText(thisActivity, "Data not sent! Please Try Again.", Style.ALERT).show();
        }
    }

    @OnMessage
    public void onCheckOutAll(WrapperCheckOutAll wrapperCheckOutAll) {
        WSResponse resp = wrapperCheckOutAll.getResponse();
        RenderHelper.dismissCurrentProgressDialog(pd);
        if (resp != null) {
            if (resp.getWSRok()) {
                restartService();
            } else
                Crouton.makeText(thisActivity, resp.getWSRmsg(), Style.ALERT).show();
        } else {
            Crouton.makeText(thisActivity, "Data not sent! Please Try Again.", Style.ALERT).show();
        }
    }

    /*
     * Section Grid view
     */

    private void bedList(){
        DBHelper DBH = null;
        ArrayList<Bed> tmpBeds = new ArrayList<>();
        try {
            DBH = new DBHelper(thisActivity);
            DBH.openDataBase();
            SectionList = DBH.getCareDataTent(String.valueOf(tentid));
            BedList.clear();
            for (CareLevel level : SectionList){
                tmpBeds = DBH.getBedDataCareLevel2(String.valueOf(level.ID), level.Name);
                BedList.addAll(tmpBeds);
            }
            DBH.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one entry per bed, in BedList order, each holding the visit on that bed when there
     * is one. A visit whose bedID matches no bed is dropped, and if two visits share a bed the
     * later one wins. Example: beds 5 and 6 with one visit on bed 6 give an empty entry for 5 and
     * a filled entry for 6.
     */
    private ArrayList<ResponseVisit> fillBeds(ArrayList<ResponseVisit> in){
        //beds
        ArrayList<ResponseVisit> vlist = new ArrayList<>();
        for (int i = 0; i < BedList.size(); i++) {
            ResponseVisit v = new ResponseVisit();
            v.setBed(BedList.get(i));
            for (int j = 0; j < in.size(); j++) {
                ResponseVisit vis = in.get(j);
                if (vis.bedID == v.bedID)
                    v.setVisit(vis);

            }
            vlist.add(v);
        }
        return vlist;
    }

    /**
     * Keeps only the visits whose tentID is the current tent.
     */
    private ArrayList<ResponseVisit> busList(ArrayList<ResponseVisit> in){
        ArrayList<ResponseVisit> lst = new ArrayList<>();
        for(int i = 0; i < in.size(); i++){
            if(in.get(i).tentID == tentid)
                lst.add(in.get(i));
        }
        return lst;
    }

    /**
     * Shows filterVisits with no bed layout, mutating the shared adapter lists in place.
     */
    private void createVehicleGridView() {

        adapterVisits.clear();
        adapterVisits.addAll(filterVisits);
        adapterBeds.clear();


        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Shows one section: its visits and its beds are filtered from the full lists and copied into
     * the adapter's lists.
     */
    private void createBedGridView(CareLevel level) {
        filterVisits = ArrayUtils.filterVisitList(activeVisits, level);
        ArrayList<Bed> beds = ArrayUtils.filterBedList(BedList, level);



        adapterVisits.clear();
        adapterVisits.addAll(filterVisits);
        adapterBeds.clear();
        adapterBeds.addAll(beds);

        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the saved section when it is still in the list; otherwise the first section is opened
     * and saved as "CareID". With no sections the grid keeps what it showed before.
     */
    private void createBedGridViewOnInit(ArrayList<CareLevel> list, int selectedID){
        if(list.size() == 0){
            //no sections
        }else {
            for (CareLevel level : list) {
                if (level.ID == selectedID) {
                    createBedGridView(level);
                    sectionOnClickGraphics(level);
                    return;
                }
            }
            createBedGridView(list.get(0));
            selectedSectionID = list.get(0).ID;
            sectionOnClickGraphics(list.get(0));
            SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
            prefs.edit().putInt("CareID", selectedSectionID).apply();
        }
    }

    /**
     * Lays the section buttons out in rows of at most four, spreading them evenly. Example with 10
     * sections: rows = ceil(10/4) = 3 and range = ceil(10/3) = 4, so rows get 4, 4 and 2
     * (remaining 10 - 2*4 = 2). With 5 sections: 2 rows of range 3, giving 3 and 2 instead of 4
     * and 1. With none, no row is made, but drawn is still set.
     */
    private void createSectionsView(ArrayList<CareLevel> list){
        Log.i("PTLog", "create sections view");
        sectionContainer.removeAllViews();
        //at most 4 section buttons per row
        final double count = list.size();
        final double numOfRows = Math.ceil(count / 4.0);
        double range = Math.ceil(count / numOfRows);

        int i = 0;
        for(int n = 0; n < numOfRows; n ++){
            double remaining = count - n * range;
            if(remaining < range)
                range = remaining;
            LinearLayout linear;
            linear = new LinearLayout(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linear.setLayoutParams(lp);
            linear.setOrientation(LinearLayout.HORIZONTAL);
            sectionContainer.addView(linear);

            for(int m = 0; m < range; m++) {
                final Button button = new Button(this);
                int marginDP = 5;
                // The 5 dp margin is converted to pixels for the screen density, for example 10 px
                // at density 2.0.
                int marginPixel = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, marginDP, getResources().getDisplayMetrics());
                LinearLayout.LayoutParams lparm = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                lparm.setMargins(marginPixel, marginPixel, marginPixel, marginPixel);
                button.setLayoutParams(lparm);
                float leading = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                button.setLineSpacing(leading, 1);
                // The CareLevel tag is what clicks, updateSectionsView and sectionOnClickGraphics
                // read to find the button's section.
                button.setTag(list.get(i));
                setSectionButtonText(button);

                linear.addView(button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click shows that section, stores it as "CareID" so refreshes reopen
                        // it, and moves the highlight.
                        CareLevel clvl = (CareLevel) button.getTag();
                        createBedGridView(clvl);
                        selectedSectionID = clvl.ID;
                        SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
                        prefs.edit().putInt("CareID", selectedSectionID).apply();
                        sectionOnClickGraphics(clvl);
                    }
                });
                ButtonList.add(button);
                i++;
            }

        }
        drawn = true;
    }

    /**
     * Refreshes the label of each existing button by section ID; a section without a button is
     * skipped, so new sections appear only after drawn is reset.
     */
    private void updateSectionsView(ArrayList<CareLevel> list){
        for(CareLevel level : list){
            Button button = null;
            for(Button b : ButtonList) {
                CareLevel clv = (CareLevel) b.getTag();
                if(clv.ID == level.ID) {
                    button = b;
                    break;
                }
            }
            if(button != null) {
                setSectionButtonText(button);
            }
        }
    }

    /**
     * Labels a section button with its name and an "occupied/total" count, counting entries with a
     * non-zero status as occupied. Example: a section with 8 bed entries, 3 holding visits, reads
     * "3/8". The grey background set here also clears any highlight.
     */
    private void setSectionButtonText(View b){
        ArrayList<ResponseVisit> list;
        Button button = (Button) b;
        CareLevel obj = (CareLevel) b.getTag();
        String header = obj.Name;
        list = ArrayUtils.filterVisitList(activeVisits, obj);
        ArrayList<ResponseVisit> filled = new ArrayList<>();
        for(ResponseVisit v : list){
            if(v.status != 0)
                filled.add(v);
        }
        String total = String.valueOf(list.size());
        String actv = String.valueOf(filled.size());
        button.setText(Html.fromHtml("<b><i>" + header + "</b></i>" + "<br /> <small> " + actv + "/" + total + "</small>"));
        b.setBackgroundResource(R.drawable.round_all_grey_border);
    }

    /**
     * Resets every button to grey through updateSectionsView, then gives the button tagged with
     * this section's ID the highlight background. When no button matches, the highlight goes to a
     * new Button that is not in any layout, so nothing visible changes.
     */
    private void sectionOnClickGraphics(CareLevel obj){
        updateSectionsView(SectionList);
        Button button = new Button(this);
        for(Button b : ButtonList) {
            CareLevel clv = (CareLevel) b.getTag();
            if(clv.ID == obj.ID) {
                button = b;
                break;
            }
        }
        if(button != null) {
            button.setBackgroundResource(R.drawable.round_greyb);
        }
    }

    /**
     * Logs out only after the user confirms.
     */
    private void checkLogout(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.lblWarning));
        alertDialogBuilder.setMessage(getString(R.string.lblDoWantLogout));
        alertDialogBuilder.setPositiveButton(getString(R.string.lblOK),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                actionLogout();
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        alertDialogBuilder.setIcon(R.drawable.glyphicons_195_circle_info);
        alertDialogBuilder.show();
    }

    /**
     * Ends the session: fields and saved preferences are reset, including the access lists,
     * patient list and the end, update and list-check times, so the next start treats them as
     * unset. The check-in service is stopped, tent views and section buttons are removed, history
     * mode is turned off, and the login screen opens.
     */
    private void actionLogout(){
        uname = "";
        userid = 0;
        roleid = 0;
        tentid = 0;
        selectedSectionID = 0;
        tenttype = 0;
        eventid = 0;
        eventname = "";
        tentname = "";
        tentPrefix = "";
        urldb = "";
        strPL = "";
        accessBus = new ArrayList<>();
        accessTent = new ArrayList<>();
        accessEMS = new ArrayList<>();
        SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        prefs.edit().putString("UserName", uname).apply();
        prefs.edit().putInt("UserID", userid).apply();
        prefs.edit().putInt("RoleID", roleid).apply();
        prefs.edit().putInt("TentID", tentid).apply();
        prefs.edit().putInt("CareID", selectedSectionID).apply();
        prefs.edit().putInt("EventID", eventid).apply();
        prefs.edit().putString("EventName", eventname).apply();
        prefs.edit().putString("TentName", tentname).apply();
        prefs.edit().putString("TentPrefix", tentPrefix).apply();
        prefs.edit().putString("urlDB", urldb).apply();
        prefs.edit().putString("AccessTents", "").apply();
        prefs.edit().putString("AccessEMS", "").apply();
        prefs.edit().putString("AccessBuses", "").apply();
        prefs.edit().putString("PatientListCheckTime", "").apply();
        prefs.edit().putString("PatientList", strPL).apply();
        prefs.edit().putString("EndTime", "").apply(); // to zero for check
        prefs.edit().putString("UpdateTime", "").apply(); // to zero for check
        RenderHelper.setActionBarTitle(thisActivity, getString(R.string.lblEventTracking), "", false);
        if (CheckInService.running){
            stopService(serviceIntent);
        }

        etTent.setText("");
        sectionContainer.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        footerContainer.setVisibility(View.GONE);
        //remove views
        for(Button b : ButtonList){
            ((ViewManager)b.getParent()).removeView(b);
        }
        ButtonList.clear();
        history = false;

        showLogin();
    } // end of actionLogout

    /**
     * Role 10 is limited by its access lists: with no access it is logged out; with access to more
     * than one kind of unit it chooses the kind; with several tents of one kind it picks among
     * them; with exactly one tent that tent is selected directly. Other roles always choose the
     * kind of unit first.
     */
    private void selectTent(){
        //determine which medical unit has access
        if(roleid == 10){
            if(checkNoAccess())
            //STOP LOGIN AND ALERT
            {
                RenderHelper.displayMessage(thisActivity, getString(R.string.msgNotAuthorizedTents));
                actionLogout();
            }else{
                if(checkMultipleUnitAccess()){
                    chooseMedicalUnit();
                }else {
                    if (checkMultipleAccess())
                        //show multiple chooser
                        actionChangeTent(selectMedicalUnit());
                    else
                        //set only tent as medical unit
                        actionSelectTent("");
                }
            }
        }else
            //show medical unit chooser- tent, ambulance or bus
            chooseMedicalUnit();

    }

    /**
     * True only for role 10 with all three access lists empty.
     */
    private Boolean checkNoAccess(){
        Boolean noAcc = false;
        int accTent = accessTent.size();
        int accBus = accessBus.size();
        int accEMS = accessEMS.size();
        if(roleid == 10){
            if((accTent + accBus + accEMS) == 0)
                noAcc = true;
        }
        return noAcc;
    }

    /**
     * True unless role 10 has entries in at most one of the three lists. Example: two tents, no
     * buses and no EMS gives false.
     */
    private Boolean checkMultipleUnitAccess(){
        Boolean mUnit = true;
        int accTent = accessTent.size();
        int accBus = accessBus.size();
        int accEMS = accessEMS.size();
        if(roleid == 10){
            if(!((accTent > 0 && accBus > 0) || (accTent > 0 && accEMS > 0) || (accBus > 0 && accEMS > 0)))
                mUnit = false;
        }
        return mUnit;
    }

    /**
     * For role 10, true when the three lists hold more than one ID in total; for other roles,
     * true.
     */
    private Boolean checkMultipleAccess(){
        Boolean mAcc = false;
        int accTent = accessTent.size();
        int accBus = accessBus.size();
        int accEMS = accessEMS.size();
        if(roleid == 10){
            if((accTent + accBus + accEMS) > 1)
                mAcc = true;
        }else
            mAcc = true;
        return mAcc;
    }

    /**
     * Picks the unit kind by priority EMS, then bus, then tent.
     */
    private String selectMedicalUnit(){
        String unit = "";
        int accBus = accessBus.size();
        int accEMS = accessEMS.size();
        if(accEMS > 0){
            unit = getString(R.string.sMU_Ems);
        }
        else{
            if(accBus > 0){
                unit = getString(R.string.sMU_Bus);
            }else{
                unit = getString(R.string.sMU_Tent);
            }
        }

        return unit;
    }

    /**
     * Reloads aTent from the database and returns false if that fails.
     */
    private Boolean loadTents(){
        Boolean loaded = true;
        DBHelper dbh = new DBHelper(this);
        try {
            dbh.openDataBase();
            aTent = dbh.getTentData();
            dbh.close();
        } catch (Exception e) {
            e.printStackTrace();
            loaded = false;
            return loaded;
        }
        return loaded;
    }

    /**
     * Reached only when role 10 has exactly one access entry in total, so the EMS, bus, tent order
     * here picks the list that holds it.
     */
    private String selectTentID(){
        String unitID = "";
        int accBus = accessBus.size();
        int accEMS = accessEMS.size();
        if(accEMS == 1){
            unitID = accessEMS.get(0);
        }
        else{
            if(accBus == 1){
                unitID = accessBus.get(0);
            }else{
                unitID = accessTent.get(0);
            }
        }

        return unitID;
    }

    /**
     * Offers the unit kinds from R.array.dMedicalUnits; for role 10, kinds with an empty access
     * list are removed first.
     */
    private void chooseMedicalUnit(){
        //Select Bus or Ambulance or Tent
        String dlgTitle = getString(R.string.lblChooseMedicalUnit);
        itemsMedUnit = getResources().getStringArray(R.array.dMedicalUnits);
        //remove units without access
        if(roleid == 10){
            if(accessEMS.size() == 0)
                itemsMedUnit = AppHelper.removeFromArray(itemsMedUnit, getString(R.string.sMU_Ems));
            if(accessBus.size() == 0)
                itemsMedUnit = AppHelper.removeFromArray(itemsMedUnit, getString(R.string.sMU_Bus));
            if(accessTent.size() == 0)
                itemsMedUnit = AppHelper.removeFromArray(itemsMedUnit, getString(R.string.sMU_Tent));
        }
        DialogInterface.OnClickListener dlgProc = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selposition) {
                actionChangeTent(itemsMedUnit[selposition]);
                dialog.dismiss();
            }
        };
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(dlgTitle);
        mBuilder.setItems(itemsMedUnit, dlgProc);
        mBuilder.show();
    }

    /**
     * Lists the tents for the chosen kind: role 10 sees only tents in its access list, other roles
     * see every tent of the matching types (4, 2, or 1, 3 and 5). Several tents open a chooser,
     * one is selected directly, none shows a message.
     */
    private void actionChangeTent(final String medUnit){

        // Get Tent Data
        if(loadTents()) {
            String dlgTitle = null;
            if(roleid == 10) {
                //based on access
                if (medUnit.equals(getString(R.string.sMU_Ems))) {
                    dlgTitle = getString(R.string.lblChooseRunnerTransport);
                    itemsTent = AppHelper.filterTentList(aTent, accessEMS);
                } else if (medUnit.equals(getString(R.string.sMU_Bus))) {
                    dlgTitle = getString(R.string.lblChooseRunnerTransport);
                    itemsTent = AppHelper.filterTentList(aTent, accessBus);
                } else {
                    dlgTitle = getString(R.string.lblChooseMedicalTent);
                    itemsTent = AppHelper.filterTentList(aTent, accessTent);
                }
            } else{
                 //based on selected unit
                if (medUnit.equals(getString(R.string.sMU_Ems))) {
                    dlgTitle = getString(R.string.lblChooseRunnerTransport);
                    int[] AmbulanceTypes = {4};
                    itemsTent = AppHelper.genArrayFromTentList(aTent, 0, AmbulanceTypes, false);
                } else if (medUnit.equals(getString(R.string.sMU_Bus))) {
                    dlgTitle = getString(R.string.lblChooseRunnerTransport);
                    int[] BusTypes = {2};
                    itemsTent = AppHelper.genArrayFromTentList(aTent, 0, BusTypes, false);
                } else {
                    dlgTitle = getString(R.string.lblChooseMedicalTent);
                    int[] TentTypes = {1, 3, 5};
                    itemsTent = AppHelper.genArrayFromTentList(aTent, 0, TentTypes, false);
                }
            }

            DialogInterface.OnClickListener dlgProc = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int opt) {
                    String option = itemsTent[opt];
                    actionSelectTent(option);
                    dialog.dismiss();
                }
            };

            if (itemsTent.length > 1) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
                mBuilder.setTitle(dlgTitle);
                mBuilder.setItems(itemsTent, dlgProc);
                mBuilder.show();
            } else if (itemsTent.length == 1) { // this is for users with only one tent or bus
                //get only tent
                actionSelectTent(itemsTent[0]);
            }
            else
                RenderHelper.displayMessage(thisActivity, getString(R.string.msg_tentsclosedornotents));
        }else{
            RenderHelper.displayMessage(thisActivity, getString(R.string.msgTentsNotLoaded));
        }
    } // end of actionChangeTent

    /**
     * Makes a tent current: an empty option means the single tent from selectTentID, otherwise the
     * label is matched against aTent. The tent's details are saved, the merge flag is reloaded,
     * history mode is dropped and the section buttons rebuilt, then the grid is drawn from the
     * current fullPatList before a new patient list is requested for the tent.
     */
    private void actionSelectTent(String option){
        if(loadTents()) {
        int selTentID = 0;
        if(option.equals(""))
            //if 1 available tent
            selTentID = AppHelper.parseInt(selectTentID());
        else
            selTentID = AppHelper.getIDFromObjectArray(option, aTent);

        int tentPos = AppHelper.getIDposFromObjectArray(aTent, selTentID);
        tentname = aTent.get(tentPos).Name;
        tentid = aTent.get(tentPos).ID;
        tentPrefix = aTent.get(tentPos).TentPrefix;
        tenttype = aTent.get(tentPos).TypeID;
        SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        prefs.edit().putInt("TentID", tentid).apply();
        prefs.edit().putString("TentName", tentname).apply();
        prefs.edit().putString("TentPrefix", tentPrefix).apply();
        prefs.edit().putInt("TentType", tenttype).apply();
        prefs.edit().putBoolean("IsShoeSectionActive", aTent.get(tentPos).IsShoeSectionActive)
                .apply();
        setMergeCheckInAdmit();

        //UI refresh
        history = false;
        etTent.setText(tentname);
        showFooterButtons();
        //remove section views
        for(Button b : ButtonList){
            ((ViewManager)b.getParent()).removeView(b);
        }
        ButtonList.clear();
        // Resetting drawn makes initList build a new button set for this tent's sections.
        drawn  = false;
        sectionContainer.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.VISIBLE);
        footerContainer.setVisibility(View.VISIBLE);

        initList();
        //check for new pat list
        checkPatList();
        }else{
            RenderHelper.displayMessage(thisActivity, getString(R.string.msgTentsNotLoaded));
        }

    } // end of actionSelectTent

    private void checkPatList(){
        SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        if(strPL.equals(""))
            getPatientList();
        else{
            String plcheck = prefs.getString("PatientListCheckTime", "");
            if(AppHelper.checkElapsed(plcheck, 30))
                getPatientList();
            else {
                getPatientList();
            }
        }
    }

    /**
     * Starts the setup-file chain at file 1, showing a dialog with the file name and "1 of N" from
     * R.array.SetupFiles; onGetSetupFiles requests each next file.
     */
    private void getSetupFiles(){
        setupID = 1;
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        String title = getString(R.string.msgDownloadingSetupFiles);
        String msg = String.format(Locale.US, getString(R.string.msgDownloadingDataStep), getResources().getStringArray(R.array.SetupFiles)[0], setupID, getResources().getStringArray(R.array.SetupFiles).length);
        pd = RenderHelper.SetProgressDialogSpinner(thisActivity ,title, msg);
        pd.show();
        service.getSetupFiles(setupID);
    }

    @OnMessage
    public void onGetSetupFiles(WrapperSetup wrapperSetup){
        WSResponse setUpResponse = wrapperSetup.getResponse();
        if(setUpResponse.getWSRok()) {
            String jsonIn = setUpResponse.getWSResponse();
            if(JSONHelper.getSetup(setupID, jsonIn, thisActivity, pd)) {
                setupID++;
                if (setupID < getResources().getStringArray(R.array.SetupFiles).length + 1) {
                    String msg = String.format(Locale.US, getString(R.string.msgDownloadingDataStep), getResources().getStringArray(R.array.SetupFiles)[setupID - 1], setupID, getResources().getStringArray(R.array.SetupFiles).length);
                    pd.setMessage(msg);
                    service.getSetupFiles(setupID);
                } else {
                    RenderHelper.dismissCurrentProgressDialog(pd);
                    Crouton.makeText(thisActivity, getString(R.string.msgDownloadComplete), Style.INFO).show();
                    //CHECK VERSION AND FILES
                    sfVerThread = new GetSFVersionThread(thisActivity, handlerAll);
                    sfVerThread.start();

                    // Only a chain started after login re-initialises the database and runs
                    // loginSuccess, and the flag is cleared so later downloads do not repeat it.
                    if(this.login) {
                        this.login = false;
                        //re init DB
                        initDB();
                        //call login data proccess
                        loginSuccess();
                    }
                }
            } else{
                RenderHelper.dismissCurrentProgressDialog(pd);
                Crouton.makeText(thisActivity, getString(R.string.msgFileNotReceived), Style.ALERT).show();
            }
        } else {
            RenderHelper.dismissCurrentProgressDialog(pd);
            Crouton.makeText(thisActivity, setUpResponse.getWSRmsg(), Style.ALERT).show();
        }
    }

    /**
     * Lists pending sync records from the database. Sync starts the sync thread in non-manual
     * mode; Clear deletes every record, but only for roles 40 and 60; tapping an item does
     * nothing.
     */
    private void actionSync(){
        String[] sd = formatSyncData();
        //Show message dialog with data
        if(sd.length > 0){
            DialogInterface.OnClickListener dlgProc = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int opt) {
                }
            };

            AlertDialog.Builder menu = new AlertDialog.Builder(this);
            menu.setTitle("Data for Synchronization");
            menu.setItems(sd, dlgProc);

            menu.setPositiveButton("Sync", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startSync(false);
                }
            });
            menu.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (roleid == 40 || roleid == 60) {
                        DBHelper DBH = new DBHelper(thisActivity);
                        DBH.openDataBase();
                        DBH.delSyncDataAll();
                    DBH.close();
                    }
                else {
                    RenderHelper.displayMessage(thisActivity, "Credentials not valid!");
                }
                dialog.cancel();
                }
            });
            menu.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            menu.show();
        }else
            RenderHelper.displayMessage(thisActivity, "Nothing to sync!");
    }

    /**
     * Turns each stored sync record into a two-line label such as "WB: A12  Type: 3" over its
     * error text. A database error returns an empty array, which actionSync reports as nothing to
     * sync.
     */
    private String[] formatSyncData(){
        ArrayList<String> list = new ArrayList<>();
        ArrayList<SyncData> syncList = new ArrayList<>();
        try {
            DBHelper dbh = new DBHelper(this);
            dbh.openDataBase();
            syncList = dbh.getAllSyncData();
            dbh.close();
            for(int i = 0; i < syncList.size(); i++){
                SyncData sd = syncList.get(i);
                String strLine = "WB: " + sd.WB + "  Type: " + sd.Type + "\nError: " + sd.Error;
                list.add(strLine);
            }

        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list.toArray(new String[list.size()]);

    }

    private void startSync(Boolean manual){
        syncThread = new SyncThread(thisActivity, handlerAll, manual);
        syncThread.start();
    }

    /**
     * The participants file is downloaded from urldb + "p.db"; after a logout urldb is empty and
     * the user is asked to log in again.
     */
    private void getParticipants(){
        if(urldb.length() > 0) {
            String url = urldb+"p.db";
            downloaderThread = new DownloadThread(thisActivity, url, "db");
            downloaderThread.start();
        }else
            RenderHelper.displayMessage(thisActivity, getString(R.string.msgErrorRelog));
    }

    private void checkAppVer(){
            // Check latest version from server
            newVerThread = new UpdateCheckThread(thisActivity, handlerAll);
            newVerThread.start();
    }

    /**
     * Asks whether to install the newer version, reusing the shared dialog: yes downloads it, no
     * goes on to the setup-file version check.
     */
    public void actionHandlerUpdate(AppVer verInfo) {
        currVer = AppHelper.getVersionNumber(getApplicationContext());
        ad.setTitle(getString(R.string.lblUpdateReady));
        String msg = getString(R.string.lblYouHaveVersion) + currVer.getmVerName() + getString(R.string.lblWouldLikeDownload) + verInfo.getmVerName() + "?";
        ad.setMessage(msg);
        ad.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.lblYES), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getNewVersion();
            }
        });

        ad.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.lblNO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                checkSetupVer();
            }
        });
        ad.setIcon(R.drawable.glyphicons_195_circle_info);
        ad.show();
    }

    private void getNewVersion(){
        String url = AppHelper.createPath(thisActivity, 1);

        downloaderThread = new DownloadThread(thisActivity, url, "apk");
        downloaderThread.start();
    }

    /**
     * Opens the package installer on the downloaded file at a fixed path under external storage,
     * then closes this screen; a missing file only shows a message. FLAG_ACTIVITY_NEW_TASK is set
     * on the install intent.
     */
    public void actionHandlerUpdateDownloaded(){
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        String filePath = Environment.getExternalStorageDirectory().toString() + "/download/patienttracking.apk";
        File file = new File(filePath);
        if (file.exists()) {
            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(installIntent);
            finish();
        }else
            RenderHelper.displayMessage(thisActivity, getString(R.string.msgFileNotFound));
    }

    public void checkSetupVer(){
        verThread = new CheckVersionThread(thisActivity, handlerAll);
        verThread.start();
    }

    /**
     * When the setup files changed they are downloaded again, and the chain ends in loginSuccess
     * if a login is pending. Otherwise loginSuccess runs here, and a pending "SetupUpdate" flag is
     * cleared and the update time stamped in one edit. A manual sync starts in both cases.
     */
    public void actionHandlerUpdateSetup(SFVersion sFVersion){
        Log.i("PTLog", "action handler update setup");
        RenderHelper.dismissCurrentProgressDialog(pd);
        if (sFVersion.Update){
            Log.i("PTLog", "there are updates");
            getSetupFiles();
        }else{
            RenderHelper.displayMessage(thisActivity, getString(R.string.msgSetupFilesUpToDate));
            Log.i("PTLog", "no new updates");
            loginSuccess();
            SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
            //set time for update
            if (prefs.getBoolean("SetupUpdate", false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("UpdateTime", AppHelper.getDateTimeString("/", 1, 1, false));
                editor.putBoolean("SetupUpdate", false);
                editor.apply();
            }
        }
        startSync(true);
    }

    /**
     * Asks for an event code; only a code listed in Constants.Event.EVENTS_CODES is accepted, and
     * the session is logged out before the new code and logo are applied. Errors while building
     * the dialog are printed and the dialog is not shown.
     */
    private void actionChangeEventCode(){
        try{
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.lblChangeEvent));
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View promptView = layoutInflater.inflate(R.layout.dlg_event_code, null);

            final EditText etECode = (EditText) promptView.findViewById(R.id.etEventCode);

            alertDialogBuilder.setPositiveButton(getString(R.string.lblDone),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    RenderHelper.hideSoftKey(thisActivity);
                    String ecode = etECode.getText().toString();
                    //check for exist in predefined codes
                    if (AppHelper.checkArrayForMember(Constants.Event.EVENTS_CODES, ecode)) {
                        actionLogout();
                        AppHelper.setEventCode(thisActivity, ecode);
                        RenderHelper.setActionBarLogo(thisActivity);
                    }
                    else
                        RenderHelper.displayMessage(thisActivity, thisActivity.getString(R.string.msg_notcorrectcode));
                }
            });

            alertDialogBuilder.setNegativeButton(getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.setView(promptView);
            alertDialogBuilder.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens fast track under request code 88.
     */
    private void actionFastTrack(){
        Intent fti = new Intent(getApplicationContext(), FastTrackScreen.class);
        startActivityForResult(fti, 88);
    }

    /**
     * Opens check-in with Action "1" and no bed, section or visit.
     */
    private void actionVehicleCheckIn(){
        Bundle bn = new Bundle();
        bn.putString("Action", "1");
        Intent cii = new Intent(getApplicationContext(), CheckINScreen.class);
        cii.putExtras(bn);
        startActivityForResult(cii, 82);
    }

    /**
     * Both history toggles flip the flag, refresh the footer and rebuild the grid from the current
     * fullPatList.
     */
    private void actionHistory(){
        history = true;
        showFooterButtons();
        initList();
    }

    private void actionBackFromHistory(){
        history = false;
        showFooterButtons();
        initList();
    }

    /**
     * Sets the footer buttons for the tent type and mode. In history mode only Back shows.
     * Otherwise type 2 shows release-all and vehicle check-in when "RTSCheckIn" is on, type 4
     * shows vehicle check-in, other types show fast track when "fastTrack" is on, and History is
     * shown for every type.
     */
    private void showFooterButtons(){
        SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        boolean fastTrack = prefs.getBoolean("fastTrack", false);
        boolean RTS = prefs.getBoolean("RTSCheckIn", false);
        if(!history) {
            if (tenttype == 2) {
                btnFastTrack.setVisibility(View.GONE);
                if(RTS) {
                    btnReleaseAll.setVisibility(View.VISIBLE);
                    btnVehicleCheckIn.setVisibility(View.VISIBLE);
                }else {
                    btnReleaseAll.setVisibility(View.GONE);
                    btnVehicleCheckIn.setVisibility(View.GONE);
                }
            }
            else{
                if(tenttype != 4) {
                    if (fastTrack) {
                        btnFastTrack.setVisibility(View.VISIBLE);
                    } else
                        btnFastTrack.setVisibility(View.GONE);
                    btnReleaseAll.setVisibility(View.GONE);
                    btnVehicleCheckIn.setVisibility(View.GONE);
                }else{
                    btnFastTrack.setVisibility(View.GONE);
                    btnReleaseAll.setVisibility(View.GONE);
                    btnVehicleCheckIn.setVisibility(View.VISIBLE);
                }
            }
            btnHistory.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        }else{
            btnFastTrack.setVisibility(View.GONE);
            btnVehicleCheckIn.setVisibility(View.GONE);
            btnReleaseAll.setVisibility(View.GONE);
            btnHistory.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false as soon as a shown entry has status 0; an empty filterVisits counts as full.
     */
    private boolean checkIfBedsFull(){
        boolean full = true;
        for(int i = 0; i < filterVisits.size(); i++){
            ResponseVisit v = filterVisits.get(i);
            if(v.status == 0) {
                full = false;
                break;
            }
        }
        return full;
    }

    /**
     * Drops every status-change, edit and view label from optItems; labels not in the list are
     * left untouched.
     */
    private void removeAllActions(){
        optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Admitted));
        optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Discharged));
        optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transported));
        optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_RefusedCare));
        optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transferred));
        optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_WaitingForTransport));
        optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckOut));
        optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Transporting));
        optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CancelWaiting));
        optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_Edit));
        optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_View));
        optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckedIn));
        optItems = AppHelper.removeFromArray(optItems, getString(R.string.oAS_CheckOutAll));
    }

    /**
     * Each tent kind has its own check-in permission flag in preferences; when it is off, all
     * actions are removed from the menu.
     */
    private void checkAccesses(){
        SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        boolean rts = prefs.getBoolean("RTSCheckIn", false);
        boolean ems = prefs.getBoolean("EMSCheckIn", false);
        boolean mts = prefs.getBoolean("MedTentCheckIn", false);
        if(tenttype == 2){
            if(!rts)
                removeAllActions();
        } else if(tenttype == 4){
            if(!ems)
                removeAllActions();
        }else{
            if(!mts)
                removeAllActions();
        }

    }

    private void actionGCMRegister(Boolean checkGCM){
        Log.i("PTLog", "gcm true");
        String regId = "";
        if(regId.isEmpty())
            service.GetGCMID(thisActivity);
        else
            service.getGCMRegister(regId);
    }

    /**
     * A successful reply carries the device ID, which is then registered with the service; a
     * failure is only logged.
     */
    @OnMessage
    public void onGetGCMID(WrapperGetGCMID wrapper) {
        WSResponse resp = wrapper.getResponse();
        if (resp.getWSRok()) {
            String gcmID = resp.getWSResponse();
            service.getGCMRegister(gcmID);
        }else{
            Log.i("PTLog", "get gcm id failure");
        }
    }

    /**
     * A pending "SetupUpdate" flag forces the version check; otherwise it runs when checkElapsed
     * reports 60 passed since "UpdateTime", and the time is stamped only in that case.
     */
    private void actionUpdate(){
        SharedPreferences prefs = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        String updateTime = prefs.getString("UpdateTime", "");
        Boolean updateSetup = prefs.getBoolean("SetupUpdate", false);

        Boolean doUpdate = false;
        if(updateSetup){
            doUpdate = true;
        }else if(AppHelper.checkElapsed(updateTime, 60)){
            doUpdate = true;
            prefs.edit().putString("UpdateTime", AppHelper.getDateTimeString("/", 1, 1, false)).apply();
        }
        if(doUpdate)
            checkAppVer();
    }

    /**
     * Deletes all local participants; the count is shown only when rows were deleted, for example
     * the erased-data text followed by ": 12".
     */
    private void actionEventEnd(){
        DBHelperParticipants dbh = new DBHelperParticipants(thisActivity);
        try {
            dbh.openDataBase();
            int erased = dbh.delAllParticipants();
            dbh.close();
            String message = String.format(Locale.getDefault() ,getString(R.string.msgDataErased)+": %d", erased);
            if(erased > 0)
                RenderHelper.displayMessage(thisActivity, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted events trigger a full patient-list fetch, delivered only while registered between
     * onStart and onStop.
     */
    @Subscribe
    public void onMessageEvent(ListRefreshEvent event) {
        Log.i("PTLog", "refresh list");
        getPatientList();
    }

    /**
     * Stopping before starting makes the service begin again even when it is already running.
     */
    private void restartService(){
        stopService(serviceIntent);
        startService(serviceIntent);
    }

    /**
     * The chosen language is applied through AppHelper and the activity recreated so every string
     * reloads.
     */
    private void actionChangeLanguage(){
        final String[] lngs = Constants.LOCALIZATION.LIST_LNG;
        DialogInterface.OnClickListener dlgProc = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int opt) {
                AppHelper.actionSelectLanguage(thisActivity, lngs[opt]);
                dialog.dismiss();
                recreate();
            }
        };

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(getString(R.string.lblSelectLanguage));
        mBuilder.setItems(lngs, dlgProc);
        mBuilder.show();
    }

    private void restartActivity(){
        // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing instance of this activity in
        // the task.
        Intent i = new Intent(thisActivity, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
