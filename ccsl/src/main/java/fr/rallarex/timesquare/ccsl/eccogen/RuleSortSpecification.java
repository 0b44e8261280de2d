package fr.rallarex.timesquare.ccsl.eccogen;

import fr.rallarex.timesquare.ccsl.ISimpleSpecification;
import fr.rallarex.timesquare.ccsl.eccogen.DataSimpleInstruction.TypeInstruction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * We receive rules and we sort them We assume that no clock is over defined
 *
 */
public class RuleSortSpecification implements ISimpleSpecification {
	
	/**
	 * The map between clock names and clock numbers
	 */
	Hashtable<String, Integer> nameToInt;
	
	/**
	 * How many clocks, stores for convenience
	 */
	int clockNumber;
	/**
	 * A table that remembers the definition of clocks Definitions[i] is
	 * the definition of the i th clock. If the operator is not a
	 * definition, the instruction is added to relations
	 */
	DataSimpleInstruction[] definitions;
	/**
	 * A list such that periodics.get(i) is a list containing all periodic
	 * clocks based on a clock numbered i.
	 */
	ArrayList<ArrayList<DataSimpleInstruction>> periodics;
	/**
	 * Contains all rules that do not define a clock (causality, exclusion,
	 * precedence, subclock)
	 */
	List<DataSimpleInstruction> relations;
	/**
	 * Contains the periodic rules whose base clock is defined by an
	 * addClock
	 */
	ArrayList<DataSimpleInstruction> addClockPeriodics;
	/**
	 * Contains the list fo rules in correct order with respect to
	 * dependencies
	 */
	ArrayList<DataSimpleInstruction> orderedRules;
	/**
	 * Contains all rules defining an intersection, union, inf, sup or other
	 * thing that sets the value of a clock that was already defined.
	 */
	ArrayList<DataSimpleInstruction> overDefinition;
	/**
	 * Set by the first call to getOrderedRules; rules registered after that call are not added to
	 * the ordering.
	 */
	private boolean computed = false;
	/**
	 * True means the clock has no pending definition, either because none was registered or
	 * because define has already placed it; every register method sets it to false and define sets
	 * it back to true.
	 */
	boolean[] defined;


