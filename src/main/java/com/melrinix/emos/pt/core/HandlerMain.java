/*
 * Turns numeric message codes from background work into UI actions: showing, updating and
 * dismissing a progress dialog, showing messages, saving update timestamps and versions to shared
 * preferences, and forwarding results to the screen passed in. The dialog field is shared state:
 * the connecting, download and sync-start handlers replace it with a new dialog, and later
 * progress, error and success messages act on whatever dialog is current. Each dialog shown here
 * gets a cancel message with code 1003, so cancelling it comes back to this handler. The silent
 * flag stops connecting and sync-start from building a new dialog.
 */
package com.melrinix.emos.pt.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.obj.AppVer;
import com.melrinix.emos.pt.core.obj.ConfigData;
import com.melrinix.emos.pt.core.obj.SFVersion;
import com.melrinix.emos.pt.core.obj.Sync;
import com.melrinix.emos.pt.ui.CheckINScreen;
import com.melrinix.emos.pt.ui.CheckOUTScreen;
import com.melrinix.emos.pt.ui.EditScreen;
import com.melrinix.emos.pt.ui.FastTrackScreen;
import com.melrinix.emos.pt.ui.MainActivity;
import com.melrinix.emos.pt.ui.ViewScreen;
import com.melrinix.emos.pt.util.AppHelper;
import com.melrinix.emos.pt.util.RenderHelper;
import com.melrinix.emos.pt.util.XmlHelper;

public class HandlerMain extends Handler {
	
	// Define fields
	private Context parentContext;
	/**
	 * Screen that receives results; handlers check its runtime type and only call the matching
	 * screen class, so owners of other types are ignored.
	 */
	private Object parentActivity;
	/**
	 * When true, connecting and sync-start reuse the existing dialog instead of building a new
	 * one.
	 */
	private Boolean mSilent;
	/**
	 * Current progress dialog; it may start null and is replaced by the connecting, download and
	 * sync-start handlers.
	 */
	private ProgressDialog pd;
		
	// Constructor
	public HandlerMain(Context mContext, ProgressDialog mProgress, Object mActivity, Boolean silent) {
		    this.parentContext = mContext;
		    this.pd = mProgress;
		    this.parentActivity = mActivity;
		    this.mSilent = silent;
		 }
		
	@Override
    public void handleMessage(Message msg) {
		// Codes not listed here are ignored.
		switch (msg.what) {
		case 0: // Dismiss progress dialog
			RenderHelper.dismissCurrentProgressDialog(pd);
			break;
		case 1: // Response for autoupdater
			actionUpdateReady(msg);
			break;
		case 1013: // Setup updater
			actionSetupUpdate(msg);
			break;
		case 1015: // Check FPTS response
			actionGetConfig(msg);
			break;
		case 1000: // Start downloading task
			actionDownloadStarted(msg);
			break;
		case 1001: // Download complete
			actionDownloadComplete(msg);
			break;
		case 1002: // Update download progress bar
			actionUpdateProgressBar(msg);
			break;
		case 1014: // Update download message of progress dialog
			actionUpdateProgressMsg(msg);
			break;
		case 1003: // Cancel thread
			actionThreadCancel();
			break;
		case 1004: // Connecting response
			actionConnectingStarted(msg);
			break;
		case 1005: // Error response
			actionEncounteredError(msg);
			break;
		case 1006: // Server is offline response
			actionServerOffline(msg);
			break;
		case 1007: // Server is online response
			actionServerOnline(msg);
			break;
		case 1008: // Retrieve data from server
			actionRetriveData(msg);
			break;
		case 1009: // Successful call of webservice
			actionWSSuccess(msg);
			break;
		case 1010: // Problem response
			actionErrorResponse(msg);
			break;
		case 1011: // Sync started
			actionSyncStarted(msg);
			break;
		case 1012: // Sync completed
			actionSyncSuccess(msg);
			break;
		case 1017: // Download SF Response
			actionSFUpdateComplete(msg);
			break;
		}
	}
	
	private void actionSetupUpdate(Message msg) {
		Log.i("appdebug","setup update msg");
		RenderHelper.dismissCurrentProgressDialog(pd);
		// Setup info is forwarded only when the payload is an SFVersion and the owner is the main
		// screen; the dialog is dismissed either way.
		if (msg.obj != null && msg.obj instanceof SFVersion) {
			SFVersion sfv = (SFVersion) msg.obj;
		if (parentActivity instanceof MainActivity) {
			((MainActivity) parentActivity).actionHandlerUpdateSetup(sfv);
    		}
		}
	}

