package sam.lang;

/**
 *  An implication consists of an antecedent (a conjunction of
 *  factual literals) and a consequent (a disjunction of formulas).
 */

public class Inference {

    /** The antecedent is a list of factual literals (a conjunction). */
    public And antecedent;

    /** The consequent is a list of disjuncts. */
    public And[] consequent;

    /**
     * Constructs an Inference object.
     *
     * @param antecedent the antecedent of this implication in the form of a conjunctive list.
     * @param consequent the consequent of this implicaction in the form of a disjuntive list.
     */
    public Inference(And antecedent,And[] consequent) {
	this.antecedent = antecedent;
	this.consequent = consequent;
    }

    /**
     * Each part is rendered against the given theory; disjuncts are joined with " | " and none is
     * printed after the last.
     */
    public String toString(Theory local) {
	StringBuffer result = new StringBuffer();
	result.append(antecedent.toString(local));
	result.append(" => ");
	for (int i = 0;i < consequent.length;i++) {
	    result.append(consequent[i].toString(local));
	    if (i < consequent.length - 1) result.append(" | ");
	}
	return result.toString();
    }

}