	// Initializer
	RuleSortSpecification(Hashtable<String, Integer> nameToInt) {
		super();
		this.addClockPeriodics = new ArrayList<DataSimpleInstruction>();
		this.relations = new ArrayList<DataSimpleInstruction>();
		this.orderedRules = new ArrayList<DataSimpleInstruction>();
		this.overDefinition = new ArrayList<DataSimpleInstruction>();
		this.nameToInt = nameToInt;
		// nameToInt must map its names onto the distinct indices 0 to size-1, and every clock name
		// passed to this object must be a key, or the array and list lookups fail.
		this.clockNumber = nameToInt.size();
		defined = new boolean[clockNumber];

		this.definitions = new DataSimpleInstruction[clockNumber];
		this.periodics = new ArrayList<ArrayList<DataSimpleInstruction>>(
				clockNumber);
		for (int i = 0; i < clockNumber; i++) {
			this.periodics.add(new ArrayList<DataSimpleInstruction>());
			// Starts true so that the first registration for each clock is accepted.
			this.defined[i] = true;
		}
	}
	private void computeOrderedRules() {
		// First, all addClocks
		for (int i = 0; i < clockNumber; i++) {
			// Requires every clock index to have a registered definition, because definitions[i]
			// stays null until then.
			if (definitions[i].type == TypeInstruction.ADDCLOCK) {
				define(i);
			}
		}
		// Periodic rules on addClock bases go after every addClock, so both the base and the
		// periodic clock, which periodic() also registers as an addClock, precede them.
		orderedRules.addAll(addClockPeriodics);

		// Then, all other definitions
		for (int i = 0; i < clockNumber; i++) {
			// Skips clocks already placed as operands of an earlier definition.
			if (!defined[i]) {
				define(i);
			}
		}

		// Relations come last, once every clock they mention has been placed.
		orderedRules.addAll(relations);
		computed = true;

	}
	/**
	 * @return A List containing all rules in correct order with respect to
	 *         their dependencies
	 */
	public ArrayList<DataSimpleInstruction> getOrderedRules() {
		if (!computed) {
			computeOrderedRules();
		}
		// This is the internal list, so changes made by the caller change later results.
		return orderedRules;
	}

	
	public ArrayList<DataSimpleInstruction> getRevOrderedRules(){
		// Copied before reversing so the stored order is left unchanged.
		ArrayList<DataSimpleInstruction> aux = new ArrayList<DataSimpleInstruction>(getOrderedRules());
		Collections.reverse(aux);
		return aux;
	}
	/**
	 * Defines clock c in orderedRules. Assumes that periodics and
	 * definitions are filled.
	 * 
	 * @param c
	 *            The index of the clock to define
	 */
	private void define( int c) {
		switch (definitions[c].type) {
		case ADDCLOCK:
			orderedRules.add(definitions[c]);
			// Deferred rather than emitted here; computeOrderedRules appends them after all
			// addClocks.
			addClockPeriodics.addAll(periodics.get(c));
			break;

		case INF:
		case INTER:
		case MINUS:
		case SUP:
		case UNION:
			// Operands are placed before the clock they define. The clock is marked only after
			// this recursion, so an operand that depends back on c recurses without end.
			for (int i = 0; i < definitions[c].argStrings.length; i++) {
				if (!defined[nameToInt.get(definitions[c].argStrings[i])]) {
					define(nameToInt.get(definitions[c].argStrings[i]));
				}
			}
			orderedRules.add(definitions[c]);
			// A periodic rule on this clock follows its definition directly.
			orderedRules.addAll(periodics.get(c));
			break;

		case DELAY:
			// The delayed clock and the delaying clock are both placed before the delay rule.
			if (!defined[nameToInt.get(definitions[c].argString1)]) {
				define(nameToInt.get(definitions[c].argString1));
			}
			if (!defined[nameToInt.get(definitions[c].argString2)]) {
				define(nameToInt.get(definitions[c].argString2));
			}
			orderedRules.add(definitions[c]);
			// As for the expressions, a periodic rule on this clock follows its definition.
			orderedRules.addAll(periodics.get(c));
			break;
		default:
			System.err.print("A definition is a relation in RuleSort");
		}

		defined[c] = true;
	}


	/**
	 * Registers the declaration of a clock
	 * 
	 * @param clockName
	 *            name of the clock
	 */
	@Override
	public void addClock(String clockName) {
		// Only registers when no definition is pending, so it never replaces an operator
		// definition; a repeated call is ignored.
		if (defined[nameToInt.get(clockName)]) {
			DataSimpleInstruction aux = new DataSimpleInstruction();
			aux.type = TypeInstruction.ADDCLOCK;
			aux.argString0 = clockName;
			definitions[nameToInt.get(clockName)] = aux;
			defined[nameToInt.get(clockName)] = false;
		}
	}

	/**
	 * Registers causality between two clocks
	 * 
	 * @param left
	 *            left-hand side clock
	 * @param right
	 *            right-hand side clock
	 */
	@Override
	public void causality(String left, String right) {
		DataSimpleInstruction aux = new DataSimpleInstruction();
		aux.type = TypeInstruction.CAUS2;
		aux.argString0 = left;
		aux.argString1 = right;
		relations.add(aux);
	}

	/**
	 * Registers a bounded causality between two clocks
	 * 
	 * @param left
	 *            left-hand side clock
	 * @param right
	 *            right-hand side clock
	 * @param min
	 *            the lower bound
	 * @param max
	 *            the upper bound
	 */
	@Override
	public void causality(String left, String right, int min, int max) {
		DataSimpleInstruction aux = new DataSimpleInstruction();
		aux.type = TypeInstruction.CAUS4;
		aux.argString0 = left;
		aux.argString1 = right;
		aux.argInt0 = min;
		aux.argInt1 = max;
		relations.add(aux);
	}

