/*
 * Tests the pre-launch migration by starting a new JVM for each run with user.home set inside a
 * temporary directory, so the manager's static state and the real home are untouched. Each child's
 * combined output goes to tmp/out, which becomes the failure message when an exit code is wrong.
 * The tests read the log files the manager leaves behind. StepsMain adds extra steps through
 * reflection to the manager's static migrationSteps list before calling its main.
 */
package com.solrevex.launcher;

import com.solrevex.launcher.migration.MigrationExecutionCondition;
import com.solrevex.launcher.migration.MigrationStep;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs {@link PreLaunchMigrationManager} in a separate JVM with a temporary home and checks the files it leaves.
 */
class PreLaunchMigrationManagerTest {

	@TempDir
	Path tmp;

	/**
	 * Starts {@code mainClass} with the home at {@code tmp/home} and returns its exit code.
	 */
	private int run(String mainClass, String... args) throws Exception {
		// The child uses the same Java binary and class path as this test, so it can load the
		// nested StepsMain.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + tmp.resolve("home"), "-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(List.of(args));
		// Output goes to a file rather than a pipe, so a child that prints a lot can't block on a
		// full buffer.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(tmp.resolve("out").toFile()).start();
		boolean ended = process.waitFor(60, TimeUnit.SECONDS);
		// This does nothing for a process that has ended and kills one that timed out. The
		// assertion then fails before exitValue could throw.
		process.destroyForcibly();
		assertTrue(ended, "the process did not end by itself");
		return process.exitValue();
	}

	/**
	 * Makes a former working directory holding a file, runs the manager and checks that it moved.
	 */
	private void checkMigration(String... args) throws Exception {
		Path home = tmp.resolve("home");
		Files.createDirectories(home.resolve(".SolreVex/sub"));
		Files.writeString(home.resolve(".SolreVex/sub/file.txt"), "kept");
		assertEquals(0, run(PreLaunchMigrationManager.class.getName(), args), Files.readString(tmp.resolve("out")));
		// After the move the old directory is gone and its nested file keeps its content under the
		// new name.
		assertFalse(Files.exists(home.resolve(".SolreVex")));
		assertEquals("kept", Files.readString(home.resolve(".AIStudio/sub/file.txt")));
		assertTrue(Files.readString(home.resolve(".AIStudio/migration.log")).contains("Finished all pre-launch migration processes."));
	}

	@Test
	void commandLineMigratesFormerWorkingDirectory() throws Exception {
		checkMigration();
		// a former directory beside an existing working directory stays where it is
		Path home = tmp.resolve("home");
		// The first run created the working directory, so the new old-named directory sits beside
		// it and must not be moved.
		Files.createDirectories(home.resolve(".SolreVex"));
		assertEquals(0, run(PreLaunchMigrationManager.class.getName()));
		assertTrue(Files.isDirectory(home.resolve(".SolreVex")));
		assertFalse(Files.exists(home.resolve(".AIStudio/.SolreVex")));
	}

	@Test
	void commandLineCreatesWorkingDirectoryOnFreshHome() throws Exception {
		assertEquals(0, run(PreLaunchMigrationManager.class.getName()));
		assertTrue(Files.readString(tmp.resolve("home/.AIStudio/migration.log")).contains("Finished all pre-launch migration processes."));
	}

	@Test
	void uiModeMigratesAndEnds() throws Exception {
		// The --ui run must also end by itself within 60 seconds, so any window it shows has to be
		// disposed.
		checkMigration("--ui");
	}

	@Test
	void failedMigrationWritesFailureLogAndExits1() throws Exception {
		Path home = Files.createDirectories(tmp.resolve("home"));
		// A plain file with the working directory's name makes directory creation fail, so the
		// migration fails before any step runs.
		Files.writeString(home.resolve(".AIStudio"), "not a directory");
		assertEquals(1, run(StepsMain.class.getName()));
		List<Path> logs;
		try (Stream<Path> files = Files.list(home)) {
			// The failure log is looked for in the home because the working directory can't be
			// used, and its name carries an eight-digit and a six-digit timestamp part joined by
			// T.
			logs = files.filter(f -> f.getFileName().toString().matches("migration_failed_\\d{8}T\\d{6}\\.log")).toList();
		}
		assertEquals(1, logs.size());
		String log = Files.readString(logs.get(0));
		assertTrue(log.contains("SEVERE: The directory migration process failed."), log);
		// No step message may appear, so no step may run after a failed migration.
		assertFalse(log.contains("migration step"), log);
	}

	@Test
	void stepsRunByConditionAndVersionRecord() throws Exception {
		// On an empty home there is no record, so the first-start steps and the unconditional step
		// run, and VERSION_CHANGED does not.
		assertEquals(List.of("FIRST_START", "FIRST_START_OR_VERSION_CHANGED", "NO_CONDITION"), runSteps());
		// The second run finds the record the first one wrote, with the same version, so only the
		// unconditional step runs.
		assertEquals(List.of("NO_CONDITION"), runSteps());
		// A recorded version that differs from the build's makes the next run count as a version
		// change but not as a first start.
		Files.writeString(tmp.resolve("home/.AIStudio/last_launched_version"), "0.0.1");
		assertEquals(List.of("VERSION_CHANGED", "FIRST_START_OR_VERSION_CHANGED", "NO_CONDITION"), runSteps());
	}

	/**
	 * Runs {@link StepsMain} and returns the names of the steps that ran, checking that the failing one was logged.
	 */
	private List<String> runSteps() throws Exception {
		assertEquals(0, run(StepsMain.class.getName()), Files.readString(tmp.resolve("out")));
		String log = Files.readString(tmp.resolve("home/.AIStudio/migration.log"));
		// The failing step must be logged as a warning with its exception while the run still
		// exits 0.
		assertTrue(log.contains("WARNING: Pre launch migration failed for step fail") && log.contains("IllegalStateException: broken"), log);
		List<String> ran = new ArrayList<>();
		// Only successful steps match, so "fail" never appears in the returned list, and names are
		// collected in log order.
		Matcher matcher = Pattern.compile("Executed pre launch migration step '(\\w+)' successfully!").matcher(log);
		while (matcher.find()) {
			ran.add(matcher.group(1));
		}
		return ran;
	}

	/**
	 * Puts a failing step and one step for each condition into the manager's list, then runs the manager.
	 */
	public static class StepsMain {

		@SuppressWarnings("unchecked")
		public static void main(String[] args) throws Exception {
			// Reflection reaches the manager's private static list, which this child JVM alone
			// changes.
			Field field = PreLaunchMigrationManager.class.getDeclaredField("migrationSteps");
			field.setAccessible(true);
			List<MigrationStep> steps = (List<MigrationStep>) field.get(null);
			// The failing step is added ahead of the conditional ones, so their running shows that
			// one failure doesn't stop later steps.
			steps.add(new MigrationStep("fail", () -> {
				throw new IllegalStateException("broken");
			}));
			for (MigrationExecutionCondition condition : MigrationExecutionCondition.values()) {
				// One step is added per condition, named after it and doing nothing, so only its
				// condition decides whether it is logged as executed.
				steps.add(new MigrationStep(condition.name(), condition, () -> { }));
			}
			PreLaunchMigrationManager.main(args);
		}
	}
}
