/*
 * Turns clock relations and definitions, delivered through the ISpecification callbacks, into
 * extended CCSL constraints, then writes them out as one ClockConstraintSystem text. addClock and
 * the two add methods accumulate state in clocks, constraints and intDefs; print reads all three,
 * so it belongs after every add. Bounds, delays and n-ary operators are expressed with helper
 * constraints (DelayFor or SampledOn, Wait and UpTo pairs, nested binary definitions), whose
 * helper clock names derive from the defined or left clock. Integer arguments pass through addInt,
 * which names small values and declares larger ones.
 */
package fr.rallarex.timesquare.ccsl.extended;

import fr.rallarex.timesquare.ccsl.IConstraint;
import fr.rallarex.timesquare.ccsl.IDefinition;
import fr.rallarex.timesquare.ccsl.IRelation;
import fr.rallarex.timesquare.ccsl.ISpecification;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class XCCSLBuilder implements ISpecification {

	/**
	 * A set, so a clock added twice is declared once; print walks it in the unspecified HashSet
	 * order.
	 */
	private Set<String> clocks = new HashSet<String>();
	/**
	 * Printed in insertion order; every helper constraint is added before the constraint that
	 * refers to its clock.
	 */
	private ArrayList<IConstraint> constraints = new ArrayList<IConstraint>();

	@Override
	public void addClock(String name) {
		clocks.add(name);
	}

	/**
	 * Together with SUPPORTED_expressions, these are the names isConstraintSupported accepts, and
	 * they match the case labels of the two add methods.
	 */
	private static String[] SUPPORTED_relations = new String[] { "Subclock",
			"Exclusion", "Alternation", "Causality", "Precedence" };
	private static String[] SUPPORTED_expressions = "Union,Intersection,Minus,Inf,Sup,Periodic,DelayFor"
			.split(",");

	@Override
	public void add(IRelation relation) {
		// Every case returns, so only an unmatched name reaches the throw below.
		switch (relation.getConstraintName()) {
		case "Subclock":
			constraints.add(new Relation("SubClock", "LeftClock -> "
					+ relation.getLeft(), "RightClock -> "
					+ relation.getRight()));
			return;
		case "Exclusion":
			constraints.add(new Relation("Exclusion", "Clock1 -> "
					+ relation.getLeft(), "Clock2 -> " + relation.getRight()));
			return;
		case "Precedence": {
			// Absent parameters fall back to a lower bound of 0 and an upper bound of -1.
			int min = relation.getIntParam("min", 0);
			int max = relation.getIntParam("max", -1);/* infinite */
			// The exact bounds 0 and 1 become an Alternates constraint instead of Precedes.
			if (min == 0 && max == 1) {
				alternates(relation);
				return;
			}
			String left = relation.getLeft();
			if (min > 0) {
				// The left clock is delayed by min of its own ticks: left a with min 2 gives
				// helper _a_2, and since ref equals base, delay emits a DelayFor here.
				String left_min = '_' + left + '_' + min;
				delay(left_min, left, min, left);
				left = left_min;
			}
			if (max != -1) {
				// A bounded max is only reported on standard error; the emitted constraint keeps
				// the lower bound alone.
				System.err.println("Ignore max:" + min + " " + max);
			}
			constraints.add(new Relation("Precedes", "LeftClock -> "
					+ left, "RightClock -> " + relation.getRight()));
			return;
		}

		case "Alternation": {
			alternates(relation);
			return;
		}
		// Same lowering as Precedence, without the Alternates shortcut, and emitting Causes.
		case "Causality": {
			int min = relation.getIntParam("min", 0);
			int max = relation.getIntParam("max", -1);/* infinite */
			String left = relation.getLeft();
			if (min > 0) {
				String left_min = '_' + left + '_' + min;
				delay(left_min, left, min, left);
				left = left_min;
			}
			if (max != -1) {
				System.err.println("Ignore max:" + min + " " + max);
			}
			constraints.add(new Relation("Causes", "LeftClock -> " + left,
					"RightClock -> " + relation.getRight()));
			return;
		}
		}
		throw new RuntimeException("Unsupported relation " + relation);

	}

	/**
	 * Shared by Alternation and by Precedence with bounds 0 and 1.
	 */
	private void alternates(IRelation relation) {
		constraints.add(new Relation("Alternates", "AlternatesLeftClock -> "
				+ relation.getLeft(), "AlternatesRightClock -> "
				+ relation.getRight()));
	}

	@Override
	public void add(IDefinition definition) {
		switch (definition.getConstraintName()) {
		case "Union":
		case "Intersection":
			build(definition);
			return;
		// Minus keeps its own role names for the outer definition only; buildOther switches the
		// nested parts to Union with Clock1 and Clock2.
		case "Minus":
			build(definition, "MinusLeftClock", "MinusRightClock");
			return;
		case "Inf":
		case "Sup":
			build(definition);
			return;
		case "DelayFor":
			// from is the delay and upto an optional cut-off, where -1 means none.
			int from = definition.getIntParam("from", 0);
			int upto = definition.getIntParam("upto", -1);
			String base = definition.getRefClocks()[0];
			String b = base;
			String defClk = definition.getDefinedClock();
			// With a cut-off the base is limited first: for defined clock d and upto 5, d_w waits
			// 5 base ticks, d_u follows base with d_w as killer, and d_u is the clock that gets
			// delayed.
			if (upto != -1) {
				constraints
						.add(new StringExpression("Wait", defClk + "_w",
								"WaitingClock -> " + base,
								"WaitingValue -> " + addInt(upto)));
				constraints
						.add(new StringExpression("UpTo", defClk + "_u",
								"ClockToFollow -> " + base,
								"KillerCLock -> " + defClk + "_w"));
				b = defClk + "_u";
			}
			// A second reference clock becomes the counting clock; otherwise counting stays on the
			// first reference, even when d_u is the clock being delayed.
			if (definition.getRefClocks().length > 1) {
				base = definition.getRefClocks()[1];
			}

			// With from 0 and a counting clock distinct from b, delay emits SampledOn instead of
			// DelayFor.
			delay(defClk, b, from, base);
			return;
		case "Periodic":
			// Absent parameters give period 1, offset 0 and no cut-off.
			int period = definition.getIntParam("period", 1);
			from = definition.getIntParam("from", 0);
			upto = definition.getIntParam("upto", -1);
			defClk = definition.getDefinedClock();
			base = definition.getRefClocks()[0];
			// The wait value here is upto + period (upto 10, period 3 gives "_13"). The helper
			// names derive from defClk, as for DelayFor.
			if (upto != -1) {
				constraints
						.add(new StringExpression("Wait", defClk + "_w",
								"WaitingClock -> " + base,
								"WaitingValue -> " + addInt(upto + period)));
				constraints
						.add(new StringExpression("UpTo", defClk + "_u",
								"ClockToFollow -> " + base,
								"KillerCLock -> " + defClk + "_w"));
				// From here the Periodic constraint takes d_u as its base instead of the reference
				// clock.
				base = defClk + "_u";
			}
			// Period 3 becomes the name three; period 12 becomes _12 plus an integer declaration.
			String p = addInt(period);
			String o = addInt(from);
			constraints.add(new StringExpression("Periodic",
					defClk,
					"PeriodicBaseClock -> " + base,
					"PeriodicPeriod -> " + p,
					"PeriodicOffset -> " + o
			));
			return;
		}
		throw new RuntimeException("Unsupported definition " + definition);
	}

	// A zero delay counted on another clock is a sampling; anything else is a DelayFor.
	private void delay(String defClk, String ref, int delay, String base) {
		// Only a zero delay on a clock other than ref gives SampledOn; delay 0 counted on ref
		// itself still yields a DelayFor by zero.
		if (base.equals(ref) || delay != 0) {
			constraints.add(new StringExpression("DelayFor", defClk,
					"DelayForClockToDelay -> " + ref,
					"DelayForClockForCounting -> " + base,
					"DelayForDelay -> " + addInt(delay)));
		} else {
			constraints.add(new StringExpression("SampledOn", defClk,
					"SampledOnSampledClock -> " + ref,
					"SampledOnTrigger -> " + base));
		}
	}

	/**
	 * Values 0 to 10 map to the names in periods; 25 returns _25 and records its declaration once,
	 * since intDefs is a set. A negative value indexes periods below zero and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String addInt(int v) {
		if (v < periods.length) {
			return periods[v];
		}
		String name = "_" + v;
		intDefs.add("Integer " + name + ":int = " + v);
		return name;
	}

	private Set<String> intDefs = new HashSet<String>();
	private static String[] periods = { "zero", "one", "two", "three", "four",
			"five", "six", "seven", "eight", "nine", "ten" };

	/**
	 * Supplies the role names and hands the definition's reference clocks to buildOther.
	 */
	private void build(IDefinition definition, String left, String right) {
		buildOther(definition.getConstraintName(), definition.getDefinedClock(),
				left, right, definition.getRefClocks());
	}

	/**
	 * Folds an n-ary operator into a chain of binary definitions. Clocks a, b, c defining d give d
	 * = op(a, d_0) and d_0 = op(b, c), or d_0 = Union(b, c) for a Minus, which takes b and c from a.
	 * The inner definitions are added first, and fewer than two clocks throws on clocks[1].
	 */
	private void buildOther(String cName, String def, String left,
			String right, String... clocks) {
		String r = clocks[1];
		if (clocks.length > 2) {
			String newDef = def + "_0";
			boolean minus = cName.equals("Minus");
			// Each nesting level appends _0, so clocks a, b, c, e defining d give helpers d_0 and
			// d_0_0.
			buildOther(minus ? "Union" : cName, newDef,
					minus ? "Clock1" : left, minus ? "Clock2" : right,
					Arrays.copyOfRange(clocks, 1, clocks.length));
			r = newDef;
		}
		// Each binding is written as role -> clock for the Definition constraint.
		constraints.add(new Definition(cName, // constrainname
				def, // Definied clock
				left + " -> " + clocks[0], // Left Ref
				right + " -> " + r // right ref
		));
	}

	/**
	 * Union, Intersection, Inf and Sup share the Clock1 and Clock2 roles.
	 */
	private void build(IDefinition definition) {
		build(definition, "Clock1", "Clock2");
	}

	@Override
	public boolean isConstraintSupported(String name) {
		// Case-sensitive exact match against both name arrays.
		for (String s : SUPPORTED_relations) {
			if (s.equals(name)) {
				return true;
			}
		}
		for (String s : SUPPORTED_expressions) {
			if (s.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prints clocks, then integer declarations, then constraints. Set iteration order is
	 * unspecified, and closing pw closes wr too. A failed write throws RuntimeException.
	 */
	public void print(Writer wr, String name) {
		PrintWriter pw = new PrintWriter(wr);
		pw.println("ClockConstraintSystem " + name + " {");
		pw.println("    imports {");
		pw.println("\t\timport \"platform:/plugin/fr.inria.aoste.timesquare.ccslkernel.model/ccsllibrary/kernel.ccslLib\" as lib0;");
		pw.println("\t\timport \"platform:/plugin/fr.inria.aoste.timesquare.ccslkernel.model/ccsllibrary/CCSL.ccslLib\" as lib1;");
		pw.println("    }");
		pw.println("    entryBlock main");
		pw.println();
		pw.println("    Block main {");
		for (String clock : clocks) {
			pw.println("\t\tClock " + clock);
		}
		pw.println();
		for (String def : intDefs) {
			pw.println("\t\t" + def);
		}
		pw.println();
		for (IConstraint cons : constraints) {
			pw.println("        " + cons.toString());
		}
		pw.println("\t}");
		pw.println("}");
		// checkError runs after close, so a failure raised while closing is reported as well.
		pw.close();
		if (pw.checkError()) {
			throw new RuntimeException("Could not print " + name);
		}
	}

	public void printTo(String name, File path) throws IOException {
		// Only existence is checked; creating the directory is left to the caller.
		if (!path.exists()) {
			throw new RuntimeException("Path " + path
					+ " does not exist. Should create before calling");
		}
		// Name sys gives sys.extendedCCSL inside path, and FileWriter overwrites an existing file.
		File f = new File(path, name + ".extendedCCSL");
		FileWriter fw = new FileWriter(f);
		print(fw, name);
		// print has already closed fw through its PrintWriter, so this second close has no further
		// effect.
		fw.close();
	}
}
