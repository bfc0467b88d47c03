/*
 * Binds one rule to a proof tree and to the active theory's per-predicate branch chains, which are
 * linked lists over branch positions made of first, jumpto and last, with tree.depth as the end
 * marker. Antecedent factors are matched against branches through matchTerm, which records
 * variable bindings in table, and the chosen branch positions are kept in choice. A caller must
 * drive that search and then call subsumed and expand, since both read those bindings. subsumed
 * asks whether any consequent disjunct already holds among branches up to the focus. expand
 * appends the first substituted disjunct as new branches, stacks any remaining disjuncts on the
 * tree, and links the new branches into the predicate chains.
 */
package sam.infer;

import sam.lang.And;
import sam.lang.Conjunction;
import sam.lang.Disjunction;
import sam.lang.Fact;
import sam.lang.Functor;
import sam.lang.Inference;
import sam.lang.Rule;
import sam.lang.Term;
import sam.lang.Theory;
import sam.lang.Variable;
import sam.util.Choice;
import sam.util.Index;

// class ActiveRule
//
// A rule bound to a proof tree. It matches the antecedent against the
// branches of the tree, checks the consequent for subsumption, and
// expands the tree with the substituted consequent.

public class ActiveRule {

   protected final Rule cologRule;

   protected final int index;    // rule index

   /**
    * Rows are variable indexes and columns are stages. Columns 0..A-1 belong to the antecedent
    * factors and A..C-1 to consequent conjuncts. Each binding is stored in the column of the stage
    * that made it, so clearing one column undoes exactly that stage's bindings.
    */
   protected final Fact[][] table;    // substitution table for rule variables

   /**
    * Entries 0..A-1 hold the branch positions matched by the antecedent factors, and entry A+i is
    * the search cursor of consequent conjunct i during subsumption.
    */
   protected final int[] choice;      // pointer table for clause bodies

   protected int factor;

   protected final Tree tree;
   /**
    * Taken from the tree; its name count is the base index for Skolem constants.
    */
   public Theory theory;

   protected final ActiveTheory activeTheory;

   protected int mark;
   protected final boolean splits;

   /**
    * Static, so the counter is shared by every rule instance, and each Skolem constant gets a
    * distinct index past theory.name.length.
    */
   public static int SkolemNumber = 0;

   // fields

   protected int A;
   protected int C;
   /**
    * Variable rows below U keep their antecedent bindings, while rows U..V-1 are cleared before
    * each disjunct is checked or substituted.
    */
   protected int U;
   protected int V;

   private int reach;     // for expand()
   private int width;     // for expand()

   protected Functor[] FACTOR;

   protected boolean start;

   protected Index[] forward;

   /**
    * Per-stage cursor into a hash chain for partially keyed conjuncts; null means the chain has
    * not been fetched yet.
    */
   protected Choice[] bucket;

   public ActiveRule(Rule cologRule, Tree tree, ActiveTheory active_theory, int index) {

      this.index = index;

      this.cologRule = cologRule;

      this.tree = tree;
      theory = this.tree.theory;

      this.activeTheory = active_theory;

      A = cologRule.A;
      C = cologRule.C;
      V = cologRule.V;

      U = cologRule.U;

      table = new Fact[V][C];

      choice = new int[C];

      mark = -1;

      // we need an efficient query for splitting rules

      splits = (this.cologRule.consequent.size() > 1);

      // Assumes the consequent has at least one disjunct.
      int k = this.cologRule.consequent.elementAt(0).size();

      for (int i = 1; i < this.cologRule.consequent.size(); i++) {
         int j = this.cologRule.consequent.elementAt(i).size();
         if (j > k) k = j;
      }

      // For a consequent (p,q) | (r), reach is 2, the largest disjunct, and width is 2, the number
      // of disjuncts; expand uses both for its size limits.
      reach = k;
      width = this.cologRule.consequent.size();

      FACTOR = new Functor[A];

      for (int i = 0; i < A; i++) {

         // Antecedent factor i is always matched at stage i, so its bindings land in table column
         // i.
         FACTOR[i] = this.cologRule.antecedent.elementAt(i);

      }

      forward = this.cologRule.forward;

      bucket = new Choice[C];

   }

   // clear tables
   public void clear() {

      // Drops every binding in all stages, both antecedent and consequent.
      for (int i = 0; i < V; i++)
         for (int j = 0; j < C; j++)
          table[i][j] = null;
      }

   // initialization first choice vector