	/**
	 * Registers a delayFor declaration
	 * 
	 * @param name
	 *            name of the definedClock
	 * @param source
	 *            The delayed clock
	 * @param n
	 *            number of tick of the delayed clock
	 * @param m
	 *            number of tick of the defined clock
	 * @param countingClock
	 *            clock whose ticks count the delay, null to count it on source
	 */
	@Override
	public void delayFor(String name, String source, int n, int m,
			String countingClock) {
		if (countingClock == null) {
			// Without a counting clock this becomes a periodic clock; for example n=3, m=2
			// gives periodic(name, source, 1, 3, 2).
			periodic(name, source, 1, n, m);
		} else {
			DataSimpleInstruction aux = new DataSimpleInstruction();
			aux.type = TypeInstruction.DELAY;
			aux.argString0 = name;
			aux.argString1 = source;
			aux.argInt0 = n;
			aux.argInt1 = m;
			aux.argString2 = countingClock;
			// Replaces any pending definition of name, including an operator one.
			definitions[nameToInt.get(name)] = aux;
			defined[nameToInt.get(name)] = false;
		}
	}

	/**
	 * Registers exclusion between two clocks
	 * 
	 * @param left
	 *            left-hand side clock
	 * @param right
	 *            right-hand side clock
	 */
	@Override
	public void exclusion(String left, String right) {
		DataSimpleInstruction aux = new DataSimpleInstruction();
		aux.type = TypeInstruction.EXCLUSION;
		aux.argString0 = left;
		aux.argString1 = right;
		relations.add(aux);
	}

	/**
	 * Registers an infimum declaration
	 * 
	 * @param result
	 *            defined clock
	 * @param operands
	 *            constraining clocks
	 */
	@Override
	public void inf(String result, String... operands) {
		DataSimpleInstruction aux = new DataSimpleInstruction();
		aux.type = TypeInstruction.INF;
		aux.argString0 = result;
		aux.argStrings = operands;
		// Defined is tested first because definitions[i] is still null for a clock with no
		// registration; the short circuit avoids reading its type.
		if (defined[nameToInt.get(result)] || definitions[nameToInt.get(result)].type == TypeInstruction.ADDCLOCK) {
			definitions[nameToInt.get(result)] = aux;
			defined[nameToInt.get(result)] = false;
		}
		else{
			// A clock that already has a pending operator definition keeps it; this rule is kept
			// apart and is not added to orderedRules.
			overDefinition.add(aux);
		}
	}

	/**
	 * Registers an intersection declaration
	 * 
	 * @param result
	 *            defined clock
	 * @param operands
	 *            constraining clocks
	 */
	@Override
	public void intersection(String result, String... operands) {
		DataSimpleInstruction aux = new DataSimpleInstruction();
		aux.type = TypeInstruction.INTER;
		aux.argString0 = result;
		aux.argStrings = operands;

		// Same rule as inf: only a pending addClock definition, or none, may be replaced. The
		// defined test must stay first to avoid reading a null definition.
		if (!defined[nameToInt.get(result)] && definitions[nameToInt.get(result)].type != TypeInstruction.ADDCLOCK) {
			overDefinition.add(aux);
		}
		else{
			definitions[nameToInt.get(result)] = aux;
			defined[nameToInt.get(result)] = false;
		}
	}

	/**
	 * Registers an minus declaration
	 * 
	 * @param result
	 *            defined clock
	 * @param operands
	 *            constraining clocks
	 */
	@Override
	public void minus(String result, String... operands) {
		DataSimpleInstruction aux = new DataSimpleInstruction();
		aux.type = TypeInstruction.MINUS;
		aux.argString0 = result;
		aux.argStrings = operands;
		if (!defined[nameToInt.get(result)] && definitions[nameToInt.get(result)].type != TypeInstruction.ADDCLOCK) {
			overDefinition.add(aux);
		}
		else{
			definitions[nameToInt.get(result)] = aux;
			defined[nameToInt.get(result)] = false;
		}
	}

