/*
 * Replays a stored list of instructions, in list order, as calls on any ISimpleSpecification,
 * turning each DataSimpleInstruction back into the matching method call. The list is copied when
 * the builder is made, so later changes to the caller's list are not seen, although the
 * instruction objects themselves are shared. build can be called on several specifications, and
 * each one receives the same sequence.
 */
package fr.rallarex.timesquare.ccsl.eccogen;

import fr.rallarex.timesquare.ccsl.ISimpleSpecification;
import fr.rallarex.timesquare.ccsl.simple.ISpecificationBuilder;

import java.util.ArrayList;

/**
 * Class that rebuild a specification from a list of simple Instruction.
 */
public class ISortedBuilder implements  ISpecificationBuilder {

    /***************************
     * Private Variables
     ***************************/
    /**
     * list of rules to transmit to the simpleSpecification
     */
    ArrayList<DataSimpleInstruction> simpleSpec;

    /***************************
     * Constructor
     ***************************/
    ISortedBuilder(ArrayList<DataSimpleInstruction> SortedSpec)
    {
        simpleSpec = new ArrayList<>(SortedSpec);
    }

    /***************************
     * Interface Methods
     ***************************/
    public void build(ISimpleSpecification SpecWrapper)
    {
        // Each instruction yields at most one call, and the order of the list is the order of the
        // calls. This matters to receivers such as ConfluentSpecification, whose result depends on
        // the order.
        for (DataSimpleInstruction aux: simpleSpec)
        {
            switch (aux.type) {
                case ADDCLOCK: SpecWrapper.addClock(aux.argString0); break;
                case CAUS2: SpecWrapper.causality(aux.argString0,aux.argString1); break;
                case CAUS4:
                    // bounds 0 and -1 mean a plain causality
                    if (aux.argInt0 == 0 && aux.argInt1 == -1)
                        SpecWrapper.causality(aux.argString0,aux.argString1);
                    else
                        SpecWrapper.causality(aux.argString0,aux.argString1,aux.argInt0,aux.argInt1);
                    break;
                // argString2 is passed as the counting clock.
                case DELAY: SpecWrapper.delayFor(aux.argString0,aux.argString1,aux.argInt0,aux.argInt1,aux.argString2); break;
                case EXCLUSION: SpecWrapper.exclusion(aux.argString0,aux.argString1); break;
                // argStrings is passed as the varargs array itself, so the receiver sees the
                // stored array and not a copy.
                case INF: SpecWrapper.inf(aux.argString0,aux.argStrings); break;
                case SUP: SpecWrapper.sup(aux.argString0,aux.argStrings); break;
                case INTER: SpecWrapper.intersection(aux.argString0,aux.argStrings); break;
                case MINUS: SpecWrapper.minus(aux.argString0,aux.argStrings); break;
                // argInt0, argInt1 and argInt2 map to period, offset and upto, in that order.
                case PERIODIC: SpecWrapper.periodic(aux.argString0,aux.argString1,aux.argInt0,aux.argInt1,aux.argInt2); break;
                case PREC2: SpecWrapper.precedence(aux.argString0,aux.argString1); break;
                case PREC4:
                    // bounds 0 and -1 mean a plain precedence
                    if (aux.argInt0 == 0 && aux.argInt1 == -1)
                        SpecWrapper.precedence(aux.argString0,aux.argString1);
                    else
                        SpecWrapper.precedence(aux.argString0,aux.argString1,aux.argInt0,aux.argInt1);
                    break;
                case SUBCLOCK: SpecWrapper.subclock(aux.argString0,aux.argString1); break;
                case UNION: SpecWrapper.union(aux.argString0,aux.argStrings); break;
                // Every TypeInstruction constant has a case above, so this branch runs only for a
                // constant without one. It prints a warning and makes no call.
                default:
                    System.err.print("Warning: reached default case in ISortedBuilder.\n");
            }
        }
    }
}