   protected boolean initChoice() {

      for (int j = 0; j < A; j++) {

         // first equal to tree.depth means the predicate has no branch yet. On a false return,
         // entries set for earlier factors stay written.
         int i = activeTheory.first[FACTOR[j].index];

         if (i == tree.depth)
            return false;
         else
            choice[j] = i;
         }

      return true;
   }


   // keyHashCode combines the functor index with the hash codes of
   // its 'key' arguments; non-key arguments contribute 0.

   protected int keyHashCode(Functor arg) {

      // Example: index 3 with two args, where only the first is a key hashing to 7, gives
      // ((3<<5)+7)<<5 = 3296.
      int hashcode = arg.index;

      for (int i = 0; i < arg.arity; i++) {

         hashcode = (hashcode << 5) + (arg.key[i] ?
            hashCode(arg.args[i]) : 0);
     }

     return hashcode;

   }

   // hashCode

   public int hashCode(Term call) {

      int hashcode = 0;

      if (call.isVariable()) {

         final int vn = ((Variable) call).index;

         // The loop does not stop early, so the binding in the highest-numbered column wins, and
         // an unbound variable leaves 0.
         for (int j = 0; j < C; j++)

            if (table[vn][j] != null) {

               hashcode = Fact.hashcode(table[vn][j]);
            }

      } else {

         hashcode = ((Functor) call).index;

         for (int i = 0; i < ((Functor) call).arity; i++) {

            int arghash = hashCode(((Functor) call).args[i]);

            // Any argument hashing to 0, such as an unbound variable, makes the whole hash 0.
            if (arghash == 0) return 0;

            hashcode = (hashcode << 5) + arghash;
         }
      }

      return hashcode;

   }

   // match_order_args compares query to branch arguments,
   // visiting the arguments in the functor's match order.

   public boolean match_order_args(int stage, Functor q,
      Fact target) {

      for (int i = 0; i < q.arity; i++) {

         // q.order maps visit step to argument position, so the arguments are tested in that order
         // while the positions stay aligned between query and branch.
         final int k = q.order[i];

         if (!matchTerm(stage,q.args[k],target.args[k])) {
            return false;
         }
      }

      return true;
   }

   // match_args compares query to branch arguments in
   // argument order.

   public boolean match_args(int stage, Functor q, Fact Target) {

      for (int i = 0; i < q.arity; i++) {

         if (!matchTerm( stage, q.args[i], Target.args[i])) {
            return false;
         }

      }

      return true;

   }

   // matchTerm compares symbols from query to search-list

   public boolean matchTerm(int stage, Term q, Fact branch_term) {

      if (q instanceof Variable) {

         // get index

         int vn = ((Variable) q).index;

         // check for an existing binding

         Fact binding = null;

         // Only stages up to the current one are consulted, so bindings left in later columns are
         // ignored.
         for (int j = 0; j <= stage; j++)
            if (table[vn][j] != null) {
               binding = table[vn][j];
               break;
            }

         // no binding yet

         if (binding == null) {
            // Binding in this stage's column lets backtracking undo it by clearing that column
            // alone.
            table[vn][stage] = branch_term;    // OK, so fix the binding
            return true;                     // and return
         }

         else {

            // The stored binding is a Fact, so the recursive calls take the non-variable branch
            // and compare the two ground terms structurally.
            if (binding.index == branch_term.index) {
               if (binding.args != null) {
                  for (int j = 0; j < binding.args.length; j++) {
                     if (!matchTerm(stage, binding.args[j],
                        branch_term.args[j])) {
                        return false;
                     }
                  }
               }
               return true;
            } else
               return false;
         }

      } else {

         // Constants and compound terms must agree on index before their arguments are compared
         // pairwise.
         if (q.index != branch_term.index) return false;

         if (q instanceof Functor) {

            for (int j = 0; j < ((Functor) q).args.length; j++) {

               if (!matchTerm(stage, ((Functor) q).args[j],
                  branch_term.args[j])) {
                  return false;
               }
            }
         } else {
            if (((Fact) q).args != null) {
               for (int j = 0; j < ((Fact) q).args.length; j++) {
                  if (!matchTerm(stage, ((Fact) q).args[j],
                     branch_term.args[j])) {
                     return false;
                  }
               }
            }
         }
      }

      return true;

   }

   // subsumption checking

