/*
 * Records a specification as a flat list of DataSimpleInstruction rules, one or more per call, in
 * call order. Each n-ary operation (inf, intersection, sup, union) is split into a chain of binary
 * rules whose intermediate results get fresh names, and minus first merges its extra operands
 * through a generated union. The set baseNames gathers the caller-given names of clocks declared
 * or defined here, while generatedNames gathers the fresh intermediate names. Relation rules such
 * as causality, precedence, exclusion and subclock add a rule without touching either set.
 */
package fr.rallarex.timesquare.ccsl.eccogen;

import fr.rallarex.timesquare.ccsl.ISimpleSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Creation of a subset of rules with all the `simple' rules, 
 * i.e. the rules that define new entities, only taking 
 * base clock names as operands. This can be considered a 
 * `flatten' version of the global specification: rules 
 * use fresh clock names to pipe the result of one operation 
 * to the next.
 */
public class SimpleDefsSpecification implements ISimpleSpecification {
	
	/**
	 * Rules in the order the calls made them; within one n-ary operation the intermediate rules
	 * come before the rule that defines the requested name.
	 */
	ArrayList<DataSimpleInstruction> simpleRules;
	/**
	 * Caller-given clock names that are declared or defined here; minus takes its helper union
	 * name back out of this set.
	 */
	HashSet<String> baseNames;
	/**
	 * Fresh intermediate names created while splitting n-ary operations into binary rules.
	 */
	HashSet<String> generatedNames;
	
	SimpleDefsSpecification( ) {
		simpleRules = new ArrayList<DataSimpleInstruction>( );
		baseNames = new HashSet<String>( );
		generatedNames = new HashSet<String>( );
	}
	
	/**
	 * Stores the clock as an ADDCLOCK rule and records it as a base name.
	 */
	public void addClock( String clock ) {
		DataSimpleInstruction aux = new DataSimpleInstruction( );
		aux.type = DataSimpleInstruction.TypeInstruction.ADDCLOCK;
		aux.argString0 = clock;
		simpleRules.add( aux );
		baseNames.add( clock );
	}
	
	public void causality( String first, String second ) {
		DataSimpleInstruction aux = new DataSimpleInstruction( );
		aux.type = DataSimpleInstruction.TypeInstruction.CAUS2;
		aux.argString0 = first;
		aux.argString1 = second;
		simpleRules.add( aux );
	}
	
	/**
	 * Same as the two-argument form, but keeps the bounds in argInt0 (lower) and argInt1 (upper)
	 * under CAUS4.
	 */
	public void causality( String first, String second, int lower, int upper ) {
		DataSimpleInstruction aux = new DataSimpleInstruction( );
		aux.type = DataSimpleInstruction.TypeInstruction.CAUS4;
		aux.argString0 = first;
		aux.argString1 = second;
		aux.argInt0 = lower;
		aux.argInt1 = upper;
		simpleRules.add( aux );
	}
	
	/**
	 * Only the defined clock goes into baseNames; reference and countingClock are stored in
	 * argString1 and argString2 but not recorded as names.
	 */
	public void delayFor( String clock, String reference, int delay, int upto, String countingClock ) {
		DataSimpleInstruction aux = new DataSimpleInstruction( );
		aux.type = DataSimpleInstruction.TypeInstruction.DELAY;
		aux.argString0 = clock;
		aux.argString1 = reference;
		aux.argInt0 = delay;
		aux.argInt1 = upto;
		aux.argString2 = countingClock;
		simpleRules.add( aux );
		baseNames.add( clock );
	}
	
	public void exclusion( String first, String second ) {
		DataSimpleInstruction aux = new DataSimpleInstruction( );
		aux.type = DataSimpleInstruction.TypeInstruction.EXCLUSION;
		aux.argString0 = first;
		aux.argString1 = second;
		simpleRules.add( aux );
	}
	
