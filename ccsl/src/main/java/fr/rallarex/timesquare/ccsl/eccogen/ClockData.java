package fr.rallarex.timesquare.ccsl.eccogen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class used as Data in our algorithm.
 */

public class ClockData implements Comparable<ClockData>
{
    /**
     * beginning holds the tick instants before the periodic part; period holds the ticks of one
     * hyperperiod, which repeat every hyperperiod. A hyperperiod of 0 means the clock has no
     * periodic part.
     */
    ArrayList<Integer> beginning;
    ArrayList<Integer> period;
    int hyperperiod;
    String base;

    public String toString()
    {
        return ("Base:" + base + "\t" + hyperperiod + "\t" + beginning.toString() + period.toString()+"\n");
    }

    /**
     * Compare with another clock by the rate of ticks in its period.
     *
     * @param aux Clock to compare with.
     * @return The value 0 if both are equal; a value less than 0 if this clock has
     * the higher rate of ticks per hyperperiod (or is the only periodic one) and a
     * value greater than 0 otherwise.
    */
    public int compareTo(ClockData aux) {
        // Clocks with hyperperiod 0 sort after the periodic ones. Among them, the clock with more
        // beginning ticks comes first.
        if (this.hyperperiod == 0) {
            if (aux.hyperperiod == 0) {
                if (this.beginning.size() < aux.beginning.size())
                    return 1;
                else if (this.beginning.size() == aux.beginning.size())
                    return 0;
                else
                    return -1;
            }
            else return 1;
        }
        else if (aux.hyperperiod == 0) {
            return -1;
        }
        else {
            // Here both hyperperiods are non-zero, so the division is safe. For example, 2 ticks
            // in 4 gives 0.5, which sorts before 1 tick in 3 (0.33).
            float thisPeriodRate = (float)this.period.size()/this.hyperperiod;
            float auxPeriodRate = (float)aux.period.size()/aux.hyperperiod;
            System.err.printf("%f %f\n",thisPeriodRate,auxPeriodRate);

            if (thisPeriodRate > auxPeriodRate)
                return -1;
            else if (thisPeriodRate < auxPeriodRate)
                return 1;
            else return 0;
        }

    }

    /**
     * Function used to find the pgcd of two integers
     * @param x number
     * @param y number
     * @return pgcd of x and y
     */
    private int pgcd(int x, int y)
    {
        int a = x;
        int b = y;
        int r;
        // This is Euclid's algorithm, so pgcd(6, 4) goes 6%4=2, then 4%2=0, and returns 2. When y
        // <= 0 the loop is skipped and x is returned.
        while (b>0)
        {
            r = a%b;
            a = b;
            b = r;
        }
        return a;
    }

    /**
     * If there is undetected non-zero empty clocks, we set them to zero.
     */
    private void check()
    {
        // Keeps "hyperperiod 0" and "no periodic ticks" equivalent in both directions.
        if (hyperperiod != 0)
        {
            if (period.size() == 0)
                hyperperiod = 0;
        }
        else period.clear();
    }

    /**
     * Compute the simplest smallest period, by looking at the gaps between the ticks of the period,
     * and then do a brute force.
     * @return the new hyperperiod
     */
    private int computeHyperPeriod()
    {
        int newPeriod = hyperperiod;
        if (period.size()>1) {
            // These are the gaps between consecutive ticks, plus the wrap-around gap from the last
            // tick to the first tick of the next hyperperiod. For example, [0,2,4,6] with
            // hyperperiod 8 gives 2,2,2,2.
            ArrayList<Integer> data = new ArrayList<>();
            for (int i = 1; i < period.size(); i++) {
                data.add(period.get(i) - period.get(i - 1));
            }
            data.add((period.get(0) + hyperperiod) - period.get(period.size() - 1));

            Hashtable<Integer, Integer> repartition = new Hashtable<>();
            for (int i = 0; i < data.size(); i++) {
                int aux = data.get(i);
                if (repartition.containsKey(aux)) {
                    repartition.replace(aux, repartition.get(aux) + 1);
                } else {
                    repartition.put(aux, 1);
                }
            }
            // elements() yields how often each gap occurs, not the gaps themselves. The gcd of the
            // tick count and these counts bounds the divisors tried below. For [0,2,4,6] it is
            // gcd(4,4)=4.
            Enumeration<Integer> e = repartition.elements();
            int aux = period.size();
            while (e.hasMoreElements() && aux != 1) {
                aux = pgcd(aux, e.nextElement());
            }
            // i ascends and every passing test overwrites newPeriod, so the result comes from the
            // largest passing i, the smallest period. If none passes, the hyperperiod is kept.
            for (int i = 2; i <= aux; i++) {
                if ((hyperperiod % i == 0) && (period.size() % i == 0)) {
                    if (testPeriod(hyperperiod / i)) {
                        newPeriod = hyperperiod / i;
                    }
                }
            }
        }
        return newPeriod;
    }

