/*
 * Analyzes small theories, checking the symbol indexes in the report, a rule's U, V and
 * existential values, the key and order of an antecedent atom, the forward lists, and which rules
 * are marked complex.
 */
package sam.lang;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import sam.lang.antlr.cologLoader;

public class CologAnalyzerTest {

    @Test
    public void reportsIndexesKeysAndExistentials() {
	Theory theory = new cologLoader(new ByteArrayInputStream(
	    "p(X), q(X,Y) => r(Y) | s(X), t(Z).\nfalse => goal.\n".getBytes())).theory;
	CologAnalyzer.analyze(theory);
	String report = CologAnalyzer.report(theory);
	// true, goal and false take indexes 0 to 2, so p, the theory's first predicate, gets 3.
	assertTrue(report, report.contains("0 : true"));
	assertTrue(report, report.contains("1 : goal"));
	assertTrue(report, report.contains("2 : false"));
	assertTrue(report, report.contains("3 : p"));
	Rule rule = theory.getRule(1);
	assertEquals(2, rule.U);
	assertEquals(3, rule.V);
	// Z occurs only in the consequent.
	assertEquals(1, rule.existential);
	// q(X,Y): X is bound by p(X) before it, Y is not; the bound one comes first in the order
	Functor q = rule.antecedent.elementAt(1);
	assertArrayEquals(new boolean[] {true, false}, q.key);
	assertArrayEquals(new int[] {0, 1}, q.order);
	assertTrue(q.subfactual);
	// r(Y) needs q(X,Y), s(X) needs only p(X)
	assertEquals("[1]", rule.forward[0].toString());
	assertEquals("[0]", rule.forward[1].toString());
	assertTrue(theory.subfactual);
    }

    @Test
    public void complexRulesGrowTerms() {
	// Only rule 1 puts a deeper term in its consequent than its antecedent matched; rules 2 and 3
	// add no depth.
	Theory theory = new cologLoader(new ByteArrayInputStream(
	    "n(X) => n(s(X)).\nn(s(X)) => m(X).\nn(s(X)) => m(s(X)).\n".getBytes())).theory;
	CologAnalyzer.analyze(theory);
	assertTrue(theory.getRule(1).complex);
	assertFalse(theory.getRule(2).complex);
	assertFalse(theory.getRule(3).complex);
    }
}
