/*
 * Sets up the logger lazily. Each getRoot call checks Settings, so the bundle and the log file are
 * attached by the first call made after their keys are set, and calls made before that return the
 * logger without them. Each is attached at most once under the method's lock, and later changes to
 * those settings are ignored.
 */
package com.solrevex.tools;

import com.solrevex.settings.Settings;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Gives access to our logging root. Besides the console, its records go as plain text lines to the file named by the
 * setting {@code solrevex.logging.log-file}, and its messages are looked up in the resource bundle named by the
 * setting {@code solrevex.logging.resource-file-jar-path}.
 */
public final class LogService {

	/**
	 * Our logging root.
	 */
	private static final Logger ROOT = Logger.getLogger("com.solrevex");

	/**
	 * The log file that the root writes to, or {@code null} while it writes to none.
	 */
	private static String logFile;

	/**
	 * Static utility class.
	 */
	private LogService() {
	}

	/**
	 * Returns our logging root, set up with the logging settings that are set by now.
	 *
	 * @return the root {@link Logger}
	 */
	public static synchronized Logger getRoot() {
		String bundle = Settings.getSetting("solrevex.logging.resource-file-jar-path");
		// ResourceBundle.getBundle throws MissingResourceException when the named bundle can't be
		// found, and that exception reaches the caller.
		if (bundle != null && ROOT.getResourceBundle() == null) {
			ROOT.setResourceBundle(ResourceBundle.getBundle(bundle));
		}
		String file = Settings.getSetting("solrevex.logging.log-file");
		// logFile is set before the handler is created, so a file that can't be opened is not
		// retried on later calls.
		if (file != null && logFile == null) {
			logFile = file;
			try {
				FileHandler handler = new FileHandler(file);
				handler.setFormatter(new Formatter() {

					@Override
					public String format(LogRecord logRecord) {
						StringWriter trace = new StringWriter();
						if (logRecord.getThrown() != null) {
							logRecord.getThrown().printStackTrace(new PrintWriter(trace));
						}
						// Gives the ISO date, a space, the time of day, the level, a colon, and
						// the message with its parameters filled in and looked up in the bundle,
						// then a line break and the stack trace if there is one. For example,
						// "SEVERE: The directory migration process failed." appears after the
						// timestamp.
						return String.format("%1$tF %1$tT %2$s: %3$s%n%4$s", logRecord.getMillis(), logRecord.getLevel(), formatMessage(logRecord), trace);
					}
				});
				ROOT.addHandler(handler);
			} catch (IOException e) {
				// No file handler was added, so this warning reaches only the handlers the root
				// already has, such as the console through its parents.
				ROOT.log(Level.WARNING, e, () -> "Can't write the log to " + file);
			}
		}
		return ROOT;
	}
}
