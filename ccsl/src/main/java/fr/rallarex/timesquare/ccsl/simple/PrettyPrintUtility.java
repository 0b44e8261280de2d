/*
 * Prints a specification by handing its builder a Printer, whose every method forwards its own
 * name and arguments to one shared formatter. The builder drives the calls, so the output follows
 * its order exactly. Printer keeps no state between calls.
 */
package fr.rallarex.timesquare.ccsl.simple;

import fr.rallarex.timesquare.ccsl.ISimpleSpecification;

import java.util.StringJoiner;

/**
 * Prints a specification to standard output: a line naming it, then one line per call, in the
 * order the builder makes them.
 */
public class PrettyPrintUtility implements IUtility {

	/**
	 * No parameters are accepted, so every key and value is ignored.
	 */
	public void setParam(String k, Object v) {
	}

	public void treat(String uri, ISpecificationBuilder b) {
		// The header is written before build, so it appears even when the builder makes no calls.
		System.out.println("Specification " + uri);
		b.build(new Printer());
	}

	/**
	 * Prints call(arg, arg, ...); the operands of an expression follow its defined clock.
	 */
	private static void print(String call, Object... args) {
		// Prefix and suffix wrap whatever is joined, so an expression given no operands, e.g.
		// union("u"), still prints as union(u).
		StringJoiner line = new StringJoiner(", ", call + "(", ")");
		for (Object arg : args) {
			// A varargs array of operands is flattened into the line rather than printed as an
			// array reference; e.g. union("c", "a", "b") gives union(c, a, b).
			if (arg instanceof String[]) {
				for (String operand : (String[]) arg) {
					line.add(operand);
				}
			} else {
				// String.valueOf writes null as the text null, so a delay with no counting clock
				// shows as delayFor(d, a, 2, -1, null).
				line.add(String.valueOf(arg));
			}
		}
		System.out.println(line);
	}

	private static class Printer implements ISimpleSpecification {

		public void addClock(String clock) {
			print("addClock", clock);
		}

		public void causality(String left, String right) {
			print("causality", left, right);
		}

		public void causality(String left, String right, int min, int max) {
			print("causality", left, right, min, max);
		}

		public void delayFor(String clock, String reference, int delay, int upto, String countingClock) {
			print("delayFor", clock, reference, delay, upto, countingClock);
		}

		public void exclusion(String left, String right) {
			print("exclusion", left, right);
		}

		public void inf(String clock, String... operands) {
			print("inf", clock, operands);
		}

		public void intersection(String clock, String... operands) {
			print("intersection", clock, operands);
		}

		public void minus(String clock, String... operands) {
			print("minus", clock, operands);
		}

		public void periodic(String clock, String reference, int period, int offset, int upto) {
			print("periodic", clock, reference, period, offset, upto);
		}

		public void precedence(String left, String right) {
			print("precedence", left, right);
		}

		public void precedence(String left, String right, int min, int max) {
			print("precedence", left, right, min, max);
		}

		public void subclock(String subclock, String superclock) {
			print("subclock", subclock, superclock);
		}

		public void sup(String clock, String... operands) {
			print("sup", clock, operands);
		}

		public void union(String clock, String... operands) {
			print("union", clock, operands);
		}
	}
}
