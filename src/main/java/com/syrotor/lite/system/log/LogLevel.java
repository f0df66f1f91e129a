/*
 * Logger maps each level to a platform priority when it writes.
 */
package com.syrotor.lite.system.log;

/**
 * Verbosity of a log line, from the most important to the most detailed.
 */
public enum LogLevel {
    Basic,
    Functionality,
    Debug
}
