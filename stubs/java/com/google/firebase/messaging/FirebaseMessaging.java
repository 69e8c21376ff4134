// A plain stand-in written for this project (not the library's code): Firebase Cloud Messaging's
// topic subscription. Subscribing succeeds at once; no message ever arrives.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Completes at once without contacting Firebase, unlike the library, whose task waits for
        // the server and can fail.
        return Tasks.forResult(null);
    }
}
