/*
 * Checks the builder's translation by running it through PrettyPrintUtility and comparing the
 * printed calls, so each expected line is a call the builder made, with its arguments. calls
 * redirects standard output around one treat; relation builds a constraint with no defined clock
 * and two named arguments.
 */
package fr.rallarex.timesquare.xccsltolc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import fr.inria.aoste.timesquare.ccslkernel.model.TimeModel.CCSLModel.ClockConstraintSystem;
import fr.inria.aoste.timesquare.ccslkernel.model.TimeModel.CCSLModel.ClockConstraintSystem.Constraint;
import fr.rallarex.timesquare.ccsl.simple.PrettyPrintUtility;

class ClockConstraintSystemBuilderTest {

	/**
	 * println ends lines with the platform separator, so expected texts are joined on it and end
	 * with an empty string for the last one.
	 */
	private static final String OUT = System.lineSeparator();

	/**
	 * The calls that the builder makes for ccs, as PrettyPrintUtility prints them.
	 */
	private static String calls(ClockConstraintSystem ccs) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes sure every println lands in the buffer before it is read; finally
		// restores the real stream even if the builder throws.
		System.setOut(new PrintStream(printed, true));
		try {
			new PrettyPrintUtility().treat("s", new ClockConstraintSystemBuilder(ccs));
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	private static Constraint relation(String kind, String left, String leftClock, String right, String rightClock) {
		return new Constraint(kind, null).with(left, leftClock).with(right, rightClock);
	}

	@Test
	void eachKindGivesItsCall() {
		ClockConstraintSystem ccs = new ClockConstraintSystem("s");
		ccs.getClocks().add("a");
		ccs.getClocks().add("b");
		ccs.getConstraints().add(relation("SubClock", "LeftClock", "a", "RightClock", "b"));
		ccs.getConstraints().add(relation("Exclusion", "Clock1", "a", "Clock2", "b"));
		ccs.getConstraints().add(relation("Causes", "LeftClock", "a", "RightClock", "b"));
		ccs.getConstraints().add(relation("Precedes", "LeftClock", "a", "RightClock", "b"));
		// Alternates uses parameter names of its own, unlike the other relations.
		ccs.getConstraints().add(relation("Alternates", "AlternatesLeftClock", "a", "AlternatesRightClock", "b"));
		ccs.getConstraints().add(new Constraint("Union", "u").with("Clock1", "a").with("Clock2", "b"));
		ccs.getConstraints().add(new Constraint("Intersection", "i").with("Clock1", "a").with("Clock2", "b"));
		ccs.getConstraints().add(new Constraint("Inf", "f").with("Clock1", "a").with("Clock2", "b"));
		ccs.getConstraints().add(new Constraint("Sup", "s").with("Clock1", "a").with("Clock2", "b"));
		ccs.getConstraints().add(new Constraint("Minus", "m").with("MinusLeftClock", "a").with("MinusRightClock", "b"));
		ccs.getConstraints().add(new Constraint("Periodic", "p").with("PeriodicBaseClock", "a")
				.with("PeriodicPeriod", "3").with("PeriodicOffset", "1"));
		// Counting on the clock being delayed gives a null counting clock, printed as null;
		// counting on b passes b.
		ccs.getConstraints().add(new Constraint("DelayFor", "d").with("DelayForClockToDelay", "a")
				.with("DelayForClockForCounting", "a").with("DelayForDelay", "2"));
		ccs.getConstraints().add(new Constraint("DelayFor", "e").with("DelayForClockToDelay", "a")
				.with("DelayForClockForCounting", "b").with("DelayForDelay", "4"));
		// Defined clocks u, i, f, s, m, p, d and e come first in their calls, and periodic gets -1
		// as upto although no bound was given.
		assertEquals(String.join(OUT, "Specification s", "addClock(a)", "addClock(b)", "subclock(a, b)",
				"exclusion(a, b)", "causality(a, b)", "precedence(a, b)", "precedence(a, b, 0, 1)", "union(u, a, b)",
				"intersection(i, a, b)", "inf(f, a, b)", "sup(s, a, b)", "minus(m, a, b)", "periodic(p, a, 3, 1, -1)",
				"delayFor(d, a, 2, -1, null)", "delayFor(e, a, 4, -1, b)", ""), calls(ccs));
	}

	@Test
	void anUnknownKindIsSkippedWithAWarning() {
		ClockConstraintSystem ccs = new ClockConstraintSystem("s");
		ccs.getClocks().add("a");
		// SampledOn has no case in the builder, so it produces no call, only a warning.
		ccs.getConstraints().add(new Constraint("SampledOn", "x").with("SampledOnSampledClock", "a"));
		PrintStream err = System.err;
		ByteArrayOutputStream warnings = new ByteArrayOutputStream();
		// The warning goes through ConsolePlugin.log to standard error, so that stream is captured
		// too, around the same call.
		System.setErr(new PrintStream(warnings, true));
		try {
			assertEquals(String.join(OUT, "Specification s", "addClock(a)", ""), calls(ccs));
		} finally {
			System.setErr(err);
		}
		// The check looks only for the severity and the kind in the status text, not for its exact
		// wording.
		assertTrue(warnings.toString().contains("WARNING"), warnings.toString());
		assertTrue(warnings.toString().contains("SampledOn"), warnings.toString());
	}
}
