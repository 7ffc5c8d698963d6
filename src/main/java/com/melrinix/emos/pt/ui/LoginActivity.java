/*
 * Runs the login screen: it takes a username and password, posts them through the injected web
 * service, and then moves the reply through a role check, an event choice and an access request
 * before it finishes with RESULT_OK. Replies arrive asynchronously in onLogin and onGetAccess, so
 * each step hands its results to the next through fields. The user and events fields come from the
 * login reply, and the access lists and check-in flags come from the access reply. Each step
 * writes its results to the CEMUserPrefs preferences file, which also supplies the remembered
 * login name and the client code that login requires. The menu lets the user change the client
 * code or the app language.
 */
package com.melrinix.emos.pt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.android.asyncservice.api.annotation.InjectService;
import com.joanzapata.android.asyncservice.api.annotation.OnMessage;
import com.joanzapata.android.asyncservice.api.internal.AsyncService;
import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.Constants;
import com.melrinix.emos.pt.core.WSService;
import com.melrinix.emos.pt.core.obj.Access;
import com.melrinix.emos.pt.core.obj.WSResponse;
import com.melrinix.emos.pt.core.obj.response.ResponseAccess;
import com.melrinix.emos.pt.core.obj.response.ResponseEvent;
import com.melrinix.emos.pt.core.obj.response.ResponseUser;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperAccess;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperLogin;
import com.melrinix.emos.pt.util.AppHelper;
import com.melrinix.emos.pt.util.ArrayUtils;
import com.melrinix.emos.pt.util.JSONHelper;
import com.melrinix.emos.pt.util.RenderHelper;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

public class LoginActivity extends AppCompatActivity {
    /**
     * Holds this activity so that anonymous listener classes, where this means the listener, can
     * pass the activity to helpers.
     */
    private LoginActivity thisActivity;
    private EditText txtPass, txtUser;
    public ProgressDialog pd;
    private TextView tvStatus;
    /**
     * Filled by parseAccessJson from the access reply and written out by saveAccessData; null
     * until an access reply has been parsed.
     */
    private ArrayList<String> accessEMS, accessBus, accessTent;
    /**
     * Check-in permissions from the access reply; putBoolean in saveAccessData unboxes these
     * Booleans, so a null value would throw there.
     */
    private Boolean fasttrack, EMSCheckIn, RTSCheckIn, medTentCheckIn;
    /**
     * Set by onLogin before processLogin reads its role; null until the first successful login
     * reply.
     */
    private ResponseUser user;
    /**
     * Events from the login reply; chooseEvent shows their names and actionSelectEvent indexes
     * this list with the chosen position, so names and events must keep the same order.
     */
    private ArrayList<ResponseEvent> events;
    private Boolean participantCheckIn;

