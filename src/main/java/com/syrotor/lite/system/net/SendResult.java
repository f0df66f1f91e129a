/*
 * The three outcomes a channel call can report, from not sent to accepted.
 */
package com.syrotor.lite.system.net;

/**
 * Outcome of one request: NOT_SENT when no server verdict was read (retry later), FAILURE when the
 * server refused it, SUCCESS when it accepted it.
 */
public enum SendResult {
    NOT_SENT,
    FAILURE,
    SUCCESS
}
