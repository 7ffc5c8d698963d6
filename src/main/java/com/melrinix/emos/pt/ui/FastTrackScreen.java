/*
 * Drives a form for recording a fast-track visit for a participant found by BIB number, which is
 * typed in or scanned. A search sends the BIB to the web service, and onGetPatientData either
 * fills in the participant summary and earlier visits or resets the form. Dialogs and spinners
 * collect complaints, items, disposition and doctor into the shared FastTrackVisit mFT. Done
 * checks the form and asks for confirmation; actionSave then fills the rest of mFT, posts it as
 * JSON, and onPostFastTrack closes the screen on success. Search and save each open pd, and the
 * matching reply callback dismisses it.
 */
package com.melrinix.emos.pt.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.android.asyncservice.api.annotation.InjectService;
import com.joanzapata.android.asyncservice.api.annotation.OnMessage;
import com.joanzapata.android.asyncservice.api.internal.AsyncService;
import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.HandlerMain;
import com.melrinix.emos.pt.core.WSService;
import com.melrinix.emos.pt.core.obj.FastTrackVisit;
import com.melrinix.emos.pt.core.obj.WSPatient;
import com.melrinix.emos.pt.core.obj.WSResponse;
import com.melrinix.emos.pt.core.obj.objDoctor;
import com.melrinix.emos.pt.core.obj.objItem;
import com.melrinix.emos.pt.core.obj.response.ResponseFTVisit;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetPatientBIB;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperPostFastTrack;
import com.melrinix.emos.pt.util.AppHelper;
import com.melrinix.emos.pt.util.DBHelper;
import com.melrinix.emos.pt.util.JSONHelper;
import com.melrinix.emos.pt.util.RenderHelper;
import com.melrinix.emos.pt.util.SetItemsHelper;

import java.util.ArrayList;

public class FastTrackScreen extends AppCompatActivity {
	
	  /**
	   * Holds the activity itself so anonymous listeners and dialog handlers can pass it where
	   * `this` would mean the listener.
	   */
	  private FastTrackScreen thisActivity;
	  public Handler handlerAll;
	  @InjectService WSService service;
	  /**
	   * Replaced on every search and save; the reply callbacks dismiss whichever dialog is
	   * current.
	   */
	  public ProgressDialog pd;

	  private Button btnSwitchK, btnScan, btnDone;
	  private Spinner spDisposition, spAttending;
	  private TextView etStep, etTent, etUser, tvPDetails;
	  private EditText etBIB, etComment;
	  private LinearLayout llComplaints, llItems, llPDetails, llCommentsView, llComplaintsView, llItemsView, llPDetailsView, llDispositionView, llAttendView;
	  private ProgressBar pbPDetails;
	  /**
	   * Keyboard mode for the BIB field; it starts true, is flipped by the switch button and is
	   * handed to RenderHelper.switchKeys.
	   */
	  private Boolean numKeys;

	  private String uname;
	  private int userid, roleid, tentid, tenttype;
	  private String tentname;
	  /**
	   * Visit being built: the dialogs set its complaint and item ID lists, actionGetData sets the
	   * remaining fields just before saving, and a reset replaces it.
	   */
	  private FastTrackVisit mFT;
	  private WSPatient pDetails;
	  
	  /**
	   * Labels of the current selections, used to pre-check the dialogs and by checkFilled; each
	   * one lines up by index with the ID list stored in mFT.
	   */
	  private ArrayList<String> cComplaints, cItems;
	  private ArrayList<Integer> iComplaints, iItems;
	  /**
	   * Catalogues with display labels in mItems and matching records in mObj; labels are mapped
	   * back to IDs through mObj.
	   */
	  private objItem oItems;
	  private objItem oComplaints;
	  private objItem objDispos;
	  /**
	   * Doctors for this tent; the attending spinner shows them after a placeholder, so spinner
	   * position p maps to mObj index p - 1.
	   */
	  private objDoctor objDoc;
	  private Thread syncThread;

