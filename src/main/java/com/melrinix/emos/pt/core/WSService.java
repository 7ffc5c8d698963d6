/*
 * Client for the backend web service, with one method per endpoint. Each method builds a path,
 * often from the event or tent ID stored in the CEMUserPrefs preferences. It passes that path,
 * with an optional JSON body, to RestHelper.callService and wraps the WSResponse in an
 * endpoint-specific wrapper. Three methods work without RestHelper: one downloads the logo and
 * Base64-encodes it, one reads the online configuration into a ConfigData and saves parts of it to
 * preferences, and one fetches the Firebase messaging token. Their failures come back inside the
 * wrappers as unsuccessful responses.
 */
package com.melrinix.emos.pt.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.joanzapata.android.asyncservice.api.annotation.ApplicationContext;
import com.joanzapata.android.asyncservice.api.annotation.AsyncService;
import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.obj.ConfigData;
import com.melrinix.emos.pt.core.obj.WSResponse;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperAccess;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperAdmit;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperCheckIn;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperCheckOut;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperCheckOutAll;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGCMRegister;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGCMUnregister;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetConfig;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetGCMID;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetPatientBIB;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetPatientList;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperLogin;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperLogoImage;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperPatientData;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperPostFastTrack;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperPutVisit;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperSetup;
import com.melrinix.emos.pt.util.AppHelper;
import com.melrinix.emos.pt.util.JSONHelper;
import com.melrinix.emos.pt.util.RestHelper;
import com.melrinix.emos.pt.util.XmlHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

@AsyncService
public class WSService {

    /**
     * Annotated for application-context injection; every method except GetGCMID uses this field.
     */
    @ApplicationContext
    static Context context;

    public WrapperLogin postLogin(String username, String password) {

        String json = "";

        // A failure while building the JSON ends the call early with a localized error response,
        // so the service is never called with an empty body.
        try {
            json = JSONHelper.createJson_Login(context, username, password);
        } catch (Exception e) {
            e.printStackTrace();
            WSResponse r = new WSResponse(false, context.getString(R.string.msg_error_creating_json), "");
            return new WrapperLogin(r);
        }

        WSResponse r = RestHelper.callService(20, "account/login1", json, context);

        return new WrapperLogin(r);

    }

    public WrapperAccess getAccessData() {

        // The event ID defaults to 0 when none is stored, so a call made before an event is saved
        // asks for event 0.
        WSResponse r = RestHelper.callService(10, "mpts/user/authorization/" + String.valueOf(context.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE).getInt("EventID", 0)), null, context);

