/*
 * Keeps the current branch of a depth-first model search in arrays indexed by position, and drives
 * the search in dfSearch. Each step asks the active theory for an inference. When a branch ends,
 * the positions that helped close it are marked and the latest useful choice point is popped from
 * the parallel stacks. The rules, table and predicate chains are then rolled back to that point
 * and its next alternative is added. Optional logging records each added fact with its parent and
 * inference, for the counter-model and proof reports.
 */
package sam.infer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import sam.lang.And;
import sam.lang.Fact;
import sam.lang.Inference;
import sam.lang.Theory;
import sam.util.Choice;
import sam.util.Pattern;
import sam.util.Prime;
import sam.util.S;
import sam.util.Table;

public class Tree {
/**
A tree is the structure around which the modelling process is defined.
The theorem proving or model finding mechanism builds such a tree
*/
    public Theory theory;
    public ActiveTheory activeTheory;
    /**
     * Deepest focus reached at any branch end.
     */
    public int descent;
    /**
     * Position of the latest fact on the current branch.
     */
    public int focus;
    /**
     * Increases with each fact dfSearch adds; with logging on it indexes fact, rule, inference and
     * parent.
     */
    public int count;
    /**
     * Length of the per-position arrays, also used as the end marker in the predicate chains.
     */
    public int depth;
    public int width;
    public boolean depth_fixed = true;
    public boolean width_fixed = true;
    public int leafCount = 1;
    /**
     * When positive, the table is printed at the branch end whose leafCount equals it.
     */
    public int atLeaf;
    public Fact[] branch;
    /**
     * inferredAt[i] is the focus at which the fact at i was added, and -1 for position 0; setUsed
     * follows it backward.
     */
    public int[] inferredAt;
    public Stack<And[]> choices;
    /**
     * used[i] is set when the inference made at focus i helped close a branch; dfSearch drops
     * choice points whose focus never got it.
     */
    public boolean[] used;
    public And[] ant;
    /**
     * next, fstack, choices, qstack and, when logging, cstack hold one entry per choice point:
     * next alternative index, focus, alternatives, round-robin position and log position. They
     * must be pushed and popped together.
     */
    public S next;
    public S fstack;
    public S qstack;
    public int complexity_limit; //-1 means no limit
    public boolean log;
    public int capacity;
    /**
     * Log arrays indexed by count, sized depth*width; parent holds -1 where no link is recorded.
     */
    public Fact[] fact;
    public int[] rule;
    public Inference[] inference;
    public int[] parent;
    public S cstack;
    public static Fact TRUTH = new Fact(Theory.TRUE_INDEX,0);
    public Vector<Integer> counterModels;
    public Vector<Integer> tooDeepBranches;
    public Vector<Integer> tooWideBranches;
    public Vector<Integer> goalBranches;
    public Vector<Integer> falseBranches;
    public int inferenceTally;
    public int subsumed;
    public int goals;
    /**
     * Maps fact hash keys to branch positions; the tabled rules and occurs read it, and dfSearch
     * rolls it back with the branch.
     */
    public Table table;
    static Prime prime = new Prime();

    public void extendBranch() {
        Fact[] branch2;

        // Doubles the capacity of branch, e.g. 64 to 128, copying the old positions; the other
        // per-depth arrays and the log arrays grow with it, and the chain ends, marked by the old
        // depth, move to the new one.
        depth = depth*2;
	branch2 = new Fact[depth];
        for(int i=0;i<depth/2;i++)
	    branch2[i] = branch[i];
	branch = branch2;
	inferredAt = Arrays.copyOf(inferredAt,depth);
	used = Arrays.copyOf(used,depth);
	ant = Arrays.copyOf(ant,depth);
	if (activeTheory != null) {
	    activeTheory.jumpto = Arrays.copyOf(activeTheory.jumpto,depth);
	    Arrays.fill(activeTheory.jumpto,depth/2,depth,depth/2);
	    for(int[] chain : new int[][] {activeTheory.jumpto,activeTheory.first,activeTheory.last})
		for(int k=0;k<chain.length;k++)
		    if (chain[k] == depth/2)
			chain[k] = depth;
	}
	if (log) {
	    int logged = capacity;
	    capacity = depth*width;
	    parent = Arrays.copyOf(parent,capacity);
	    Arrays.fill(parent,logged,capacity,-1);
	    fact = Arrays.copyOf(fact,capacity);
	    rule = Arrays.copyOf(rule,capacity);
	    inference = Arrays.copyOf(inference,capacity);
	}
    }

