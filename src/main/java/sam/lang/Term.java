package sam.lang;

/**
 *  A <code>Term</code> is either a <code>Variable</code> or a <code>Functor</code>.
 */
public class Term {

     /** auxiliary index for local novelty */
	 public int index = 0;

     /**
	  * Returns true if this term is a variable.
	  */
    public boolean isVariable() {
	// Every non-Variable term is treated as a Functor by the casts below.
	return (this instanceof Variable);
    }

   /**
    * Returns true if this term is a constant.
    */
    public boolean isConstant() {
	if (isVariable()) return false;
	// A term is constant when it has no variable anywhere beneath it; zero-arity functors are the
	// base case.
	if (((Functor) this).arity == 0) return true;
	for (int i=0;i<((Functor) this).arity;i++) {
	    if (!((Functor) this).args[i].isConstant()) return false;
	}
	return true;
    }

	/**
	  * Return the string representation of the term.
	  */
	public String toString() {
		// Variable and Functor both override this method, so the branches only pick the dynamic
		// type.
		if (isVariable()) return ((Variable) this).toString();
		else return ((Functor) this).toString();
	}

	/**
	  * Return the HTML string representation of the term.
	  */
	public String toHTML(int n) {
		if (isVariable()) return ((Variable) this).toHTML(n);
		else return ((Functor) this).toHTML(n);
	}

    /** Main method for debugging */
    public static void main(String[] args) {
	TypedVariable var1 = new TypedVariable("crumb","dumb");
	TypedVariable var2 = new TypedVariable("crumb","cumb");

	System.out.println(var1.typename);
	System.out.println(var2.typename);

	System.out.println(var1 instanceof TypedVariable);
	System.out.println(var2 instanceof TypedVariable);

	System.out.println(var1.equals(var2));
    }
}
