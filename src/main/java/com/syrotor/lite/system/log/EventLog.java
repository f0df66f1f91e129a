/*
 * Thin front on Logger that tags every line with EventLog.
 */
package com.syrotor.lite.system.log;

/**
 * Records the outcome of the SDK's operations through the given logger. Failures are recorded as
 * warnings so they stand out from ordinary events.
 */
public class EventLog {

    private final Logger logger;

    public EventLog(Logger logger) {
        this.logger = logger;
    }

    public void record(LogLevel level, String event) {
        logger.log("EventLog", level, event);
    }

    public void recordFailure(LogLevel level, String event) {
        // The level only labels the line: logWarn always writes it at warning priority, prefixed
        // with "failure:".
        logger.logWarn("EventLog", level, "failure: " + event);
    }
}
