/*
 * Checks FOL parsing, printing and negation normal form, and the exact rule text of each
 * translation mode. The socrates example is also searched with Tree in every mode, expecting a
 * proof.
 */
package sam.fol;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import org.junit.Test;

import sam.fol.antlr.FolLoader;
import sam.infer.Tree;
import sam.lang.CologAnalyzer;
import sam.lang.Theory;

public class FolTest {

    static Fol fol(String text) {
	// FolLoader leaves fol null on a syntax error, so this returns null for bad text.
	return new FolLoader(new ByteArrayInputStream(text.getBytes())).fol;
    }

    /** The rules of a translation, one a line, without the numbers Theory.toString adds. */
    static String rules(Fol fol, String mode) {
	return fol.colog(mode).toString().replaceAll("/\\*\\d+\\*/ ", "");
    }

    /**
     * The example's two facts come first in every mode's output.
     */
    static final String FACTS = "true => person(socrates).\ntrue => man(socrates).\n";

    @Test
    public void socratesInEachModeGivesTheRulesAndAProof() throws Exception {
	Fol fol = new FolLoader(new FileInputStream("examples/fol/socrates.fol")).fol;
	// The aft modes end with one closing rule per complemented predicate, while the fore modes
	// move each whole negative disjunct into the antecedent instead.
	String[][] expected = {
	    {"terse+fore", FACTS + "person(X), man(X) => mortal(X).\nperson(X), mortal(X) => goal.\n"},
	    {"terse+aft", FACTS + "person(X) => not_man(X) | mortal(X).\nperson(X) => not_mortal(X) | goal.\n" +
	     "man(X1), not_man(X1) => false.\nmortal(X1), not_mortal(X1) => false.\n"},
	    {"verbose+fore", FACTS + "true => aux1.\naux1, person(X) => aux2(X).\naux2(X), man(X) => mortal(X).\n" +
	     "true => aux3.\naux3 => aux4 | goal.\naux4, person(X), mortal(X) => false.\n"},
	    {"verbose+aft", FACTS + "true => aux1.\naux1, person(X) => aux2(X).\naux2(X) => not_man(X) | mortal(X).\n" +
	     "true => aux3.\naux3 => aux4 | goal.\naux4, person(X) => not_mortal(X).\n" +
	     "man(X1), not_man(X1) => false.\nmortal(X1), not_mortal(X1) => false.\n"}};
	for (String[] mode : expected) {
	    assertEquals(mode[0], mode[1], rules(fol, mode[0]));
	    // as FOLPane's 2colog and Colog's run join them
	    Tree tree = new Tree(200, 700);
	    tree.setLogging(true);
	    tree.setTheory(fol.colog(mode[0]));
	    tree.dfSearch();
	    // The search must end with goal branches only: no countermodel and no branch blocked by
	    // depth or width.
	    assertTrue(mode[0], tree.counterModels.isEmpty() && tree.tooDeepBranches.isEmpty()
		       && tree.tooWideBranches.isEmpty() && !tree.goalBranches.isEmpty());
	}
    }

    @Test
    public void printedTheoryParsesBack() {
	// The input mixes both comment styles, a double negation and an unparenthesised chain, so the
	// print shows how precedence grouped it.
	Fol fol = fol("% comment\n(?X:Object p(X)) => goal. /* block */\na & ~~b | c <=> d => e.\n!X:t !Y:s r(X,f(Y)).\n");
	assertEquals("(?X:Object p(X) => goal).\n(((a & ~~b) | c) <=> (d => e)).\n!X:t !Y:s r(X,f(Y)).\n",
		     fol.toString());
	// Printing and reparsing must give the same text.
	assertEquals(fol.toString(), fol(fol.toString()).toString());
    }

    @Test
    public void negationNormalForm() {
	// a <=> b becomes (a => b) & (b => a), and each => becomes ~x | y.
	assertEquals("((~a | b) & (~b | a))", fol("a <=> b.").elementAt(0).nnf(false).toString());
	assertEquals("?X:t ~p(X)", fol("~!X:t p(X).").elementAt(0).nnf(false).toString());
	assertEquals("!X:t ~p(X)", fol("~?X:t p(X).").elementAt(0).nnf(false).toString());
	// Three negations act as one; ~(a => b) becomes a & ~b.
	assertEquals("(a & ~b)", fol("~~~(a => b).").elementAt(0).nnf(false).toString());
	// Negated true and false turn into false and true with no ~ left.
	assertEquals("(false | true)", fol("~(true & false).").elementAt(0).nnf(false).toString());
	assertEquals("((a & ~b) | (b & ~a))", fol("~(a <=> b).").elementAt(0).nnf(false).toString());
    }

    @Test
    public void universalsArePulledOutOfDisjunctionsOrNamed() {
	// Y is free in no other disjunct: it joins the antecedent
	assertEquals("t(X), s(Y) => p(X) | q(X,Y).\n",
		     rules(fol("!X:t (p(X) | !Y:s q(X,Y))."), "terse+fore"));
	// X is free in the other disjunct: the universal stays, named by an auxiliary atom
	assertEquals("t(X) => p(X) | aux1.\naux1, s(X) => q(X).\n",
		     rules(fol("!X:t (p(X) | !X:s q(X))."), "terse+fore"));
	// a disjunction inside a conjunction is named too
	assertEquals("true => a, aux1 | false.\naux1 => b | c.\n", rules(fol("a & (b | c) | false."), "terse+fore"));
    }

    @Test
    public void existentialsInTheConsequent() {
	// The existential puts s(Y) among the consequent's conjuncts, and ~q(Y) is not a whole
	// disjunct, so even in fore it becomes not_q(Y).
	Theory theory = fol("!X:t ?Y:s (r(X,Y) & ~q(Y)).").colog("terse+fore");
	assertEquals("/*1*/ t(X) => s(Y), r(X,Y), not_q(Y).\n/*2*/ q(X1), not_q(X1) => false.\n", theory.toString());
	CologAnalyzer.analyze(theory);
	// Y occurs only in the consequent of rule 1.
	assertEquals(1, theory.getRule(1).existential);
	// The disjunction under the existential is not a literal, so it is named aux1(Y) and defined
	// by its own rule.
	assertEquals("t(X) => s(Y), aux1(Y).\naux1(Y) => r(Y) | q(Y).\n",
		     rules(fol("!X:t ?Y:s (r(Y) | q(Y))."), "terse+aft"));
    }

    @Test
    public void negativeLiteralSentences() {
	// In fore the only disjunct moves into the antecedent, leaving an empty consequent printed as
	// false.
	assertEquals("p(a) => false.\n", rules(fol("~p(a)."), "terse+fore"));
	// In verbose a literal sentence stands for itself, and aft writes it as not_p.
	assertEquals("true => not_p(a).\np(X1), not_p(X1) => false.\n", rules(fol("~p(a)."), "verbose+aft"));
	// ~p is a conjunct, not a whole disjunct, so even fore writes not_p; the arity-0 closing rule
	// is p, not_p => false.
	assertEquals("true => aux1.\naux1 => not_p, aux2.\naux2, t(X) => q(X).\np, not_p => false.\n",
		     rules(fol("~p & !X:t q(X)."), "verbose+fore"));
    }

    @Test
    public void syntaxErrorLeavesNoTheory() {
	// Cases in turn: a missing '.', a lowercase quantified variable, and a stray character.
	assertNull(fol("p(a)\nq(b)."));
	assertNull(fol("!x:t p(x)."));
	assertNull(fol("p(a). #"));
    }
}
