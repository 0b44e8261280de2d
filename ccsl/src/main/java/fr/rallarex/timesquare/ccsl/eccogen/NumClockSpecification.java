/*
 * Counts the rules of a specification and numbers its clocks as the calls arrive. Each clock that
 * a rule defines gets the next integer id, kept in two tables that map name to id and back. Clocks
 * used only as arguments of relations get an id only through addClock. The counters and tables are
 * read afterwards through the getters.
 */
package fr.rallarex.timesquare.ccsl.eccogen;

import fr.rallarex.timesquare.ccsl.ISimpleSpecification;

import java.util.Hashtable;

public class NumClockSpecification implements ISimpleSpecification{

	/***************************
   * Private Variables
   ***************************/

	private int numClock = 0;
	private int numRule = 0;
	Hashtable<String, Integer> nameToInt = new Hashtable<String, Integer>();
	Hashtable<Integer, String> intToName = new Hashtable<Integer, String>();

	// Kernel Variables

	/**
     * Number of delayFor and periodic rules met
     */
    private int numDelayRepeat = 0;

    /***************************
     * Interface Methods
     ***************************/

    public void addClock(String clock) {
    		// A repeated name keeps its first id, so ids run from 0 to numberClock() - 1 with no
    		// gaps: adding a, b, a gives a 0, b 1 and numClock 2.
    		if(!nameToInt.containsKey(clock)) {
    			nameToInt.put(clock, numClock);
    			intToName.put(numClock, clock);
    			numClock++;
    		}
    }

    public int numberRule() {
    		return numRule;
    }

    public int numberClock() {
    		return numClock;
    }

    public int numEqui() {
    		return numDelayRepeat;
    }

    /**
     * Returns the live table, not a copy, so any changes the caller makes affect this object.
     */
    public Hashtable<String, Integer> getNameToInt(){
        		return nameToInt;
    }

    public Hashtable<Integer, String> getIntToName(){
        	return intToName;
    }

	public void causality(String left, String right, int min, int max) {
		numRule++;
	}

	public void delayFor(String clock, String reference, int delay, int upto, String countingClock) {
		addClock(clock);
		numDelayRepeat++;
		numRule++;
	}

	public void exclusion(String left, String right) {
		numRule++;
	}

	/**
	 * Each expression clock counts as three rules and every other relation as one: union(c, a, b)
	 * followed by subclock(a, b) gives numRule 4.
	 */
	public void inf(String clock, String... subordinates) {
		addClock(clock);
		numRule+=3;
	}

	public void intersection(String clock, String... operands) {
		addClock(clock);
		numRule+=3;
	}

	public void minus(String clock, String... operands) {
		addClock(clock);
		numRule+=3;		
	}

	public void periodic(String clock, String reference, int period, int offset, int upto) {
		addClock(clock);
		numDelayRepeat++;
		numRule++;
	}

	public void precedence(String left, String right) {
		numRule++;
	}

	public void precedence(String left, String right, int min, int max) {
		numRule++;
	}

	public void subclock(String left, String right) {
		numRule++;
	}

	public void sup(String clock, String... subordinates) {
		addClock(clock);
		numRule+=3;
	}

	public void union(String clock, String... operands) {
		addClock(clock);
		numRule+=3;		
	}

	public void causality(String left, String right) {
		numRule++;		
	}
}
