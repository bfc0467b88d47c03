package sam.lang;

/**
 *  A <code>Variable</code> whose identifier is name.
 */
public class Variable extends Term {

	/** Name of this variable. */
	public String name;

  	/**
     * Constructs a Variable object with the given name.
	 */
    public Variable(String id) {
		name = id;
		// A fresh variable starts at index 0, so toHTML shows it unhighlighted for any positive
		// threshold.
		index = 0;
	}

  	/**
  	 * Returns the string representation of this variable.
     */
    public String toString() {
		return name;
    }

  	/**
  	 * Returns the HTML encoded string representation of this variable.
     */
    public String toHTML(int n) {
		// Variables whose index reaches n are shown in red to mark them in the HTML output.
		if (index < n) return name;
		else return "<font color = \"RED\">" + name + "</font>";
    }

    /**
  	 * Returns the copy of this variable.
     */
    public Variable clone() {
	return new Variable(name);
    }

    /** Test for equality of name */
    public boolean equals(Object o) {
		if (!(o instanceof Variable)) return false;
		return name.equals(((Variable)o).name);
    }

    /** Calculates the hashCode of this variable. */
    public int hashCode() {
		// Hashing by name only is consistent with equals, which also compares only the name.
		return name.hashCode();
    }

  	/** Main method for debugging */
  	public static void main(String[] args) {
  	    Variable v1 = new Variable("X");
  	    Variable v2 = new Variable("X");
  	    System.out.println(v1.equals(v2));
  	    System.out.println(v1.name.equals(v2.name));
  	}
}
