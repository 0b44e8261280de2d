/*
 * Marks which clocks are sources of their deterministic component, given a name-to-index map and
 * the component number of each clock index. sources starts as a copy of those components. Each
 * inf, intersection, minus, sup or union rule whose operands all share the defined clock's
 * component, and each periodic rule whose reference does, sets that clock's entry to -1. Other
 * rule kinds leave the array unchanged, and getSources returns it as it stands after the calls.
 */
package fr.rallarex.timesquare.ccsl.eccogen;

import fr.rallarex.timesquare.ccsl.ISimpleSpecification;

import java.util.Hashtable;

/**
 * Finds the sources of the deterministic components. Every clock 
 * starts with its component as source; a clock defined by an 
 * expression whose operands all lie in its own component is 
 * marked with -1 (not a source).
 * 
 * The rules are not verified against their sequence of declaration: 
 * order has no impact on the result.
 */
public class SourceSpecification implements ISimpleSpecification { 

	/**
	 * Every clock, operand and reference name passed to the rule methods must be a key: a missing
	 * key yields null, and unboxing it throws NullPointerException.
	 */
	Hashtable<String, Integer> nameToInt;
	int[] detComponent;
	int[] sources;
	
	SourceSpecification( Hashtable<String, Integer> map, int[] deterministicComponent )
	{
		this.nameToInt = map;
		this.detComponent = deterministicComponent;
		// A separate array, so detComponent itself is never modified; entries that are not marked
		// -1 keep their component number.
		this.sources = new int[this.detComponent.length];
		for ( int i = 0; i < this.detComponent.length; i++ ) {
			this.sources[i] = this.detComponent[i];
		}
	}
	
	/**
	 * Returns the live array, so rules applied after this call still change what the caller holds.
	 */
	public int[] getSources( )
	{
		return this.sources;
	}
	
	public void addClock( String clock ) {	
	}
	
	public void causality( String first, String second ) {	
	}
	
	public void causality( String first, String second, int lower, int upper ) {	
	}

	public void delayFor( String clock, String reference, int delay, int upto, String countingClock ) {	
	}

	public void exclusion( String first, String second ) {	
	}

	/**
	 * j counts the leading operands that are in the clock's component, and the loop condition i ==
	 * j stops at the first operand outside it. The clock is marked only when every operand
	 * matched. For example, components a=2, b=2, clock=2 give j=2 and mark the clock, while a=2,
	 * b=5 stop with j=1. With no operands j=0 equals the length, so the clock is marked.
	 */
	public void inf( String clock, String ... operands ) {	
		int aux = detComponent[nameToInt.get( clock )];
		int j = 0;
		for ( int i = 0; i < operands.length && i == j; i++) {
			if ( detComponent[nameToInt.get( operands[i] )] == aux ) {
				j++;
			}
		}
		if ( j == operands.length ) {
			sources[nameToInt.get( clock )] = -1;
		}
		
	}

	public void intersection( String clock, String ... operands ) {
		int aux = detComponent[nameToInt.get( clock )];
		int j = 0;
		for ( int i = 0; i < operands.length && i == j; i++) {
			if ( detComponent[nameToInt.get( operands[i] )] == aux ) {
				j++;
			}
		}
		if ( j == operands.length ) {
			sources[nameToInt.get( clock )] = -1;
		}
	}

	public void minus( String clock, String ... operands ) {
		int aux = detComponent[nameToInt.get( clock )];
		int j = 0;
		for ( int i = 0; i < operands.length && i == j; i++) {
			if ( detComponent[nameToInt.get( operands[i] )] == aux ) {
				j++;
			}
		}
		if ( j == operands.length ) {
			sources[nameToInt.get( clock )] = -1;
		}
	}

	/**
	 * A periodic clock in the same component as its reference is not a source.
	 */
	public void periodic( String clock, String reference, int period, int offset, int upto ) {
		if ( detComponent[nameToInt.get( clock )] == detComponent[nameToInt.get( reference )] ) {
			sources[nameToInt.get( clock )] = -1;
		}
	}

	public void precedence( String first, String second ) {
	}
		
	public void precedence( String first, String second, int lower, int upper ) {
	}
	
	public void subclock( String first, String second ) {
	}

	/**
	 * Same all-operands test as inf.
	 */
	public void sup( String clock, String ... operands ) {
		int aux = detComponent[nameToInt.get( clock )];
		int j = 0;
		for ( int i = 0; i < operands.length && i == j; i++) {
			if ( detComponent[nameToInt.get( operands[i] )] == aux ) {
				j++;
			}
		}
		if ( j == operands.length ) {
			sources[nameToInt.get( clock )] = -1;
		}
	}

	public void union( String clock, String ... operands ) {
		int aux = detComponent[nameToInt.get( clock )];
		int j = 0;
		for ( int i = 0; i < operands.length && i == j; i++) {
			if ( detComponent[nameToInt.get( operands[i] )] == aux ) {
				j++;
			}
		}
		if ( j == operands.length ) {
			sources[nameToInt.get( clock )] = -1;
		}
	}
}
