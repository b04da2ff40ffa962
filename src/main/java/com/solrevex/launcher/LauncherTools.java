/*
 * Shows the launcher's blocking error dialog for a failed working-directory migration. Its one
 * method has the shape of the BiConsumer<Window, IOException> that
 * DirectoryService.checkForMigrations takes as its error handler.
 */
package com.solrevex.launcher;

import javax.swing.JOptionPane;
import java.awt.Window;
import java.io.IOException;

/**
 * Dialogs of the launcher.
 */
public final class LauncherTools {

	/**
	 * Static utility class.
	 */
	private LauncherTools() {
	}

	/**
	 * Shows a modal error dialog saying that the directory migration failed, with its cause and what to do, and
	 * returns when it is closed.
	 *
	 * @param window the window to show the dialog on, or {@code null}
	 * @param e      the cause of the failure
	 */
	public static void showMigrationErrorMessage(Window window, IOException e) {
		// showMessageDialog blocks until the user closes the dialog. The text says the instance
		// will shut down, but this method only shows the dialog and returns, so ending the process
		// is up to the caller.
		JOptionPane.showMessageDialog(window, "The directory migration process failed: " + e.getMessage()
				+ "\n\nIn most cases, this is due to another program accessing and blocking the files that need to be migrated."
				+ "\nThe current instance will shut down. Please make sure that no other instance of AI Studio"
				+ "\n(formerly SolreVex Studio) is running and that files in the working directory are not used"
				+ "\nby any other program. Then restart AI Studio.", "Migration failed", JOptionPane.ERROR_MESSAGE);
	}
}
