/*
 * Compares the installed app version with the one published online and reports the result to the
 * caller's Handler. After 1004, it sends message 1 carrying the online AppVer when a newer version
 * exists, or null otherwise.
 */
package com.melrinix.emos.pt.core.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.obj.AppVer;
import com.melrinix.emos.pt.util.AppHelper;
import com.melrinix.emos.pt.util.WSHelper;
import com.melrinix.emos.pt.util.XmlHelper;

public class UpdateCheckThread extends Thread {

	// Our parent context
	private Context parentContext;

	// Handler back to our parent
	private Handler parentHandler;

	// Result
	private AppVer onlineVer;

	public UpdateCheckThread(Context context, Handler callBack) {
		parentContext = context;
		parentHandler = callBack;
	}

	public void run() {

		Message msg = Message.obtain(parentHandler, 1004, 0, 0, "Server");
		parentHandler.sendMessage(msg);

		try {

			Log.i("emosdebug", "version run");

			if (checkUpdate()) {

				Log.i("emosdebug", "check update true");
				msg = Message.obtain(parentHandler, 1, 0, 0, onlineVer);
				parentHandler.sendMessage(msg);

			} else {
				Log.i("emosdebug", "check update false");
				msg = Message.obtain(parentHandler, 1, 0, 0, null);
				parentHandler.sendMessage(msg);
			}

		} catch (Exception e) {

			String msgIn = parentContext.getString(R.string.msgGeneralError);
			msg = Message.obtain(parentHandler, 1005, 0, 0, msgIn);
			parentHandler.sendMessage(msg);
		}

	}

	/**
	 * Returns true only when the installed version number is below the online one, for example 12
	 * against 13. Equal or lower online numbers, being offline, or any exception all return false,
	 * so server failures reach the caller as a null result rather than as 1005.
	 */
	private Boolean checkUpdate() {

		try {

			if (WSHelper.isOnline(parentContext)) {

				AppVer ver = AppHelper.getVersionNumber(parentContext);
				onlineVer = XmlHelper.getOnlineVersion(parentContext);
				Log.i("emosdebug","ver no = " + onlineVer.getmVerNo());
				if (ver.getmVerNo() < onlineVer.getmVerNo())
					return true;
				else
					return false;

			} else return false;

		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}

	}

}
