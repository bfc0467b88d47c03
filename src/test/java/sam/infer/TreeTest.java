/*
 * Loads colog text and searches it as the GUI does, then checks how branches end: by goal, by
 * false, as countermodels, or blocked by depth, width or term complexity. Also covers rollback on
 * backtracking, fresh constants for existentials, queue declarations, and rerunning a tree after
 * clear.
 */
package sam.infer;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import sam.lang.Theory;
import sam.lang.antlr.cologLoader;

public class TreeTest {

    /**
     * Every theory used here must load without error.
     */
    static Theory theory(String text) {
	cologLoader loader = new cologLoader(new ByteArrayInputStream(text.getBytes()));
	assertFalse(loader.error);
	return loader.theory;
    }

    /** Loads, sets and searches as Colog.open and Colog.autorun do. */
    static Tree run(String text, int depth, int width) {
	Tree tree = new Tree(depth, width);
	tree.setLogging(true);
	tree.setTheory(theory(text));
	tree.dfSearch();
	return tree;
    }

    /**
     * Light l1 is red or green: red reaches goal, and green contradicts shows(l1,stop), so both
     * cases close.
     */
    static final String CASES =
	"true => light(l1), shows(l1,stop).\n" +
	"light(X) => red(X) | green(X).\n" +
	"red(X) => goal.\n" +
	"green(X), shows(X,stop) => false.\n";

    @Test
    public void provesByCases() {
	Tree tree = run(CASES, 200, 700);
	assertEquals(1, tree.goalBranches.size());
	assertEquals(1, tree.falseBranches.size());
	assertTrue(tree.counterModels.isEmpty());
	assertTrue(tree.tooDeepBranches.isEmpty());
	assertTrue(tree.tooWideBranches.isEmpty());
	String proof = tree.proof();
	assertTrue(proof, proof.contains("rule3: red(l1) => goal"));
	assertTrue(proof, proof.contains("rule4: green(l1), shows(l1,stop) => false"));
	assertTrue(proof, proof.contains("rule2: light(l1) => red(l1) | green(l1)"));
    }

    @Test
    public void findsCounterModel() {
	// The q(a) case has no rule to close it, so it remains as a countermodel.
	Tree tree = run("true => p(a) | q(a).\np(X) => goal.\n", 200, 700);
	assertEquals(1, tree.goalBranches.size());
	assertEquals(1, tree.counterModels.size());
	String models = tree.reportCounterModels();
	assertTrue(models, models.contains("q(a)"));
	assertFalse(models, models.contains("p(a)"));
    }

    @Test
    public void backtrackingForgetsTheAbandonedBranch() {
	// r holds only on the p branch; on the q branch "q, r => goal" must not fire
	Tree tree = run("true => p | q.\np => r.\nq, r => goal.\n", 200, 700);
	assertTrue(tree.goalBranches.isEmpty());
	assertEquals(2, tree.counterModels.size());
	// "p => c" is found subsumed by the q branch's c; after the rollback it must fire on r
	Tree again = run("true => p.\np => q | r.\nq => c.\np => c.\nc => goal.\n", 200, 700);
	assertEquals(2, again.goalBranches.size());
	assertTrue(again.counterModels.isEmpty());
    }

    @Test
    public void existentialsGetFreshConstants() {
	// Y occurs only in the consequent, so each firing needs a new constant.
	Tree tree = run("true => person(ann).\nperson(X) => parent(Y,X).\n" +
			"parent(Y,X), parent(Z,X) => same(Y,Z).\nsame(Y,Y) => goal.\n", 200, 700);
	assertEquals(1, tree.goalBranches.size());
	// The backreference requires the same sk constant in same(...) and in the parent fact about
	// ann.
	assertTrue(tree.proof(), tree.proof().matches("(?s).*same\\((sk\\d+),\\1\\) => goal.*person\\(ann\\) => parent\\(\\1,ann\\).*"));
    }

    @Test
    public void blocksTooDeepAndTooWideBranches() {
	// Each nat fact makes a new Y with its own nat fact, so the search never ends on its own.
	String endless = "true => nat(zero).\nnat(X) => succ(X,Y), nat(Y).\n";
	Tree deep = run(endless, 20, 700);
	assertFalse(deep.tooDeepBranches.isEmpty());
	assertTrue(deep.counterModels.isEmpty());
	// a doubled branch takes the same search twice as deep, and clears for another run
	Tree deeper = new Tree(20, 700);
	deeper.setLogging(true);
	deeper.setTheory(theory(endless));
	// The branch is extended before the search, giving a descent of 2 * deep.descent + 1.
	deeper.extendBranch();
	deeper.dfSearch();
	assertEquals(2 * deep.descent + 1, deeper.descent);
	// After clear, the tree is given its own theory again and must block once more.
	deeper.clear();
	deeper.setTheory(deeper.theory);
	deeper.dfSearch();
	assertFalse(deeper.tooDeepBranches.isEmpty());
	// Width 1 leaves no room for the two-way case split, so no goal is reached.
	Tree wide = run(CASES, 200, 1);
	assertFalse(wide.tooWideBranches.isEmpty());
	assertTrue(wide.goalBranches.isEmpty());
    }

    @Test
    public void queueDeclarationQueuesTheNamedRules() {
	Tree tree = run("$do => queue(2).\ntrue => p(a).\np(X) => q(X,Y).\nq(X,Y) => r(Y) | goal.\nr(Y) => goal.\n",
			200, 700);
	// The queue declaration is taken out of the theory, leaving four rules, and only rule 2 is
	// queued.
	assertEquals("$do => queue(2)", tree.activeTheory.removed.toString());
	assertEquals(4, tree.theory.size());
	assertTrue(tree.activeTheory.qued(2));
	assertFalse(tree.activeTheory.qued(3));
	assertEquals(1, tree.activeTheory.qRule.length);
	assertEquals(2, tree.goalBranches.size());
	// queue(0) queues nothing, not even the existential rule
	Tree none = run("$do => queue(0).\ntrue => p(a).\np(X) => q(X,Y).\n", 200, 700);
	assertEquals(0, none.activeTheory.qRule.length);
    }

    @Test
    public void complexityCutStopsGrowingTerms() {
	// n keeps wrapping s around its argument, so without a cut the branch only stops at depth 50.
	String growing = "true => n(z).\nn(X) => n(s(X)).\n";
	Tree open = run(growing, 50, 700);
	assertFalse(open.tooDeepBranches.isEmpty());
	Tree tree = new Tree(50, 700);
	tree.setLogging(true);
	// A limit of 3 ends the growth with one countermodel and a count of 4.
	tree.complexity_limit = 3;
	tree.setTheory(theory(growing));
	tree.dfSearch();
	assertTrue(tree.tooDeepBranches.isEmpty());
	assertEquals(1, tree.counterModels.size());
	assertEquals(4, tree.count);
    }

    @Test
    public void clearAllowsTheSameTreeToRunAgain() {
	Tree tree = run(CASES, 200, 700);
	// The count from the first run is the baseline the rerun after clear must match.
	int facts = tree.count;
	tree.clear();
	tree.setTheory(tree.theory);
	tree.dfSearch();
	assertEquals(facts, tree.count);
	assertEquals(1, tree.goalBranches.size());
    }
}
