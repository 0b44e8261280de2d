package fr.rallarex.timesquare.xccsltolc;

import fr.inria.aoste.timesquare.ccslkernel.model.TimeModel.CCSLModel.ClockConstraintSystem;
import fr.inria.aoste.timesquare.ccslkernel.model.TimeModel.CCSLModel.ClockConstraintSystem.Constraint;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Plays the workbench's part: selects a small system and a text that is no model, then runs the
 * command. Standard input gives the root of the C code and a step count.
 */
public class Example {

	public static void main(String[] args) throws ExecutionException {
		ClockConstraintSystem ccs = new ClockConstraintSystem("example");
		ccs.getClocks().add("a");
		ccs.getClocks().add("b");
		ccs.getConstraints().add(new Constraint("Periodic", "p").with("PeriodicBaseClock", "a")
				.with("PeriodicPeriod", "2").with("PeriodicOffset", "1"));
		ccs.getConstraints().add(new Constraint("Union", "u").with("Clock1", "p").with("Clock2", "b"));
		ccs.getConstraints().add(new Constraint("Precedes", null).with("LeftClock", "a").with("RightClock", "b"));
		PlatformUI.setSelection(new StructuredSelection(new Object[] { ccs, "notes.txt" }));
		new ToLCHandler().execute(new ExecutionEvent());
	}
}
