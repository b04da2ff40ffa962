package com.solrevex.core.execution;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Offers static methods to retrieve the minimum --add-opens container.
 */
public enum AddOpens {
	/**
	 * An enum with no constants cannot be instantiated, so it serves only as a holder for the
	 * static members below.
	 */
	;

	public static final String ADD_OPENS = "--add-opens";
	public static final String ALL_UNNAMED = "ALL-UNNAMED";

	/**
	 * Each entry is "module/package"; all are opened to ALL-UNNAMED, i.e. to code on the
	 * classpath. Output keeps this order.
	 */
	public static final List<String> ADD_OPENS_PACKAGES = List.of(
			"java.desktop/sun.awt.shell",
			"java.desktop/sun.swing",
			"java.desktop/com.apple.eawt",
			"java.desktop/sun.lwawt.macosx",
			"java.desktop/javax.swing",
			"java.desktop/javax.swing.text.html",
			"java.desktop/java.awt",
			"java.base/java.util",
			"java.base/java.io",
			"java.base/java.net",
			"java.base/java.lang",
			"java.sql/java.sql",
			"java.base/java.nio",
			"java.base/java.lang.reflect",
			"java.base/sun.net.www.protocol.http",
			"java.base/sun.security.ssl",
			"java.security.jgss/sun.security.krb5",
			"java.base/sun.nio.ch",
			"java.base/sun.nio.fs",
			"java.base/java.time",
			"java.logging/java.util.logging",
			"java.base/java.util.concurrent",
			"java.base/java.util.stream",
			"java.base/java.lang.invoke",
			"java.base/java.util.jar",
			"java.base/sun.net.www.protocol.jar",
			"java.base/jdk.internal.misc");

	/**
	 * Returns all arguments as a List
	 * @param separate true, if each argument (name and value) should be a separate value in the list. False, if each argument should be a single value, e.g. " --add-opens java.desktop/sun.swing=ALL-UNNAMED"
	 */
	public static List<String> getAsArgumentList(boolean separate) {
		// With separate=true each package gives two entries, "--add-opens" and
		// "java.desktop/sun.swing=ALL-UNNAMED"; otherwise one entry with a leading space, "
		// --add-opens java.desktop/sun.swing=ALL-UNNAMED".
		List<String> arguments = new ArrayList<>();
		String argument;
		for (String addOpensPackage : ADD_OPENS_PACKAGES) {
			if (separate) {
				arguments.add(ADD_OPENS);
				argument = addOpensPackage;
			} else {
				argument = " " + ADD_OPENS + " " + addOpensPackage;
			}
			argument = argument + "=" + ALL_UNNAMED;
			arguments.add(argument);
		}
		return arguments;
	}

	/**
	 * Returns the add opens as a single argument, e.g. "--add-opens java.desktop/sun.awt.shell=ALL-UNNAMED --add-opens java.desktop/sun.swing=ALL-UNNAMED --add-opens ..."
	 */
	public static String getAsSingleArgument() {
		// Built from the separate form, so unlike the non-separate entries the result has no
		// leading space.
		return String.join(" ", getAsArgumentList(true));
	}

	public static String getAsSingleArgumentForBuildpack() {
		// Uses the "=" form, e.g. "--add-opens=java.base/java.util=ALL-UNNAMED", so each option is
		// one whitespace-free token.
		return ADD_OPENS_PACKAGES.stream().map(pkg -> ADD_OPENS + "=" + pkg + "=" + ALL_UNNAMED).collect(Collectors.joining(" "));
	}
}
