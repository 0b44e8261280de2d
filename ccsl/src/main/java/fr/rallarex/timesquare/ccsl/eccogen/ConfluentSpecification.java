/*
 * Follows the clocks of one instruction back through the clock definitions of a specification and
 * builds a path of clock names from them. The constructor fills top, the clocks still being
 * followed, and path from the instruction. Each later periodic, inf, sup, intersection, minus or
 * union call whose defined clock is in top swaps that clock for the clocks it is defined from and
 * appends it to path. The other calls change nothing. getPath is read after all the definitions
 * have been replayed, for example through a builder's build method.
 */
package fr.rallarex.timesquare.ccsl.eccogen;

import fr.rallarex.timesquare.ccsl.ISimpleSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Specification used to discover the path to choose in order to
 * construct the Unit built with all clauses that can't interact.
 */
public class ConfluentSpecification implements ISimpleSpecification {

    /***************************
     * Private Variables
     ***************************/

    /**
     * Clocks already passed on the path
     */
    ArrayList<String> path;

    /**
     * Clocks' variable that are currently looked
     */
    Set<String> top;

    /***************************
     * Constructor
     ***************************/

    ConfluentSpecification(DataSimpleInstruction instruction)
    {
        path = new ArrayList<>();
        top = new HashSet<>();
        // Two-clock relations start with both clocks in top and an empty path. SUP and INF start
        // with the defined clock already in path and its operands in top. MINUS, UNION, ADDCLOCK
        // and INTER print a message and leave both empty.
        switch (instruction.type) {
            // Relation/2
            case PREC2:
            case PREC4:
            case SUBCLOCK:
            case CAUS2:
            case CAUS4:
            case DELAY:
            case EXCLUSION:
            case PERIODIC:
                 top.add(instruction.argString0);
                 top.add(instruction.argString1);
                 break;
            case SUP:
            case INF:
                path.add(instruction.argString0);
                top.addAll(Arrays.asList(instruction.argStrings));
                break;
            case MINUS:
            case UNION:
            case ADDCLOCK:
            case INTER:
                System.err.print("Unvalid instruction for confluence.\n");
            default:
                break;
        }
    }

    /***************************
     * Methods
     ***************************/

    public ArrayList<String> getPath(){
        // The clocks left in top are added to the end of path, and then the whole list is
        // reversed, so the clocks replaced earliest come last. HashSet gives no fixed order when
        // several clocks remain in top.
        if (top.size() != 1)
            System.err.print("Warning, top0 not resolved in ConfluentSpecification\n");
        path.addAll(top);
        Collections.reverse(path);
        return path;
    }

    private void replace(String oldClock, String newClock) {
        // Replacement stops once top has shrunk to a single clock. Because top is a set, a new
        // clock that is already in it merges: top {a, b} with periodic(a, b) becomes {b} and path
        // [a], and later calls change nothing.
        if (top.size()!=1 && top.contains(oldClock))
        {
            top.remove(oldClock);
            path.add(oldClock);
            top.add(newClock);
        }
    }

    /**
     * Same rule as replace, except that all the operands enter top together.
     */
    private void replaces(String oldClock, String ...newClocks) {
        if (top.size()!=1 && top.contains(oldClock))
        {
            top.remove(oldClock);
            path.add(oldClock);
            top.addAll(Arrays.asList(newClocks));
        }

    }

    /**
     * Relations that define no clock leave path and top unchanged.
     */
    public void addClock(String clock) {}

    public void causality(String left, String right) {}

    public void causality(String left, String right, int min, int max) {}

    public void delayFor(String clock, String reference, int delay, int upto, String countingClock) {}

    public void exclusion(String left, String right) {}

    public void inf(String clock, String ...operands)
    {
        replaces(clock,operands);
    }

    public void intersection(String clock, String ...operands)
    {
        replaces(clock,operands);
    }

    public void minus(String clock, String ...operands)
    {
        replaces(clock,operands);
    }

    /**
     * Only the clock and its reference are used here. Period, offset and upto play no part in the
     * path.
     */
    public void periodic(String clock, String reference, int period, int offset, int upto)
    {
        replace(clock,reference);
    }

    public void precedence(String left, String right) {}

    public void precedence(String left, String right, int min, int max) {}

    public void subclock(String left, String right) {}

    public void sup(String clock, String ...operands)
    {
        replaces(clock,operands);
    }

    public void union(String clock, String ...operands)
    {
        replaces(clock,operands);
    }

}
