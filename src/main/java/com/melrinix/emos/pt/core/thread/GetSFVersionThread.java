/*
 * Downloads fsversion.xml from the path built by AppHelper.createPath with selector 0 and passes
 * its raw text to the caller's Handler as message 1017. A failed fetch sends 1017 with an empty
 * string, and being offline sends 1013 with a new SFVersion. 1005 with the general error text
 * comes only from failures outside the inner try.
 */
package com.melrinix.emos.pt.core.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.obj.SFVersion;
import com.melrinix.emos.pt.util.AppHelper;
import com.melrinix.emos.pt.util.WSHelper;
import com.melrinix.emos.pt.util.XmlHelper;

public class GetSFVersionThread extends Thread {

	// Our parent context
	private Context parentContext;

	// Handler back to our parent
	private Handler parentHandler;


	public GetSFVersionThread(Context context, Handler callBack) {
		parentContext = context;
		parentHandler = callBack;
	}

	public void run() {

		try {

			if (WSHelper.isOnline(parentContext)) {
				Log.i("emosdebug", "sf version thread");
				try {
					String mURL = AppHelper.createPath(parentContext, 0) + "fsversion.xml";
					Log.i("emosdebug","murl 2 = " + mURL);
					String sfVersionXml = XmlHelper.createStringFromURL(mURL);
					Log.i("emosdebug", "sf string = " + sfVersionXml);
					Message msg = Message.obtain(parentHandler, 1017, 0, 0, sfVersionXml);
					parentHandler.sendMessage(msg);
					// This parse only feeds the log and runs after 1017 has been sent. If it
					// throws, the inner catch sends a second 1017 with an empty string.
					Log.i("emosdebug", "sf version number = " + XmlHelper.getIntTagValue(sfVersionXml, "Version"));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain(parentHandler, 1017, 0, 0, "");
					parentHandler.sendMessage(msg);
				}

			} else {

				SFVersion sfv = new SFVersion();
				Message msg = Message.obtain(parentHandler, 1013, 0, 0, sfv);
				parentHandler.sendMessage(msg);
			}

		} catch (Exception e) {



			String msgIn = parentContext.getString(R.string.msgGeneralError);
			Message msg = Message.obtain(parentHandler, 1005, 0, 0, msgIn);
			parentHandler.sendMessage(msg);
		}

	}

}
