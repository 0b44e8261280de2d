/*
 * Replaces System.out with an autoflushing buffer around one treat call and restores it in
 * finally. Every method of the specification, both overloads included, is called once, and each
 * must give its own line.
 */
package fr.rallarex.timesquare.ccsl.simple;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class PrettyPrintUtilityTest {

	@Test
	void printsOneLinePerCallWithItsArguments() {
		ISpecificationBuilder b = s -> {
			s.addClock("a");
			s.causality("a", "b");
			s.causality("a", "b", 0, 2);
			s.delayFor("z", "x", 2, -1, "y");
			s.exclusion("a", "b");
			s.inf("i", "a", "b");
			s.intersection("n", "a", "b", "c");
			s.minus("m", "a", "b");
			s.periodic("p", "a", 2, 1, -1);
			s.precedence("a", "b");
			s.precedence("a", "b", 1, 3);
			s.subclock("a", "b");
			s.sup("s", "a", "b");
			s.union("c", "a", "b");
		};
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			new PrettyPrintUtility().treat("spec.ccsl", b);
		} finally {
			System.setOut(out);
		}
		// println ends each line with the platform separator, so the expected lines are joined on
		// it and the trailing empty string adds the one after the last line.
		assertEquals(String.join(System.lineSeparator(), "Specification spec.ccsl", "addClock(a)",
				"causality(a, b)", "causality(a, b, 0, 2)", "delayFor(z, x, 2, -1, y)", "exclusion(a, b)",
				"inf(i, a, b)", "intersection(n, a, b, c)", "minus(m, a, b)", "periodic(p, a, 2, 1, -1)",
				"precedence(a, b)", "precedence(a, b, 1, 3)", "subclock(a, b)", "sup(s, a, b)", "union(c, a, b)", ""),
				printed.toString());
	}
}
