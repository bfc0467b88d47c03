package sam.infer;

import java.util.Stack;

import sam.lang.Functor;
import sam.lang.Rule;

// class ActiveDCRule
//
// This class extends the class definition for an ActiveRule to invoke
// the DC-Resolution strategy for rule application.

public class ActiveDCRule extends ActiveRule {

   // fields

   protected int[] top = new int[A];
   /**
    * Each factor scans the branch chain of its predicate between top[i] and bottom[i], both
    * inclusive; jumpto moves from one branch to the next in that chain.
    */
   protected int[] bottom = new int[A];

   /**
    * trv, mrv and brv are per-factor chain positions: trv is the first branch, brv the last branch
    * seen so far, and mrv the last branch before the latest extension.
    */
   protected int[] trv = new int[A];  // range values
   protected int[] mrv = new int[A];
   protected int[] brv = new int[A];

   /**
    * state s names factor A - s as the one confined to its new branches; it runs from 1 to A, and
    * A + 1 means no arrangement is left.
    */
   protected int state;
   protected boolean start;
   protected boolean new_ranges_needed;

   /**
    * extended[i] is true when factor i gained branches at the last call to setNewRanges.
    */
   protected boolean[] extended = new boolean[A];

   // extents are sub-lists of the extension domains previously covered

   protected Stack<Extent> extentStack;

   // constructor

   public ActiveDCRule(Rule rule, Tree tree, ActiveTheory active_theory, int index) {

      // The parent constructor sets A, U and the tables that the fields above depend on, so it
      // runs first.
      super(rule, tree, active_theory, index);
      state = 0;
      this.start = true;
      this.mark = -1;

      extentStack = new Stack<Extent>();

   }

   // apply the rule and return a status value

   public int apply() {

      // A rule with no universal variables fires at most once; after a match has set mark, it is
      // never applied again.
      if (U == 0 && mark > -1) {
         return 0;
      }

      if (start) {

         // initialize TOP and BOTTOM tables

         for (int i = 0; i < A; i++) {

            // A first value equal to tree.depth marks an empty chain; one empty factor means the
            // rule cannot match at all.
            trv[i] = activeTheory.first[FACTOR[i].index];

            if (trv[i] == tree.depth) return 0;

         }

         // new rule set up
         start = false;

         for (int i = 0; i < A; i++) extended[i] = false;

         state = 0;

         for (int i = 0; i < A; i++) {

            brv[i] = activeTheory.last[FACTOR[i].index];
            top[i] = trv[i];
            bottom[i] = brv[i];

            choice[i] = trv[i];

            // Only columns 0..A-1 of the table belong to antecedent factors, and each is cleared
            // so that no binding carries over.
            for (int j = 0; j < U; j++) table[j][i] = null;
         }

         // factor == A means a complete match is pending; factor == -1 means every choice is
         // exhausted.
         factor = 0;      // points to next extension factor

         mark = -1;
         new_ranges_needed = false;
      }

      if (hasNext()) {

         // mark records the focus at which the rule last fired, so rollBack can tell whether that
         // firing lies above a level.
         mark = tree.focus;
         return expand();
      }

      else {

         return 0;
      }
   }

   // setNewRanges is called by hasNext(), every time new ranges
   // are required in order to continue rule application. It
   // returns true only if at least one factor has gained new
   // branches since the ranges were last set.

   protected boolean setNewRanges() {

      // Reading last[] again picks up branches added by expansion since the ranges were last set.
      for (int i = 0; i < A; i++) {

         // rule brv ranges are updated first.

         mrv[i] = brv[i];
         brv[i] = activeTheory.last[FACTOR[i].index];

         // For example, mrv[i] = 5 and a new last of 9 give extended[i] = true, and the new
         // branches of factor i lie after position 5.
         extended[i] = (brv[i] > mrv[i]); // new branches were added?

         // clear associated tables

         for (int j = 0; j < U; j++) table[j][i] = null;
      }

      // new ranges have been found if at least one factor has more
      // branches of the appropriate type than it had the last
      // time it was addressed by hasNext(). We record the extension
      // so that it can be backtracked later, if necessary.

      boolean new_ranges = false;

      for (int i = 0; i < A; i++) {

         if (extended[i]) {

            // One extent per round is enough, since it stores the whole old mrv vector; Extent
            // copies the array.
            extentStack.push(new Extent(mark,mrv));

            new_ranges = true;
            break;
         }
      }

      if (new_ranges) return true;

      // in this case, the bottom-up process has continued as far as it
      // can because no factors have any new matching formulas.

      else return false;

   }

