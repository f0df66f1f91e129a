// Stand-in for FirebaseInstanceId (firebase-iid; see InstanceIdResult for why). The library gets the
// token from the Firebase servers through Google Play services; the device here has neither, so the
// task fails as the library's does then, and a token reaches the app only through
// FirebaseMessagingService.onNewToken.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    /**
     * Needs no FirebaseApp; the library's getInstance throws when none is initialized.
     */
    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
