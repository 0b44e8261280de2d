package fr.rallarex.timesquare.xccsltolc;

import fr.inria.aoste.timesquare.ccslkernel.model.TimeModel.CCSLModel.ClockConstraintSystem;
import fr.rallarex.timesquare.ccsl.eccogen.EfficientCompileUtility;

/**
 * Hands each selected system to the eccogen compiler, which asks for the root of the C code and
 * a step count.
 */
public class ToLCHandler extends AHandler {

	@Override
	protected void treatCCS(ClockConstraintSystem ccs) {
		// AHandler has already reported a file that did not load.
		if (ccs == null)
			return;
		new EfficientCompileUtility().treat(ccs.getName(), new ClockConstraintSystemBuilder(ccs));
	}
}
