package com.solrevex.launcher.migration;

/**
 * Possible conditions to execute a migration step.
 */
public enum MigrationExecutionCondition {

	/**
	 * A migration step that must be executed when and only when the application is started for the first time,
	 * i.e., the first setup of the application.
	 */
	FIRST_START,

	/**
	 * A migration step that should be executed when and only when the application updates.
	 */
	VERSION_CHANGED,

	/**
	 * A migration step that should be executed when and only when the application updates or when the application is started for the first time.
	 */
	FIRST_START_OR_VERSION_CHANGED,

	/**
	 * A migration step that should always be executed when AI Studio starts.
	 */
	NO_CONDITION
}
