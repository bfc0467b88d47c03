package sam.lang;

import java.util.HashMap;
import java.util.Vector;

import sam.infer.Tree;
import sam.util.Pattern;

/**
 *  A theory consists of a set of rules.
 */
public class Theory  extends Vector<Rule> {

	/** Indexes of the truth constant <code>True</code> in the vocabulary. */
    public static int TRUE_INDEX = 0;

	/** Indexes of the truth constant <code>Goal</code> in the vocabulary. */
    public static int GOAL_INDEX = 1;

	/** Indexes of the truth constant <code>False</code> in the vocabulary. */
    public static int FALSE_INDEX = 2;

	/** The names of symbols in the rules as an array. */
	public String[] name;

    /** The types of symbols in the rules in the form of an array. */
    public byte[] type;

	/** A collection of user supplied hints. */
	public HashMap<String,String> hints = new HashMap<String,String>();

    /** Key patterns of this theory. */
    public Vector<Pattern>[] keyPatterns;

    protected int count;

    /** Is this theory subfactual. */
    public boolean subfactual;

    /**
     * Is this theory flat, i.e., no rule has more than one disjunct.
     * @return The Boolean value.
     */
    public boolean isFlat() {
	for (Rule r : this) {
	    // A consequent with one disjunct, or none, keeps the theory flat.
	    if (r.consequent.size() > 1) return false;
	}
	return true;
    }

    /**
	 * Retrieves a rule with a given ordinal number, starting from 1.
	 */
    public Rule getRule(int number) {
	// Ordinals start at 1, so getRule(1) is element 0 and getRule(0) throws.
	return this.elementAt(number-1);
    }

    /**
     * Returns the term representation as a string of the rule in the model,
     * number indexed from 1 to n.
     */
    public String toString() {
	StringBuffer result = new StringBuffer();
	for (int i=1;i<=this.size();i++) {
	    result.append("/*" + i + "*/ ");
	    result.append(getRule(i).toString());
	    result.append(".");
	    // Rules with a positive existential level are tagged so they stand out in the listing.
	    if (getRule(i).existential > 0) result.append(" /* Existential */");
	    result.append("\n");
	}
	return result.toString();
    }

    /**
     * Returns the HTML representation of the rules in the model.
     */
    public String toHTML(int n,Tree ct) {
	StringBuffer result = new StringBuffer();
	result.append("<BLOCKQUOTE>");
	int ndx = 1;
	for (Rule rule : this) {
	    // The queue flag comes from the active theory of the tree at the same 1-based number, and
	    // rule.U sets the index threshold below which variables print without highlight.
	    result.append(rule.toHTML(ct.activeTheory.qued(ndx),ndx,n,rule.U));
	    result.append("<br>\n");
	    ndx++;
	}
	result.append("</BLOCKQUOTE>");
	return result.toString();
    }

    public String toString(And ante,And[] cnsq) {
	StringBuffer result = new StringBuffer();
	result.append(ante.toString(this));
	result.append(" => ");
	for (int i = 0;i < cnsq.length;i++) {
	    result.append(cnsq[i].toString(this));
	    if (i < cnsq.length - 1) result.append(" | ");
	}
	return result.toString();
    }

	/** Constructs a Fact object from a term. */
    private static Fact toFact(Functor t) {
		Fact fact = new Fact(t.index, t.arity);
		for (int i=0;i<t.arity;i++) {
			// Recursion assumes every argument is a Functor; a Variable argument would throw
			// ClassCastException.
			fact.args[i]= toFact((Functor) t.args[i]);
		}
		return fact;
    }

	public static void main(String[] args) {
	}
}
