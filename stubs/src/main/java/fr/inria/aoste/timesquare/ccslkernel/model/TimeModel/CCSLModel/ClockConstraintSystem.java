// Stand-in for TimeSquare's CCSL model, which no registry serves: a system of clocks and of
// constraints, each named by its kind in TimeSquare's library, with the clock it defines
// (expressions only) and its arguments by parameter name. Integer arguments are given as text.
package fr.inria.aoste.timesquare.ccslkernel.model.TimeModel.CCSLModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class ClockConstraintSystem extends MinimalEObjectImpl.Container {

	public static class Constraint {

		private final String kind;
		private final String definedClock;
		private final Map<String, String> arguments = new HashMap<String, String>();

		/**
		 * definedClock is null for a relation.
		 */
		public Constraint(String kind, String definedClock) {
			this.kind = kind;
			this.definedClock = definedClock;
		}

		public Constraint with(String parameter, String value) {
			arguments.put(parameter, value);
			return this;
		}

		public String getKind() {
			return kind;
		}

		public String getDefinedClock() {
			return definedClock;
		}

		public String getArgument(String parameter) {
			return arguments.get(parameter);
		}
	}

	private final String name;
	private final List<String> clocks = new ArrayList<String>();
	private final List<Constraint> constraints = new ArrayList<Constraint>();

	public ClockConstraintSystem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The live list of clock names.
	 */
	public List<String> getClocks() {
		return clocks;
	}

	/**
	 * The live list of constraints, in their order in the system.
	 */
	public List<Constraint> getConstraints() {
		return constraints;
	}
}
