/*
 * A single no-argument callback; what stopping means is left to the implementer.
 */
package com.ralvania.android.data_layer.services.interfaces;

/**
 * Implemented by the screen that MainLoader tells, on the UI thread, that its work has stopped.
 */
public interface IServiceDelegate {

    void stopService();
}
