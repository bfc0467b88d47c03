/*
 * Groups Choice records into fixed buckets chosen by the absolute key modulo capacity; each bucket
 * is a chain whose head is in bucket and whose tail is in last, so appends take constant time.
 * rollBack relies on each chain's indices having been appended in ascending order.
 */
package sam.util;

public class Table
{
    public int

        capacity;

    /**
     * bucket[h] and last[h] are either both null or the head and tail of the same chain.
     */
    protected Choice[]

        bucket,

        last;

    public Table(int n)
    {
        capacity = n;

        bucket = new Choice[capacity];

        last = new Choice[capacity];
    }

    public void remember(int sf, int i, boolean b)
    {
        int
            h = Math.abs(sf) % capacity;

        if( bucket[h] == null )
        {
            last[h] = new Choice(i, b);

            bucket[h] = last[h];
        }
        else
        {
            Choice
                c = new Choice(i, b);

            last[h].next = c;

            last[h] = c;
        }
    }

    public Choice get(int a)
    {
        int
            h = Math.abs(a) % capacity;

        // Returns the whole chain for a's slot, which may include choices remembered under other
        // keys with the same remainder, or null if that slot is empty.
        return bucket[h];
    }

    // drops every choice whose index is greater than a
    public void rollBack(int a) {
        for(int i=0; i<bucket.length; i++) {
            if(last[i]!=null && last[i].index>a){
                Choice c = bucket[i];
                // With ascending indices, a head above a means the whole chain goes; otherwise the
                // walk stops at the last index not above a, which always comes before the tail
                // because the tail is above a.
                if(bucket[i].index>a){
                    bucket[i]=null;
                    last[i]=null;
                } else{
                    while(c.next.index<=a){ c=c.next; }
                    c.next=null;
                    last[i]=c;
                }
            }
        }

    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<capacity; i++) {

            sb.append(i+": [");
            Choice c = bucket[i];
            while(c!=null) {
                sb.append(c.index+(c.factual?"f":"s"));
                if(c.next!=null){ sb.append(","); }
                c = c.next;
            }
            sb.append("]\n");
        }
        sb.append(report());
        return sb.toString();
    }

    private int size(){
        int sz=0;
        for(int h=0; h<capacity; h++){
            Choice c = bucket[h];
            while(c!=null){
                sz++;
                c = c.next;
            }
        }
        return sz;
    }

    public void clear() {
        for(int i=0; i<capacity; i++) {
            bucket[i]=null;
            last[i]=null;
        }
    }

    public StringBuffer report(){
        int[] bs = new int[capacity];
        int ave=0;
        int max=0;
        int nulls=0;
        for(int i=0; i<capacity; i++) {
            if(bucket[i]==null){ nulls++; }
            else{
                Choice c = bucket[i];
                while(c!=null){
                    bs[i]=bs[i]+1;
                    c = c.next;
                }
                ave=ave+bs[i];
                if(bs[i]>max){ max=bs[i]; }
            }
        }
        StringBuffer sb = new StringBuffer();
        sb.append("  #buckets="+capacity+"\n");
        sb.append("  max_bucket_size="+max+"\n");
        // Integer division over all buckets, empty ones included; e.g. 99 choices in 6 buckets
        // give 16.
        sb.append("  ave_bucket_size="+(ave/capacity)+"\n");
        sb.append("  #facts="+size()+"\n");
        sb.append("-------------------------\n");
        return sb;
    }

    public static void main(String[] arg)
    {
        Table
            table = new Table(6);

        for(int i=0; i<50; i++)

            table.remember(i,i,true);

        for(int i=51; i<100; i++)

            table.remember(i,i,false);

        System.out.println(table);

        System.out.println("---");

        // Slot i%6 holds i, so rollBack(4) cuts slots 0 to 4 to their first entry and empties slot
        // 5, and get(5) then returns null.
        table.rollBack(4);

        System.out.println(table);

        Choice
            c = table.get(5);

        System.out.println("c="+c);
    }
}