    /**
     * Files the fact at the current focus, so the caller must set focus to the fact's position
     * first; patterns that are neither factual nor subfactual are not stored.
     */
    protected void remember(Fact f) {
        int chc;

        for (Iterator<Pattern> it=activeTheory.theory.keyPatterns[f.index].iterator();
             it.hasNext();) {
            Pattern p = it.next();
            chc = Fact.hashcode(f,p.key);
            if (p.factual)
                table.remember(chc,focus,true);
            else if (p.subfactual)
                table.remember(chc,focus,false);
        }
    }

    public Tree(int depth,int width){  
        descent = 0;
	this.depth=depth;
	this.width=width;
	branch = new Fact[this.depth];
	inferredAt = new int[this.depth];
	used = new boolean[this.depth];
	ant = new And[this.depth];
        branch[0] = TRUTH;
	inferredAt[0] = -1;
	choices = new Stack();
        next = new S(50);
        fstack = new S(50);
        qstack = new S(50);
        count = 0;
        focus = 0;
	log = false;
        capacity = this.depth*this.width;
        complexity_limit = -1;
        inferenceTally = 0;
        counterModels = new Vector();
        tooDeepBranches = new Vector();
        tooWideBranches = new Vector();
        goalBranches = new Vector();
        falseBranches = new Vector();
        subsumed = 0;
        goals = 0;
        table = new Table(prime.next(this.depth));
        // Position 0 holds TRUTH, and its table entry goes under key 0 as factual.
        table.remember(0,0,true);
        atLeaf = -1;
    }

    public int numberOfBranches() {
        return counterModels.size()+
            tooDeepBranches.size()+
            tooWideBranches.size()+
            goalBranches.size()+
            falseBranches.size();
    }

    /**
     * reportCounterModels, findTerminals, proof and recordOpen read the log arrays or cstack
     * directly, so they need logging turned on before the search.
     */
    public void setLogging(boolean state) {
        if (state) {
            log = true;
	    parent = new int[capacity];
	    fact = new Fact[capacity];
	    rule = new int[capacity];
	    inference = new Inference[capacity];
            cstack = new S(50);
            fact[0] = TRUTH;
	    for(int k=0;k<capacity;k++) {
		parent[k] = -1;
		rule[k] = 0; //0 means not coded
	    }
	}
        else {
            log = false;
            parent = null;
	    fact = null;
	    rule = null;
	    inference = null;
        }
    }

    /**
     * ActiveTheory sizes its chains from depth, so depth must be set first; a leading $do queue
     * rule is removed from th by this call.
     */
    public void setTheory(Theory th) {
        theory = th;
        activeTheory = new ActiveTheory(theory,this);
	atLeaf = -1;
    }
    
    /**
     * Restores the constructor's starting state (TRUTH at 0 and its table entry, capacity
     * depth*width) and empties the outcome lists, stacks and counters.
     */
    public void clear() { // keeps same theory
        table.clear();
        table.remember(0,0,true);
        ActiveRule.SkolemNumber = 0;
        descent = 0;
	capacity = depth*width;
        counterModels.clear();
        tooDeepBranches.clear();
        tooWideBranches.clear();
        goalBranches.clear();
        falseBranches.clear();
        open = null;
        count = 0;
        focus = 0;
        fstack.clear();
        if (cstack != null)
            cstack.clear();
        next.clear();
        choices.clear();
        qstack.clear();
        inferenceTally = 0;
        if (log) 
            cstack.clear();
        for(int k=0;k<depth;k++) {
            branch[k] = null;
	    inferredAt[k] = -1;
	    used[k] = false;
	    ant[k] = null;
        }
	if (log) {
	    for(int k=0;k<capacity;k++) {
		parent[k] = -1;
		rule[k] = 0;
		fact[k] = null;
		inference[k] = null;
	    }
	}
        branch[0] = TRUTH;
        if (log) 
            fact[0] = TRUTH;
        subsumed = 0;
        goals = 0;
	leafCount = 1;
	unused_branch_count = 0;
    }

    private String ispy() {
        int[] pys = {155,178,341,345,561,1006};
        StringBuffer b = new StringBuffer();
        Fact c;
        for(int k=0;k<pys.length;k++) {
            c = branch[pys[k]];
            b.append(pys[k]+":"+c.toString(theory)+" hash="+Fact.hashcode(c)+"\n");
        }
        return b.toString();
    }

    public int unused_branch_count;

