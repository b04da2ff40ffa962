/*
 * Holds one process-wide mode, COMMAND_LINE until initialize sets another. DirectoryService reads
 * it to decide whether to show a window during migration, so initialize has to come before that.
 */
package com.solrevex.tools;

/**
 * Keeps the mode in which the current process runs.
 */
public final class PlatformUtilities {

	/**
	 * The modes in which the process can run.
	 */
	public enum ExecutionMode {

		/**
		 * Errors are logged only, no window is shown.
		 */
		COMMAND_LINE,

		/**
		 * Progress and errors are shown in Swing windows.
		 */
		UI
	}

	/**
	 * The mode set by {@link #initialize(ExecutionMode)}.
	 */
	private static ExecutionMode executionMode = ExecutionMode.COMMAND_LINE;

	/**
	 * Static utility class.
	 */
	private PlatformUtilities() {
	}

	/**
	 * Sets the mode in which the current process runs.
	 *
	 * @param mode the {@link ExecutionMode} of the current process
	 */
	public static void initialize(ExecutionMode mode) {
		// Each call replaces the mode. A null mode is stored as it is and then equals neither
		// constant in the checks.
		executionMode = mode;
	}

	/**
	 * Returns the mode in which the current process runs.
	 *
	 * @return the {@link ExecutionMode} of the current process
	 */
	public static ExecutionMode getExecutionMode() {
		return executionMode;
	}
}
