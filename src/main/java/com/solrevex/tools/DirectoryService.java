/*
 * Locates the working directory under the user's home and moves the old-named directory there at
 * start-up. checkForMigrations reads the execution mode from PlatformUtilities, so initialize must
 * run first for the progress window to appear. A failure goes to the caller's handler together
 * with that window, and the window is disposed only after the handler returns.
 */
package com.solrevex.tools;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiConsumer;

/**
 * Knows the directories of AI Studio and migrates the working directory of SolreVex Studio to it.
 */
public final class DirectoryService {

	/**
	 * The name of the working directory in the user's home.
	 */
	private static final String WORKING_DIR_NAME = ".AIStudio";

	/**
	 * The name of SolreVex Studio's former working directory in the user's home.
	 */
	private static final String FORMER_WORKING_DIR_NAME = ".SolreVex";

	/**
	 * Static utility class.
	 */
	private DirectoryService() {
	}

	/**
	 * Returns the directory for files that can't go into the working directory: the user's home.
	 *
	 * @return the user's home directory, from the system property {@code user.home}
	 */
	public static Path getFallbackDir() {
		// Every other path in this class is built on this one, so changing user.home moves them
		// all, as the tests do with -Duser.home.
		return Path.of(System.getProperty("user.home"));
	}

	/**
	 * Resolves a name in the working directory.
	 *
	 * @param name the name of a file or directory in the working directory
	 * @return the {@link Path} of that name in the working directory
	 */
	public static Path resolveWorkingDir(String name) {
		return getFallbackDir().resolve(WORKING_DIR_NAME).resolve(name);
	}

	/**
	 * Moves the former working directory with all it holds to the working directory, if the former one exists and the
	 * working directory does not, then makes sure that the working directory exists. In UI mode, a window is shown
	 * during the move.
	 *
	 * @param errorHandler gets the window shown during the move (or {@code null}) and the {@link IOException}, if the
	 *                     migration fails
	 */
	public static void checkForMigrations(BiConsumer<Window, IOException> errorHandler) {
		Path workingDir = getFallbackDir().resolve(WORKING_DIR_NAME);
		Path formerDir = getFallbackDir().resolve(FORMER_WORKING_DIR_NAME);
		Window window = null;
		try {
			// A move happens only when the old directory exists and the new one doesn't. If both
			// exist, the old one is left where it is and is not nested inside the new one.
			if (Files.isDirectory(formerDir) && Files.notExists(workingDir)) {
				if (PlatformUtilities.getExecutionMode() == PlatformUtilities.ExecutionMode.UI) {
					window = showMigrationWindow();
				}
				// The move renames the whole tree in one step. Files.move throws for a non-empty
				// directory whose entries would have to be copied, for example across file stores.
				Files.move(formerDir, workingDir);
			}
			// This runs on every call, so a fresh home gets the working directory too. It fails if
			// a plain file already has that name.
			Files.createDirectories(workingDir);
		} catch (IOException e) {
			// The window is still visible here, so a modal dialog from the handler can be placed
			// over it.
			errorHandler.accept(window, e);
		} finally {
			// The finally block removes the progress window whether the move succeeded or failed.
			if (window != null) {
				window.dispose();
			}
		}
	}

	/**
	 * Shows a small window saying that the working directory is being migrated.
	 *
	 * @return the shown window
	 */
	private static Window showMigrationWindow() {
		JFrame frame = new JFrame("AI Studio");
		JLabel label = new JLabel("The working directory is being migrated, please wait...");
		label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		frame.add(label);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		return frame;
	}
}
