package com.jalsalio.tv.izle.pro;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyMessagingService extends FirebaseMessagingService {

    @Override
    public void a(final com.google.firebase.messaging.c message) {
        super.a(message);
        new NotificationHelper(getApplicationContext()).showNotification(
                message.a().get("title"),
                message.a().get("body"),
                message.a().get("url") != null ? message.a().get("url") : ""
        );
    }
}