   protected boolean subsumed() {

      // complexity check

      if (tooComplex(tree.complexity_limit)) return true;

      // A disjunct is taken to be subsumed when every conjunct in it matches some branch at or
      // below the focus, using the antecedent bindings.
      Disjunction rh_list = cologRule.consequent;

      boolean subsumed = false;

      for (int i = 0; i < rh_list.size(); i++) {

         Conjunction clause = rh_list.elementAt(i);

         // Clears the existential variables' bindings left by the previous disjunct, so each
         // disjunct is tested on its own.
         for (int j = U; j < V;j++)
            for (int k = A; k < C; k++)
               table[j][k] = null;

         for (int j = 0; j < clause.size(); j++) {

            Functor arg = clause.elementAt(j);

            // Starts each linear cursor at the predicate's first branch, and a null bucket forces
            // a fresh hash lookup.
            choice[A + j] = activeTheory.first[arg.index];

            bucket[A+j] = null;

         }

         if (satisfied(rh_list.elementAt(i))) { subsumed = true; break; }

      }

      // Counted on the tree. A rule that is too complex also lands here, because tooComplex makes
      // it count as subsumed.
      if (subsumed)
         tree.subsumed++;

      return subsumed;

   }

   // satisfied

   protected boolean satisfied(Conjunction clause) {

      // i is the conjunct being matched. Reaching clause.size() means every conjunct matched, and
      // falling to -1 means no combination exists. Conjuncts use a full-key hash lookup, a
      // partial-key bucket walk or a linear chain walk.
      int i = 0;

      while (true) {

         if (i == -1)
            return false;

         else
            if (i == clause.size())
               return true;

            else {

               boolean found = false;

               Functor arg = clause.elementAt(i);

               if (arg.factual) {

                  // A full-key lookup needs every argument bound; otherwise hashCode yields 0 and
                  // the wrong bucket is searched.
                  found = factual(A + i, arg);

               } else {

                  // procedure differs for partial-key
                  // indexing.

                  if (arg.subfactual) {

                     if (bucket[A+i] == null) {

                        bucket[A+i] =
                           tree.table.get(keyHashCode(arg));

                     }

                     while (bucket[A+i] != null) {

                        // Entries flagged factual are skipped here; only non-factual entries are
                        // matched.
                        if (bucket[A+i].factual) {

                           bucket[A+i] =
                              bucket[A+i].next;

                           continue;
                        }

                        if (match_args(A + i, arg,
                           tree.branch[bucket[ A+i ].index ])) {

                           found = true;

                           choice[A + i]=
                              bucket[A+i].index;

                           break;

                        }

                        // Drops the existential bindings made by the failed match before the next
                        // entry is tried.
                        for (int j = U; j < V; j++)
                              table[j][A + i] = null;

                        bucket[A+i] =
                           bucket[A+i].next;

                     }

                  } else {

                     int cv = choice[A + i];

                     // Only branches up to the current focus count, so branches beyond it are
                     // never used as evidence.
                     while (cv <= tree.focus) {

                        if (match_args(A + i,
                           arg, tree.branch[cv])) {

                           found = true;
                           choice[A + i] = cv;
                           break;
                        }

                        for (int j = U; j < V; j++)
                           table[j][A + i] = null;

                        cv = activeTheory.jumpto[cv];
                     }
                  }
               }

               if (found) {

                  i++;

               } else {

                  // backtrack to the nearest earlier conjunct that
                  // still has an alternative

                  while (true) {

                     // Full-key conjuncts have no alternatives to retry, so backtracking skips
                     // over them.
                     while (clause.elementAt(i).factual) {

                        while (i != -1) {

                           if (clause.elementAt(i).factual) i--;
                           else break;

                        }

                        if (i == -1) return false;

                     }

                     // Clears the bindings of the conjunct about to be retried so that it can bind
                     // afresh.
                     for (int j = U; j < V; j++)
                        table[j][A + i] = null;

                     if (clause.elementAt(i).subfactual) {

                        if (bucket[A + i] != null) {

                           bucket[A+i] =
                              bucket[A+i].next;

                        }

                        // An exhausted bucket stays null, so when the search moves forward to this
                        // conjunct again its chain is fetched anew.
                        if (bucket[A+i] == null) {

                           i--;

                           if (i == -1) return false;

                           continue;
                        }

                        break;
                     }

                     else {

                        // tree.depth stands for "no successor" when the cursor has already passed
                        // the focus.
                        int ci = tree.depth;

                        int cv = choice[A+i];

                        if (cv <= tree.focus)
                           ci = activeTheory.jumpto[cv];

                        int d = ((ci <= tree.focus) ? ci : -1);

                        if (d > -1) {

                           choice[A + i] = d;

                           break;

                        } else {

                           // The cursor is reset before stepping back, so the next forward visit
                           // rescans from the predicate's first branch.
                           choice[A+i] =
                              activeTheory.first[clause.elementAt(i).index];

                           i--;

                           if (i == -1)
                              return false;
                        }
                     }
                  }
               }
            }
      }

   }

