/*
 * Runs the handler on selections set through PlatformUI and checks the files written under a
 * temporary root's C/src, with standard input and error swapped for each run. It covers a plain
 * system, a selection mixing a string with a system, and a file proxy whose model does not load.
 */
package fr.rallarex.timesquare.xccsltolc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.inria.aoste.timesquare.ccslkernel.model.TimeModel.CCSLModel.ClockConstraintSystem;
import fr.inria.aoste.timesquare.ccslkernel.model.TimeModel.CCSLModel.ClockConstraintSystem.Constraint;

class ToLCHandlerTest {

	@TempDir
	Path root;

	private Path src;

	@BeforeEach
	void makeSourceFolder() throws Exception {
		// C/src exists before each run, so a test can list it even when nothing is written.
		src = Files.createDirectories(root.resolve("C/src"));
	}

	private static ClockConstraintSystem system() {
		ClockConstraintSystem ccs = new ClockConstraintSystem("s");
		ccs.getClocks().add("a");
		ccs.getClocks().add("b");
		// p adds a third clock, so the compiled system has a, b and p, and N is 3.
		ccs.getConstraints().add(new Constraint("Periodic", "p").with("PeriodicBaseClock", "a")
				.with("PeriodicPeriod", "2").with("PeriodicOffset", "0"));
		ccs.getConstraints().add(new Constraint("Causes", null).with("LeftClock", "a").with("RightClock", "b"));
		return ccs;
	}

	/**
	 * Runs the command on the given selection, the temporary root and 10 steps on standard input,
	 * and returns what it wrote to standard error.
	 */
	private String execute(Object... selected) throws Exception {
		PlatformUI.setSelection(new StructuredSelection(selected));
		InputStream in = System.in;
		PrintStream err = System.err;
		ByteArrayOutputStream warnings = new ByteArrayOutputStream();
		// Answers the compiler's two questions: the root, then the step count.
		System.setIn(new ByteArrayInputStream((root + "\n10\n").getBytes()));
		System.setErr(new PrintStream(warnings, true));
		try {
			new ToLCHandler().execute(new ExecutionEvent());
		} finally {
			System.setIn(in);
			System.setErr(err);
		}
		return warnings.toString();
	}

	@Test
	void compilesTheSelectedSystem() throws Exception {
		execute(system());
		// Clocks are numbered in the order a, b, then the defined p, as the name table shows.
		assertTrue(Files.readString(src.resolve("param.h")).contains("#define N 3\n"));
		assertTrue(Files.readString(src.resolve("main.c")).contains("clockNameOfInt[][2] = {\"a\", \"b\", \"p\"};"));
	}

	@Test
	void warnsAboutWhatIsNoModelAndTreatsTheRest() throws Exception {
		// The string comes first, so its warning must not keep the system after it from being
		// compiled.
		String warnings = execute("notes.txt", system());
		assertTrue(warnings.contains("WARNING"), warnings);
		assertTrue(warnings.contains("Does not know what to do"), warnings);
		assertTrue(Files.exists(src.resolve("main.c")));
	}

	@Test
	void aFileThatDoesNotLoadIsReportedAndNothingIsWritten() throws Exception {
		// The proxies answer getName, getProject and getProjectRelativePath; every other call
		// returns null.
		IProject project = (IProject) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IProject.class }, (p, m, a) -> m.getName().equals("getName") ? "P" : null);
		IFile file = (IFile) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IFile.class },
				(p, m, a) -> switch (m.getName()) {
				case "getProject" -> project;
				case "getProjectRelativePath" -> org.eclipse.core.runtime.Path.fromPortableString("m/a.ccsl");
				case "getName" -> "a.ccsl";
				default -> null;
				});
		String warnings = execute(file);
		assertTrue(warnings.contains("AHandler.getModelForResource a.ccsl"), warnings);
		// The report carries the platform URI built from the project name P and the path m/a.ccsl.
		assertTrue(warnings.contains("platform:/resource/P/m/a.ccsl"), warnings);
		// An empty source folder shows that nothing was generated for the file.
		assertEquals(List.of(), List.of(src.toFile().list()));
	}
}
