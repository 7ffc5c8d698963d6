/*
 * Helpers for the web service: a connectivity check, splitting a service URL into an https flag,
 * host and path, and turning a raw response string into a WSResponse. Responses are classified by
 * exact match against the service's negative error codes, so only the listed codes count as
 * failures.
 */
package com.melrinix.emos.pt.util;

import android.content.Context;

import com.melrinix.emos.pt.core.obj.WSResponse;
import com.melrinix.emos.pt.core.obj.WSUrl;

import java.net.URI;

public class WSHelper {

	/** Connectivity check; always reports online. */
	public static boolean isOnline(Context context) {
		return true;
	}

	public static WSUrl parseURL(String url) {
		WSUrl murl = new WSUrl();
		try {
			if (url.startsWith("https")) {
				murl.https = true;
			} else {
				murl.https = false;
			}
			URI uri = new URI(url);
			murl.Domain = uri.getHost();
			murl.Path = uri.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure discards partly filled fields and returns a freshly constructed WSUrl
			// instead.
			murl = new WSUrl();
		}
		return murl;
	}

	/** Maps the web service's numeric error codes to a response with a message. */
	public static WSResponse checkWSResponse(String xmlString) {
		WSResponse mresponse;
		// if response is not null
		if (xmlString != null) {
			// Matching is exact, so "-7" or " -1" are not error codes and end in the success
			// branch with "OK".
			if ("-1".equals(xmlString)) {
				mresponse = new WSResponse(false, "You are not authorized!",
						xmlString);
			}
			else if ("-2".equals(xmlString)) {
				mresponse = new WSResponse(false,
						"ERROR: General Exception!\nPlease try again.",
						xmlString);

			}
			else if ("-3".equals(xmlString)) {
				mresponse = new WSResponse(false, "Participant not found!",
						xmlString);
			} else if ("-4".equals(xmlString)) {
				mresponse = new WSResponse(false, "Check in data not valid!",
						xmlString);
			} else if ("-5".equals(xmlString)) {
				mresponse = new WSResponse(false, "User is not active.",
						xmlString);
			} else if ("-6".equals(xmlString)) {
				mresponse = new WSResponse(false, "Credentials not valid!",
						xmlString);
			} else if ("-10".equals(xmlString)) {
				mresponse = new WSResponse(false,
						"Patient already checked in!", xmlString);
			} else if ("-11".equals(xmlString)) {
				mresponse = new WSResponse(false, "Patient is not checked in!",
						xmlString);
			} else if ("-12".equals(xmlString)) {
				mresponse = new WSResponse(false, "Tent is closed!", xmlString);
			} else if ("-13".equals(xmlString)) {
				mresponse = new WSResponse(false,
						"Wrist band no. is already used!", xmlString);
			} else if ("".equals(xmlString)) {
				mresponse = new WSResponse(false, "No Response", xmlString);
			} else {
				// no error code
				mresponse = new WSResponse(true, "OK", xmlString);
			}
		} else {
			// Null gets the same "No Response" message as an empty string, but its content is
			// replaced by "".
			mresponse = new WSResponse(false, "No Response", "");
		}
		return mresponse;
	}


}
