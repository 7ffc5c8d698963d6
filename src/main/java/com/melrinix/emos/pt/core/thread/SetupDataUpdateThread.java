package com.melrinix.emos.pt.core.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.melrinix.emos.pt.core.Constants;
import com.melrinix.emos.pt.core.obj.SFVersion;
import com.melrinix.emos.pt.ui.MainActivity;
import com.melrinix.emos.pt.util.AppHelper;
import com.melrinix.emos.pt.util.WSHelper;
import com.melrinix.emos.pt.util.XmlHelper;

public class SetupDataUpdateThread extends Thread {

	// Label sent with the initializing message
	private static final String SERVER_DATA = "Server Data";

	// Handler for the main UI thread
	private MainActivity parentActivity;

	private int tentid;

	private SFVersion sfv;

	public SetupDataUpdateThread(MainActivity activity, int tid, SFVersion sfv) {

		tentid = tid;
		parentActivity = activity;
		this.sfv = sfv;
	}

	public void run() {
		// Send an initializing message back to the main thread
		Message msg = Message.obtain(parentActivity.handlerAll, 1004, 0, 0, SERVER_DATA);
		parentActivity.handlerAll.sendMessage(msg);

		try {

			int totalSize = Constants.SET_FILES.length;

			if (WSHelper.isOnline(parentActivity)) {

				msg = Message.obtain(parentActivity.handlerAll, 1000, totalSize, 0, SERVER_DATA);
				parentActivity.handlerAll.sendMessage(msg);

				Boolean bAll = false;

				if (sfv == null) {
					bAll = true;
					sfv = XmlHelper.getSetupFilesVer(parentActivity);

				} else {
					totalSize = sfv.TableList.size();
				}

				int tableInd;
				for (int i = 0; i < totalSize; i++) {

					// If we get an interrupt then we know the user canceled the
					// update so break out of our loop
					if (this.isInterrupted()) {
						break;
					}

					if (bAll)
						tableInd = i;
					else tableInd = sfv.TableList.get(i) - 1;

					String msgProgress = "Updating "+ Constants.SET_FILES[tableInd] + " data.";
					msg = Message.obtain(parentActivity.handlerAll, 1002, tableInd, 0, msgProgress);
					parentActivity.handlerAll.sendMessage(msg);

				}//end for total size


				if (!this.isInterrupted()) {

					// Load up general shared preferences
					SharedPreferences prefs = parentActivity.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);


                    prefs.edit().putString("UpdateTime", AppHelper.getDateTimeString("/", 1, 1, false)).apply();



					// Setup update is done
					prefs.edit().putBoolean("SetupUpdate", false).apply();

					msg = Message.obtain(parentActivity.handlerAll, 1001, 0, 0, sfv);
					parentActivity.handlerAll.sendMessage(msg);




				}
			} else {
				msg = Message.obtain(parentActivity.handlerAll, 1006);
				parentActivity.handlerAll.sendMessage(msg);
			}



		} catch (Exception e) {

			msg = Message.obtain(parentActivity.handlerAll, 1005, 0, 0, "General Error");
			parentActivity.handlerAll.sendMessage(msg);
		}
	}// end run

}
