/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the push service cannot be
 * had here and every served version needs androidx. A plain stand-in written for this app, with only
 * the members the app calls.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's push receiver. A push arrives as an intent to this service whose string extras are the
 * message data: onStartCommand() hands them to onMessageReceived(); an intent with the extra
 * "token" (and nothing else) is a new registration token, handed to onNewToken().
 */
public abstract class FirebaseMessagingService extends Service {

    public static final String EXTRA_TOKEN = "token";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null && extras.size() == 1 && extras.containsKey(EXTRA_TOKEN)) {
            onNewToken(extras.getString(EXTRA_TOKEN));
        } else if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                data.put(key, value != null ? value.toString() : null);
            }
            onMessageReceived(new RemoteMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
