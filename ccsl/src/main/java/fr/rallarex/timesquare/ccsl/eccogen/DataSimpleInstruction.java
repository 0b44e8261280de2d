/*
 * Holds one constraint as a type tag plus a fixed set of argument slots, and toString renders it
 * as a named call with its arguments separated by spaces. ISortedBuilder and
 * ConfluentSpecification read the slots field by field, so each type must fill the slots they
 * read.
 */
package fr.rallarex.timesquare.ccsl.eccogen;

/**
 * Stores one instruction of a simple specification with its arguments.
 */
public class DataSimpleInstruction {

    /**
     * Each constant matches one method of ISimpleSpecification. The 2 and 4 variants of CAUS and
     * PREC tell the plain form from the form with two integer bounds.
     */
    public enum TypeInstruction
    {
        ADDCLOCK,
        CAUS2,
        CAUS4,
        DELAY,
        EXCLUSION,
        INF,
        INTER,
        MINUS,
        PERIODIC,
        PREC2,
        PREC4,
        SUBCLOCK,
        SUP,
        UNION
    }

    /**
     * Which fields are used depends on type. argStrings holds the operands of INF, INTER, MINUS,
     * SUP and UNION. argString2 is the DELAY counting clock. argInt0 to argInt2 hold bounds or periodic
     * parameters.
     */
    TypeInstruction type;
    /**
     * For CAUS4 and PREC4, argInt0 and argInt1 are the min and max bounds, and ISortedBuilder
     * reads the pair 0, -1 as no bound. For DELAY they are the delay and upto.
     */
    int argInt0;
    int argInt1;
    int argInt2;
    /**
     * argString0 is the first clock of every type, either the defined clock or the left side of a
     * relation. argString1 is the second clock of a two-clock relation.
     */
    String argString0;
    String argString1;
    String argString2;
    String [] argStrings;

    @Override
    /**
     * @return a String representation for the sortedSpecification.
     */
    public String toString() {
        StringBuilder aux;
        switch (type) {
            case ADDCLOCK: return ("Addclock("+argString0+")");
            case CAUS2: return ("Causality2("+argString0+" "+argString1+")");
            case CAUS4: return ("Causality4("+argString0+" "+argString1+" "+argInt0+" "+argInt1+")");
            case DELAY: return ("Delay("+argString0+" "+argString1+" "+argInt0+" "+argInt1+" "+argString2+")");
            case EXCLUSION: return ("Exclusion("+argString0+" "+argString1+")");
            // Operands print after the defined clock: argString0 c with argStrings {a, b} gives
            // Inf(c a b).
            case INF:
                aux = new StringBuilder("Inf(" + argString0);
                for (String s : argStrings) {
                    aux.append(" ").append(s);
                }
                return (aux + ")");
            case INTER:
                aux = new StringBuilder("Inter(" + argString0);
                for (String string : argStrings) {
                    aux.append(" ").append(string);
                }
                return (aux + ")");
            case MINUS:
                aux = new StringBuilder("Minus(" + argString0);
                for (String string : argStrings) {
                    aux.append(" ").append(string);
                }
                return (aux + ")");
            case PERIODIC: return ("Periodic("+argString0+" "+argString1 + ")");
            case PREC2: return ("Precedence2("+argString0+" "+argString1+")");
            case PREC4: return ("Precedence4("+argString0+" "+argString1+" "+argInt0+" "+argInt1+")");
            case SUBCLOCK: return ("SubClock("+argString0+" "+argString1+")");
            case SUP:
                aux = new StringBuilder("Sup(" + argString0);
                for (String argString : argStrings) {
                    aux.append(" ").append(argString);
                }
                return (aux + ")");
            case UNION:
                aux = new StringBuilder("Union(" + argString0);
                for (String argString : argStrings) {
                    aux.append(" ").append(argString);
                }
                return (aux + ")");
        }
        return "";
    }
}
