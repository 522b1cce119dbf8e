// Stand-in for Firebase's messaging service: a plain Service whose onMessageReceived is called
// by whoever delivers a message (a test here, the push SDK on a device).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {}
}
