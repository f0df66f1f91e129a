// Stand-in for Fabric's Logger (io.fabric.sdk.android), which is not served.
package io.fabric.sdk.android;

public interface Logger {

    /**
     * Only i is declared here. Fabric's Logger also has d, w and e.
     */
    void i(String tag, String text);
}