	/**
	 * Folds the operands left to right into binary INF rules: n operands give n-1 rules and n-2
	 * fresh names, and the last rule defines name itself. For inf("c","a","b","d") it emits
	 * eccogen_gen_simple_inf_c1 = inf(a, b), then c = inf(d, eccogen_gen_simple_inf_c1); with two
	 * operands it emits only c = inf(a, b). At least two operands are needed, because operands[1]
	 * is read unconditionally.
	 */
	public void inf( String name, String ... operands ) {
		ArrayList<String> names = new ArrayList<String>();
		// Creates the n-2 intermediate names; with two operands the loop does not run and names
		// holds only the target.
		for ( int i = 1; i < operands.length-1; i++ ) {
			names.add( "eccogen_gen_simple_inf_" + name + i );
			this.generatedNames.add( "eccogen_gen_simple_inf_" + name + i );
		}
		// The target is appended last so that the final rule of the chain defines it.
		names.add( name );
		this.baseNames.add( name );
		
		DataSimpleInstruction aux = new DataSimpleInstruction( );
		aux.type = DataSimpleInstruction.TypeInstruction.INF;
		aux.argString0 = names.get( 0 );
		// The first rule combines the first two operands directly.
		aux.argStrings = new String[]{ operands[0], operands[1] };
		simpleRules.add( aux );
		for ( int i = 1; i < names.size(); i++ ) {
			aux = new DataSimpleInstruction( );
			aux.type = DataSimpleInstruction.TypeInstruction.INF;
			aux.argString0 = names.get( i );
			// Each later rule combines the next operand with the previous rule's result, so
			// names.get(i-1) is always defined by an earlier rule.
			aux.argStrings = new String[]{ operands[i+1], names.get( i-1 ) };
			simpleRules.add( aux );
		}
	}
	
	/**
	 * Same chaining as inf, with INTER rules and eccogen_gen_simple_inter_ names.
	 */
	public void intersection( String name, String ... operands ) {
		ArrayList<String> names = new ArrayList<String>();
		for ( int i = 1; i < operands.length-1; i++ ) {
			names.add( "eccogen_gen_simple_inter_" + name + i );
			this.generatedNames.add( "eccogen_gen_simple_inter_" + name + i );
		}
		names.add( name );
		this.baseNames.add( name );
		
		DataSimpleInstruction aux = new DataSimpleInstruction( );
		aux.type = DataSimpleInstruction.TypeInstruction.INTER;
		aux.argString0 = names.get( 0 );
		aux.argStrings = new String[]{ operands[0], operands[1] };
		simpleRules.add( aux );
		for ( int i = 1; i < names.size(); i++ ) {
			aux = new DataSimpleInstruction( );
			aux.type = DataSimpleInstruction.TypeInstruction.INTER;
			aux.argString0 = names.get( i );
			aux.argStrings = new String[]{ operands[i+1], names.get( i-1 ) };
			simpleRules.add( aux );
		}
	}
	
	
	/**
	 * Builds name = operands[0] minus the rest. With three or more operands, operands 1..n-1 are
	 * first merged by a generated union named eccogen_gen_simple_minus_ plus name, whose rules
	 * precede the MINUS rule. For minus("m","a","b","c") this gives eccogen_gen_simple_minus_m =
	 * union(b, c), then m = minus(a, eccogen_gen_simple_minus_m). With exactly two operands the
	 * second one is used directly.
	 */
	public void minus( String name, String ... operands ) {
		String rest;
		if ( operands.length > 2 ) {
			rest = "eccogen_gen_simple_minus_" + name;
			this.union( rest, Arrays.copyOfRange( operands, 1, operands.length ) );
			// union recorded the helper as a base name; moving it to generatedNames keeps
			// baseNames to caller-given names, and the helper's own intermediate union names are
			// already in generatedNames.
			this.baseNames.remove( rest );			
			this.generatedNames.add( rest );
		} else {
			rest = operands[1];
		}
		DataSimpleInstruction aux = new DataSimpleInstruction( );
		aux.type = DataSimpleInstruction.TypeInstruction.MINUS;
		aux.argString0 = name;
		aux.argStrings = new String[]{ operands[0], rest };
		simpleRules.add( aux );
		this.baseNames.add( name );
	}
	
