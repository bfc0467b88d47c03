package sam.lang;

import java.util.Stack;
import java.util.Vector;

/*
A Boolean conjunction of atomic Facts.

'choice' is an array of chosen indeces, one per literal.
*/
public class And extends Vector<Fact> {

	/**
	 * Plain flag with no logic in this class; whatever sets it or reads it does so outside.
	 */
	public boolean relevant;
	
	/**
	 * Choices made for each literal; allocated only by the sized constructor.
	 * Vector notions of size and capacity are distinct from choice.
	 */
	public int[] choice;
	
	public And() {
		super();
	}
	
	/**
	 * Sized constructor: it also allocates choice with one slot per literal. The no-argument
	 * constructor leaves choice null.
	 */
	public And(int literals) {
		super(literals);
		choice = new int[literals];
	}
	
	/**
	 * Literals are joined with ", ". An empty And gives an empty string.
	 */
	public String toString(Theory rules) {
		StringBuffer buffer = new StringBuffer();
		int j = size();
		for (int i=0; i<j; i++) {
			buffer.append(elementAt(i).toString(rules));
			if (i<j-1) buffer.append(", ");
		}
		return buffer.toString();
	}
	
	
	public static void main(String[] args) {
		new Stack<Conjunction>();
	}
}