        return new WrapperAccess(r);
    }

    public WrapperPatientData postPatientData(String json) {

        WSResponse r = RestHelper.callService(20, "mpts/patient/get", json, context);

        return new WrapperPatientData(r);

    }

    public WrapperGetPatientBIB getPatientDataBIB(String bib) {

        // The path holds the event ID and then the bib, so event 12 and bib 345 give
        // mpts/patient/12/345.
        WSResponse r = RestHelper.callService(10, "mpts/patient/" + String.valueOf(context.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE).getInt("EventID", 0)) + "/" + bib, null, context);

        return new WrapperGetPatientBIB(r);

    }

    public WrapperGetPatientList getPatientList() {

        // Keyed by the stored TentID rather than EventID; it also defaults to 0.
        WSResponse r = RestHelper.callService(10, "mpts/patient/tent/" + String.valueOf(context.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE).getInt("TentID", 0)), null, context);

        return new WrapperGetPatientList(r);

    }

    public WrapperPostFastTrack postFastTrack(String json) {

        WSResponse r = RestHelper.callService(20, "mpts/fastTrack", json, context);

        return new WrapperPostFastTrack(r);

    }

    public WrapperCheckIn postCheckIn(String json) {

        WSResponse r = RestHelper.callService(20, "mpts/checkin", json, context);

        return new WrapperCheckIn(r);

    }

    public WrapperAdmit postAdmit(String json) {

        WSResponse r = RestHelper.callService(20, "mpts/admit", json, context);

        return new WrapperAdmit(r);

    }

    /**
     * Uses the same wrapper type as postAdmit but posts to the offline admit endpoint.
     */
    public WrapperAdmit postAdmitCheckIn(String json) {

        WSResponse r = RestHelper.callService(20, "mpts/admitoffline", json, context);

        return new WrapperAdmit(r);

    }

    public WrapperCheckOut postCheckOut(String json) {

        WSResponse r = RestHelper.callService(20, "mpts/checkout", json, context);

        return new WrapperCheckOut(r);

    }

    // checkout ofline
    public WrapperCheckOut postCheckOutOffline(String json) {

        WSResponse r = RestHelper.callService(20, "mpts/checkoutoffline", json, context);

        return new WrapperCheckOut(r);

    }

    public WrapperPutVisit putVisit(String json) {

        WSResponse r = RestHelper.callService(30, "mpts/visit", json, context);

        return new WrapperPutVisit(r);

    }

    public WrapperSetup getSetupFiles(int setupID) {

        // The setup ID comes first, then the event ID, so setup 3 in event 12 requests
        // mpts/GetTableAsJSON/3/12.
        WSResponse r = RestHelper.callService(10, "mpts/GetTableAsJSON/" + setupID + "/" + String.valueOf(context.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE).getInt("EventID", 0)), null, context);

        return new WrapperSetup(r);

    }

    public WrapperLogoImage downloadLogoImage(String url) {
        WSResponse r;
        try {
            // Any exception from opening the URL, closing the stream or encoding ends in the outer
            // catch, whose response message is the exception's text.
            InputStream in = new URL(url).openStream();

            // Converting bitstream to bytearray
            int nRead;
            // Reads in 8192-byte chunks and writes only the nRead bytes each read returned; if
            // every read fills the buffer, 20000 bytes arrive as 8192, 8192 and 3616.
            byte[] data = new byte[8192];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                // A read error stops the loop and drops the bytes that arrived, so a cut-off image
                // gives the error response below.
                while ((nRead = in.read(data)) != -1) {
                    buffer.write(data, 0, nRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
                buffer.reset();
            }
            in.close();
            // Base64.DEFAULT adds line breaks to long output, and the whole encoded string becomes
            // the response data.
            String base64String = Base64.encodeToString(buffer.toByteArray(), Base64.DEFAULT);

            // A stream that gives no bytes or breaks off leads to the error response.
            if (base64String != null && base64String.length() > 0) {
                r = new WSResponse(true, "OK", base64String);
            } else {
                r = new WSResponse(false, context.getString(R.string.msgErrorGeneralException), "");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            r = new WSResponse(false, e1.toString(), "");
        }

        return new WrapperLogoImage(r);
    }

    public WrapperGCMRegister getGCMRegister(String deviceID) {

        SharedPreferences sp = context.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
        int eventID = sp.getInt("EventID", 0);
        int userID = sp.getInt("UserID", 0);

        // Event ID, device ID and user ID all go in the query string, and the event and user
        // values default to 0 when not stored.
        WSResponse r = RestHelper.callService(10, "user/registerDeviceGcm?eventID=" + String.valueOf(eventID) +
                "&deviceID=" + deviceID + "&userID=" + String.valueOf(userID), null, context);

        return new WrapperGCMRegister(r);
    }

    public WrapperGCMUnregister getGCMUnregister(String deviceID) {

        WSResponse r = RestHelper.callService(10, "user/unregisterDeviceGcm" + String.valueOf(context.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE).getInt("EventID", 0)) + "/" + deviceID, null, context);

        return new WrapperGCMUnregister(r);
    }

    // maso na kraju dana
    public WrapperCheckOutAll postCheckOutAll() {

        // Sends an empty string as the body, while the lookup calls here pass null; the path ends
        // in the stored TentID.
        WSResponse r = RestHelper.callService(20, "mpts/checkout/" + String.valueOf(context.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE).getInt("TentID", 0)), "", context);

        return new WrapperCheckOutAll(r);

    }

    // davanje konfiguracije app-a
    public WrapperGetConfig getConfig() {

        // cd starts as an empty ConfigData, is replaced by XmlHelper's result and is set to null
        // on any failure, so callers get a null config whenever isOK is false.
        ConfigData cd = new ConfigData();
        Boolean isOK = true;
        String sMSG = "";

        try {
            SharedPreferences sp = context.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE);
            cd = XmlHelper.getOnlineConfig(context);

            // Only a non-empty DB folder leads on. urlDB is saved before EndTime is checked, so a
            // missing end time still leaves the new urlDB in preferences.
            if (cd.DBFolderCore.length() > 0) {
                cd.urlDB = AppHelper.createPath(context, 6) + cd.DBFolderCore + "789/";
                sp.edit().putString("urlDB", cd.urlDB).apply();

                if (cd.EndTime.length() == 0) {
                    sMSG = "Problem reading config - End Time";
                    throw new Exception("Problem reading config - End Time");
                }

                sp.edit().putString("EndTime", cd.EndTime).apply();
            } else {
                sMSG = "Problem reading config - DB";

                // The thrown message is not kept; sMSG, set just before, carries it into the
                // wrapper, and stays empty if XmlHelper itself throws.
                throw new Exception("Problem reading config - DB");
            }

        } catch (Exception e) {
            e.printStackTrace();
            isOK = false;
            cd = null;
        }

        return new WrapperGetConfig(cd, isOK, sMSG);

    }

    /**
     * Takes its own Context parameter, which hides the static field and supplies the error string.
     * The token is logged and returned as the response data.
     */
    public WrapperGetGCMID GetGCMID(Context context) {
        WSResponse r;
        try {
            String token = FirebaseInstanceId.getInstance().getToken();

            Log.i("devlog", "GCM Registration Token: " + token);
            r = new WSResponse(true, "OK", token);
        } catch (Exception e) {
            r = new WSResponse(false, context.getString(R.string.msgErrorGeneralException), "");
            Log.d("devlog", "Failed to complete token refresh", e);
        }

        return new WrapperGetGCMID(r);
    }
}