   protected boolean factual(int stage, Functor target) {

      // The hash of the fully bound target selects a single chain in the tree's table, and only
      // entries flagged factual are compared.
      int hashcode = hashCode(target);

      Choice bptr = tree.table.get(hashcode);

      if (bptr == null) return false;       // no entry for this hash code

      while (bptr != null) {

         if (!bptr.factual) {

            bptr = bptr.next;

         } else {

            int j = bptr.index;

            Fact branch_j = tree.branch[j];

            // if the heads match, return true

            if ((target.index == branch_j.index) &&
               match_order_args(stage, target, branch_j)) {

               // Only antecedent stages record the branch position, because consequent checks need
               // only a yes or no.
               if (stage < A)
                  choice[stage] = j;

               return true;

            } else {

               bptr = bptr.next;

               continue;

            }
         }

      }

      return false;

   }

   // expansion means creating new branches for the tree. New
   // branches are based on the consequent of a rule that has
   // been successfully matched to the tree. The first disjunct
   // is added to the current branch; further disjuncts are
   // pushed onto the tree's choice stacks.

   public int expand() {

      // we don't expand if the tree would become too wide or too deep.

      if ((width + tree.numberOfBranches()) > tree.width) {

         // With logging on, a refused expansion still records the rule and its substituted
         // inference at the current count.
         if (tree.log) {
            tree.rule[tree.count] = index;
            tree.inference[tree.count] = new Inference
               (substitute(cologRule.antecedent),
               substitute(cologRule.consequent));

         }

         return -2;
      }

      // New branches take positions focus+1 to focus+reach. Example: reach 2, focus 8 and depth 10
      // give 11 > 10, so -1 is returned.
      if ((reach + tree.focus + 1) > tree.depth) {

         if (tree.log) {
            tree.rule[tree.count] = index;
            tree.inference[tree.count] = new Inference
               (substitute(cologRule.antecedent),
               substitute(cologRule.consequent));
         }

         return -1;
      }

      // save ant

      And ant = new And(A);

      for (int i = 0; i < A; i++) {

         // Keeps the antecedent facts together with their branch positions, indexed by the focus
         // at which the rule fired.
         ant.add(tree.branch[choice[i]]);

         ant.choice[i] = choice[i];
      }

      tree.ant[tree.focus] = ant;

      // save the remaining disjuncts for later

      And[] COR = substitute(cologRule.consequent);

      if (COR.length > 1) {

         // The four stacks are pushed together, so their entries stay aligned per split point.
         tree.choices.push(COR);

         tree.fstack.push(tree.focus);

         tree.qstack.push(activeTheory.rrQ.next);

         tree.next.push(1);

         if (tree.log)
            tree.cstack.push(tree.count);

      }

      if (tree.log) {

         tree.rule[tree.count] = index;

         tree.inference[tree.count] = new Inference(ant,COR);

      }

      // Only the first disjunct extends the tree now.
      And head = COR[0];

      // create frames for the elements of the head

      final int focus = tree.focus;

      for (int i = 0; i < head.size(); i++) {

         // retrieve

         Fact e = head.elementAt(i);

         // focus = focus + 1

         tree.focus++;

         // count = count + 1

         tree.count++;

         // branch[focus] = e

         tree.branch[tree.focus] = e;

         // record where the new branch was inferred

         tree.inferredAt[tree.focus] = focus;

         tree.remember(e);

         // link the new branch into the chain for its predicate

         if (activeTheory.first[e.index] == tree.depth)

            activeTheory.first[e.index] = tree.focus;

         else

            activeTheory.jumpto[activeTheory.last[e.index]] = tree.focus;

         // Example: if p's chain holds 3 and 7 (first 3, jumpto[3] 7, last 7) and a p fact lands
         // at 12, then jumpto[7] becomes 12, last becomes 12 and jumpto[12] becomes depth.
         activeTheory.last[e.index] = tree.focus;
         activeTheory.jumpto[tree.focus] = tree.depth;

         if (tree.log) {

            // log fact

            tree.fact[tree.count] = e;

            // log parent

            tree.parent[tree.count] = tree.count - 1;

         }
      }

      // Returns the position of the last new branch, or the unchanged focus if the first disjunct
      // is empty.
      return tree.focus;

   }