	private void actionGetConfig(Message msg) {
		if (msg.obj != null && msg.obj instanceof ConfigData) {
			ConfigData configData = (ConfigData) msg.obj;
		}
	}
	
	private void actionWSSuccess(Message msg) {
		if (msg.obj != null && msg.obj instanceof String) {
			String data = (String) msg.obj;
			// arg1 names the web service that answered; the raw response string goes to the
			// matching screen, and afterwards the dialog is dismissed whatever the code.
			switch (msg.arg1) {
			case 1: // Checkin web service
				if (parentActivity instanceof CheckINScreen) {
					CheckINScreen screen = (CheckINScreen) parentActivity;
				}
				break;
			case 2: // Transport web service 
				// The check-out screen also receives the dialog, while the main screen gets only
				// the data.
				if (parentActivity instanceof CheckOUTScreen) {
					((CheckOUTScreen) parentActivity).actionHandlerCheckOut(data, pd);
				}
				if (parentActivity instanceof MainActivity) {
					((MainActivity) parentActivity).actionHandlerCheckOut(data);
				}
				break;
			case 3: // Update visit status with patient
				if (parentActivity instanceof MainActivity) {
					((MainActivity) parentActivity).actionHandlerCheckOut(data);
				}
				break;
			case 4: // Check for update
				if (parentActivity instanceof CheckINScreen) {
					CheckINScreen screen = (CheckINScreen) parentActivity;
				}
		    	if (parentActivity instanceof CheckOUTScreen) {
					CheckOUTScreen screen = (CheckOUTScreen) parentActivity;
				}
		    	if (parentActivity instanceof MainActivity) {
					MainActivity screen = (MainActivity) parentActivity;
				}
		    	if (parentActivity instanceof EditScreen) {
					EditScreen screen = (EditScreen) parentActivity;
				}
		    	if (parentActivity instanceof ViewScreen) {
					ViewScreen screen = (ViewScreen) parentActivity;
				}
				break;
			case 5: // Getting patients list from server
				if (parentActivity instanceof CheckINScreen) {
					CheckINScreen screen = (CheckINScreen) parentActivity;
				}
				if (parentActivity instanceof CheckOUTScreen) {
					((CheckOUTScreen) parentActivity).actionHandlerPatList(data, pd);
				}
				if (parentActivity instanceof MainActivity) {
					((MainActivity) parentActivity).actionHandlerPatList(data);
				}
				break;
			case 8: // Getting visit by Id
				if (parentActivity instanceof CheckOUTScreen) {
					CheckOUTScreen screen = (CheckOUTScreen) parentActivity;
				}
				if (parentActivity instanceof EditScreen) {
					EditScreen screen = (EditScreen) parentActivity;
				}
				if (parentActivity instanceof ViewScreen) {
					ViewScreen screen = (ViewScreen) parentActivity;
				}
				break;
			case 9: // Updated status for visit
				// A saved visit goes to the edit screen, while the main screen treats the same
				// response as a refreshed patient list.
				if (parentActivity instanceof EditScreen) {
					((EditScreen) parentActivity).actionHandlerSaveVisit(data);
				}
				if (parentActivity instanceof MainActivity) {
					((MainActivity) parentActivity).actionHandlerPatList(data);
				}
				break;
			case 12: // Checkin web service
				if (parentActivity instanceof CheckINScreen) {
					CheckINScreen screen = (CheckINScreen) parentActivity;
				}
				break;
			case 13: // Fast track web service
				if (parentActivity instanceof FastTrackScreen) {
					FastTrackScreen screen = (FastTrackScreen) parentActivity;
				} 
				break;
			case 15: // Checkin web service
				if (parentActivity instanceof CheckINScreen) {
					CheckINScreen screen = (CheckINScreen) parentActivity;
				}
				break;
			}
			
			RenderHelper.dismissCurrentProgressDialog(pd);
		}
	}

