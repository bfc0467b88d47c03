package sam.lang;

import java.util.Iterator;
import java.util.Vector;

/**
 * A Vector of Functors joined by <i>and</i>.
 */
public class Conjunction extends Vector<Functor> {

	/**
	 * A conjunction is factual if all Functor are factual.
	 */
	public boolean factual;
	
	public Conjunction() {
		super();
	}
	
	public Conjunction(int capacity) {
		super(capacity);
	}
	 
	/**
	 * Functors are joined with ", ". An empty Conjunction gives an empty string.
	 */
	public String toString() {
		 StringBuffer b = new StringBuffer();

		 Iterator<Functor> i = iterator();
		 while (i.hasNext()) {
			Term t = i.next();
			b.append(t.toString());
			if (i.hasNext()) {
				b.append(", ");
			}
		}
		return b.toString();
	}

	/**
	 * A Conjunction is a Vector of Terms that are <i>and</i>-composed
	 * with commas on one line
	 *
	 * @param indent an int indent
	 *
	 * @return An HTML string
	 */
	public String toHTML(int indent) {
		StringBuffer b = new StringBuffer();

		Iterator<Functor> j = iterator();
		while (j.hasNext()) {
			Term t = j.next();
			b.append(t.toHTML(indent));
			if (j.hasNext()) {
				b.append(", ");
			}
		}
		return b.toString();
	}
}