    /**
     * Loops until no useful choice point remains. A positive flag that is not goal or false just
     * moves focus to it; every outcome that ends a branch records count in its list and then
     * backtracks.
     */
    public void dfSearch() {
        boolean end;
        Fact f;
        int ff;
        And da[];
        And an;
        int cs;
        int echoice;
        int cpos;
        
        while(true) {
            end = false;
            ff = activeTheory.apply();
            if (ff == -2) {
                tooWideBranches.add(count);
                end = true;
            }
            else if (ff == -1) {
                tooDeepBranches.add(count);
                end = true;
            }
            else if (ff == 0) {
                counterModels.add(count);
                end = true;
            }
            else if (branch[ff].index == Theory.GOAL_INDEX) {
                goals++;
                goalBranches.add(count);
                end = true;
                inferenceTally++;
            }
            else if (branch[ff].index == Theory.FALSE_INDEX) {
                falseBranches.add(count);
                end = true;
                inferenceTally++;
           }
            if (end) {
		if ((atLeaf > 0) && (leafCount == atLeaf)) {
		    System.out.println("table @ leaf "+atLeaf+": \n"+table);
		}
		leafCount++;

                if (focus > descent) {
                    descent = focus;
                }

                // Starts from the focus at which the last fact was inferred and marks every focus
                // whose inference fed this branch end.
                setUsed(inferredAt[focus]); //also sets ant.relevant.

                if (!fstack.isEmpty()) {
                    focus = fstack.pop();
                    echoice = next.pop();
                    da = choices.pop();
                    cs = qstack.pop();
                    cpos = 0;
                    if (log) // avoid popping unless necessary = efficiency (but correct results, too)
                        cpos = cstack.pop();
                    // A choice point whose inference never helped close a branch is dropped whole;
                    // its other alternatives would close the same way, and those not yet started
                    // are counted as unused.
                    while (!used[focus] && !fstack.isEmpty()) {
                        // Example: a choice point with 3 alternatives and next index 1 adds 2.
                        unused_branch_count += da.length-echoice;
                        focus = fstack.pop();
                        echoice = next.pop();
                        da = choices.pop();
                        cs = qstack.pop();
                        if (log)
                            cpos = cstack.pop();
                    }
                    if (used[focus]) {
                        // The order matters: the predicate chains are cut back to focus before the
                        // rules and the table roll back, so later facts leave every index before
                        // the alternative's facts are added.
                        fixIndex(focus);
                        activeTheory.rollBack(focus);
                        table.rollBack(focus);
                        an = da[echoice];
                        // The choice point goes back on the stacks only while an alternative
                        // remains after this one.
                        if (echoice < da.length-1) {
                            fstack.push(focus);
                            if (log)
                                cstack.push(cpos);
                            choices.push(da);
                            next.push(echoice+1);
                            qstack.push(cs);
                        }
                        // Restores the round-robin position saved with the choice point, so the
                        // queued rules resume as they stood when it was made.
                        activeTheory.rrQ.next = cs;
                        // expand the previous focus with antecedent an:
                        ff = focus;
                        for(int i=0;i<an.size();i++) {
                            f = an.elementAt(i);
                            focus++;
                            count++;
                            branch[focus] = f;
                            // Every fact of the alternative records the choice point's focus as
                            // its origin.
                            inferredAt[focus] = ff;
                            remember(f);

                            // Appends focus to the predicate's chain: an empty chain (first at
                            // depth) starts here, otherwise the old last position links to it.
                            if (activeTheory.first[f.index] == depth)
                                activeTheory.first[f.index] = focus;
                            else
                                activeTheory.jumpto[activeTheory.last[f.index]] = focus;

                            activeTheory.last[f.index] = focus;
                            activeTheory.jumpto[focus] = depth;

                            if (log) {
                                fact[count] = branch[focus];
                                rule[count] = 0;
                                inference[count] = null;
                                parent[count] = (i == 0) ? cpos : count-1;
                            }
                            // A goal or false fact stops the expansion with focus on it; the next
                            // apply returns that focus at once and the branch ends.
                            if ((f.index == Theory.GOAL_INDEX) ||
                                (f.index == Theory.FALSE_INDEX))
                                break;
                        }
                    }
                    else {
                        unused_branch_count += da.length-echoice;
                        break;
                    }
                }
                else
                    break;
            }
            else {
                inferenceTally++;
                focus = ff;
            }
        }
    }