    /**
     * Test if the new period simplifies.
     * @return if p is like over, true.
     */
    private boolean testPeriod(int p)
    {
        // k ticks fall in each new period p, so every entry from index k on must lie p after the
        // entry k before it.
        int k = period.size() / (hyperperiod / p);
        int i = k;
        while (i<period.size() && period.get(i) - period.get(i-k) == p){
            i++;
        }
        return (i == period.size());
    }

    /***************************
     * Constructor
    ***************************/

    public ClockData ()
    {
        base= null;
        hyperperiod = 0;
        beginning = new ArrayList<>();
        period = new ArrayList<>();
    }

    /***************************
     * Public Methods
    ***************************/

    /**
     * Improve the period of the clock.
     */
    public void improvePeriod()
    {
        check();
        if (hyperperiod>1) {
            int bestPeriod = computeHyperPeriod();
            // A result that does not divide the hyperperiod is only reported and is never applied.
            if (hyperperiod % bestPeriod !=0)
            {
                System.err.print("Error in period simplification.\n");
            }
            else
            if (bestPeriod != hyperperiod) {
                hyperperiod = bestPeriod;
                // Keeps only the ticks inside the first new hyperperiod, counted from the first
                // tick. For example, [1,3,5,7] with hyperperiod 8 becoming 4 keeps [1,3].
                period.removeIf(n -> n >= period.get(0) + hyperperiod);
            }
        }
    }

    /**
     * Improve the beginning of the clock.
     */
    public void improveBegin()
    {
        int size = period.size();
        if (size>0)
        {
            // After reversing, the last beginning tick can be appended and the last period tick
            // removed from the front. The loop moves a beginning tick into the period when it lies
            // exactly one hyperperiod before the last period tick. For example, with hyperperiod
            // 4, beginning [3] and period [5,7] become beginning [] and period [3,5]. The period
            // size never changes.
            Collections.reverse(period);
            while (beginning.size()>0 && ((period.get(size - 1) - beginning.get(beginning.size() - 1)) == (period.get(size - 1) + hyperperiod - period.get(0)))) {
                period.add(beginning.remove(beginning.size() - 1));
                period.remove(0);
            }
            Collections.reverse(period);
        }
    }

    /**
     * Display a simulation of the clock on a line for a number of tick of time.
     * @param lenght The number of tick to display.
     */
    public void simulate(int lenght)
    {
        int i;
        int j = 0;
    // pre-period
        String res = "";
        // Stops at the first beginning tick at or past lenght. Afterwards j is one past the last
        // tick drawn, or 0 when the beginning is empty.
        for (i = 0; (i<beginning.size() && beginning.get(i)<lenght) ; i++)
        {
            if (i == 0) {
                // -1 to 0 : no beginning
                for (j=0; j < (beginning.get(0));j++)
                    res += "-";
            }
            else {
                // begin after one clock
                for (j = beginning.get(i - 1) + 1; j < (beginning.get(i)); j++) {
                    res += "-";
                }
            }
            res += "x";
            j++;
        }

        // Periodic part of the clock
        i = 0;
        while (j < lenght)
        {
            if (hyperperiod>0) {
                // A periodic tick needs the same residue modulo hyperperiod and must not come
                // before its first instant. i cycles through period in list order, so the ticks
                // are expected to be ascending.
                if (((j % hyperperiod == period.get(i) % hyperperiod) && (j >= period.get(i)))) {
                    i = (i + 1) % period.size();
                    res += "x";
                } else
                    res += "-";
            }
            else
                res += "-";
            j++;
        }
        System.out.print(res+"\n");
   }


}
