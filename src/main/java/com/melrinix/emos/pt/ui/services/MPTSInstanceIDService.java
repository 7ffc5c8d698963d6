package com.melrinix.emos.pt.ui.services;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.melrinix.emos.pt.util.RestHelper;

public class MPTSInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MPTSIIDService";

    /**
     * Called when the InstanceID token is updated, including when it is initially generated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Registers the new token for the current user and event, as MainActivity does at start-up.
     * The push service calls onTokenRefresh off the main thread, so the call runs here directly.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        SharedPreferences sp = getSharedPreferences("CEMUserPrefs", MODE_PRIVATE);
        RestHelper.callService(10, "user/registerDeviceGcm?eventID=" + sp.getInt("EventID", 0) +
                "&deviceID=" + token + "&userID=" + sp.getInt("UserID", 0), null, this);
    }
}