   // setChoices initializes ranges for the TOP-BOTTOM strategy. On input,
   // argument s represents the state of the TOP-BOTTOM search; it selects
   // factor A - s as the one whose newly added branches are searched.
   //
   // setChoices is called by hasNext(), either when search is about to
   // begin, or whenever search has exhausted the solutions associated
   // with a given set of ranges.

   protected boolean setChoices(int s) {

      // s == A + 1 means every factor has been tried as the one with new branches.
      if (s > A) {
         new_ranges_needed = true;     // all search is now exhausted
         return false;
      }

      // s = 1 selects the last factor and s = A the first.
      int i = A - s;

      if (extended[i]) {

         // set TOP and BOTTOM ranges to call for rearward search
         
         top[i] = activeTheory.jumpto[mrv[i]];
         // The selected factor scans only the branches after mrv[i], from jumpto[mrv[i]] to
         // brv[i].
         bottom[i] = brv[i];
         // Earlier factors are limited to old branches, up to mrv, and later factors may use any
         // branch. This way each combination that holds a new branch is enumerated once, keyed by
         // its first factor with a new branch.
         for (int j = 0; j < i; j++) {
             top[j] = trv[j];
             bottom[j] = mrv[j];
         }
         for (int j = i+1; j < A; j++) {
             top[j] = trv[j];
             bottom[j] = brv[j];
         }

         state = s;

      } else return false;

      return true;
   }

   // public boolean hasNext

   public boolean hasNext() {

         while (true) {

            // when new ranges are needed, hasNext calls setNewRanges
            // to find a means of organizing formulas for choice.

            if (new_ranges_needed) {

               // New ranges are sought only after the current arrangements are used up; if no
               // factor grew, the search ends for now.
               if (setNewRanges()) {

                  // fetch TOP-BOTTOM range values for TOP-BOTTOM search

                  new_ranges_needed = false;

                  // At least one factor is extended, so the loop stops at some state <= A.
                  state = 1;

                  while (!setChoices(state)) state++;

                  for (int i = 0; i < A; i++) choice[i] = top[i];

                  // initialization for new matching phase
                  new_ranges_needed = false;
                  factor = 0;

               }

               else return false;         // EXIT: matching space is empty
            }

            if (hasMore()) {

               // mark is set here as well as in apply, because hasNext can be called on its own.
               mark = tree.focus;
               return true;        // EXIT
            }

            else {

               // find alternative TOP-BOTTOM ranges

               state = state + 1;

               // The bound on state is checked before setChoices, so setChoices sees at most A +
               // 1.
               while (state <= A && !setChoices(state))
                  state++;

               if (state == A + 1)       // no choice left
                  new_ranges_needed = true;

               else {

                  // reset for next loop

                  for (int i = 0; i < A; i++)
                     choice[i] = top[i];

                  // Old bindings from the previous arrangement would otherwise constrain the new
                  // search.
                  for (int i = 0; i < A; i++)
                     for (int j = 0; j < U; j++) table[j][i] = null;

                  factor = 0;
               }
            }
         }

   }

   // spy methods

   private String indexrange(int index) {

      StringBuffer buffer = new StringBuffer();
      buffer.append("<");

      // indexrange lists the chain of a predicate by following jumpto until it reaches tree.depth,
      // which ends every chain.
      int i = activeTheory.first[index];

      while (i < tree.depth) {
         buffer.append(i);
         i = activeTheory.jumpto[i];
         if (i < tree.depth) buffer.append(",");
      }

      buffer.append(">");

      return buffer.toString();

   }

   // spy: display extended status vector

   private void spyExtended() {

      StringBuffer buffer = new StringBuffer();

      buffer.append("[");

      for (int i = 0; i < A; i++) {

         buffer.append(extended[i]);

         if (i < A - 1) buffer.append(",");
      }

      buffer.append("]");

      System.out.println( "extended=" + buffer.toString() );

   }

   // spy: display TOP-BOTTOM ranges of the indexed rule

   private void spyRanges(int index) {

      if (this.index == index) {

         System.out.println( "focus="+tree.focus );

         for (int i = 0; i < A; i++) {

            System.out.println( "top["+i+"]="+top[i] );
            System.out.println( "bottom["+i+"]="+bottom[i] );

         }

      }
   }

   // spy on the current choice vector of the indexed rule

   protected void spyChoice(int index) {

      if (this.index == index) {

         StringBuffer buffer = new StringBuffer();
         buffer.append("@" + tree.focus + " rule#");
         buffer.append(index+":[");

         // choice has C entries, but only the first A, one per factor, are printed here.
         for (int j = 0; j < A; j++) {

            buffer.append(String.valueOf(choice[j]));

            if (j < A-1) buffer.append(",");

         }

         buffer.append("]");

         System.out.println( buffer.toString() );
      }
   }