	private void actionServerOffline(Message msg) {
		// Only with a String array and a positive arg1 are the code and the first array element
		// forwarded to the screen, and this branch leaves the dialog open; any other message
		// dismisses it and shows a generic unreachable message.
		if (msg.obj != null && msg.obj instanceof String[] && msg.arg1 > 0) {
			String[] data = (String[]) msg.obj;
			if (parentActivity instanceof CheckINScreen) {
				((CheckINScreen) parentActivity).actionHandlerOffline(msg.arg1, data[0]);
			}
			if (parentActivity instanceof CheckOUTScreen) {
				((CheckOUTScreen) parentActivity).actionHandlerOffline(msg.arg1, data[0]);
			}
			if (parentActivity instanceof EditScreen) {
				((EditScreen) parentActivity).actionHandlerOffline(msg.arg1, data[0]);
			}
			if (parentActivity instanceof ViewScreen) {
				((ViewScreen) parentActivity).actionHandlerOffline(msg.arg1, data[0]);
			}
		} else {
			RenderHelper.dismissCurrentProgressDialog(pd);
			RenderHelper.displayMessage(parentContext, "Server is Unreachable!");
		}
	}

	/**
	 * Closes the dialog only when a String payload comes with the message.
	 */
	private void actionServerOnline(Message msg) {
		if (msg.obj != null && msg.obj instanceof String) {
			RenderHelper.dismissCurrentProgressDialog(pd);
		}
	}

	private void actionRetriveData(Message msg) {
		if (pd != null) {
			pd.setMessage("Communicating with server. Please wait.");
		}
	}
	        	
	/**
	 * Used for failed calls that carry no detail, so a fixed string resource is shown.
	 */
	private void actionErrorResponse(Message msg) {
		RenderHelper.dismissCurrentProgressDialog(pd);
		RenderHelper.displayMessage(parentContext, parentContext.getString(R.string.msg_error_communicating));
	}

	private void actionEncounteredError(Message msg) {
		// Without a String payload this message does nothing, and the dialog is not dismissed.
		if (msg.obj != null && msg.obj instanceof String) {
			String data = (String) msg.obj;
			RenderHelper.dismissCurrentProgressDialog(pd);
			RenderHelper.displayMessage(parentContext, data);
		}
	}

	private void actionUpdateProgressBar(Message msg) {
		if (pd != null) {
			// arg1 goes straight to setProgress, so it is measured against the max set when the
			// dialog was created.
			pd.setProgress(msg.arg1);
			if (msg.obj != null && msg.obj instanceof String) {
				pd.setMessage((String) msg.obj);
			}
		}
	}

	private void actionUpdateProgressMsg(Message msg) {
		if (pd != null) {
			if (msg.obj != null && msg.obj instanceof String) {
				pd.setMessage((String) msg.obj);
			}
		}
	}

	private void actionThreadCancel() {
		RenderHelper.dismissCurrentProgressDialog(pd);
		RenderHelper.displayMessage(parentContext, "");
	}

	private void actionDownloadComplete(Message msg) {
		RenderHelper.dismissCurrentProgressDialog(pd);
		RenderHelper.displayMessage(parentContext, parentContext.getString(R.string.msgDownloadComplete));
		// Every completed download records the current time as the last files check, before the
		// payload type is examined.
		SharedPreferences sp = parentContext.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
		String currTime = AppHelper.getDateTimeString("/", 1, 1, false);
		sp.edit().putString("FilesCheckTime", currTime).apply();
		// An SFVersion payload saves its XML as the setup versions; the string apk instead tells
		// the main screen that an app update is ready.
		if (msg.obj != null && msg.obj instanceof SFVersion) {
			SFVersion sfv = (SFVersion) msg.obj;
		sp.edit().putString("SetupVersions", sfv.xml).apply();
		}
		if (msg.obj != null && msg.obj instanceof String)
			if ("apk".equals(msg.obj)) {
				if (parentActivity instanceof MainActivity) {
					((MainActivity) parentActivity).actionHandlerUpdateDownloaded();
				}
			}
	}

	private void actionConnectingStarted(Message msg) {
		if (msg.obj != null && msg.obj instanceof String) {
			String transferTo = (String) msg.obj;
			// Names longer than 16 characters are cut to 15 plus an ellipsis, so a 20-character
			// name becomes 18 characters, while one of exactly 16 is kept.
			if (transferTo.length() > 16) {
				transferTo = transferTo.substring(0, 15) + "...";
			}
			String title = parentContext.getString(R.string.msg_connecting);
			String displayText = parentContext.getString(R.string.msg_connecting_to) + " " + transferTo;
			// In silent mode no dialog is built here, but an existing dialog is still shown below
			// with the cancel hook.
			if (!mSilent) {
				RenderHelper.dismissCurrentProgressDialog(pd);
				pd = new ProgressDialog(parentContext);
				pd.setTitle(title);
				pd.setMessage(displayText);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setIndeterminate(true);
			}
			// Cancelling the dialog posts code 1003 back to this handler, which dismisses it.
			Message msgCancel = Message.obtain(this, 1003);
			if (pd != null) {
				pd.setCancelMessage(msgCancel);
				pd.show();
			}
		}
	}

