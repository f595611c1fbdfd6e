/*
 * Receives Firebase Cloud Messaging pushes, turns them into system notifications, and stores the
 * registration token when it changes. onMessageReceived copies the title and body from the
 * message's notification part and from its data map into a small JSON object, adding an empty icon
 * and a formatted timestamp. It hands that object to showNotification or
 * showNotificationWithImage, which build the same notification; the second also tries to attach a
 * picture downloaded from the icon URL. Both post on channel "default" under the fixed id 0, so a
 * newer notification replaces the one on screen. onNewToken saves the token to shared preferences
 * and the session, then broadcasts it inside the app.
 */
package com.melvania.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvania.R;
import com.melvania.activity.NotificationsActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import config.AppConfig;
import app.session.SessionStore;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Rebuilt for every notification and used only to build its PendingIntent; it carries the
     * extras title, body, time and icon to NotificationsActivity.
     */
    public Intent intent;

    /**
     * Kept per service instance and pre-incremented before each setNumber call, so the first
     * notification this instance posts carries 1 and the second carries 2; it is not saved, so a
     * new instance starts again from 0.
     */
    public int notificationCount = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A null message is dropped without logging anything.
        if (remoteMessage == null)
            return;

        // Every log call in this class runs only while AppConfig.offlineMode is true.
        if (AppConfig.offlineMode) Log.e("From", " = " + remoteMessage.getFrom());

        // A message can carry both a notification part and a data map, and each branch runs
        // independently, so such a message posts twice; both posts use id 0, so the second
        // replaces the first.
        if (remoteMessage.getNotification() != null){
            if (AppConfig.offlineMode) Log.e("Notification Body: ", " = " + remoteMessage.getNotification().getBody());
            try {
                // The pattern puts two spaces between date and time and uses the 12-hour clock
                // with an AM/PM marker, in the device's default locale and time zone.
                String timeStamp = new SimpleDateFormat("yyyy-MM-dd  hh:mm aa").format(Calendar.getInstance().getTime());
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();
                String icon = "";
                JSONObject jsonObject = new JSONObject();
                // JSONObject.put with a null value removes the key, so a message without a title
                // or body makes getString throw inside showNotification, which catches it and
                // posts nothing.
                jsonObject.put("title",title);
                jsonObject.put("body",body);
                jsonObject.put("icon",icon);
                jsonObject.put("timestamp",timeStamp);

                //Calling method to generate notification.
                showNotification(jsonObject);
            }catch (JSONException e){
                if (AppConfig.offlineMode) Log.e("Json Exception: ", e.getMessage());
            }catch (Exception e){
                if (AppConfig.offlineMode) Log.e("Exception: ", e.getMessage());
            }
        }

        //only run if message contains payload
        if (remoteMessage.getData().size() > 0) {
            if (AppConfig.offlineMode) Log.e("Data Payload: ", " = " + remoteMessage.getData().toString());

            try {
                String timeStamp = new SimpleDateFormat("yyyy-MM-dd  hh:mm aa").format(Calendar.getInstance().getTime());
                // A missing "title" or "body" key in the data map gives null here, with the same
                // result as in the notification branch above.
                String title = remoteMessage.getData().get("title");
                String body = remoteMessage.getData().get("body");
                // The icon stays empty, so showNotificationWithImage skips the image download and
                // this path posts a notification without a picture.
                String icon = "";
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title",title);
                jsonObject.put("body",body);
                jsonObject.put("icon",icon);
                jsonObject.put("timestamp",timeStamp);

                //Calling method to generate notification.
                showNotificationWithImage(jsonObject);
            }catch (Exception e){
                if (AppConfig.offlineMode) Log.e("Exception: ", e.getMessage());
            }
        }
    }

    // Used to generate normal notifications without image.
    public final void showNotification(JSONObject data){
        try {
            // Works on a copy parsed back from the string form, leaving the caller's object
            // unchanged; getString throws for any absent key, and the outer catch handles that.
            JSONObject jsonObject = new JSONObject(data.toString());

            //Reading the notification fields from the JSON payload.
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("body");
            String icon = jsonObject.getString("icon");
            String timestamp = jsonObject.getString("timestamp");

            if (AppConfig.offlineMode) Log.e("title: ", "" + title);
            if (AppConfig.offlineMode) Log.e("body: ", "" + message);
            if (AppConfig.offlineMode) Log.e("icon: ", "" + icon);
            if (AppConfig.offlineMode) Log.e("timestamp: ", "" + timestamp);

            // Set Notification Intent.
            intent = new Intent(this, NotificationsActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("body", message);
            intent.putExtra("time", timestamp);
            intent.putExtra("icon", icon);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
            // notification and overwrites its extras, so tapping opens NotificationsActivity with
            // the latest message's fields.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            //Creating NotificationCompat.Builder and Notification object.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, "default")
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentIntent(pendingIntent)
                            .setTicker("Hello")
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                            .setColor(getResources().getColor(R.color.colorAccent))
                            .setLights(Color.RED, 1000, 300)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setNumber(++notificationCount)
                            .setSmallIcon(R.mipmap.ic_launcher);

            //Accessing NotificationManager through getSystemService() method.
            NotificationManager notificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from API 26 on, and there the builder's channel id "default"
            // must be registered or nothing is shown. Creating a channel whose id already exists
            // updates only its name and description, so the importance, lights and vibration set
            // here apply only the first time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                //Generating NotificationChannel object and passing ID and Importance level as parameter.
                NotificationChannel notificationChannel =
                        new NotificationChannel("default",
                                "App Notifications", NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.setDescription("Firebase Cloud Messaging");
                // Save its app badge.
                notificationChannel.setShowBadge(true);
                // Whether to show badge.
                notificationChannel.canShowBadge();
                // Whether to show lights.
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                //Enabling vibration for the notification.
                notificationChannel.enableVibration(true);
                //Adding vibration pattern.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

                notificationManager.createNotificationChannel(notificationChannel);
            }

            // The fixed id 0 replaces whatever notification this app is showing instead of adding
            // a new one.
            notificationManager.notify(0, builder.build());
        }catch (Exception e){
            // Any failure in this method, including a missing JSON key, ends here: nothing is
            // posted, and the tag and the exception are sent to Crashlytics.
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    // Used notifications with image.
    public final void showNotificationWithImage(JSONObject data){
        try {
            // Same copy and key checks as in showNotification; a missing key ends in the outer
            // catch.
            JSONObject jsonObject = new JSONObject(data.toString());

            //Reading the notification fields from the JSON payload.
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("body");
            String icon = jsonObject.getString("icon");
            String timestamp = jsonObject.getString("timestamp");

            if (AppConfig.offlineMode) Log.e("title: ", "" + title);
            if (AppConfig.offlineMode) Log.e("body: ", "" + message);
            if (AppConfig.offlineMode) Log.e("icon: ", "" + icon);
            if (AppConfig.offlineMode) Log.e("timestamp: ", "" + timestamp);

            // Set Notification Intent.
            intent = new Intent(this, NotificationsActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("body", message);
            intent.putExtra("time", timestamp);
            intent.putExtra("icon", icon);

            // Shares request code 0 with showNotification, so both methods update the same
            // PendingIntent and its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            //Creating NotificationCompat.Builder and Notification object.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, "default")
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentIntent(pendingIntent)
                            .setTicker("Hello")
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                            .setColor(getResources().getColor(R.color.colorAccent))
                            .setLights(Color.RED, 1000, 300)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setNumber(++notificationCount)
                            .setSmallIcon(R.mipmap.ic_launcher);

            /*
              Purpose: To load json image url into bitmap
             */
            try {
                // Runs only when the icon string is non-empty and treats it as a URL; the download
                // blocks the thread that called this method until the stream is read.
                if (icon != null && !"".equals(icon)){
                    //Loading image URL into bitmap.
                    URL url = new URL(icon);
                    URLConnection connection = url.openConnection();
                    InputStream stream = connection.getInputStream();
                    // decodeStream returns null when the bytes are not a decodable image, and that
                    // null is passed on to bigPicture.
                    Bitmap myBitmap = BitmapFactory.decodeStream(stream);

                    NotificationCompat.BigPictureStyle bigPictureStyle =
                            new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.bigPicture(myBitmap);
                    bigPictureStyle.setSummaryText(message);
                    // The expanded view shows the picture with the body as summary text, while the
                    // collapsed view keeps the title and body set on the builder above.
                    builder.setStyle(bigPictureStyle);
                }
            }catch (IOException e){
                // Only IOException is caught here, which includes MalformedURLException for a bad
                // URL, so a failed download still posts the notification without the picture; any
                // other exception reaches the outer catch, and then nothing is posted.
                e.printStackTrace();
            }

            //Accessing NotificationManager through getSystemService() method.
            NotificationManager notificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            // Same channel setup as in showNotification, with the same first-creation rule.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                //Generating NotificationChannel object and passing ID and Importance level as parameter.
                NotificationChannel notificationChannel =
                        new NotificationChannel("default",
                                "App Notifications", NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.setDescription("Firebase Cloud Messaging");
                // Save its app badge.
                notificationChannel.setShowBadge(true);
                // Whether to show badge.
                notificationChannel.canShowBadge();
                // Whether to show lights.
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                //Enabling vibration for the notification.
                notificationChannel.enableVibration(true);
                //Adding vibration pattern.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(0, builder.build());
        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is stored before the broadcast, so a receiver of registrationComplete can also
        // read it back from preferences or SessionStore.
        storeToken(token);

        sendRegistrationToServer(token);

        // Notify UI that registration has completed, so the progress indicator can be hidden.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        // LocalBroadcastManager delivers only to receivers in this app process that are registered
        // for the action "registrationComplete", with the token in the "token" extra.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        sendRegistrationToServer(token);
    }

    public final void sendRegistrationToServer(final String token) {
    }

    public final void storeToken(String token) {
        // The token is kept in two places: under "regId" in the private "ah_firebase" preferences,
        // and in SessionStore below.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        // commit writes synchronously and returns only after the write, unlike apply.
        editor.commit();
        SessionStore sessionStore = new SessionStore(getApplicationContext());
        sessionStore.setRegId(token);
    }
}
