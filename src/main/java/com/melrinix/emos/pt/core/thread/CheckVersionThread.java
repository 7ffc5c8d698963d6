package com.melrinix.emos.pt.core.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.obj.SFVersion;
import com.melrinix.emos.pt.util.WSHelper;
import com.melrinix.emos.pt.util.XmlHelper;

public class CheckVersionThread extends Thread {

	// Our parent context
	private Context parentContext;

	// Handler back to our parent
	private Handler parentHandler;

	public CheckVersionThread(Context context, Handler callBack) {
		parentContext = context;
		parentHandler = callBack;
	}

	public void run() {

		Message msg = Message.obtain(parentHandler, 1004, 0, 0, "Server");
		parentHandler.sendMessage(msg);

		try {
             
			if (WSHelper.isOnline(parentContext)) {
				Log.i("emosdebug", "check version thread");
				// Get Checking for Update msg
				String msgIn = parentContext.getString(R.string.msgCheckingForUpdate);

				msg = Message.obtain(parentHandler, 1014, 0, 0, msgIn);
				parentHandler.sendMessage(msg);

				// Let's figure out which setup files we should update: from the
				// set table version we have saved, we'll know how many files we'll download
				// Read the saved setup version from settings
				SharedPreferences prefs = parentContext.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
				int savedSetupVersion = prefs.getInt("SetupVersionNumber", 1);

				SFVersion sfv = XmlHelper.checkSetupFiles(parentContext, savedSetupVersion);
				Log.i("emosdebug","sfv update: " + sfv.Update);
				msg = Message.obtain(parentHandler, 1013, 0, 0, sfv);
				parentHandler.sendMessage(msg);

			} else {

				SFVersion sfv = new SFVersion();
				msg = Message.obtain(parentHandler, 1013, 0, 0, sfv);
				parentHandler.sendMessage(msg);
			}

		} catch (Exception e) {

			
			
			String msgIn = parentContext.getString(R.string.msgGeneralError);
			msg = Message.obtain(parentHandler, 1005, 0, 0, msgIn);
			parentHandler.sendMessage(msg);
		}

	}

}
