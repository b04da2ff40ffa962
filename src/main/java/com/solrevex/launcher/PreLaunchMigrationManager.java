package com.solrevex.launcher;

import com.solrevex.launcher.migration.MigrationExecutionCondition;
import com.solrevex.launcher.migration.MigrationStep;
import com.solrevex.settings.Settings;
import com.solrevex.tools.DirectoryService;
import com.solrevex.tools.LastLaunchedVersionInfo;
import com.solrevex.tools.LogService;
import com.solrevex.tools.PlatformUtilities;

import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * This class manages migration processes that need to be executed before launching the application
 * (i.e., the launching and the migration environments are separated to avoid loaded files/resources and other blockades)
 */
public class PreLaunchMigrationManager {

	/**
	 * @see com.solrevex.tools.PlatformUtilities.ExecutionMode
	 */
	private static PlatformUtilities.ExecutionMode execMode;

	/**
	 * Steps run in the order they were added to this list.
	 */
	private static final List<MigrationStep> migrationSteps = new ArrayList<>();


	private static void registerMigrationSteps() {
	}

	/**
	 * Takes arguments, depending on them decides whether to do UI migrations (and prints error
	 * messages on a UI dialog). Otherwise, error messages are logged.
	 * Will also copy the used migration.log file into the working directory.
	 */
	public static void main(String[] args) {
		// Command-line mode is the default. Only an exact "--ui" argument switches to UI mode;
		// null and other arguments are ignored.
		execMode = PlatformUtilities.ExecutionMode.COMMAND_LINE;

		// Find out if there are parameters that require special care
		for (String element : args) {
			if (element != null) {
				if ("--ui".equals(element)) {
					execMode = PlatformUtilities.ExecutionMode.UI;
					// if the use of the UI is forced by the parameter --ui, we configure UI migration (with error dialogs)
					System.setProperty("altair.pre_launch_migration.configure_ui", "true");
				}
			}
		}

		// Must run before the directory migration so that its log statements already go to the
		// temporary file that is copied later.
		prepareLogging();

		// directory service migration always runs first
		checkForDirectoryServiceMigration();

		// register migration steps after directory service migration
		registerMigrationSteps();

		// execute migration steps according to their condition
		executeMigrationSteps();

		// Reached only if the directory migration did not fail. On failure the log goes to the
		// fallback directory and the process exits before this point.
		writeLogFileToWorkingDirectory(DirectoryService.resolveWorkingDir("migration.log"));
	}

	/**
	 * Executes all registered migration steps according to their defined condition and catches possible Exceptions thrown by these executions.
	 */
	private static void executeMigrationSteps() {
		// runSafe catches exceptions, so a failing step does not stop the later steps.
		migrationSteps.stream()
				.filter(step -> isMigrationConditionSatisfied(step.getCondition()))
				.forEach(MigrationStep::runSafe);
	}

	/**
	 * True, iff a migration step satisfies the provided condition.
	 * A {@link MigrationStep} with no specified condition is always executed.
	 *
	 * @param condition the {@link MigrationExecutionCondition} of a {@link MigrationStep}
	 * @return {@code true} if a migration step satisfies the provided condition
	 */
	private static boolean isMigrationConditionSatisfied(MigrationExecutionCondition condition) {
		// A step whose condition matches both first start and version change still runs only once,
		// because this is a single filter per step.
		return condition == MigrationExecutionCondition.NO_CONDITION
				|| firstStartMigration(condition)
				|| versionChangedMigration(condition);
	}

	/**
	 * Returns {@code true} iff AI Studio is started for the first time and the condition applies to the first start
	 * @return {@code true} iff AI Studio is started for the first time and the condition applies to the first start
	 */
	private static boolean firstStartMigration(MigrationExecutionCondition condition) {
		return LastLaunchedVersionInfo.isFirstStart()
				&& (condition == MigrationExecutionCondition.FIRST_START
					|| condition == MigrationExecutionCondition.FIRST_START_OR_VERSION_CHANGED);
	}