    /**
     * Has no initializer here; LoginActivityInjector.inject assigns a WSServiceImpl bound to this
     * activity.
     */
    @InjectService
    WSService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_login);
        // Injection must come before any login attempt, since actionLogin and actionSelectEvent
        // both call service.
        AsyncService.inject(this);
        thisActivity = this;
        initCTRL();
        // Runs after initCTRL, so the client code dialog opens over a fully built screen, and it
        // opens only when no code is stored.
        checkClientCode();

    }

    private void initCTRL() {
        //this simpley initializes all UI elements on screen
        SharedPreferences appPrefs = getSharedPreferences("CEMUserPrefs", MODE_PRIVATE);
        RenderHelper.setToolbar(thisActivity);
        String versionNumber = "v" + AppHelper.getVersionNumber(getApplicationContext()).getmVerName();
        String actionBarTitle = getString(R.string.lblEventTracking);
        RenderHelper.setActionBarTitle(thisActivity, actionBarTitle, versionNumber, true);
        RenderHelper.setActionBarLogo(thisActivity);
        txtPass = (EditText) findViewById(R.id.etPassword);
        txtUser = (EditText) findViewById(R.id.etUsername);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        // Prefills the name saved by the last login attempt; getString gives an empty string when
        // none was saved, and focus then stays on the username field.
        txtUser.setText(appPrefs.getString("LoginName", ""));
        if (!txtUser.getText().toString().equals("")){
            txtPass.requestFocus();
        }
        btnLogin.setOnClickListener(new View.OnClickListener() { //click event for login button
            @Override
            public void onClick(View v) {
                actionLogin();
            }
        });
        TextView tvFooter = (TextView) findViewById(R.id.FooterLBL);
        // The footer's format string receives the current calendar year as its only argument.
        String footerString = String.format(getString(R.string.footer_string), Calendar.getInstance().get(Calendar.YEAR));
        tvFooter.setText(footerString);
    }

    private void checkClientCode() {//useful method which checks if client code exists. If not, dialog opens
        SharedPreferences appPrefs = getSharedPreferences("CEMUserPrefs", MODE_PRIVATE);
        String clientCode = appPrefs.getString("ClientCode", "");
        // A missing key and an empty saved code both read as an empty string here, so either case
        // opens the dialog.
        if (clientCode.equals("")){
            actionClientCode();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //this is for menubar accessible from login screen
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //main logic of menu from login screen
        int id = item.getItemId();
        switch (id){
            case R.id.mChangeLanguage:
                actionChangeLanguage();
                break;
            case R.id.mEChange:
                actionClientCode();
                break;
            default:
                break;
        }
        // Every item, including unknown ones, is reported as handled.
        return true;
    }

    private void actionClientCode() {
        //this method opens dialog for client code entering
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.lblEnterClientCode));
        LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
        View dView = inflater.inflate(R.layout.dlg_event_code,null);
        // EditText view to get user input
        final EditText etECode = (EditText) dView.findViewById(R.id.etEventCode);
        alert.setPositiveButton(getString(R.string.lblDone), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The text is saved exactly as typed, so an empty entry stores an empty client
                // code, and actionLogin then refuses to log in with lblClientCodeMissing.
                String eCode = etECode.getText().toString();
                actionChangeClientCode(eCode);
            }
        });
        alert.setNegativeButton(getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.setView(dView);
        alert.show();
    }

    private void actionLogin() {
        // this exractss credential from TextViews, then if not empty sends parameters to queue for WebService
        SharedPreferences appPrefs = getSharedPreferences("CEMUserPrefs", MODE_PRIVATE);

        String username = txtUser.getText().toString();
        String password = txtPass.getText().toString();
        String clientcode = appPrefs.getString("ClientCode", "");
        // The name is saved before any validation, so it is remembered even when the checks below
        // reject the attempt.
        appPrefs.edit().putString("LoginName", username).apply();
        // Both fields are wiped before the checks, so after a rejected attempt the user retypes
        // both values; tvStatus is cleared here and then set again by whichever check fails.
        clearFields();
        // Username and password are checked in that order with the same message; the client code
        // is checked only once both are present.
        if ("".equals(username)) {
            tvStatus.setText(getString(R.string.lblPleaseEnterUsernamePass));
        } else if ("".equals(password)) {
            tvStatus.setText(getString(R.string.lblPleaseEnterUsernamePass));
        } else if ("".equals(clientcode)){
            //also checks if client code is entered
            tvStatus.setText(getString(R.string.lblClientCodeMissing));
        }else {
            RenderHelper.hideSoftKey(this);
            // The dialog stays open until onLogin fails, processLogin refuses the role or finds no
            // events, or onGetAccess finishes.
            pd = RenderHelper.SetProgressDialogSpinner(this, "", getString(R.string.msgLoginPlsWait));
            pd.show();
            // The reply comes back as a WrapperLogin message, delivered on the main thread to
            // onLogin.
            service.postLogin(username, password);
        }

    }



    private void clearFields(){
        //clears all fields on Login screen
        tvStatus.setText("");
        txtUser.setText("");
        txtPass.setText("");
    }

    @OnMessage
    public void onLogin(WrapperLogin wrapperLogin){
        //this waits for message from queue to returns from WebService
        WSResponse response = wrapperLogin.getResponse();
        // On success the user and events fields must be filled before saveLoginData and
        // processLogin run, because both read them.
        if (response.getWSRok()){ //call completed successfully
            user = JSONHelper.getLoginUser(response.getWSResponse());
            events = JSONHelper.getLoginEvents(response.getWSResponse());
            saveLoginData();
            processLogin();

        }else{// error happened somewhere (wrong username/passowrd, clientcode, server error etc.)
            // A failed reply ends the flow here: the spinner closes and the server's message is
            // shown as an alert Crouton.
            RenderHelper.dismissCurrentProgressDialog(pd);
            Crouton.makeText(thisActivity, response.getWSRmsg(), Style.ALERT).show();
        }
    }


    @OnMessage
    public void onGetAccess(WrapperAccess wrapperAccess){
        //method for Access results. Listens for message in queue from WebService
        WSResponse response = wrapperAccess.getResponse();
        // Order matters: parseAccessJson fills the fields that saveAccessData writes, and the
        // activity finishes only after both have run.
        if (response.getWSRok()){ //if no errors
            parseAccessJson(response);
            saveAccessData();
            RenderHelper.dismissCurrentProgressDialog(pd);
            actionBackWithResult();
        } else{//error returned by WebService
            RenderHelper.dismissCurrentProgressDialog(pd);
            Crouton.makeText(thisActivity, response.getWSRmsg(), Style.ALERT).show();
        }
    }



    private void saveLoginData(){
        // this method saves parameters to SharedPreferences
        SharedPreferences appPrefs = getSharedPreferences("CEMUserPrefs", MODE_PRIVATE);
        // The display name joins first and last name with one space; the typed login name is kept
        // separately under LoginName.
        String fullName = user.FirstName + " " + user.LastName;
        // Each value is committed with its own edit and apply, so the writes are queued one by one
        // rather than as a single batch.
        appPrefs.edit().putString("UserName", fullName).apply();
        appPrefs.edit().putInt("UserID", user.UserId).apply();
        appPrefs.edit().putInt("RoleID", user.RoleID).apply();
        appPrefs.edit().putString("LoginToken", user.AccessToken).apply();
        appPrefs.edit().putString("LoginTime", AppHelper.getDateTimeString("/", 1, 1, false)).apply();
    }

    private void parseAccessJson(WSResponse wsResponse) {
        //this is one of sections for rebuilding Access JSON strings to separate lists of BUSES, EMS and tents
        //later this info will be saved in SharedPreferences
        Gson gson = new Gson();
        Type accessType = new TypeToken<ResponseAccess>() {}.getType();
        ResponseAccess accessResponse = gson.fromJson(wsResponse.getWSResponse(),accessType);
        // Only the first entry of the reply list is used; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        Access access = accessResponse.list.get(0);
        // The tent list merges the units returned for codes 1, 5 and 3, in that order, while codes
        // 2 and 4 fill the bus and EMS lists.
        accessTent = ArrayUtils.getSubArrayTents(access.getAccessibleMedicalUnits(), 1);
        accessTent.addAll(ArrayUtils.getSubArrayTents(access.getAccessibleMedicalUnits(), 5));
        accessTent.addAll(ArrayUtils.getSubArrayTents(access.getAccessibleMedicalUnits(), 3));
        accessBus = ArrayUtils.getSubArrayTents(access.getAccessibleMedicalUnits(), 2);
        accessEMS = ArrayUtils.getSubArrayTents(access.getAccessibleMedicalUnits(), 4);
        fasttrack = access.getFastTrackCheckin();
        EMSCheckIn = access.getEMSVehicleCheckin();
        RTSCheckIn = access.getRTSCheckin();
        medTentCheckIn = access.getMedicalTentCheckin();
    }

    private void saveAccessData(){
        //saves Access array as delimited string and other values to SharedPreferences
        SharedPreferences appPrefs = getSharedPreferences("CEMUserPrefs", MODE_PRIVATE);
        // Each list is flattened to one string by AppHelper.getStringFromArray, because
        // preferences cannot hold a list.
        appPrefs.edit().putString("AccessBuses", AppHelper.getStringFromArray(accessBus)).apply();
        appPrefs.edit().putString("AccessEMS", AppHelper.getStringFromArray(accessEMS)).apply();
        appPrefs.edit().putString("AccessTents", AppHelper.getStringFromArray(accessTent)).apply();
        appPrefs.edit().putBoolean("fastTrack", fasttrack).apply();
        appPrefs.edit().putBoolean("EMSCheckIn", EMSCheckIn).apply();
        appPrefs.edit().putBoolean("RTSCheckIn", RTSCheckIn).apply();
        appPrefs.edit().putBoolean("MedTentCheckIn", medTentCheckIn).apply();
    }

    private void processLogin() {
        // this checks if login was successful and proceed to event selection.
        // If only one event, selects it automatically
        boolean allowedRole = user.RoleID > 0 && user.RoleID < 1001;
        // Roles 1 through 1000 pass: a RoleID of 1000 goes on to chooseEvent, while 0 or 1001 gets
        // msgNotAuthorized.
        if (allowedRole) {
            chooseEvent();
        } else {
            RenderHelper.dismissCurrentProgressDialog(pd);
            RenderHelper.displayMessage(LoginActivity.this, getString(R.string.msgNotAuthorized));
        }
    }

    private void chooseEvent() { // this method opens dialog for event list selection
        String title = getString(R.string.lblChooseEvent);
        final String[] eventlist = AppHelper.getEventNamesFromArray(events);
        Log.i("dbg", "events length = " + eventlist.length);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                actionSelectEvent(which);
                dialog.dismiss();
            }
        };
        // With several events, the choice dialog opens while the spinner stays up, and the flow
        // waits for a tap that calls actionSelectEvent with the tapped position.
        if (eventlist.length > 1) {//if more than one event
            AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
            alert.setTitle(title);
            alert.setItems(eventlist, listener);
            alert.show();
        } else if(eventlist.length == 1){ //if only one
            // A single event is chosen without asking, so the access request follows at once.
            actionSelectEvent(0);
        } else{//no events available
            RenderHelper.dismissCurrentProgressDialog(pd);
            RenderHelper.displayMessage(thisActivity, getString(R.string.msgNoEvents));
        }
    }

    private void actionSelectEvent(int which) { //this actualy takes select index from event selection dialog
        SharedPreferences appPrefs = getSharedPreferences("CEMUserPrefs", MODE_PRIVATE);
        // which must be a valid index into events; for example, the second dialog row gives 1, and
        // events.get(1) is saved.
        appPrefs.edit().putInt("EventID", events.get(which).EventID).apply();
        appPrefs.edit().putString("EventName", events.get(which).Name).apply();
        appPrefs.edit().putString("EventLogoUrl", events.get(which).LogoImage).apply();
        RenderHelper.setActionBarLogo(thisActivity);
        // The access reply arrives as WrapperAccess in onGetAccess, which closes the spinner and
        // finishes the activity.
        service.getAccessData();
    }

    private  void actionChangeClientCode(String code){ //change code dialog event callback
        //saves client code as client and event url code and resets the setup version number
        SharedPreferences appPrefs = getSharedPreferences("CEMUserPrefs", MODE_PRIVATE);
        Log.i("dbg", "code = " + code);
        appPrefs.edit().putString("ClientCode", code).apply();
        appPrefs.edit().putString("EventUrlCode", code).apply();
        appPrefs.edit().putInt("SetupVersionNumber", 1).apply();
        RenderHelper.setActionBarLogoDefault(thisActivity);
    }

    private void actionBackWithResult(){
        // The intent carries no extras; only the RESULT_OK code tells the caller that login, event
        // choice and access loading all succeeded.
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void actionChangeLanguage(){
        final String[] lnglist = Constants.LOCALIZATION.LIST_LNG;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the same array the dialog shows, so the entry the user tapped is
                // the one passed on.
                AppHelper.actionSelectLanguage(thisActivity, lnglist[which]);
                dialog.dismiss();
                // recreate rebuilds the activity so that its strings load again in the selected
                // language.
                recreate();
            }
        };

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.lblSelectLanguage));
        alert.setItems(lnglist, listener);
        alert.show();
    }
    private void restartActivity() {
        Intent i = new Intent(thisActivity, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

}
