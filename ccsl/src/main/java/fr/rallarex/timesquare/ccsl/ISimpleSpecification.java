/*
 * Declares the calls that hand over a CCSL specification: addClock declares a clock, expressions
 * name the clock they define first, and relations take the two clocks they constrain.
 */
package fr.rallarex.timesquare.ccsl;

/**
 * Receives a CCSL specification as one call per clock declaration, expression or relation.
 */
public interface ISimpleSpecification {
	void addClock(String clock);

	void causality(String left, String right);

	void causality(String left, String right, int min, int max);

	/**
	 * Callers pass -1 as upto for no bound, and a null countingClock when reference counts its own
	 * delay.
	 */
	void delayFor(String clock, String reference, int delay, int upto, String countingClock);

	void exclusion(String left, String right);

	void inf(String clock, String... operands);

	void intersection(String clock, String... operands);

	void minus(String clock, String... operands);

	void periodic(String clock, String reference, int period, int offset, int upto);

	void precedence(String left, String right);

	void precedence(String left, String right, int min, int max);

	void subclock(String subclock, String superclock);

	void sup(String clock, String... operands);

	void union(String clock, String... operands);
}
