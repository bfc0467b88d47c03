/*
 * A growable list of Integer values that can also remove every copy of one value and print itself
 * as a compact bracketed list.
 */
package sam.util;

import java.util.Iterator;
import java.util.Vector;

public class Index extends Vector<Integer> {

    public Index(){
        super();
    }

    public Index(int initialCapacity){
        super(initialCapacity);
    }

    // removes every occurrence of the value a
    public void excise(int a){
        // Each later search resumes where the removed element was, since the rest shifted left
        // into that slot; e.g. [5,1,5,5] becomes [1].
        int where=indexOf(a);
        while(where>-1){
            removeElementAt(where);
            where=indexOf(a, where);
        }
    }

    /**
     * Entries are joined by commas with no spaces, and an empty list prints as [].
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        Iterator<Integer> it = this.iterator();
        while(it.hasNext()){
            sb.append(it.next());
            if( it.hasNext()){
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }


    public static void main(String args[]){
        Index[] x = new Index[2];
        x[0] = new Index();
        for(int z=0; z<20; z++){ x[0].add(z%6); }
        System.out.println(x[0]);
        x[0].excise(5);
        System.out.println(x[0]);
    }

}