	/**
	 * Returns {@code true} iff AI Studio's version number has changed and the condition applies to a version change
	 * @return {@code true} iff AI Studio's version number has changed and the condition applies to a version change
	 */
	private static boolean versionChangedMigration(MigrationExecutionCondition condition) {
		return LastLaunchedVersionInfo.isVersionChanged()
				&& (condition == MigrationExecutionCondition.VERSION_CHANGED
					|| condition == MigrationExecutionCondition.FIRST_START_OR_VERSION_CHANGED);
	}

	/**
	 * Check for necessary directory migration processes and execute them if necessary.
	 */
	private static void checkForDirectoryServiceMigration() {
		log(Level.INFO, "Will check for necessary directory migration processes. "
				+ "If there are any, the migration might take some time, please be patient...");

		// initialize the platform utilities with the current execution mode
		PlatformUtilities.initialize(execMode);

		// Migration, just in case, if there are changes in the directory structure
		DirectoryService.checkForMigrations((Window window, IOException e) -> {

			// Both branches end with System.exit below. In UI mode the dialog is shown first, so
			// the user sees the error before the process stops.
			if (execMode == PlatformUtilities.ExecutionMode.UI) {
				// show error message dialog in UI mode
				LauncherTools.showMigrationErrorMessage(window, e);
			} else {
				// log error if executed in COMMAND_LINE mode
				log(Level.SEVERE, "The directory migration process failed. In most cases, this is due to another program accessing and blocking the files "
						+ "that need to be migrated. The current instance will shut down. Please make sure that no other instance of AI Studio (formerly SolreVex Studio)"
						+ " is running and that files in the working directory are not used by any other program. Then restart AI Studio.");
			}
			// The name carries a timestamp to the second, so repeated failures get separate log
			// files.
			String filename = "migration_failed_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")) + ".log";
			writeLogFileToWorkingDirectory(DirectoryService.getFallbackDir().resolve(filename));
			// Ends the process with status 1. No registered migration step runs after a failed
			// directory migration.
			System.exit(1);
		});
		log(Level.INFO, "Migration check (and a potential migration) is done.");
	}

	/**
	 * Tries to create a temporary log file in which the migration log statements are stored
	 * (at a later point in time, these logs are copied into the working directory)
	 */
	private static void prepareLogging() {
		Settings.setSetting("solrevex.logging.resource-file-jar-path", "com.solrevex.resources.i18n.LogMessages");

		Path tmpLog = null;
		try {
			// If this fails, the log-file setting is set to null below, and the later copy into
			// the working directory is skipped.
			tmpLog = Files.createTempFile("migration", "log");
		} catch (IOException e) {
			log(Level.SEVERE, "Can't create a log file for migration, won't write to a file.");
		}

		Settings.setSetting("solrevex.logging.log-file", tmpLog != null ? tmpLog.toAbsolutePath().toString() : null);
	}

	/**
	 * Copies the used log file (or possibly another file) into the working directory (or another given file path).
	 *
	 * @param targetFile {@link Path} to the desired location where the log file should be copied to
	 */
	private static void writeLogFileToWorkingDirectory(Path targetFile) {
		log(Level.INFO, "Finished all pre-launch migration processes.");

		String logFile = Settings.getSetting("solrevex.logging.log-file");
		if (logFile != null) {
			// copy the log file to the target location
			Path sourceFile = Path.of(logFile);
			try {
				// REPLACE_EXISTING overwrites a log left by an earlier run. A failed copy is only
				// logged and does not stop the launch.
				Files.copy(sourceFile, targetFile, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				log(Level.SEVERE, "Failed to copy migration.log into the working directory.");
			}
		}
	}

	/**
	 * A simple log method which logs to our logging root via LogService.
	 * @param level - the {@link Level} to log at
	 * @param toLog - the message to log
	 */
	private static void log(Level level, String toLog) {
		LogService.getRoot().log(level, toLog);
	}
}