	/**
	 * Stores period, offset and upto in argInt0 to argInt2; only the defined clock becomes a base
	 * name.
	 */
	public void periodic( String clock, String reference, int period, int offset, int upto ) {
		DataSimpleInstruction aux = new DataSimpleInstruction( );
		aux.type = DataSimpleInstruction.TypeInstruction.PERIODIC;
		aux.argString0 = clock;
		aux.argString1 = reference;
		aux.argInt0 = period;
		aux.argInt1 = offset;
		aux.argInt2 = upto;
		simpleRules.add( aux );
		baseNames.add( clock );
	}
	
	public void precedence( String first, String second ) {
		DataSimpleInstruction aux = new DataSimpleInstruction( );
		aux.type = DataSimpleInstruction.TypeInstruction.PREC2;
		aux.argString0 = first;
		aux.argString1 = second;
		simpleRules.add( aux );		
	}
	
	public void precedence( String first, String second, int lower, int upper ) {
		DataSimpleInstruction aux = new DataSimpleInstruction( );
		aux.type = DataSimpleInstruction.TypeInstruction.PREC4;
		aux.argString0 = first;
		aux.argString1 = second;
		aux.argInt0 = lower;
		aux.argInt1 = upper;
		simpleRules.add( aux );
	}
	
	public void subclock( String first, String second ) {
		DataSimpleInstruction aux = new DataSimpleInstruction( );
		aux.type = DataSimpleInstruction.TypeInstruction.SUBCLOCK;
		aux.argString0 = first;
		aux.argString1 = second;
		simpleRules.add( aux );
	}
	
	/**
	 * Same chaining as inf, with SUP rules and eccogen_gen_simple_sup_ names.
	 */
	public void sup( String name, String ... operands ) {
		ArrayList<String> names = new ArrayList<String>();
		for ( int i = 1; i < operands.length-1; i++ ) {
			names.add( "eccogen_gen_simple_sup_" + name + i );
			this.generatedNames.add( "eccogen_gen_simple_sup_" + name + i );
		}
		names.add( name );
		this.baseNames.add( name );
		
		DataSimpleInstruction aux = new DataSimpleInstruction( );
		aux.type = DataSimpleInstruction.TypeInstruction.SUP;
		aux.argString0 = names.get( 0 );
		aux.argStrings = new String[]{ operands[0], operands[1] };
		simpleRules.add( aux );
		for ( int i = 1; i < names.size(); i++ ) {
			aux = new DataSimpleInstruction( );
			aux.type = DataSimpleInstruction.TypeInstruction.SUP;
			aux.argString0 = names.get( i );
			aux.argStrings = new String[]{ operands[i+1], names.get( i-1 ) };
			simpleRules.add( aux );
		}
	}
	
	/**
	 * Same chaining as inf with UNION rules; minus relies on it to merge the operands it
	 * subtracts.
	 */
	public void union( String name, String ... operands ) {
		ArrayList<String> names = new ArrayList<String>();
		for ( int i = 1; i < operands.length-1; i++ ) {
			names.add( "eccogen_gen_simple_union_" + name + i );
			this.generatedNames.add( "eccogen_gen_simple_union_" + name + i );
		}
		names.add( name );
		this.baseNames.add( name );
		
		DataSimpleInstruction aux = new DataSimpleInstruction( );
		aux.type = DataSimpleInstruction.TypeInstruction.UNION;
		aux.argString0 = names.get( 0 );
		aux.argStrings = new String[]{ operands[0], operands[1] };
		simpleRules.add( aux );
		for ( int i = 1; i < names.size(); i++ ) {
			aux = new DataSimpleInstruction( );
			aux.type = DataSimpleInstruction.TypeInstruction.UNION;
			aux.argString0 = names.get( i );
			aux.argStrings = new String[]{ operands[i+1], names.get( i-1 ) };
			simpleRules.add( aux );
		}
	}

}