    /**
     * Cuts every predicate chain after position to. A chain starting beyond to is emptied,
     * otherwise its last entry not beyond to becomes the end; for example, chain 3, 7, 12 with to
     * 10 gets jumpto[7] = depth and last 7.
     */
    private void fixIndex(int to) {
        int g,h;
        for(int k=0;k<activeTheory.last.length;k++) {
            if (activeTheory.last[k] < depth) {
                g = activeTheory.first[k];
                if (g > to) {
                    activeTheory.first[k] = depth;
                    activeTheory.last[k] = depth;
                }
                else {
                    h = g;
                    while(g <= to) {
                        h = g;
                        g = activeTheory.jumpto[g];
                        if (g > to) {
                            activeTheory.jumpto[h] = depth;
                            break;
                        }
                    }
                    activeTheory.last[k] = h;
                }
            }
        }
        // Leaves every position past to with no successor, the state that check tests for.
        for(int k=to+1;k<depth;k++)
            activeTheory.jumpto[k] = depth;
    }

    private void inspect() {
        System.out.print("first=<");
        for(int k=0;k<activeTheory.first.length;k++) {
            System.out.print(activeTheory.first[k]);
            if (k < activeTheory.first.length-1)
                System.out.print(",");
        }
        System.out.println(">");
        System.out.print("last=<");
        for(int k=0;k<activeTheory.last.length;k++) {
            System.out.print(activeTheory.last[k]);
            if (k < activeTheory.first.length-1)
                System.out.print(",");
        }
        System.out.println(">");
    }

    /**
     * Prints a warning for any position past from whose jumpto is not the end marker.
     */
    private void check(int from) {
        for(int k=from+1;k<depth;k++)
            if (activeTheory.jumpto[k] != depth)
                System.out.println("WARNING!");
    }

    public HashMap<Integer,Integer> open;

    /**
     * Pops cstack, choices and next together, mapping each open choice point's log position to the
     * number of alternatives it had not started.
     */
    public void recordOpen() {
        open = new HashMap();
        int a;
        And[] b;
        int d;

        while(!cstack.isEmpty()) {
            a = cstack.pop();
            b = choices.pop();
            d = next.pop();
            open.put(a,b.length-d);
        }
    }

    /**
     * Unrelated facts can share a hash chain, so each filed position's fact is compared with f.
     */
    public boolean occurs(Fact f) {
        int chc = Fact.hashcode(f);
        Choice ch = table.get(chc);
        while (ch != null) {
            if (f.equals(branch[ch.index]))
                return true;
            ch = ch.next;
        }
        return false;
    }

    /**
     * Each counter model is printed by following parent links from its logged count back to
     * position 0.
     */
    public String reportCounterModels() {
      if (inference[0]==null)
         return "0: true";
      StringBuffer b = new StringBuffer();
      for(Integer c: counterModels) {
	  b.append("Counter Model @"+c+":\n");
	  buildModel(c,b);
	  b.append("---------------------------\n");
      }
      return b.toString();
    }

    /**
     * Recurses toward the root before appending, so lines come out in root-to-leaf order.
     */
    private void buildModel(int ik,StringBuffer b) {
      if (ik == 0)
         b.append("0: true \n");
      else {
         buildModel(parent[ik],b);
         b.append(ik+": "+fact[ik].toString(theory)+"\n");
      }
    }

    /**
     * Scans log positions 0..count for goal and false facts, the ends of closed branches.
     */
    private Vector<Integer> findTerminals() {
      Vector<Integer> v = new Vector();
      for(int k=0;k<=count;k++)
	 if (fact[k].index == Theory.GOAL_INDEX ||
	     fact[k].index == Theory.FALSE_INDEX) {
	    v.add(k);
	 }
      return v;
    }

    /**
     * Marks the antecedent stored at k as relevant, then recurses on the focus at which each
     * matched position's fact was inferred; it stops at -1, which belongs to position 0.
     */
    public void setUsed(int k) {
      if (k == -1) 
         return;
      used[k] = true;
      And an = ant[k];
      an.relevant = true;
      for(int i=0;i<an.size();i++) {
         setUsed(inferredAt[an.choice[i]]);
      }
    }

    /**
     * For each terminal, walks parent links up to the root and prints only the inferences whose
     * antecedent setUsed marked relevant, so lines run from leaf toward root.
     */
    public String proof() {
      Vector<Integer> v = findTerminals();
      if (v.size()==0)
	return "...";
      StringBuffer b = new StringBuffer();
      for(Integer c:v) {
         b.append("LEAF "+c+".\n");
	 int j=c;
	 while (j > -1) {
	   if (inference[j] != null && inference[j].antecedent.relevant) {
	      b.append("@"+j+", rule"+rule[j]+": ");
	      b.append(inference[j].toString(theory));
	      b.append("\n");
	    }
	    j = parent[j];
	  }
      }
      return b.toString();
   }

}
