/*
 * Colog theory grammar: hints and rules, as Theory.toString prints them.
 *   #depth=500
 *   p(X), q(X,Y) => r(Y) | s(X), t(Z).
 *   note(1) : X < Y+1 => lt(X,Y).
 */
grammar colog;

@header {
package sam.lang.antlr;

import java.util.Vector;

import sam.lang.Conjunction;
import sam.lang.Disjunction;
import sam.lang.Functor;
import sam.lang.Rule;
import sam.lang.Term;
import sam.lang.Theory;
import sam.lang.Variable;
}

@lexer::header {
package sam.lang.antlr;
}

@members {
    /** Theory built by test(). */
    public Theory cologTheory = new Theory();

    /** Prints the usual message, then ends the parse: no partial theory is loaded. */
    public void reportError(RecognitionException e) {
        super.reportError(e);
        throw new RuntimeException(e);
    }

    /** Builds a binary functor (BOP or PRED) named by its operator. */
    private static Functor binary(String op, Term left, Term right, byte type) {
        Functor f = new Functor(op, 2, type);
        f.args[0] = left;
        f.args[1] = right;
        return f;
    }
}

@lexer::members {
    /** Prints the usual message, then ends the parse. */
    public void reportError(RecognitionException e) {
        super.reportError(e);
        throw new RuntimeException(e);
    }
}

/** A whole theory, to end of input. */
test : ( hint | cologRule )* EOF ;

/** #key=value: the trimmed text on either side of the first '='. */
hint : HINT
    {
        String s = $HINT.text.substring(1);
        int k = s.indexOf('=');
        cologTheory.hints.put(s.substring(0, k).trim(), s.substring(k + 1).trim());
    }
    ;

/** [annotation :] conjunction => disjunction . */
cologRule
@init { Functor annotation = null; }
    : ( (functor ':')=> f=functor ':' { annotation = $f.value; } )?
      lhs=conjunction '=>' rhs=disjunction '.'
      {
        Rule rule = new Rule($lhs.value, $rhs.value);
        rule.annotation = annotation;
        cologTheory.add(rule);
      }
    ;

conjunction returns [Conjunction value]
@init { $value = new Conjunction(); }
    : a=atom { $value.add($a.value); } ( ',' b=atom { $value.add($b.value); } )*
    ;

disjunction returns [Disjunction value]
@init { $value = new Disjunction(); }
    : a=conjunction { $value.add($a.value); } ( '|' b=conjunction { $value.add($b.value); } )*
    ;

/** term OP term (PRED), or name / name(terms) (FCNL). */
atom returns [Functor value]
    : l=expr
      ( op=('=' | '!=' | '<' | '>' | '<=' | '>=') r=expr { $value = binary($op.text, $l.value, $r.value, Functor.PRED); }
      | { $l.value instanceof Functor && ((Functor) $l.value).type == Functor.FCNL }? { $value = (Functor) $l.value; }
      )
    ;

expr returns [Term value]
    : a=mul { $value = $a.value; } ( op=('+' | '-') b=mul { $value = binary($op.text, $value, $b.value, Functor.BOP); } )*
    ;

mul returns [Term value]
    : a=unary { $value = $a.value; } ( op=('*' | '/') b=unary { $value = binary($op.text, $value, $b.value, Functor.BOP); } )*
    ;

unary returns [Term value]
    : '-' u=unary
      {
        Functor f = new Functor("-", 1, Functor.UOP);
        f.args[0] = $u.value;
        $value = f;
      }
    | p=primary { $value = $p.value; }
    ;

primary returns [Term value]
    : VARIABLE { $value = new Variable($VARIABLE.text); }
    | f=functor { $value = $f.value; }
    | INTEGER { $value = new Functor($INTEGER.text, 0, Functor.FCNL); }
    | '(' e=expr ')' { $value = $e.value; }
    ;

functor returns [Functor value]
@init { Vector<Term> args = new Vector<Term>(); }
    : NAME ( '(' a=expr { args.add($a.value); } ( ',' b=expr { args.add($b.value); } )* ')' )?
      { $value = new Functor($NAME.text, args, Functor.FCNL); }
    ;

VARIABLE : ('A'..'Z' | '_') ('a'..'z' | 'A'..'Z' | '0'..'9' | '_')* ;

NAME : ('a'..'z' | '$') ('a'..'z' | 'A'..'Z' | '0'..'9' | '_')* ;

INTEGER : ('0'..'9')+ ;

HINT : '#' ~('=' | '\n' | '\r')* '=' ~('\n' | '\r')* ;

COMMENT : '%' ~('\n' | '\r')* { $channel = HIDDEN; } ;

BLOCK_COMMENT : '/*' ( options { greedy = false; } : . )* '*/' { $channel = HIDDEN; } ;

WS : (' ' | '\t' | '\r' | '\n' | '\f')+ { $channel = HIDDEN; } ;
