// Stand-in for InstanceIdResult (firebase-iid): the served versions (19.0.0 and later) are
// AndroidX-based, and their androidx core resources clash with support 28.0.0 in aapt.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
