/*
 * Hands out the values 0 to numberOfValues-1 in turn and wraps to 0 after the last; e.g. with 3
 * values, calls return 0,1,2,0,1.
 */
package sam.util;

// a cheap way to get buckets of any size to fill more or less evenly

public class RoundRobin
{
    public int

        next,

        last;

    public RoundRobin(int numberOfValues)
    {
        last = numberOfValues - 1;

        next = 0;
    }

    public void reset()
    {
        next = 0;
    }

    public int next()
    {
        int
            n = next;

        // With a count below 1, next never equals last, so it keeps climbing without wrapping.
        if( next == last )

            next = 0;

        else
            next++;

        return n;
    }

    public RoundRobin clone()
    {
        RoundRobin
            rr = new RoundRobin(last + 1);

        // The copy keeps the current position, so it continues the same sequence independently.
        rr.next = next;

        return rr;
    }

    public static void main(String args[])
    {
        int
            x = Integer.parseInt(args[0]);

        RoundRobin
            rr = new RoundRobin(x);

        rr.next = 5;

        for(int i=0; i<x; i++)
        {
            System.out.println(rr.next());
        }

        System.out.println(rr.next());
    }

}
