/*
 * Each test passes its specification as a lambda builder and checks what the compiled program
 * prints: either the whole schedule under -DCORRECT or the tick count per clock under -DNORMAL.
 * run swaps standard input for the answers the compiler asks for and restores it in finally, so a
 * failing compile leaves System.in as it was for later tests.
 */
package fr.rallarex.timesquare.ccsl.eccogen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.rallarex.timesquare.ccsl.simple.ISpecificationBuilder;

/**
 * Compiles a specification into a temporary root that holds a copy of ccsl/C, then builds and
 * runs the generated program for 10 steps.
 */
class EfficientCompileUtilityTest {

	/**
	 * JUnit gives each test a fresh directory, so files from an earlier test never mix in.
	 */
	@TempDir
	Path root;

	private String run(ISpecificationBuilder b, String options) throws Exception {
		Path c = Paths.get("C");
		try (Stream<Path> files = Files.walk(c)) {
			// Files.walk yields a directory before its contents, so each folder exists before
			// files are copied into it; the relative path C/... is kept under root.
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, root.resolve(f.toString()));
			}
		}
		InputStream in = System.in;
		// The compiler reads the root of the C code first, then the step count, one per line.
		System.setIn(new ByteArrayInputStream((root + "\n10\n").getBytes()));
		try {
			new EfficientCompileUtility().treat("test", b);
		} finally {
			System.setIn(in);
		}
		exec("make", "-s", "-C", root.resolve("C").toString(), "OPTIONS=" + options);
		// The program that make built in the copied C directory is run with no arguments.
		return exec(root.resolve("C/main").toString());
	}

	private static String exec(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// The process output is the failure message, so a failing make or run shows its own
		// errors.
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	/**
	 * The number of ticks of each clock, read from the table that -DNORMAL prints.
	 */
	private Map<String, Integer> ticks(ISpecificationBuilder b) throws Exception {
		Map<String, Integer> ticks = new LinkedHashMap<>();
		String[] lines = run(b, "-DNORMAL").split("\n");
		for (int i = 1; i < lines.length; i++) {
			String[] cells = lines[i].split("\t+");
			ticks.put(cells[0], Integer.parseInt(cells[1]));
		}
		return ticks;
	}

	@Test
	void printsTheScheduleOfAPeriodicClockAnExpressionAndARelation() throws Exception {
		String schedule = run(s -> {
			s.addClock("a");
			s.addClock("b");
			s.periodic("p", "a", 2, 1, -1);
			s.union("u", "p", "b");
			s.precedence("a", "b");
		}, "-DCORRECT");
		// p ticks on every second tick of a from the second on; b may not tick before a has.
		assertEquals("a \n\n" + "a b p u \n\na b u \n\n".repeat(4) + "a b p u \n\n", schedule);
	}

	@Test
	void boundedPrecedenceInsideAComponent() throws Exception {
		assertEquals(Map.of("x", 5, "p", 2), ticks(s -> {
			s.addClock("x");
			s.addClock("p");
			s.periodic("p", "x", 2, 1, -1);
			s.precedence("x", "p", 0, 3);
		}));
	}

	@Test
	void delayCountedOnAnotherClock() throws Exception {
		assertEquals(Map.of("x", 10, "y", 10, "z", 8), ticks(s -> {
			s.addClock("x");
			s.addClock("y");
			s.addClock("z");
			s.delayFor("z", "x", 2, -1, "y");
		}));
	}

	@Test
	void periodicClockOnADelayedClock() throws Exception {
		assertEquals(Map.of("x", 10, "y", 10, "z", 8, "p", 4), ticks(s -> {
			s.addClock("x");
			s.addClock("y");
			s.addClock("z");
			s.addClock("p");
			s.delayFor("z", "x", 2, -1, "y");
			// Period 2 over z's 8 ticks gives p its 4 ticks.
			s.periodic("p", "z", 2, 0, -1);
		}));
	}

	@Test
	void periodicClockPastTheLastTickOfABoundedClock() throws Exception {
		assertEquals(Map.of("x", 10, "f", 2, "g", 0), ticks(s -> {
			s.addClock("x");
			s.addClock("f");
			s.addClock("g");
			s.periodic("f", "x", 1, 0, 2);
			// g's first tick would fall on f's sixth tick, but f stops after 2, so g never ticks.
			s.periodic("g", "f", 2, 5, -1);
			s.precedence("x", "g");
		}));
	}

	@Test
	void relationGuardSilencesTheSourceOfItsOwnComponent() throws Exception {
		assertEquals(Map.of("x", 10, "p", 5, "y", 0, "q", 0), ticks(s -> {
			s.addClock("x");
			s.addClock("p");
			s.addClock("y");
			s.addClock("q");
			s.periodic("p", "x", 2, 1, -1);
			s.precedence("x", "p");
			s.periodic("q", "y", 2, 1, -1);
			s.precedence("q", "y");
		}));
	}

	@Test
	void boundedCausalityInsideAComponentAllowsItsMax() throws Exception {
		assertEquals(Map.of("x", 5, "p", 3), ticks(s -> {
			s.addClock("x");
			s.addClock("p");
			s.periodic("p", "x", 2, 0, 5);
			s.causality("x", "p", 0, 2);
		}));
	}
}
