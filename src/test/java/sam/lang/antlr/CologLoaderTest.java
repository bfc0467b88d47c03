/*
 * Loads colog text and checks hints, annotations, infix arithmetic with its precedence, comments,
 * the printed form and its round trip, and that each kind of error leaves no theory.
 */
package sam.lang.antlr;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import sam.lang.Functor;
import sam.lang.Rule;
import sam.lang.Theory;

public class CologLoaderTest {

    static cologLoader load(String text) {
	return new cologLoader(new ByteArrayInputStream(text.getBytes()));
    }

    @Test
    public void parsesAnnotationsHintsInfixArithmeticAndComments() {
	// The #depth line is a hint, not a rule, and note(1,X) before ':' is the rule's annotation.
	cologLoader loader = load(
	    "#depth = 500\n" +
	    "% a comment\n" +
	    "/* a block\n comment */ note(1,X) : p(X), X+1 <= Y*2-(-Z) => q(f(X,3)) | X != Y, r.\n" +
	    "$do => queue(1,3).\n");
	assertFalse(loader.error);
	Theory theory = loader.theory;
	assertEquals("500", theory.hints.get("depth"));
	// Hints and comments make no rules, leaving two.
	assertEquals(2, theory.size());
	Rule rule = theory.getRule(1);
	assertEquals("note(1,X)", rule.annotation.toString());
	Functor le = rule.antecedent.elementAt(1);
	assertEquals(Functor.PRED, le.type);
	assertEquals("<=", le.name);
	assertEquals(Functor.BOP, ((Functor) le.args[0]).type);
	// -(-Z) parses as a unary minus inside a binary minus.
	assertEquals(Functor.UOP, ((Functor) ((Functor) le.args[1]).args[1]).type);
	assertEquals("3", ((Functor) theory.getRule(2).consequent.elementAt(0).elementAt(0).args[1]).name);
	// The print parenthesises every binary operator and writes the nested minus as --Z.
	assertEquals("/*1*/ note(1,X) : p(X), (X+1)<=((Y*2)--Z) => q(f(X,3)) | X!=Y, r.\n" +
		     "/*2*/ $do => queue(1,3).\n", theory.toString());
	// the printed theory parses back to the same print
	cologLoader again = load(theory.toString());
	assertFalse(again.error);
	assertEquals(theory.toString(), again.theory.toString());
    }

    @Test
    public void precedenceIsUsualAndLeftAssociative() {
	// * binds tighter than -, and - groups to the left: a-b*c-d reads ((a-(b*c))-d).
	assertEquals("/*1*/ p(((a-(b*c))-d)) => q.\n", load("p(a-b*c-d) => q.").theory.toString());
    }

    @Test
    public void errorsEndTheParseWithNoTheory() {
	String[] bad = {
	    "p(X) => q(X)\nr => s.",      // missing '.'
	    "p(X) => q(X). @",            // lexical error
	    "X => q.",                    // a variable is no atom
	    "p => q. /* open comment",
	    "#nokey\np => q."             // a hint needs '='
	};
	// Each bad text must set the error flag and leave the theory null.
	for (String text : bad) {
	    cologLoader loader = load(text);
	    assertTrue(text, loader.error);
	    assertNull(text, loader.theory);
	}
    }
}
