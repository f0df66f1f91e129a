/*
 * Read-only lookup of string settings, with numbers parsed on each read.
 */
package com.syrotor.lite.system;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's settings by name, for example DEVELOPER_REGISTRATION_URL, SETTINGS_UPDATE_URL,
 * engine_fail_url and MAX_DB_SIZE. A missing name reads as null for a string and 0 for a number.
 */
public class Config {

    private final Map<String, String> values;

    public Config(Map<String, String> values) {
        // Copied, so later changes to the caller's map do not reach this Config.
        this.values = new HashMap<>(values);
    }

    public String getString(String key) {
        return values.get(key);
    }

    public long getLong(String key) {
        String value = values.get(key);
        // Spaces around a number are trimmed; any other text makes parseLong throw
        // NumberFormatException.
        return value == null ? 0L : Long.parseLong(value.trim());
    }
}
