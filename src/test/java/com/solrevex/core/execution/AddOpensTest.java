/*
 * Pins the string forms that AddOpens builds from ADD_OPENS_PACKAGES and how they relate: separate
 * tokens, one entry per package with a leading space, a single space-joined argument, and a
 * variant of that argument with "=".
 */
package com.solrevex.core.execution;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Checks the forms of the --add-opens arguments.
 */
class AddOpensTest {

	@Test
	void argumentForms() {
		int count = AddOpens.ADD_OPENS_PACKAGES.size();
		List<String> separate = AddOpens.getAsArgumentList(true);
		List<String> joined = AddOpens.getAsArgumentList(false);
		// The separate form has two tokens per package, the flag and then its value.
		assertEquals(2 * count, separate.size());
		assertEquals(List.of("--add-opens", "java.desktop/sun.awt.shell=ALL-UNNAMED", "--add-opens", "java.desktop/sun.swing=ALL-UNNAMED"), separate.subList(0, 4));
		assertEquals(List.of(" --add-opens java.desktop/sun.awt.shell=ALL-UNNAMED", " --add-opens java.desktop/sun.swing=ALL-UNNAMED"), joined.subList(0, 2));
		// Only the last joined entry is checked, so the package list must end with
		// java.base/jdk.internal.misc.
		assertEquals(" --add-opens java.base/jdk.internal.misc=ALL-UNNAMED", joined.get(count - 1));
		String single = AddOpens.getAsSingleArgument();
		assertTrue(single.startsWith("--add-opens java.desktop/sun.awt.shell=ALL-UNNAMED --add-opens java.desktop/sun.swing=ALL-UNNAMED "), single);
		// The single argument is all joined entries concatenated, with the first leading space
		// dropped.
		assertEquals(String.join("", joined).substring(1), single);
		String buildpack = AddOpens.getAsSingleArgumentForBuildpack();
		assertTrue(buildpack.startsWith("--add-opens=java.desktop/sun.awt.shell=ALL-UNNAMED --add-opens=java.desktop/sun.swing=ALL-UNNAMED "), buildpack);
		// The buildpack form differs from the single argument only by "=" instead of a space after
		// each flag.
		assertEquals(single.replace("--add-opens ", "--add-opens="), buildpack);
	}
}
