/*
 * Two stages the host app can declare: released or in development.
 */
package com.syrotor.appright;

/**
 * Stage of the app that starts AppRight. AppRight.start passes it on as its lowercase name.
 */
public enum LifeCyclePhase {
    RELEASE,
    DEVELOPMENT
}
