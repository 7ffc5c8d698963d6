/*
 * Reports connectivity to the caller's Handler. It first sends 1004, then 1007 when WSHelper finds
 * the device online, 1006 when it does not, or 1005 if the check throws.
 */
package com.melrinix.emos.pt.core.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrinix.emos.pt.util.WSHelper;

public class CheckOnlineThread extends Thread {

	// Our parent context
	private Context parentContext;

	// Handler back to our parent
	private Handler parentHandler;


	public CheckOnlineThread(Context context, Handler callBack) {
		parentContext = context;
		parentHandler = callBack;
	}

	public void run() {

		// Each message carries only its code and a text label in obj; both arg fields are 0.
		Message msg = Message.obtain(parentHandler, 1004, 0, 0, "Server");
		parentHandler.sendMessage(msg);

		try {

			if (WSHelper.isOnline(parentContext)) {
				msg = Message.obtain(parentHandler, 1007, 0, 0, "Init");
				parentHandler.sendMessage(msg);

			} else {
				msg = Message.obtain(parentHandler, 1006, 0, 0, "Init");
				parentHandler.sendMessage(msg);
			}


		} catch (Exception e) {

			msg = Message.obtain(parentHandler, 1005, 0, 0, "General Error");
			parentHandler.sendMessage(msg);
		}

	}

}
