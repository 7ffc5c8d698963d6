/*
 * Fetches the online configuration on a background thread and returns it to the caller's Handler
 * as message 1015. When offline, 1015 carries null. Any failure, including a config missing its DB
 * folder or end time, yields 1005 instead. So a non-null 1015 object always has both fields set
 * and saved to the CEMUserPrefs preferences.
 */
package com.melrinix.emos.pt.core.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.melrinix.emos.pt.core.obj.ConfigData;
import com.melrinix.emos.pt.util.AppHelper;
import com.melrinix.emos.pt.util.WSHelper;
import com.melrinix.emos.pt.util.XmlHelper;

public class GetConfigDataThread extends Thread {

	// Our parent context
	private Context parentContext;

	// Handler back to our parent
	private Handler parentHandler;

	// Result
	private ConfigData onlineConfig;


	public GetConfigDataThread(Context context, Handler callBack) {
		parentContext = context;
		parentHandler = callBack;
	}

	public void run() {

		try {

			if (WSHelper.isOnline(parentContext)) {
				getData();
				Message msg = Message.obtain(parentHandler, 1015, 0, 0, onlineConfig);
				parentHandler.sendMessage(msg);

			} else {
				Message msg = Message.obtain(parentHandler, 1015, 0, 0, null);
				parentHandler.sendMessage(msg);
			}

		} catch (Exception e) {

			Message msg = Message.obtain(parentHandler, 1005, 0, 0, "General Error");
			parentHandler.sendMessage(msg);
		}

	}

	private void getData() throws Exception {

		// Load up general shared preferences
		SharedPreferences prefs = parentContext.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);

		onlineConfig = XmlHelper.getOnlineConfig(parentContext);

		// DB folder core is required
		if (onlineConfig.DBFolderCore.length() > 0) {

			// Create file url and save to preferences
			String urlToSet = AppHelper.createPath(parentContext, 6) +
					onlineConfig.DBFolderCore + "789/";
			// The DB URL is the path from AppHelper.createPath with selector 6, then DBFolderCore,
			// then the fixed segment 789/. It is saved before the end time is checked, so a config
			// lacking only an end time still leaves urlDB written.
			onlineConfig.urlDB = urlToSet;
			prefs.edit().putString("urlDB", urlToSet).apply();

		} else throw new Exception("Problem reading config - DB");

		// Save end time to preferences
		if (onlineConfig.EndTime.length() != 0)
			prefs.edit().putString("EndTime", onlineConfig.EndTime).apply();
		else
			throw new Exception("Problem reading config - End Time");

	}

}