	private void actionDownloadStarted(Message msg) {
		if (msg.obj != null && msg.obj instanceof String) {
			// arg1 carries the download size and becomes the bar maximum; unlike connecting, a new
			// dialog is built even in silent mode.
			int size = msg.arg1;
			String title = parentContext.getString(R.string.msg_downloading);
			String displayText = parentContext.getString(R.string.msg_downloading_file);
			RenderHelper.dismissCurrentProgressDialog(pd);
			pd = new ProgressDialog(parentContext);
			pd.setTitle(title);
			pd.setMessage(displayText);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setProgress(0);
			pd.setMax(size);
			Message msgCancel = Message.obtain(this, 1003);
			if (pd != null) {
				pd.setCancelMessage(msgCancel);
				pd.setCancelable(true);
				pd.show();
			}
		}
	}

	private void actionSyncStarted(Message msg) {
		// arg1 is the starting progress and arg2 the total, so arg1 3 and arg2 10 start the bar at
		// 3 of 10.
		int progress = msg.arg1;
		int size = msg.arg2;
		String title = parentContext.getString(R.string.msg_data_sync);
		String displayText = parentContext.getString(R.string.msg_sync_started);
		if (!mSilent) {
			RenderHelper.dismissCurrentProgressDialog(pd);
			pd = new ProgressDialog(parentContext);
			pd.setTitle(title);
			pd.setMessage(displayText);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setProgress(progress);
			pd.setMax(size);
		}
		Message msgCancel = Message.obtain(this, 1003);
		if (pd != null) {
			pd.setCancelMessage(msgCancel);
			pd.setCancelable(true);
			pd.show();
		}
	}

	private void actionUpdateReady(Message msg) {
		// A version object hands control to the main screen; any other payload means no update, so
		// the dialog closes and the main screen moves on to checking the setup version.
		if (msg.obj != null && msg.obj instanceof AppVer) {
			AppVer verInfo = (AppVer) msg.obj;
			if (parentActivity instanceof MainActivity) {
				((MainActivity) parentActivity).actionHandlerUpdate(verInfo);
			}
		} else {
			Log.i("appdebug","update ready false");
			RenderHelper.dismissCurrentProgressDialog(pd);
			if (parentActivity instanceof MainActivity) {
				((MainActivity) parentActivity).checkSetupVer();
			}
		}
	}

	private void actionSyncSuccess(Message msg) {
		if (msg.obj != null && msg.obj instanceof Sync) {
			Sync sync = (Sync) msg.obj;
			// The sync object's own silent flag, not this handler's, decides whether the dialog
			// closes.
			if (!sync.mSilent) {
				RenderHelper.dismissCurrentProgressDialog(pd);
			}
			// arg1 is the number of synced records fed into the message format; zero shows
			// nothing.
			if (msg.arg1 > 0) {
				RenderHelper.displayMessage(parentContext, String.format(parentContext.getString(R.string.msg_no_sync_records), msg.arg1));
			}
		}
	}
	
	private void actionSFUpdateComplete(Message msg) {
		RenderHelper.dismissCurrentProgressDialog(pd);
		SharedPreferences sp = parentContext.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
		String currTime = AppHelper.getDateTimeString("/", 1, 1, false);
		sp.edit().putString("FilesCheckTime", currTime).apply();
		
		// obj must be the saved XML string and non-null, since equals is called on it; an empty
		// string means saving failed, and no version is stored.
		if (msg.obj.equals("")) {
			RenderHelper.displayMessage(parentContext, parentContext.getString(R.string.msgUnsuccessfulSFSave));
		} else {
			// The Version tag is read as an int, shown to the user and kept as the current setup
			// version number.
			int intSFVersionNumber = XmlHelper.getIntTagValue((String) msg.obj, "Version");
			RenderHelper.displayMessage(parentContext, parentContext.getString(R.string.msgSFUpdated) + String.valueOf(intSFVersionNumber) + ".");
			sp.edit().putInt("SetupVersionNumber", intSFVersionNumber).apply();
		}
	}	
}
