/*
 * Finds the ways a factual or subfactual rule's antecedent factors can match facts on the current
 * branch, and rejects any match whose consequent already holds. hasMore moves the factor cursor
 * forward, picking a branch position for each factor, and calls backtrack to advance the latest
 * factor that still has candidates. forwardCheck, subsumed and tabled test whether some consequent
 * disjunct is already present. These methods share factor, choice, bucket, the top and bottom
 * windows and the binding table with the parent rule, so they work on one match at a time.
 */
package sam.infer;

import java.util.Iterator;

import sam.lang.Conjunction;
import sam.lang.Functor;
import sam.lang.Rule;
import sam.util.Index;

public class ActiveTabDCRule extends ActiveDCRule {
/**
this rule is tabled or factual.  This is an optimization to avoid
wasting time and space remembering factual applications of definite
rules, but instead, look to the tree if a potential definite
application is factual.  Remembering factual dr applications is
useless in the sense that tree.table has already remembered them.
*/   
    public ActiveTabDCRule(Rule rule,Tree tree,ActiveTheory theory,int pos) {
        super(rule,tree,theory,pos);
    }

    /**
     * Returns true with factor equal to A once every factor has a match inside its top to bottom
     * window. A call made in that state backtracks first, so repeated calls yield successive
     * matches; false means backtracking reached -1.
     */
    protected boolean hasMore() {
    // evaluate until first fact
    // is not subject to forward check etc, since
    // tree.table is responsible for keeping track
    // of this. s.a. factual as well as subfactual records.
        boolean found;
        Functor f;

        if (factor == A) {
            factor = A-1;
            if (!backtrack())
                return false;
        }
        while (factor != -1) {
            if (factor == A) {
                // A complete match is still dropped if a consequent disjunct already holds or
                // tooComplex rejects it against tree.complexity_limit.
                if (forwardCheck(A-1) || tooComplex(tree.complexity_limit)) {
                    factor = A-1;
                    if (!backtrack())
                        return false;
                }
                else
                    return true;
            }
            else {
                f = FACTOR[factor];
                found = false;
                if (f.factual)
                    found = factual(factor,f);
                else if (f.subfactual) {
                    // A subfactual factor walks the tree.table hash chain for its key. The walk
                    // starts afresh when bucket is null and skips entries below top; bucket keeps
                    // the entry reached so that backtrack can resume from its successor.
                    if (bucket[factor] == null) {
                        bucket[factor] = tree.table.get(keyHashCode(f));
                        while ((bucket[factor] != null) && 
                               (bucket[factor].index < top[factor]))
                            bucket[factor] = bucket[factor].next;
                    }
                    while ((bucket[factor] != null) &&
                           (bucket[factor].index <= bottom[factor])) {
                        // Different facts can share a hash chain, so a hit needs the same
                        // predicate index and matching arguments; a miss clears this factor's
                        // bindings in the first U rows.
                        if ((f.index == tree.branch[bucket[factor].index].index)
                            &&
                            match_order_args(factor,f,
                                             tree.branch[bucket[factor].index])) {
                            found = true;
                            choice[factor] = bucket[factor].index;
                            break;
                        }
                        else {
                            for(int k=0;k<U;k++)
                                table[k][factor] = null;
                            bucket[factor] = bucket[factor].next;
                        }
                    }
                }
                else {
                    // Other factors follow the predicate's chain, where jumpto links a position to
                    // the next one with the same predicate and tree.depth ends the chain.
                    for(int k=choice[factor];k<=bottom[factor];k=activeTheory.jumpto[k]) {
                        if (match_order_args(factor,f,tree.branch[k])) {
                            found = true;
                            choice[factor] = k;
                            break;
                        }
                        else
                            for(int m=0;m<U;m++)
                                table[m][factor] = null;
                    }
                }
                if (!found || forwardCheck(factor)) {
                    if (!backtrack())
                        return false;
                }
                else
                    factor++;
            }
        }
        return false;
    }

    /**
     * Walks factor back to the nearest factor with another candidate and advances it, skipping
     * factual factors. Factors left behind are reset (choice to top, bucket to null) so the next
     * forward pass rescans their window from the start.
     */
    private boolean backtrack() {
        boolean moved = true;

        while(moved) {
            if (FACTOR[factor].factual)
                while(factor != -1 && FACTOR[factor].factual)
                    factor--;
            if (factor == -1)
                return false;
            for(int j=0;j<U;j++)
                table[j][factor] = null;
            if (FACTOR[factor].subfactual) {
                if (bucket[factor] != null)
                    bucket[factor] = bucket[factor].next;
                if (bucket[factor] == null) {
                    factor--;
                    if (factor == -1)
                        return false;
                }
                else if (bucket[factor].index > bottom[factor]) {
                    bucket[factor] = null;
                    factor--;
                    if (factor == -1)
                        return false;
                }
                else
                    moved = false;
            }
            else if (choice[factor] > bottom[factor]) {
                choice[factor] = top[factor];
                factor--;
                if (factor == -1)
                    return false;
            }
            else {
                // Example: with choice 5, jumpto[5] = 9 and bottom 12, choice becomes 9 and the
                // search resumes there; if jumpto[5] were tree.depth, choice returns to top and
                // the previous factor is tried.
                choice[factor] = activeTheory.jumpto[choice[factor]];
                if (choice[factor] <= bottom[factor])
                    moved = false;
                else {
                    choice[factor] = top[factor];
                    factor--;
                    if (factor == -1)
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Factual disjuncts are checked against the table through tabled, and the others by a full
     * match in subsumed; the first disjunct that holds returns true.
     */
    protected boolean forwardCheck(int factor) {
        Conjunction ant;
        Index fch = forward[factor];
        int branch;

        if (fch.isEmpty())
            return false;
        for(Iterator<Integer> it = fch.iterator();it.hasNext();) {
            branch = it.next();
            ant = cologRule.consequent.elementAt(branch);
            if (ant.factual) {
                if (tabled(factor,ant))
                    return true;
            }
            else {
                if (subsumed(ant))
                    return true;
            }
        }
        return false;
    }

    /**
     * Starts each consequent slot at the first branch position of its functor's predicate, with
     * the slot bindings cleared.
     */
    protected boolean subsumed(Conjunction part) {
        for(int k=U;k<V;k++) 
            for(int j=A;j<C;j++)
                table[k][j] = null;
        for (int k=0;k<part.size();k++) {
            Functor f = part.elementAt(k);
            this.choice[A+k] = activeTheory.first[f.index];
        }
        if (satisfied(part)) {
            tree.subsumed++;
            return true;
        }
        return false;
    }

    /**
     * The first functor that factual rejects returns false, and nothing is counted.
     */
    protected boolean tabled(int slot,Conjunction part) {
        Functor f;

        for(Iterator<Functor> it = part.iterator();it.hasNext();) {
            f = it.next();
            if (!factual(A+slot,f))
                return false;
        }
        tree.subsumed++;
        return true;
    }
}
