// Stand-in for Fabric's Kit (io.fabric.sdk.android), which is not served: the type of the kits that
// Fabric.with takes.
package io.fabric.sdk.android;

/**
 * This is empty here, whereas Fabric's Kit is generic and declares abstract getIdentifier and
 * getVersion.
 */
public abstract class Kit {
}
