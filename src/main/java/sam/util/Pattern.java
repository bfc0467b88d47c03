/*
 * Wraps a boolean array and classifies it once, at construction: no false entry makes it factual,
 * some but not all false makes it subfactual, and all false sets neither flag.
 */
package sam.util;

// an object for patterns of TRUE/FALSE of wrs to a fact or singleton
public class Pattern
{
    public boolean
        key[],

        factual,

        subfactual;

    public Pattern(boolean[] k)
    {
        // The array is kept, not copied, so later edits to it change equals and toString but not
        // the flags.
        key = k;

        set();
    }

    private void set()
    {
        // f counts false entries; e.g. {true,false,true} gives f=1, which is below length 3, so
        // only subfactual is set; an empty array gives f=0 and is factual.
        int f = 0;

        for(int i=0; i<key.length; i++)
        {
            if( !key[i] )

                f++;
        }

        if( f == 0 )

            factual = true;

        else if( f < key.length )

            subfactual = true;
    }

    public boolean equals(Object a)
    {
        // The argument must be a Pattern whose key is at least as long as this one.
        for(int i=0; i<key.length; i++)
        {
            if( key[i] != ((Pattern) a).key[i] )

                return false;
        }

        return true;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("[");
        
        for(int i=0; i<key.length; i++)
        {
            sb.append(key[i]);
            
            if( i < key.length - 1 )

                sb.append(",");
        }
        
        sb.append("]");
        
        return sb.toString();
    }

    public static void main(String[] arg)
    {
        Pattern p = new Pattern(new boolean[0]);

        System.out.println(p.factual);

        System.out.println(p.subfactual);

        System.out.println("-----");

        boolean[]
            b = {true, true};

        p = new Pattern(b);

        System.out.println("factual=" + p.factual);

        System.out.println("partial=" + p.subfactual);

        System.out.println("-----");
    }
}
