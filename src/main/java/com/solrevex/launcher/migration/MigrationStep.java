package com.solrevex.launcher.migration;

import com.solrevex.tools.LogService;

import java.util.Objects;
import java.util.logging.Level;

/**
 * A named migration step with a {@link MigrationExecutionCondition} that determines
 * when it should be executed.
 */
public class MigrationStep {

	private final String name;
	private final MigrationExecutionCondition condition;
	private final Runnable runnable;

	/**
	 * Constructs a new migration step that should be executed when AI Studio starts, i.e. {@link MigrationExecutionCondition#NO_CONDITION}.
	 *
	 * @param name		the name of this migration step
	 * @param runnable 	the actual migration step as {@link Runnable}
	 */
	public MigrationStep(String name, Runnable runnable) {
		this(name, MigrationExecutionCondition.NO_CONDITION, runnable);
	}

	/**
	 * Constructs a new migration step that executes the provided {@link Runnable} function as migration step with a certain
	 * condition when it should be executed.
	 *
	 * @param name			the name of this migration step
	 * @param condition		the {@link MigrationExecutionCondition} that determines when this migration step should be executed
	 * @param runnable 		the actual migration step as {@link Runnable}
	 */
	public MigrationStep(String name, MigrationExecutionCondition condition, Runnable runnable) {
		// Null arguments throw NullPointerException here at construction instead of later when the
		// step runs.
		this.name = Objects.requireNonNull(name);
		this.condition = Objects.requireNonNull(condition);
		this.runnable = Objects.requireNonNull(runnable);
	}

	/**
	 * Returns the {@link MigrationExecutionCondition} of this migration step.
	 * @return {@link MigrationExecutionCondition} of this migration step.
	 */
	public MigrationExecutionCondition getCondition() {
		return condition;
	}

	/**
	 * Executes this migration step via a {@link Runnable} and catches possible Exceptions thrown by this execution.
	 */
	public void runSafe() {
		try {
			// The success message is logged only if run returns normally.
			runnable.run();
			LogService.getRoot().log(Level.INFO, () -> String.format("Executed pre launch migration step '%s' successfully!", name));
		} catch (Exception e) {
			LogService.getRoot().log(Level.WARNING, e, () -> String.format("Pre launch migration failed for step %s", name));
		}
	}
}