   // public boolean hasMore

   protected boolean hasMore() {

      // A complete match was returned last time; advance the last factor to its next branch so the
      // same match is not given again.
      if (factor == A) {

         // resume after the previous match

         factor--;

         choice[factor] = activeTheory.jumpto[choice[factor]];

         for (int k = 0; k < U; k++) table[k][factor] = null;

      }

      while (factor != -1) {

         // a complete match is tested for subsumption

         if (factor == A) {

            if (!subsumed()) return true;

            factor = factor - 1;

            choice[factor] = activeTheory.jumpto[choice[factor]];

            for (int k = 0; k < U; k++) table[k][factor] = null;

         } else {

            Functor functor = FACTOR[factor];

            int i = choice[factor];

            boolean found = false;

            // The scan stops after bottom[factor], which bounds the TOP-BOTTOM range; the chain's
            // own end is tree.depth.
            while (i <= bottom[factor]) {

               if (match_order_args(factor, functor, tree.branch[i])) {

                  found = true;

                  choice[factor] = i;

                  break;
               }

               // A failed match can leave partial bindings in this factor's column; they are
               // cleared before the next branch is tried.
               for (int k = 0; k < U; k++)
                  table[k][factor] = null;

               i = activeTheory.jumpto[i];
            }

            if (found)
               factor++;
            else {

               factor--;

               if (factor > -1) {

                  // When backtracking, the factor being abandoned restarts at its top, so a later
                  // pass over it sees its whole range again.
                  choice[factor + 1] = top[factor + 1];

                  for (int k = 0; k < U; k++)
                     table[k][factor + 1] = null;

                  choice[factor] = activeTheory.jumpto[choice[factor]];

                  for (int k = 0; k < U; k++)
                     table[k][factor] = null;
               }
            }
         }
      }

      return false;
   }

   // simplest rollback: restart the rule from scratch

   public void rollBackVER1(int level) {

      start = true;

      mark = -1;

   }

   // rollBack

   public void rollBackVER2(int level) {

      boolean watch = false;

      // Firing at or below the level leaves the rule's state valid; work above it is undone by the
      // rollback.
      if (mark > level) watch = true;

      for (int i = 0; i < A; i++) {
         if (brv[i] > level) { watch = true; break; }
      }

      if (watch) {

         start = true;

         mark = -1;

         for (int i = 0; i < A; i++)  // lapse extents
            extended[i] = false;
      }
   }

   public void rollBack(int level) {

      boolean watch = false;

      if (mark > level) watch = true;

      for (int i = 0; i < A; i++) {
         if (brv[i] > level) { watch = true; break; }
      }

      if (watch) {

         // discard extents that reach beyond the level

         Extent e = null;

         // Extents are popped, newest first, until one is found whose mark and brv all lie at or
         // below the level; it becomes the point to resume from.
         while (!extentStack.isEmpty()) {

            e = extentStack.pop();
            if (!e.beyond(level)) break;
            e = null;
         }

         if (e == null) {

            start = true;

            mark = -1;

         } else {

            for (int i = 0; i < A; i++) {

               brv[i] = e.brv[i];
            }

            mark = e.mark;

            for (int i = 0; i < A; i++)
               extended[i] = false;

            // Resuming from an extent rebuilds the ranges from its saved brv on the next call to
            // hasNext.
            new_ranges_needed = true;
         }
      }

      // start is set even when nothing changed, so apply always re-initializes after a rollback:
      // a match found subsumed by a fact above the level must be tried again.
      start = true;

   }

   // class that records an extension caused by derivation

   class Extent {

      int mark;
      int[] brv;

      Extent(int mark, int[] mrv) {

         this.mark = mark;

         brv = new int[A];

         for (int i = 0; i < A; i++)

            brv[i] = mrv[i];

      }

      /**
       * Returns true if the mark or any saved position exceeds the level, that is, if the extent
       * must be discarded.
       */
      boolean beyond(int level) {

         if (mark > level) return true;

         for (int i = 0; i < A; i++) {

            if (brv[i] > level) return true;

         }

         return false;

      }

   }

   // not used

   private static String show(int[] list) {

      StringBuffer buffer = new StringBuffer();

      buffer.append("[");

      for (int i = 0; i < list.length; i++) {

         buffer.append(list[i]);

         if (i < list.length - 1) buffer.append(",");
      }

      buffer.append("]");

      return buffer.toString();

   }
}