	  private Thread wsThread;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_track);
		thisActivity = this;
		AsyncService.inject(this);
		// Missing preferences fall back to defaults, for example TentType 1, which selects the
		// patient-tracking title in initCTRL.
		SharedPreferences settings = getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
		uname = settings.getString("UserName", "");
		userid = settings.getInt("UserID", 0);
		roleid = settings.getInt("RoleID", 10);
		tentid = settings.getInt("TentID", 0);
		tenttype = settings.getInt("TentType", 1);
		tentname = settings.getString("TentName", "");
		
		// Same starting state that actionReset restores; keep the two in step.
		numKeys = true;;
		cComplaints = new ArrayList<String>();
		cItems = new ArrayList<String>();
		
		pd = null;
		mFT = new FastTrackVisit();
		pDetails = new WSPatient();
		handlerAll = new HandlerMain(thisActivity, pd, thisActivity, true);
		
		// Runs last because it reads tentname, tenttype, tentid and numKeys, which are set above.
		initCTRL();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fast_track_screen, menu);
		return true;
	}
	
	/**
	 * Binds the views, fills the header and toolbar, loads the catalogues into fields and
	 * spinners, and hides the form until a search starts.
	 */
	private void initCTRL(){
		llComplaints = (LinearLayout) findViewById(R.id.ftComplaintsItems);
		llItems = (LinearLayout) findViewById(R.id.ftItemsItems);
		llPDetails = (LinearLayout) findViewById(R.id.ftPDetailsItems);
		llCommentsView = (LinearLayout) findViewById(R.id.ftComments);
		llComplaintsView = (LinearLayout) findViewById(R.id.ftComplaints);
		llItemsView = (LinearLayout) findViewById(R.id.ftItems);
		llPDetailsView = (LinearLayout) findViewById(R.id.ftPDetails);
		
		llDispositionView = (LinearLayout) findViewById(R.id.ftDisposition);
		llAttendView = (LinearLayout) findViewById(R.id.ftAttendent);
		
		etBIB = (EditText) findViewById(R.id.fpetBIB);
		etComment = (EditText) findViewById(R.id.ftComments_et);
		
		btnSwitchK = (Button) findViewById(R.id.fpbtnSwitchK);
		btnDone = (Button) findViewById(R.id.ftDone);
		btnScan = (Button) findViewById(R.id.fpbtnScan);
		spDisposition = (Spinner) findViewById(R.id.ftDisposition_sp);
		spAttending = (Spinner) findViewById(R.id.ftAttendent_sp);
		
		etBIB.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// The scan button is enabled only while the BIB field is empty; typing "12" disables
			// it and clearing the field enables it again.
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
					btnScan.setEnabled(false);
				}else{
					btnScan.setEnabled(true);
				}
				
			}
		});
		
		etTent = (TextView) findViewById(R.id.tvTent);
		etUser = (TextView) findViewById(R.id.tvUser);
		etStep = (TextView) findViewById(R.id.tvStep);
		tvPDetails = (TextView) findViewById(R.id.ftPDetails_tv); 
		pbPDetails = (ProgressBar) findViewById(R.id.ftPDetails_pb);
		pbPDetails.setVisibility(View.GONE);
		
		
		RenderHelper.setButtonRed(btnDone);
		
		etTent.setText(tentname);
		etUser.setText(uname);
		etStep.setText(getString(R.string.lblFastTrackForm));
		// A tent type of 2 picks the runner-transport title; any other value picks patient
		// tracking.
		String title = tenttype == 2 ? getString(R.string.lblRunnerTransportTracking) : getString(R.string.lblPatientTracking);
		RenderHelper.setToolbar(thisActivity);
		RenderHelper.setActionBarTitle(thisActivity, title, "", true);
		RenderHelper.setActionBarLogo(thisActivity);
		
		RenderHelper.switchKeys(thisActivity, etBIB, btnSwitchK, numKeys);
		
		showContent(false);
		
		oItems = SetItemsHelper.setFTItems(thisActivity);
		oComplaints = SetItemsHelper.setFTComplains(thisActivity);
		
		objDispos = SetItemsHelper.setFTDispositions(thisActivity);
		RenderHelper.populateSpinnerWithArray(thisActivity, spDisposition, objDispos.mItems);
		
		objDoc = SetItemsHelper.setDocItems(thisActivity, tentid);
		// The placeholder at index 0 means no doctor has been chosen, and checkFilled rejects that
		// position.
		RenderHelper.populateSpinnerWithArray(thisActivity, spAttending, AppHelper.addFakeAtStartArray(getString(R.string.dChoose), objDoc.mItems));
	}
	
	/**
	 * Routes clicks by view ID; IDs not listed are ignored.
	 */
	public void on_click(View v) {
		
		switch (v.getId()) {
		case R.id.fpbtnScan:
			actionScan();
			break;
			
		case R.id.fpbtnSearch:
			actionSearch();
			break;
		
		case R.id.fpbtnSwitchK:
			// Flips the mode, then reapplies it so the field and button match the new flag.
			if(numKeys)
				numKeys = false;
			else
				numKeys = true;
			
			RenderHelper.switchKeys(thisActivity, etBIB, btnSwitchK, numKeys);
			break;
			
		case R.id.ftReset:
			RenderHelper.hideSoftKey(thisActivity);
			actionReset();
			break;
			
		case R.id.ftComplaints_btn:
			clickComplaints();
			break;
		case R.id.ftItems_btn:
			clickItems();
			break;
			
		case R.id.ftDone:
			checkDone();
			break;
			
		case R.id.ftCancel:
			actionBack();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Shows or hides all detail sections and the Done button together.
	 */
	private void showContent(Boolean isOk){
		if(isOk){
			llCommentsView.setVisibility(View.VISIBLE);
			llComplaintsView.setVisibility(View.VISIBLE);
			llItemsView.setVisibility(View.VISIBLE);
			llPDetailsView.setVisibility(View.VISIBLE);
			llDispositionView.setVisibility(View.VISIBLE);
			llAttendView.setVisibility(View.VISIBLE);
			
			btnDone.setVisibility(View.VISIBLE);
		}else{
			llCommentsView.setVisibility(View.GONE);
			llComplaintsView.setVisibility(View.GONE);
			llItemsView.setVisibility(View.GONE);
			llPDetailsView.setVisibility(View.GONE);
			llDispositionView.setVisibility(View.GONE);
			llAttendView.setVisibility(View.GONE);
			
			btnDone.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Opens a dialog with one checkbox per item label, pre-checked from cItems. Cancel leaves the
	 * earlier selection untouched, because cItems and mFT change only in the Done handler.
	 */
	private void clickItems(){
		try{
			final String[] iList = this.oItems.mItems;
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getString(R.string.lblSelectFastTrackItems));
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogView = inflater.inflate(R.layout.dlg_listopt, null);
			final LinearLayout llItem = (LinearLayout) dialogView.findViewById(R.id.llotListContent);
			
			final ArrayList<CheckBox> cbaP = new ArrayList<CheckBox>();
			
			for (int i = 0; i < iList.length; i++) {
				final CheckBox cb =  new CheckBox(thisActivity);
				cb.setText(iList[i]);
				cbaP.add(cb);
				llItem.addView(cb);
			}
			
			// pre-check the boxes of the items already selected
			if(cItems.size() > 0){
				for (int j = 0; j < cItems.size(); j++) {
					for (int k = 0; k < cbaP.size(); k++) {
						String label = cbaP.get(k).getText().toString();
						String item = cItems.get(j);
						
						// A box is checked on an exact label match, and otherwise when
						// AppHelper.checkSubstring(item, label) holds.
						if(label.equals(cItems.get(j))){
							cbaP.get(k).setChecked(true);
						}else{
							if(AppHelper.checkSubstring(item, label))
								cbaP.get(k).setChecked(true);
						}
					}
				}
			}
			
			alertDialogBuilder.setPositiveButton(getString(R.string.lblDone), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
					
					// Both lists are rebuilt from scratch in checkbox order, so unchecked entries
					// drop out and labels stay index-aligned with their IDs.
					ArrayList<String> selItems = new ArrayList<String>();
					ArrayList<Integer> selIDs = new ArrayList<Integer>();
					
					for (int i = 0; i < cbaP.size(); i++) {
						if(cbaP.get(i).isChecked()){
							String item = cbaP.get(i).getText().toString();
							selItems.add(item);
							
							selIDs.add(AppHelper.getIDFromObjectArray(item, oItems.mObj));
						}
					}
					
					cItems = selItems;
					mFT.FastTrackItems = selIDs;
					
					RenderHelper.addListItems(thisActivity, llItems, cItems);
					
				}
			});
			
			alertDialogBuilder.setNegativeButton(getString(R.string.lblCancel), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			alertDialogBuilder.setView(dialogView);
			AlertDialog alertDialog = alertDialogBuilder.create();
			
			alertDialog.show();
			
		
		}catch(Exception ex){
			// Any failure while building the dialog is only printed, and no dialog is shown.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same flow as clickItems, but for complaints; it writes cComplaints and
	 * mFT.FastTrackComplaints.
	 */
	private void clickComplaints(){
		try{
			final String[] cList = this.oComplaints.mItems;
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getString(R.string.lblSelectFastTrackComplaints));
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogView = inflater.inflate(R.layout.dlg_listopt, null);
			final LinearLayout llComplaint = (LinearLayout) dialogView.findViewById(R.id.llotListContent);
			
			final ArrayList<CheckBox> cbaP = new ArrayList<CheckBox>();
			
			for (int i = 0; i < cList.length; i++) {
				final CheckBox cb =  new CheckBox(thisActivity);
				cb.setText(cList[i]);
				cbaP.add(cb);
				llComplaint.addView(cb);
			}
			
			// pre-check the boxes of the complaints already selected
			if(cComplaints.size() > 0){
				for (int j = 0; j < cComplaints.size(); j++) {
					for (int k = 0; k < cbaP.size(); k++) {
						String label = cbaP.get(k).getText().toString();
						String item = cComplaints.get(j);
						
						if(label.equals(cComplaints.get(j))){
							cbaP.get(k).setChecked(true);
						}else{
							if(AppHelper.checkSubstring(item, label))
								cbaP.get(k).setChecked(true);
						}
					}
				}
			}
			
			alertDialogBuilder.setPositiveButton(getString(R.string.lblDone), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
					
					ArrayList<String> selItems = new ArrayList<String>();
					ArrayList<Integer> selIDs = new ArrayList<Integer>();
					
					for (int i = 0; i < cbaP.size(); i++) {
						if(cbaP.get(i).isChecked()){
							String comp = cbaP.get(i).getText().toString();
							selItems.add(comp);
							selIDs.add(AppHelper.getIDFromObjectArray(comp, oComplaints.mObj));
						}
					}
					
					cComplaints = selItems;
					mFT.FastTrackComplaints = selIDs;
					
					RenderHelper.addListItems(thisActivity, llComplaints, cComplaints);
				}
			});
			
			alertDialogBuilder.setNegativeButton(getString(R.string.lblCancel), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			alertDialogBuilder.setView(dialogView);
			AlertDialog alertDialog = alertDialogBuilder.create();
			
			alertDialog.show();
			
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only a scan result with RESULT_OK for the request code used in actionScan is handled; for
	 * example "BIB-0123" becomes "0123". Setting the text fires the watcher, which disables the
	 * scan button.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// the scanned BIB keeps only its digits, as on the check-in screen
		if (requestCode == 0x62 && resultCode == RESULT_OK)
			etBIB.setText(intent.getStringExtra("SCAN_RESULT").replaceAll("[^\\d]", ""));
	}
	
	/**
	 * Starts the external scanner activity; if no app handles the action, the platform throws, and
	 * the exception is only printed.
	 */
	private void actionScan(){
		try{
			//send intent to scanner app
			Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
			startActivityForResult(intentScan, 0x62);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs a non-empty BIB. It opens the progress dialog and shows the form in a loading state
	 * before the request, and the reply arrives in onGetPatientData.
	 */
	private void actionSearch(){
		RenderHelper.hideSoftKey(thisActivity);
		
		try{
			String bib_no = etBIB.getText().toString();
			if(bib_no.length() > 0){
				
				String msg = getString(R.string.msgDownloadingPatientData);
				pd = RenderHelper.SetProgressDialogSpinner(thisActivity, msg, "");
				pd.show();
				
				// The form is shown before the reply arrives so the details progress bar is
				// visible inside it.
				showContent(true);
				pbPDetails.setVisibility(View.VISIBLE);
				tvPDetails.setText(getString(R.string.lblRetrievingData));
				
				service.getPatientDataBIB(bib_no);
			}else{
				RenderHelper.displayMessage(thisActivity, getString(R.string.msg_fill_required));
			}
			
		}catch(Exception e){
			// On failure the form goes back to hidden.
			e.printStackTrace();
			pbPDetails.setVisibility(View.GONE);
			showContent(false);
			RenderHelper.displayMessage(thisActivity, getString(R.string.msg_error_creating_json));
		}
		
	}
	
	/**
	 * Fills mFT from the form, serialises it and posts it; onPostFastTrack handles the reply and
	 * dismisses pd.
	 */
	private void actionSave(){
		try{
			
			pd = new ProgressDialog(thisActivity);
			pd.setMessage(getString(R.string.msg_saving));
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			
			// Must run before the JSON is built, or the BIB, note, disposition and doctor would be
			// missing from the payload.
			actionGetData();
			String json = JSONHelper.createJson_FastTrackSave(mFT, thisActivity);
			service.postFastTrack(json);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves only after checkFilled passes and the user confirms with OK; Cancel does nothing, and
	 * a failed check shows a toast.
	 */
	private void checkDone(){
		if(checkFilled()){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getString(R.string.lblWarning));
			alertDialogBuilder
					.setMessage(getString(R.string.msgCheckInThisPatient));
			
			alertDialogBuilder.setPositiveButton(getString(R.string.lblOK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
					actionSave();
				}
			});
			
			alertDialogBuilder.setNegativeButton(getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			
			alertDialogBuilder.setIcon(R.drawable.glyphicons_195_circle_info);
			
			alertDialogBuilder.show();
		}else{
			Toast.makeText(getBaseContext(), getString(R.string.msg_fill_required), Toast.LENGTH_SHORT).show();
		}
		
		
	}
	
	/**
	 * Also called from onPostFastTrack after a successful save.
	 */
	private void actionBack(){
		Intent i = new Intent();
		setResult(RESULT_CANCELED, i);
		finish();
	}
	
	/**
	 * Clears the selections, visit, participant, text fields and dynamic lists, and hides the
	 * form; clearing the BIB field enables the scan button again through the watcher.
	 */
	private void actionReset(){
		numKeys = true;;
		cComplaints = new ArrayList<String>();
		cItems = new ArrayList<String>();
		
		pd = null;
		mFT = new FastTrackVisit();
		pDetails = new WSPatient();
		
		etBIB.setText("");
		etComment.setText("");
		
		llPDetails.removeAllViews();
		llComplaints.removeAllViews();
		llItems.removeAllViews();
		
		showContent(false);
	}
	
	/**
	 * Copies the form into mFT. The disposition index maps straight to objDispos.mObj, while the
	 * attending index is shifted by one: position 3 reads mObj index 2. checkDone only gets here
	 * after checkFilled has required a position above 0.
	 */
	private void actionGetData(){
		mFT.BIB = etBIB.getText().toString();
		mFT.Note = etComment.getText().toString();
		
		int pos = spDisposition.getSelectedItemPosition();
		mFT.DischargeID = objDispos.mObj.get(pos).ID;
		
		// the attending spinner starts with a placeholder entry
		pos = spAttending.getSelectedItemPosition() - 1;
		mFT.DoctorID = objDoc.mObj.get(pos).ID;
		
	}
	
	/**
	 * Dismisses pd first, then handles three cases: success shows a message and closes the screen;
	 * a service refusal shows the service's message and keeps the form for another try; a null
	 * response shows a generic not-sent message.
	 */
	@OnMessage
	public void onPostFastTrack(WrapperPostFastTrack wrapper){
		WSResponse resp = wrapper.getResponse();
		RenderHelper.dismissCurrentProgressDialog(pd);
		if(resp != null){
			if(resp.getWSRok())
			{
				RenderHelper.displayMessage(thisActivity, getString(R.string.msgDataSent));
				actionBack();
			}
			else
			{
				RenderHelper.displayMessage(thisActivity, resp.getWSRmsg());
			}
		}
		
		else
		{
			RenderHelper.displayMessage(thisActivity, getString(R.string.msgDataNotSent));
		}
	}
	
	/**
	 * A reply of "NONE" and a failed status check with value 1 both reset the form. Otherwise it
	 * builds a summary such as "First Last  (Age) - " followed by the gender. f or F adds the
	 * female label, m or M adds the male label, a longer value such as "other" is added as it is,
	 * and any other single character or empty value adds nothing.
	 */
	@OnMessage
	public void onGetPatientData(WrapperGetPatientBIB wrapper){
		WSResponse resp = wrapper.getResponse();
		pbPDetails.setVisibility(View.GONE);
		RenderHelper.dismissCurrentProgressDialog(pd);
		if(resp.getWSRok())
		{
			if(resp.getWSResponse().equals("NONE")){
				RenderHelper.displayMessage(thisActivity, getString(R.string.msg_no_participant));
				actionReset();
			}else{
				pDetails = JSONHelper.getPatData(resp.getWSResponse());
	        	if(!AppHelper.checkPatientStatus(pDetails.CurrentStaus, 1)){
	        		RenderHelper.displayMessage(thisActivity, getString(R.string.msg_error_participant_checkedin));
					actionReset();
	        	}else{
	        		String sPDetails = "";
		        	sPDetails = pDetails.FirstName + " " + pDetails.LastName + "  (" + pDetails.Age + ") - ";
					if(pDetails.Gender.equals("f")||pDetails.Gender.equals("F")){
						sPDetails += getString(R.string.lblFemale);
					}else if(pDetails.Gender.equals("m")||pDetails.Gender.equals("M")){
						sPDetails += getString(R.string.lblMale);
					}else if(pDetails.Gender.length() > 1){
						sPDetails += pDetails.Gender;
					}
					tvPDetails.setText(sPDetails);
					
					// Clears the rows of any earlier search before adding this participant's
					// visits.
					llPDetails.removeAllViews();
					
					// Adds four rows for each earlier visit: its InterventionOnString with the
					// tent name, its items, its complaints and its note. The tent name is read
					// from the local database, which is opened and closed once per visit.
					for (ResponseFTVisit item : pDetails.FastTrackVisits) {
						DBHelper db = new DBHelper(thisActivity);
						db.openDataBase();
						String tentName = db.getTentNameFromID(item.MedicalTentID);						
						db.close();
						
						LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						
						TextView tv1 = new TextView(thisActivity);
						TextView tv2 = new TextView(thisActivity);
						TextView tv3 = new TextView(thisActivity);
						TextView tv4 = new TextView(thisActivity);
						
						tv1.setTextColor(Color.DKGRAY);
						tv2.setTextColor(Color.DKGRAY);
						tv3.setTextColor(Color.DKGRAY);
						tv4.setTextColor(Color.DKGRAY);
						
						String intervention = item.InterventionOnString + " : " + tentName;
						
						String items = "  " + getString(R.string.lblItems) + ": ";
						for (Integer id : item.FastTrackItems) {
							// Each stored ID is mapped to a catalogue position and then to a name,
							// and every name is followed by "; ".
							int pos = AppHelper.getIDposFromObjectArray(oItems.mObj, id);
							items += oItems.mObj.get(pos).Name + "; ";
						}
						
						String complaints = "  " + getString(R.string.lblComplaints) + ": ";
						for (Integer id : item.FastTrackComplaints) {
							int pos = AppHelper.getIDposFromObjectArray(oComplaints.mObj, id);
							complaints += oComplaints.mObj.get(pos).Name + "; ";
						}
						
						String comments = "  " + getString(R.string.lblComments) + ": " + item.Note;
						
						tv1.setText(intervention);
						tv2.setText(items);
						tv3.setText(complaints);
						tv4.setText(comments);
						
						llPDetails.addView(tv1, lparams);
						llPDetails.addView(tv2, lparams);
						llPDetails.addView(tv3, lparams);
						llPDetails.addView(tv4, lparams);
						
					}
	        	}
			}
        }
		
		else
		{
			// The service reported a failure; its message is shown and the form is reset.
			RenderHelper.displayMessage(thisActivity, resp.getWSRmsg());
			actionReset();
		}
	}
	
	/**
	 * Needs at least one complaint, at least one item and a real doctor at position above 0;
	 * disposition and comment are not checked. For example, 2 complaints and 0 items gives false.
	 */
	private Boolean checkFilled(){
		Boolean ok = false;
		
		if(cComplaints.size() > 0 && cItems.size() > 0 && spAttending.getSelectedItemPosition() > 0 ){
			ok = true;
		}else{
			ok = false;
		}
		
		return ok;
	}

}