   // consequent substitution for 'Skolem' linking

   public And[] substitute(Disjunction c) {

      // array of conjunctions (derivations)

      And[] copy = new And[c.size()];

      for (int i = 0; i < c.size(); i++) {

         // Each disjunct goes through the conjunction form, which resets existential bindings, so
         // disjuncts never share a Skolem constant.
         copy[i] = substitute(c.elementAt(i));

      }

      return copy;

   }

   // substitute instantiates variables via 'skolemizing'.
   // Bindings of existential variables are cleared first, so
   // that each disjunct gets its own Skolem constants.

   public And substitute(Conjunction sentence) {

      And inference = new And(sentence.size());

      for (int i = U; i < V; i++)
         for (int j = A; j < C; j++)
            table[i][j] = null;

      for (int i = 0; i < sentence.size(); i++) {

         Fact branch = substitute(sentence.elementAt(i));

         inference.add(branch);

      }

      return inference;
   }

   // substitute a single term: bound variables yield their binding,
   // unbound variables yield a new Skolem constant, functors are
   // copied with substituted arguments.

   public Fact substitute(Term call) {

      if (call.isVariable()) {

         final int vn = ((Variable) call).index;

         Fact skolem = null;

         // Searches the antecedent columns plus column A, where Skolem constants are kept.
         for (int j = 0; j <= A; j++)

            if (table[vn][j] != null) {

               skolem = table[vn][j]; break;
            }

         if (skolem == null) {

            // case of a Skolem variable

            skolem = new Fact(theory.name.length +
               SkolemNumber,0);

            // Storing the constant in column A makes later occurrences of the same variable in
            // this disjunct reuse it.
            table[vn][A] = skolem;

            SkolemNumber++;

            return skolem;

         } else

            return skolem;

      } else {

         // Builds a new Fact, with arguments substituted recursively, for each functor occurrence.
         Fact fact = new Fact(((Functor) call).index,((Functor) call).arity);

         if (fact.args != null) {


            for (int i = 0; i < fact.args.length; i++) {


               fact.args[i] = substitute(((Functor) call).args[i]);

            }
         }

         return fact;

      }
   }

   // calculates the nesting complexity of the consequent's arguments

   protected boolean tooComplex(int limit) {

      // Rules not flagged complex, or a limit of -1, are never rejected.
      if (!cologRule.complex) return false;

      if (limit == -1) return false;

      for (int i = 0; i < cologRule.consequent.size(); i++) {

         if (tooComplex(cologRule.consequent.elementAt(i), limit))

            return true;

     }

     return false;

  }

   protected boolean tooComplex(Conjunction c, int limit) {

      for (int i = 0; i < c.size(); i++)

         if (tooComplex(c.elementAt(i),limit))

            return true;

      return false;
   }

   protected boolean tooComplex(Functor f, int limit) {

      // A single argument above the limit is enough to reject the rule.
      for (int i = 0; i < f.args.length; i++)

         if (termComplexity(f.args[i]) > limit)

            return true;

      return false;
   }

   protected int termComplexity(Term t) {

      // A variable counts as the complexity of its bound fact, or 0 if unbound. Example: g(h(a))
      // scores 1+(1+0) = 2, which exceeds a limit of 1.
      if (t.isVariable()) {

         Fact f = lookup(((Variable) t).index);

         if (f == null)
            return 0;
         else
            return factComplexity(f);
      }

      else if (((Functor) t).arity == 0)

         return 0;

      else {

         int sum = 0;

         for (int i = 0; i < ((Functor) t).arity; i++)

            sum = sum + termComplexity(((Functor) t).args[i]);

         return 1 + sum;
      }
   }

   protected int factComplexity(Fact f) {

      // Constants, which have null args, score 0, and each compound level adds 1.
      if (f.args == null)

         return 0;

      else {

         int sum = 0;

         for (int i = 0; i < f.args.length; i++)

            sum = sum + factComplexity(f.args[i]);

         return 1 + sum;

      }
   }

   protected Fact lookup(int index) {

      // Returns the binding in the lowest-numbered column holding one, or null if the variable is
      // unbound in every stage.
      for (int i = 0; i < C; i++)

         if (table[index][i] == null)

            continue;
         else
            return table[index][i];

      return null;
   }

   private static void sopl(Object message) {
      System.out.println(message);
   }
}
