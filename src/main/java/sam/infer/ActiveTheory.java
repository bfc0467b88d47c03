/*
 * Splits a theory's rules into direct rules, tried in order on every step, and queued rules, which
 * take round-robin turns. Factual or subfactual rules are wrapped with tabling. The class also
 * owns a per-predicate index of branch positions (first, last, jumpto) that the rules read and
 * that Tree extends as facts are added and trims on backtracking. apply runs one search step, and
 * rollBack passes a backtrack position to every rule.
 */
package sam.infer;

import java.util.Iterator;
import java.util.Vector;

import sam.lang.CologAnalyzer;
import sam.lang.Functor;
import sam.lang.Rule;
import sam.lang.Term;
import sam.lang.Theory;
import sam.util.RoundRobin;

public class ActiveTheory {
/**
<i>ActiveTheory</i> is a collection of <i>ActiveDCRule</i>s or
<i>ActiveTabDCRule</i>s (the former for no tabling, the latter for
tabling)
*/

    public Theory theory;
    public ActiveDCRule[] dRule;
    public ActiveDCRule[] qRule;
    public Tree tree;
    protected RoundRobin rrQ;
    private boolean[] qued;

    // the literal index
    // piggybacks on fstack/records choices for backtracking

    protected int[] jumpto;
    /**
     * first[p] and last[p] are the first and last branch positions whose fact has predicate p, and
     * jumpto[i] is the next position after i with the same predicate; tree.depth marks an empty
     * chain or its end.
     */
    protected int[] first;
    protected int[] last;
    public Rule removed;

    /**
     * Takes a 1-based rule number, the same numbering given to each rule wrapper.
     */
    public boolean qued(int n) {
        return qued[n-1];
    }

    public ActiveTheory(Theory th,Tree tree) {
        int queue_count;
        int dr,qr;
        Term[] args;

        this.theory = th;
        CologAnalyzer.analyze(th);
/**
a queue can be declared by a first rule whose antecedent is $do
and whose single consequent is queue(n1,n2,...), listing the
numbers of the queued rules.
*/
        Functor $do = new Functor("$do",0,Functor.FCNL);
        Rule superRule = th.elementAt(0);
        Vector qv;
        //check the super if any:
        if (superRule.antecedent.size() == 1 &&
            superRule.antecedent.elementAt(0).equals($do) &&
            superRule.consequent.size() == 1 &&
            superRule.consequent.elementAt(0).size() == 1 &&
            superRule.consequent.elementAt(0).elementAt(0).name.equals("queue")) {
            // Each argument's name must parse as an integer. The numbers are compared with k+1
            // after the $do rule is removed, so with rules R1..R4 following it, queue(2,4) queues
            // R2 and R4.
            args = superRule.consequent.elementAt(0).elementAt(0).args;
            qv = new Vector();
            for(int k=0;k<args.length;k++) {
                qv.add(Integer.parseInt(((Functor)args[k]).name));
            }
            removed = th.remove(0);
            this.theory = th;
            qued = new boolean[th.size()];
            this.tree = tree;
            queue_count = (qv.contains(0)) ? 0 : qv.size();
            dRule = new ActiveDCRule[th.size()-queue_count];
            qRule = new ActiveDCRule[queue_count];
            dr = 0;
            qr = 0;
            for(int k=0;k<th.size();k++) {
                Rule r = th.elementAt(k);
                if (qv.contains(k+1)) {
                    if (r.factual || r.subfactual)
                        qRule[qr] = 
                            new ActiveTabDCRule(r,tree,this,k+1);
                    else
                        qRule[qr] = 
                            new ActiveDCRule(r,tree,this,k+1);
                    qued[k] = true;
                    qr++;
                }
                else {
                    if (r.factual || r.subfactual)
                        dRule[dr] = 
                            new ActiveTabDCRule(r,tree,this,k+1);
                    else
                        dRule[dr] = 
                            new ActiveDCRule(r,tree,this,k+1);
                    dr++;
                }
            }
            rrQ = new RoundRobin(queue_count);
        }
        else {
            this.theory = th;
            qued = new boolean[th.size()];
            this.tree = tree;
            queue_count = 0;
            for(Iterator<Rule> it = th.iterator();it.hasNext();) {
                Rule r = it.next();
                // Without a declared queue, rules with existential variables or marked complex are
                // queued, and all others are direct.
                if (r.existential > 0 || r.complex)
                    queue_count++;
            }
            dRule = new ActiveDCRule[th.size()-queue_count];
            qRule = new ActiveDCRule[queue_count];
            dr = 0;
            qr = 0;
            for(int k=0;k<th.size();k++) {
                Rule r = th.elementAt(k);
                if (r.existential > 0 || r.complex) {
                    if (r.factual || r.subfactual)
                        qRule[qr] = 
                            new ActiveTabDCRule(r,tree,this,k+1);
                    else
                        qRule[qr] = 
                            new ActiveDCRule(r,tree,this,k+1);
                    qued[k] = true;
                    qr++;
                }
                else {
                    if (r.factual || r.subfactual)
                        dRule[dr] = 
                            new ActiveTabDCRule(r,tree,this,k+1);
                    else
                        dRule[dr] = 
                            new ActiveDCRule(r,tree,this,k+1);
                    dr++;
                }
            }
            rrQ = new RoundRobin(queue_count);
        }
        jumpto = new int[this.tree.depth];
	for(int i=0;i<this.tree.depth;i++)
	    jumpto[i] = this.tree.depth;
        // when first != last,
        // jump through branch

	// Watching analogue to Smalltalk dictionary:
	first = new int[this.theory.name.length];
	for(int i=0;i<first.length;i++)
	    first[i] = this.tree.depth;
	
	// Every chain starts empty except TRUE_INDEX, which begins and ends at position 0, where Tree
	// keeps TRUTH.
	first[Theory.TRUE_INDEX] = 0;
	last = new int[this.theory.name.length];
	for(int i=0;i<last.length;i++)
	    last[i] = this.tree.depth;
	last[Theory.TRUE_INDEX] = 0;
    }

    /**
     * Returns the first nonzero flag a rule gives; dfSearch reads -2 and -1 as too wide and too
     * deep, and a positive value as the new focus. Queued rules get rrQ.last+1 round-robin turns
     * after the direct rules, and 0 comes only after two full passes find nothing.
     */
    public int apply() {
    // a second full pass over all rules is made
    // before reporting that none applies.

        int flag;

        int brt = -1;
        // A focus that already holds goal or false ends the branch without trying any rule.
        if (tree.branch[tree.focus].index == Theory.GOAL_INDEX ||
            tree.branch[tree.focus].index == Theory.FALSE_INDEX)
            return tree.focus;

        
    //    direct rules:
        while(true) {
            for(int k=0;k<dRule.length;k++) {
		flag = dRule[k].apply();
                if (flag != 0) 
                    return flag;
         }
    //    queued rules, round robin:
            for(int k=0;k<=rrQ.last;k++) {
                int n = rrQ.next();
		flag = qRule[n].apply();
                if (flag != 0) 
                    return flag;
            }
            if (brt == 1)
                return 0;
            brt = 1;
        }
    }

    /**
     * dfSearch calls this after fixIndex has trimmed the predicate chains and before the table is
     * rolled back.
     */
    protected void rollBack(int to) {
        for(int k=0;k<dRule.length;k++)
            dRule[k].rollBack(to);
        for(int k=0;k<qRule.length;k++)
            qRule[k].rollBack(to);
    }
}
