/*
 * Keeps string settings in one process-wide map that any thread may read and write. LogService
 * reads its logging keys from here on every getRoot call.
 */
package com.solrevex.settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide settings, held in memory.
 */
public final class Settings {

	/**
	 * The values of the set settings by key; an unset key has no entry.
	 */
	private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();

	/**
	 * Static utility class.
	 */
	private Settings() {
	}

	/**
	 * Sets a setting.
	 *
	 * @param key   the key of the setting
	 * @param value the new value, or {@code null} to unset the setting
	 */
	public static void setSetting(String key, String value) {
		// ConcurrentHashMap rejects null values, so a null value removes the entry instead, and
		// getSetting then returns null for that key again.
		if (value == null) {
			SETTINGS.remove(key);
		} else {
			SETTINGS.put(key, value);
		}
	}

	/**
	 * Returns the value of a setting.
	 *
	 * @param key the key of the setting
	 * @return the value of the setting, or {@code null} if it is unset
	 */
	public static String getSetting(String key) {
		return SETTINGS.get(key);
	}
}
