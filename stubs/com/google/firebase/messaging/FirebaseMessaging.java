// Stand-in for Firebase Cloud Messaging: the push server is not reachable here, so a topic
// subscription goes nowhere.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns no Task here, unlike Firebase, whose call returns one.
     */
    public void subscribeToTopic(String topic) {}
}
