/*
 * Both fields are filled during class initialization in declaration order. CURRENT_VERSION comes
 * first because readAndRecordLastVersion writes it. The record is overwritten at load, so both
 * queries answer from the value read then for the rest of the process. If the class loads before
 * the working directory exists, the write fails and is only logged.
 */
package com.solrevex.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

/**
 * Tells whether the start under way is the first one or follows a version change, from the version record that the
 * previous start left in the working directory. The record is read once a process, and the current version is
 * recorded for the next start.
 */
public final class LastLaunchedVersionInfo {

	/**
	 * The version of this build, from the {@code version} resource that the build fills in.
	 */
	private static final String CURRENT_VERSION = readCurrentVersion();

	/**
	 * The version recorded by the previous start, or {@code null} if there is no record.
	 */
	private static final String LAST_VERSION = readAndRecordLastVersion();

	/**
	 * Static utility class.
	 */
	private LastLaunchedVersionInfo() {
	}

	/**
	 * Returns {@code true} iff no earlier start left a version record.
	 *
	 * @return {@code true} iff this is the first start
	 */
	public static boolean isFirstStart() {
		// A missing record or a failed read both count as a first start.
		return LAST_VERSION == null;
	}

	/**
	 * Returns {@code true} iff the previous start recorded another version than the current one.
	 *
	 * @return {@code true} iff the version changed since the previous start
	 */
	public static boolean isVersionChanged() {
		// A recorded 0.0.1 against a different current version gives true. A first start gives
		// false here because LAST_VERSION is null, so callers that want both cases check both
		// methods.
		return LAST_VERSION != null && !LAST_VERSION.equals(CURRENT_VERSION);
	}

	/**
	 * Reads the version of this build.
	 *
	 * @return the current version
	 */
	private static String readCurrentVersion() {
		// The resource name is resolved relative to this class's package. trim drops a trailing
		// newline, so the value compares equal to the trimmed record.
		try (InputStream in = LastLaunchedVersionInfo.class.getResourceAsStream("version")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Reads the version record of the previous start and replaces it with the current version.
	 *
	 * @return the version of the previous start, or {@code null} if there is no record
	 */
	private static String readAndRecordLastVersion() {
		Path record = DirectoryService.resolveWorkingDir("last_launched_version");
		String lastVersion = null;
		try {
			if (Files.exists(record)) {
				lastVersion = Files.readString(record).trim();
			}
			// This is written even when no record was found, so the next start sees this version.
			Files.writeString(record, CURRENT_VERSION);
		} catch (IOException e) {
			// If the read fails, lastVersion stays null and the start counts as a first start. If
			// only the write fails, the value already read is kept.
			LogService.getRoot().log(Level.WARNING, e, () -> "Can't read or write the version record " + record);
		}
		return lastVersion;
	}
}
