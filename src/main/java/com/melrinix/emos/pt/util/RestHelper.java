/*
 * Sends JSON requests to the remote service and turns the replies into WSResponse objects.
 * callService builds a bearer Authorization header from the stored login token and picks callGet,
 * callPOST or callPUT by a numeric type. It then reads the reply's success and message fields. The
 * three call methods build the URL from getServiceURL plus the method name, and return either the
 * body of an HTTP 200 reply or a localized error text. checkRestResponse is a separate parser for
 * replies that carry a numeric returnCode instead of a success flag.
 */
package com.melrinix.emos.pt.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.core.obj.WCHeader;
import com.melrinix.emos.pt.core.obj.WSResponse;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONObject;

public class RestHelper {


    private static final String USER_AGENT = "Mozilla/5.0";

    /**
     * The service base: the "wsURL" preference when one is set, otherwise the given server.
     */
    public static String getServiceURL(Context mContext) {
        // The same CEMUserPrefs store holds the LoginToken read by callService; an empty or
        // missing wsURL falls back to the built-in server.
        String wsURL = mContext.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE).getString("wsURL", "");
        // Callers append the method name straight onto this base, so a wsURL setting must end with
        // a path separator as the default does; method "login" is simply added after the final
        // slash.
        return wsURL.length() > 0 ? wsURL : "https://cloud.medtrack.example/api/";
    }

    /**
     * Maps the reply's returnCode to a WSResponse and keeps the raw JSON in every branch, the
     * catch included. Only code 1 counts as success, and only -2 passes the server's returnDesc
     * through; the other listed codes use fixed English texts.
     */
    public static WSResponse checkRestResponse(String jsonResponse) {

        WSResponse WsResp;
        try {

            JSONObject object = new JSONObject(jsonResponse);

            // optString gives an empty string when returnCode is absent, so parseInt throws and
            // the catch yields the general-exception response. Text such as "1.0", or input that
            // is not a JSON object, ends the same way.
            int returnCode = Integer.parseInt(object.optString("returnCode"));
            String msg = object.optString("returnDesc");

            switch (returnCode) {
                case 1:
                    WsResp = new WSResponse(true, "OK", jsonResponse);
                    break;
                case -2:
                    WsResp = new WSResponse(false, msg, jsonResponse);
                    break;
                //User not authorized
                case -1:
                    WsResp = new WSResponse(false, "You are not authorized!", jsonResponse);
                    break;
                //Credentials not valid
                case -6:
                    WsResp = new WSResponse(false, "Credentials not valid!", jsonResponse);
                    break;
                //User not active
                case -5:
                    WsResp = new WSResponse(false, "User is not active.", jsonResponse);
                    break;
                //Participant
                case -4:
                    WsResp = new WSResponse(false, "Check in data not valid!", jsonResponse);
                    break;
                case -3:
                    WsResp = new WSResponse(false, "Participant not found!", jsonResponse);
                    break;
                //Registration
                case -10:
                    WsResp = new WSResponse(false, "Patient already checked in!", jsonResponse);
                    break;
                case -11:
                    WsResp = new WSResponse(false, "Patient is not checked in!", jsonResponse);
                    break;
                case -12:
                    WsResp = new WSResponse(false, "Tent is closed!", jsonResponse);
                    break;
                case -13:
                    WsResp = new WSResponse(false, "Wrist band no. is already used!", jsonResponse);
                    break;
                // -20 reports the same text as -3.
                case -20:
                    WsResp = new WSResponse(false, "Participant not found!", jsonResponse);
                    break;
                // Any unlisted code, for example 0 or 2, is reported as a general failure.
                default:
                    WsResp = new WSResponse(false, "ERROR: General Exception!\nPlease try again.", jsonResponse);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            WsResp = new WSResponse(false, "ERROR: General Exception!\nPlease try again.", jsonResponse);
        }
        return WsResp;
    }

    /**
     * Posts json to the service base plus method and returns the reply body on HTTP 200. Every
     * other outcome also returns a string, a localized error text, so callers can tell failure
     * only by content, not by type.
     */
    public static String callPOST(String method, String json, ArrayList<WCHeader> mHeaders, Context mContext) {
        try {
            URL url = new URL(getServiceURL(mContext) + method);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // A timeout raises SocketTimeoutException, an IOException, so it is reported as server
            // unreachable.
            con.setConnectTimeout(30000);
            con.setReadTimeout(90000);
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", USER_AGENT);
            con.setRequestProperty("Content-Type", "application/json");

            // Caller headers are set after the defaults, so a header named User-Agent or
            // Content-Type replaces the default value.
            for (WCHeader h : mHeaders) {
                con.setRequestProperty(h.getName(), h.getValue());
            }

            con.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());

            wr.write(json);
            wr.flush();

            con.connect();

            // Only status 200 counts as success; a 201 or 204 reply returns the
            // communication-error text and its body is not read.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) { //success
                return Strings.convertStreamToString(con.getInputStream());
            } else { // failure response

                return mContext.getString(R.string.msg_error_communicating);
            }
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            return mContext.getString(R.string.msgServerUnreachable);
        } catch (ConnectException ex) {
            ex.printStackTrace();
            return mContext.getString(R.string.msgServerUnreachable);
        } catch (IOException ex) {
            ex.printStackTrace();
            return mContext.getString(R.string.msgServerUnreachable);
        } catch (Exception ex) {
            ex.printStackTrace();
            return mContext.getString(R.string.msg_error_communicating);
        }
    }


    /**
     * Same flow as callPOST without a request body; getResponseCode opens the connection itself,
     * so no explicit connect call is made.
     */
    public static String callGet(String method, ArrayList<WCHeader> mHeaders, Context mContext) {
        try {

            URL url = new URL(getServiceURL(mContext) + method);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(90000);

            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", USER_AGENT);
            con.setRequestProperty("Content-Type", "application/json");
            for (WCHeader h : mHeaders) {
                con.setRequestProperty(h.getName(), h.getValue());
            }

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) { //success
                return Strings.convertStreamToString(con.getInputStream());
            } else { // failure response
                return mContext.getString(R.string.msg_error_communicating);
            }
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            return mContext.getString(R.string.msgServerUnreachable);
        } catch (ConnectException ex) {
            ex.printStackTrace();
            return mContext.getString(R.string.msgServerUnreachable);
        } catch (IOException ex) {
            ex.printStackTrace();
            return mContext.getString(R.string.msgServerUnreachable);
        } catch (Exception ex) {
            ex.printStackTrace();
            return mContext.getString(R.string.msg_error_communicating);
        }
    }

    /**
     * Matches callPOST except for the PUT verb, including the 200-only success rule and the
     * mapping of exceptions to error texts.
     */
    public static String callPUT(String method, String json, ArrayList<WCHeader> mHeaders, Context mContext) {
        try {
            URL url = new URL(getServiceURL(mContext) + method);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(90000);
            con.setRequestMethod("PUT");
            con.setRequestProperty("User-Agent", USER_AGENT);
            con.setRequestProperty("Content-Type", "application/json");

            for (WCHeader h : mHeaders) {
                con.setRequestProperty(h.getName(), h.getValue());
            }

            con.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(json);
            wr.flush();
            con.connect();

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) { //success
                return Strings.convertStreamToString(con.getInputStream());
            } else { // failure response
                return mContext.getString(R.string.msg_error_communicating);
            }
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            return mContext.getString(R.string.msgServerUnreachable);
        } catch (ConnectException ex) {
            ex.printStackTrace();
            return mContext.getString(R.string.msgServerUnreachable);
        } catch (IOException ex) {
            ex.printStackTrace();
            return mContext.getString(R.string.msgServerUnreachable);
        } catch (Exception ex) {
            ex.printStackTrace();
            return mContext.getString(R.string.msg_error_communicating);
        }
    }

    /**
     * Runs one authenticated request and wraps the reply. json is sent only for POST and PUT. Any
     * type other than 10, 20 or 30 leaves response empty, which ends in the general-exception
     * WSResponse with an empty body.
     */
    public static WSResponse callService(int type, String method, @Nullable String json, Context mContext) {
        WSResponse WsResp;
        String response = "";

        String logToken = mContext.getSharedPreferences("CEMUserPrefs", Context.MODE_PRIVATE).getString("LoginToken", "");
        ArrayList<WCHeader> headers = new ArrayList<>();

        // The header is sent even when no token is stored, giving the value "Bearer " with nothing
        // after it.
        WCHeader header = new WCHeader("Authorization", "Bearer " + logToken);

        headers.add(header);

        // Only the method name and payload lengths are logged, never the payload itself.
        Log.i("MPTS API", "method = " + method);
        Log.i("MPTS API", "json length = " + (json == null ? 0 : json.length()));

        switch (type) {
            //GET
            case 10:
                response = RestHelper.callGet(method, headers, mContext);
                break;
            //POST
            case 20:
                response = RestHelper.callPOST(method, json, headers, mContext);
                break;
            //PUT
            case 30:
                response = RestHelper.callPUT(method, json, headers, mContext);
                break;
        }

        Log.i("MPTS API", "response length = " + (response == null ? 0 : response.length()));

        // Error texts from the call methods also arrive here and are parsed like a body. If one is
        // not JSON, the catch builds the general-exception response and keeps that text as the raw
        // response.
        if (response != null && response.length() > 0) {
            try {
                JSONObject object = new JSONObject(response);

                // A missing success field reaches AppHelper.parseBoolean as an empty string. On
                // failure the server's message field, or an empty string if it is absent, becomes
                // the response text.
                boolean success = AppHelper.parseBoolean(object.optString("success"));

                if (success) {
                    WsResp = new WSResponse(true, "OK", response);
                } else {
                    String msg = object.optString("message");
                    WsResp = new WSResponse(false, msg, response);
                }
            } catch (Exception e) {
                e.printStackTrace();
                WsResp = new WSResponse(false, mContext.getString(R.string.msgErrorGeneralException), response);
            }
        } else {
            WsResp = new WSResponse(false, mContext.getString(R.string.msgErrorGeneralException), "");
        }

        return WsResp;
    }
}
