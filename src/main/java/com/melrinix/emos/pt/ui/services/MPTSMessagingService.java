/*
 * Handles incoming push messages. A data payload can flag that setup data changed, or change the
 * stored web service address in the "CEMUserPrefs" preferences. A notification payload is shown as
 * a local notification. onMessageReceived reads the payloads, writes the preferences and calls
 * sendNotification, which builds a notification that reopens MainActivity. Any exception while
 * handling a message is caught, printed and reported to Crashlytics, so one bad message does not
 * end the handling with a crash.
 */
package com.melrinix.emos.pt.ui.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.ui.MainActivity;

import java.util.Map;

public class MPTSMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            Log.d(TAG, "From: " + remoteMessage.getFrom());

            // This is the same preferences file that holds the user and event IDs read when the
            // device token is registered; here it receives the SetupUpdate flag and wsURL.
            SharedPreferences sharedPreferences = this.getSharedPreferences("CEMUserPrefs", MODE_PRIVATE);

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                Map<String, String> fcmData = remoteMessage.getData();

                // Only the presence of the "sync" key matters, not its value, and this method only
                // ever sets SetupUpdate to true.
                if (fcmData.containsKey("sync")) {
                    sharedPreferences.edit().putBoolean("SetupUpdate", true).apply();
                    sendNotification("Setup data updated");
                }

                // "clear" resets the stored web service URL, any other non-empty value replaces it
                if (fcmData.containsKey("wsurl")) {
                    String wsUrl = fcmData.get("wsurl");
                    // An empty value leaves the stored URL unchanged.
                    if(!"".equals(wsUrl)) {
                        if ("clear".equals(wsUrl)){
                            // The value is cleared by storing an empty string rather than removing
                            // the key, so readers find "" for a cleared URL.
                            sharedPreferences.edit().putString("wsURL", "").apply();
                        }else {
                            sharedPreferences.edit().putString("wsURL", wsUrl).apply();
                        }
                    }
                }
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                // A message with both a "sync" key and a notification body posts two notifications
                // in turn; since both use ID 0, the second replaces the first.
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
                sendNotification(remoteMessage.getNotification().getBody());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The exception is logged as non-fatal, so the message is dropped without stopping the
            // service.
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once. CLEAR_TOP closes activities above
        // an existing MainActivity instead of stacking a new one on top.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_e1)
                .setContentTitle("MPTS")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each new notification replace the previous one rather than pile up.
        notificationManager.notify(0 /* ID of notification */, mBuilder.build());
    }
}
