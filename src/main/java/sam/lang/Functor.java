package sam.lang;

import java.util.Iterator;
import java.util.Vector;

/**
 *  A <code>term</code> is either a <code>Variable</code> or a Functor.
 *  A Functor is either a first-order-logic-(FOL) functional formula or a
 *  databse fact.
 */
public class Functor extends Term {  // also facts

    /** Functor type indicators: functional, binary-infix, predicate, or unary-prefix-term. */
    public static byte FCNL = 0, BOP = 1, PRED = 2, UOP = 3;

    /** Name of this functor. */
    public String name;

    /** Arity of this functor. */
    public int arity;

    /** Sub terms of this functor, as an array. */
    public Term[] args;

    /** Argument order of this functor. */
    public int[] order = null;

    /** Is this functor factual, convenient Boolean flag. */
    public boolean factual;

    /**
     *  Is this functor subfactual, convenient Boolean flag.
     *  A factual functor is subfactual, but not vice versa.
     */
    public boolean subfactual;

    /** Type of this functor. */
    public byte type = PRED;

    /** Key flags of the arguments of this functor. */
    public boolean[] key = null;

    /**
     * Constructs a Functor object of given name and arity.
     *
     * @param name the name of this functor.
     * @param arity the arity of this functor.
     * @param type the type of this functor (FCNL, BOP, PRED, or UOP).
     */
    public Functor(String name,int arity,byte type) {
	// The args array is sized here but left filled with nulls; callers must set every slot before
	// toString, toHTML or equals, which dereference each argument.
	this.name = name;
	this.arity = arity;
	args = new Term[arity];
	this.type = type;
	key = null;
    }

    /**
     * Constructs a Functor object of given name and arguments.
     *
     * @param name the name of this functor.
     * @param vs the arguments of this functor.
     * @param type the type of this functor (FCNL, BOP, PRED, or UOP).
     */
    public Functor(String name,Vector<Term> vs,byte type) {
	this.name = name;
	// Arity always matches the vector size, so an empty vector gives a zero-arity functor with an
	// empty args array.
	arity = vs.size();
	args = new Term[arity];
	Iterator<Term> it = vs.iterator();
	int index = 0;
	while (it.hasNext()) {
	    args[index] = it.next();
	    index++;
	}
	this.type = type;
	key = null;
    }

    /**
     * Returns string representation of this functor.
     */
    public String toString() {
	StringBuffer result = new StringBuffer();
	// PRED and BOP read args[0] and args[1] and UOP reads args[0] without checking arity, so those
	// types need at least two or one argument respectively.
	if (type == PRED) {
	    result.append(args[0].toString() + name + args[1].toString());
	} else if (type == BOP) {
	    result.append("(" + args[0].toString() + name + args[1].toString() + ")");
	} else if (type == UOP) {
	    result.append(name + args[0].toString());
	} else {
	    // Functional terms print as name(a,b); a zero-arity functor prints as its bare name with
	    // no parentheses.
	    result.append(name);
	    if (arity > 0) {
		result.append("(");
		for (int i = 0;i < arity;i++) {
		    result.append(args[i].toString());
		    if (i < arity - 1) result.append(",");
		}
		result.append(")");
	    }
	}
	return result.toString();
    }

    /**
     * Returns HTML encoded string representation of this functor.
     */
    public String toHTML(int n) {
	StringBuffer result = new StringBuffer();
	if (type == PRED) {
	    // Only predicate names are escaped for HTML, since operators such as < or > would
	    // otherwise be read as tags; BOP and UOP names are appended unescaped.
	    result.append(args[0].toHTML(n) + name.replace("<","&lt;").replace(">","&gt;") + args[1].toHTML(n));
	} else if (type == BOP) {
	    result.append("(" + args[0].toHTML(n) + name + args[1].toHTML(n) + ")");
	} else if (type == UOP) {
	    result.append(name + args[0].toHTML(n));
	} else {
	    result.append(name);
	    if (arity > 0) {
		result.append("(");
		for (int i = 0;i < arity;i++) {
		    result.append(args[i].toHTML(n));
		    if (i < arity - 1) result.append(",");
		}
		result.append(")");
	    }
	}
	return result.toString();
    }

    /**
     * Sets the ith argument of this functor. Arguments are numbered starting from 1.
     * @param i the argument number, starting from 1, to be set.
     */
    public void setArg(int i,Term t) {
	// The 1-based index is shifted to the 0-based array, so setArg(1,t) writes args[0].
	args[i - 1] = t;
    }

    /** Test for equality of name, arity and arguments */
    public boolean equals(Object o) {
	// Type is not compared, so a PRED and an FCNL with the same name and arguments are equal.
	if ((o instanceof Functor) && name.equals(((Functor)o).name) && arity == ((Functor)o).arity) {
	    for (int i = 0;i < arity;i++)
		if (!args[i].equals(((Functor)o).args[i])) return false;
	    return true;
	} else {
	    return false;
	}
    }

    /** Main method for debugging */
    public static void main(String[] args) {
	Functor f1 = new Functor("p",2,Functor.FCNL);
	f1.args[0] = new Variable("A");
	f1.args[1] = new Variable("B");

	Functor f2 = new Functor("p",2,Functor.FCNL);
	f2.args[0] = new Variable("A");
	f2.args[1] = new Variable("B");

	System.out.println(f1.equals(f2));
	// hashCode is not overridden in Functor, so these two lines usually print different values
	// even though equals above prints true.
	System.out.println(f1.hashCode());
	System.out.println(f2.hashCode());
	System.out.println(f1.name + f1.arity);
	System.out.println(f2.name + f2.arity);
    }
}