	/**
	 * Registers a periodic declaration
	 * 
	 * @param name
	 *            name of the defined clock
	 * @param base
	 *            name of the base clock
	 * @param period
	 *            number of base clock ticks between two ticks of the defined
	 *            clock
	 * @param offset
	 *            number of base clock ticks before the first tick of the defined
	 *            clock
	 * @param upto
	 *            bound after which the defined clock stops ticking, -1 for none
	 */
	@Override
	public void periodic(String name, String base, int period, int offset,
			int upto) {
		DataSimpleInstruction aux = new DataSimpleInstruction();
		aux.type = TypeInstruction.PERIODIC;
		aux.argString0 = name;
		aux.argString1 = base;
		aux.argInt0 = period;
		aux.argInt1 = offset;
		aux.argInt2 = upto;
		// Registers the periodic clock itself as an addClock, so it is placed in the first phase.
		addClock(name);
		// Stored under the base clock, so it is emitted only after the base clock's definition.
		periodics.get(nameToInt.get(base)).add(aux);
	}

	/**
	 * Registers a precedence between two clocks
	 * 
	 * @param left
	 *            left-hand side clock
	 * @param right
	 *            right-hand side clock
	 */
	@Override
	public void precedence(String left, String right) {
		DataSimpleInstruction aux = new DataSimpleInstruction();
		aux.type = TypeInstruction.PREC2;
		aux.argString0 = left;
		aux.argString1 = right;
		relations.add(aux);
	}

	/**
	 * Registers a bounded precedence between two clocks
	 * 
	 * @param left
	 *            left-hand side clock
	 * @param right
	 *            right-hand side clock
	 * @param min
	 *            the lower bound
	 * @param max
	 *            the upper bound
	 */
	@Override
	public void precedence(String left, String right, int min, int max) {
		DataSimpleInstruction aux = new DataSimpleInstruction();
		aux.type = TypeInstruction.PREC4;
		aux.argString0 = left;
		aux.argString1 = right;
		aux.argInt0 = min;
		aux.argInt1 = max;
		relations.add(aux);

	}

	/**
	 * Registers a subclock declaration
	 * 
	 * @param subclock
	 *            the restricting clock
	 * @param superclock
	 *            the restricted clock
	 */

	@Override
	public void subclock(String subclock, String superclock) {
		DataSimpleInstruction aux = new DataSimpleInstruction();
		aux.type = TypeInstruction.SUBCLOCK;
		aux.argString0 = subclock;
		aux.argString1 = superclock;
		relations.add(aux);
	}

	/**
	 * Registers a supremum declaration
	 * 
	 * @param result
	 *            defined clock
	 * @param operands
	 *            constraining clocks
	 */

	@Override
	public void sup(String result, String... operands) {
		DataSimpleInstruction aux = new DataSimpleInstruction();
		aux.type = TypeInstruction.SUP;
		aux.argString0 = result;
		aux.argStrings = operands;
		if (!defined[nameToInt.get(result)] && definitions[nameToInt.get(result)].type != TypeInstruction.ADDCLOCK) {
			overDefinition.add(aux);
		}
		else{
			definitions[nameToInt.get(result)] = aux;
			defined[nameToInt.get(result)] = false;
		}
	}

	/**
	 * Registers a union declaration
	 * 
	 * @param result
	 *            defined clock
	 * @param operands
	 *            constraining clocks
	 */
	@Override
	public void union(String result, String... operands) {
		DataSimpleInstruction aux = new DataSimpleInstruction();
		aux.type = TypeInstruction.UNION;
		aux.argString0 = result;
		aux.argStrings = operands;

		if (!defined[nameToInt.get(result)] && definitions[nameToInt.get(result)].type != TypeInstruction.ADDCLOCK) {
			overDefinition.add(aux);
		} else{
			definitions[nameToInt.get(result)] = aux;
			defined[nameToInt.get(result)] = false;
		}		
	}



}
