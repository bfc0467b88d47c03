package sam.lang;

import java.util.Iterator;

import sam.util.Index;

/**
 *  A rule consists of an antecedent (a conjunction) and a consequent
 *  (a disjunction of conjunctions).
 */

public class Rule {

    /** The antecedent of this rule (a conjunction). */
    public Conjunction antecedent;

    /** The consequent is a disjunction list of conjuncts. */
    public Disjunction consequent;

    /** The names of variables of this rule as an array. */
    public String[] varNames;

    /** Existential level of this rule. */
    public int existential;

    /** Size counters of this rule. */
    public int A, C, U, V;

    /** Is this rule factual. */
    public boolean factual;

    /** Is this rule subfactual. */
    public boolean subfactual;

    /** Is this rule complex. */
    public boolean complex;

    /** Indexes along forward arcs. */
    public Index[] forward;

    /** Optional annotation, printed before the rule. */
    public Functor annotation;

    /**
     * Constructs a Rule object.
     *
     * @param lhs the lhs of this rule in the form of a conjunction.
     * @param rhs the rhs of this rule in the form of a disjunction.
     */
    public Rule(Conjunction lhs,Disjunction rhs) {
	antecedent = lhs;
	consequent = rhs;
	// A counts the antecedent literals.
	A = antecedent.size();
	int maxC = 0;
	for (Conjunction conj : consequent) {
	    int C = conj.size();
	    if (C > maxC) maxC = C;
	}
	// antecedent size plus the size of the largest disjunct
	C = A + maxC;
    }

    /**
     * Returns the String representation of this rule.
     */
    public String toString() {
	StringBuffer result = new StringBuffer();
	if (annotation != null) {
	    result.append(annotation.toString());
	    result.append(" : ");
	}
	result.append(antecedent.toString());
	result.append(" => ");
	result.append(consequent.toString());
	return result.toString();
    }

    /** Rule to HTML converter. */
    public String toHTML(boolean q,int ndx,int size,int exist) {
	StringBuffer result = new StringBuffer();
	result.append("<html><tt><font size =\"");
	result.append(size + "\">");
	// Rules flagged by q print their number in brackets, others print it bare.
	if (q) {
	   result.append("<font color = \"BLUE\">[" + ndx + "] </font>");
	} else {
	   result.append("<font color = \"BLUE\">" + ndx + " </font>");
	}
	result.append(antecedent.toHTML(exist));
	result.append("<font color = \"GREEN\"> => </font>");
	Iterator<Conjunction> em = consequent.iterator();
	while (em.hasNext()) {
	    Conjunction and = em.next();
	    result.append(and.toHTML(exist));
	    if (em.hasNext()) result.append("<font color = \"GREEN\"> | </font>");
	}
	result.append("</tt></font><font color = \"GREEN\">.</font>");
	return result.toString();
    }
}
