/*
 * Holds the alternative Conjunctions of a rule's consequent; toString joins their texts with " | "
 * and gives an empty string when there are none.
 */
package sam.lang;

import java.util.Iterator;
import java.util.Vector;

public class Disjunction extends Vector<Conjunction> {

	public Disjunction() {
		super();
	}
	
	public Disjunction(int capacity) {
		super(capacity);
	}
	
	public String toString() {

		StringBuffer b = new StringBuffer();
		Iterator<Conjunction> i = iterator();
		while (i.hasNext()) {
			Conjunction c = i.next();
			b.append(c.toString());
			if (i.hasNext()) {
				b.append(" | ");
			}
		}
		return b.toString();

	}
}
