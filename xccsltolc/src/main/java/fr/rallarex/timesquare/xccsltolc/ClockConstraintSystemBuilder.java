/*
 * Replays a ClockConstraintSystem as ISimpleSpecification calls: each clock is declared first,
 * then each constraint in list order is matched by kind, with its arguments fetched by parameter
 * name. Expressions pass their defined clock as the first argument, while relations ignore it.
 * Integer parameters arrive as text and are parsed here; an unknown kind is logged and skipped
 * rather than stopping the build.
 */
package fr.rallarex.timesquare.xccsltolc;

import fr.inria.aoste.timesquare.ccslkernel.model.TimeModel.CCSLModel.ClockConstraintSystem;
import fr.inria.aoste.timesquare.ccslkernel.model.TimeModel.CCSLModel.ClockConstraintSystem.Constraint;
import fr.rallarex.timesquare.ccsl.ISimpleSpecification;
import fr.rallarex.timesquare.ccsl.simple.ISpecificationBuilder;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.console.ConsolePlugin;

/**
 * Makes the calls of a ClockConstraintSystem: one addClock per clock, then one call per
 * constraint, by the kind and parameter names of TimeSquare's library.
 */
public class ClockConstraintSystemBuilder implements ISpecificationBuilder {

	/**
	 * Read afresh on each build, so build can run again on another receiver.
	 */
	private final ClockConstraintSystem ccs;

	public ClockConstraintSystemBuilder(ClockConstraintSystem ccs) {
		this.ccs = ccs;
	}

	public void build(ISimpleSpecification spec) {
		// Receivers get all declared clocks before any constraint.
		for (String clock : ccs.getClocks()) {
			spec.addClock(clock);
		}
		for (Constraint c : ccs.getConstraints()) {
			String defined = c.getDefinedClock();
			switch (c.getKind()) {
			case "SubClock":
				spec.subclock(c.getArgument("LeftClock"), c.getArgument("RightClock"));
				break;
			case "Exclusion":
				spec.exclusion(c.getArgument("Clock1"), c.getArgument("Clock2"));
				break;
			case "Causes":
				spec.causality(c.getArgument("LeftClock"), c.getArgument("RightClock"));
				break;
			case "Precedes":
				spec.precedence(c.getArgument("LeftClock"), c.getArgument("RightClock"));
				break;
			case "Alternates":
				// Alternates has no call of its own and becomes a precedence with bounds 0 and 1.
				spec.precedence(c.getArgument("AlternatesLeftClock"), c.getArgument("AlternatesRightClock"), 0, 1);
				break;
			case "Union":
				spec.union(defined, c.getArgument("Clock1"), c.getArgument("Clock2"));
				break;
			case "Intersection":
				spec.intersection(defined, c.getArgument("Clock1"), c.getArgument("Clock2"));
				break;
			case "Inf":
				spec.inf(defined, c.getArgument("Clock1"), c.getArgument("Clock2"));
				break;
			case "Sup":
				spec.sup(defined, c.getArgument("Clock1"), c.getArgument("Clock2"));
				break;
			case "Minus":
				spec.minus(defined, c.getArgument("MinusLeftClock"), c.getArgument("MinusRightClock"));
				break;
			case "Periodic":
				// Every periodic gets -1 as upto, and parseInt throws NumberFormatException on a
				// missing or non-numeric argument, which ends the build.
				spec.periodic(defined, c.getArgument("PeriodicBaseClock"),
						Integer.parseInt(c.getArgument("PeriodicPeriod")),
						Integer.parseInt(c.getArgument("PeriodicOffset")), -1);
				break;
			case "DelayFor":
				String toDelay = c.getArgument("DelayForClockToDelay");
				String counting = c.getArgument("DelayForClockForCounting");
				// A delay counted on the delayed clock itself has no counting clock.
				spec.delayFor(defined, toDelay, Integer.parseInt(c.getArgument("DelayForDelay")), -1,
						toDelay.equals(counting) ? null : counting);
				break;
			default:
				// Only a warning is logged, so the constraints after it are still built.
				ConsolePlugin.log(new Status(IStatus.WARNING, "fr.aoste.timesquare.xccsltolc",
						"Does not know the constraint " + c.getKind() + ", skipped"));
			}
		}
	}
}
