/*
 * Groups clock indices into disjoint sets with a union-find forest of Subset entries, using path
 * compression in find and union by rank. Rule calls feed it: combining rules register the defined
 * clock if it is new and join it to its operands' set when all operands share one root, periodic
 * joins the clock to its reference, and relation rules do nothing. getResult maps each index to
 * its root, and print_debug prints the members grouped by root. finalState marks whether the
 * cached grouping is current, and every union or new clock clears it.
 */
package fr.rallarex.timesquare.ccsl.eccogen;

import fr.rallarex.timesquare.ccsl.ISimpleSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Union-find detection of the deterministic components of the 
 * specification.
 * 
 * A defined clock joins the component of its operands in an 
 * `inf', `sup', `union', `intersection' or `minus' rule when all 
 * the operands share one component, and a periodic clock joins the 
 * component of its reference. Causality, precedence, exclusion, 
 * subclock and delay rules do not join components.
 * 
 * The grouped view used for debugging is recomputed on demand.
 */
public class UnionFindSpecification implements ISimpleSpecification {
	
	/**
	 * One node of the forest: parent is an index into data (a root points to itself), and rank
	 * bounds the height of the tree below a root.
	 */
	static class Subset {
		int parent; 
	    int rank;
	}
	
	/**
	 * Both maps are the caller's objects, so addClock's new entries are visible to the caller.
	 */
	Hashtable<String, Integer> nameToInt; 
	Hashtable<Integer, String> intToName; 
	Subset[] data;
	/**
	 * 1 when dataFinal matches the current sets, 0 when it must be rebuilt.
	 */
	int finalState = 0;
	/**
	 * Index r holds the members whose root is r; lists at non-root indices stay empty.
	 */
	List<ArrayList<Integer>> dataFinal;
	int numClock;
	int[] roots;
	
	/**
	 * Recursively follows parents to the root and rewrites each visited parent to point at it, so
	 * later finds on the same path take one step.
	 */
	private int find( int c ) {
		int parent;
		parent = data[c].parent;
	    if ( parent != c ) {
	       data[c].parent = find( parent );
	    }
	    return data[c].parent;
	}
	
	/**
	 * Links the lower-rank root under the higher one; on equal rank c1's root goes under c2's and
	 * c2's rank grows by one, which keeps trees shallow.
	 */
	private void union( int c1, int c2 ) {
		int c1Root = find( c1 );
	    int c2Root = find( c2 );
	 
	    if ( data[ c1Root].rank < data[ c2Root].rank ) {
	        data[ c1Root].parent = c2Root;
	    } else if ( data[ c2Root].rank < data[ c1Root].rank ) {
	        data[ c2Root].parent = c1Root;
	    } else {
	        data[ c1Root].parent = c2Root;
	        data[ c2Root].rank = data[ c2Root].rank + 1;
	    }
	    
	    finalState = 0;
	}
	
	/**
	 * Rebuilds the grouping only when finalState is 0. The list is grown so that index j, a root,
	 * exists before i is added. For example, roots [1,1,2] for three clocks give [[], [0, 1],
	 * [2]].
	 */
	private void updateFinal( ) {
		if ( finalState == 0 ) {
			dataFinal = new ArrayList<ArrayList<Integer>>( );
			int j, k;
			int size;
			size = 0;
			for ( int i = 0; i < numClock; i++ ) {
				j = find( i );
				for ( k = size; k <= j; k++) {
					dataFinal.add( new ArrayList<Integer>( ) );
				}
				if ( j >= size ) {
					size = j + 1;
				}
				dataFinal.get( j ).add( i );
			}
			finalState = 1;
		}
	}
	
	/**
	 * Calls find for each index, which also compresses every path; roots is reallocated on each
	 * call, so an array returned earlier is not updated.
	 */
	public int[] getResult( ) {
		this.roots = new int[this.numClock];
		for ( int i = 0; i < numClock; i++ ) {
			roots[i] = this.find( i );
		}
		return roots;
	}
	
	public void print_debug( ) {
		this.updateFinal();
		System.out.printf( "%s\n", dataFinal.toString( ) );
	}
	
	UnionFindSpecification( Hashtable<String, Integer> map, Hashtable<Integer, String> reverseMap )
	{
		this.nameToInt = map;
		this.intToName = reverseMap;
		this.numClock = nameToInt.size();
		this.data = new Subset[numClock];
		for ( int i = 0; i < numClock; i++ ) {
			this.data[i] = new Subset( );
			this.data[i].parent = i;
			this.data[i].rank = 0;
		}
	}
	
