package com.jalsalio.tv.izle.pro;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final com.google.firebase.messaging.RemoteMessage message) {
        super.onMessageReceived(message);
        new NotificationHelper(getApplicationContext()).showNotification(
                message.getData().get("title"),
                message.getData().get("body"),
                message.getData().get("url") != null ? message.getData().get("url") : ""
        );
    }
}
