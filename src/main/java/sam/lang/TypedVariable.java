package sam.lang;

/**
 *  A <code>TypedVariable</code> is a strongly typed <code>Variable</code>.
 */
public class TypedVariable extends Variable {

    /** Name of the type of this variable. */
    public String typename;

    /** Constructs a TypedVariable from a String name and a String type. */
    public TypedVariable(String id,String type) {
	super(id);
	typename = type;
    }

    /** Get the type name of this typed variable. For example "Object" in "?X:Object" */
    public String getTypeName() {
	return typename;
    }

    /** Returns the Fol String representation of this Typed Variable.*/
    public String toFolString() {
	// Prints in the name:type form used for typed variables.
	return name + ":" + typename;
    }
    
    /**
  	 * Returns the copy of this TypedVariable.
     */
    public TypedVariable clone() {
	// Both name and type are carried over, so the copy equals this variable.
	return new TypedVariable(name,typename);
    }

    /**
  	 * Returns the untyped copy of this TypedVariable.
     */
    public Variable unType() {
	// The type is dropped; the result is a plain Variable with the same name.
	return new Variable(name);
    }

    /** Test for equality of name and type */
    public boolean equals(Object o) {
	// Equality requires a TypedVariable on the other side, while Variable.equals accepts a
	// TypedVariable of the same name, so equality is not symmetric between the two classes.
	return ((o instanceof TypedVariable) && name.equals(((TypedVariable)o).name) && typename.equals(((TypedVariable)o).typename));
    }

    /** Main method for debugging */
    public static void main(String[] args) {
	TypedVariable var1 = new TypedVariable("crumb","dumb");
	TypedVariable var2 = new TypedVariable("crumb","dumb");
	System.out.println(var1.typename);
	System.out.println(var2.typename);
	System.out.println(var1 instanceof TypedVariable);
	System.out.println(var2 instanceof TypedVariable);
	System.out.println(var1.equals(var2));
    }

}