	/**
	 * Unknown names get the next free index and a singleton subset, and data grows by one copy per
	 * new name. Known names are left as they are, so calling it for an existing clock never splits
	 * its set.
	 */
	public void addClock( String name ) {
		if ( !nameToInt.containsKey( name ) ) {
			System.out.print( "ouieouie\n" );
			nameToInt.put( name, numClock );
			intToName.put( numClock, name );
			// the new clock starts as its own singleton set
			data = Arrays.copyOf( data, numClock + 1 );
			data[numClock] = new Subset( );
			data[numClock].parent = numClock;
			data[numClock].rank = 0;
			numClock++;
			finalState = 0;
		}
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
	 * Joins the defined clock with the operands only if all of them have one root. The loop stops
	 * at the first operand whose root differs from the root of operands[0], leaving aux different
	 * from c1, so the join is skipped. For example, roots a=3, b=3 join the clock into 3's set,
	 * but a=3, b=5 do not. With no operands nothing is joined, and every operand must already be
	 * in nameToInt.
	 */
	public void inf( String clock, String ... operands ) {
		addClock( clock );
		int c0 = find( nameToInt.get( clock ) );
		if ( operands.length > 0 ) { 
			int c1 = find( nameToInt.get( operands[0] ) );
			int aux = c1;
			int i = 1 ;
			while ( i < operands.length && aux == c1 ) {
				aux = find( nameToInt.get( operands[i] ) );
				i++;
			}
			if ( aux == c1 ) {
				union( c0, c1 );
			}
		}
	}

	public void intersection( String clock, String ... operands ) {
		addClock( clock );
		int c0 = find( nameToInt.get( clock ) );
		if ( operands.length > 0 ) { 
			int c1 = find( nameToInt.get( operands[0] ) );
			int aux = c1;
			int i = 1 ;
			while ( i < operands.length && aux == c1 ) {
				aux = find( nameToInt.get( operands[i] ) );
				i++;
			}
			if ( aux == c1 ) {
				union( c0, c1 );
			}
		}	
	}

	public void minus( String clock, String ... operands ) {
		addClock( clock );
		int c0 = find( nameToInt.get( clock ) );
		if ( operands.length > 0 ) { 
			int c1 = find( nameToInt.get( operands[0] ) );
			int aux = c1;
			int i = 1 ;
			while ( i < operands.length && aux == c1 ) {
				aux = find( nameToInt.get( operands[i] ) );
				i++;
			}
			if ( aux == c1 ) {
				union( c0, c1 );
			}
		}
	}

	/**
	 * Joins unconditionally; union finds the roots itself, so raw indices are enough here, but
	 * reference must already be known.
	 */
	public void periodic( String clock, String reference, int period, int offset, int upto ) {
		addClock( clock );
		int c0 = nameToInt.get( clock );
		int c1 = nameToInt.get( reference );
		union( c0, c1 );
	}

	public void precedence( String first, String second ) {
	}
		
	public void precedence( String first, String second, int lower, int upper ) {
	}
	
	public void subclock( String first, String second ) {
	}

	public void sup( String clock, String ... operands ) {
		addClock( clock );
		int c0 = find( nameToInt.get( clock ) );
		if ( operands.length > 0 ) { 
			int c1 = find( nameToInt.get( operands[0] ) );
			int aux = c1;
			int i = 1 ;
			while ( i < operands.length && aux == c1 ) {
				aux = find( nameToInt.get( operands[i] ) );
				i++;
			}
			if ( aux == c1 ) {
				union( c0, c1 );
			}
		}
	}

	/**
	 * Same test as inf; the name shared with the private union(int, int) is resolved by argument
	 * types.
	 */
	public void union( String clock, String ... operands ) {
		addClock( clock );
		int c0 = find( nameToInt.get( clock ) );
		if ( operands.length > 0 ) { 
			int c1 = find( nameToInt.get( operands[0] ) );
			int aux = c1;
			int i = 1 ;
			while ( i < operands.length && aux == c1 ) {
				aux = find( nameToInt.get( operands[i] ) );
				i++;
			}
			if ( aux == c1 ) {
				union( c0, c1 );
			}
		}
	}

}
