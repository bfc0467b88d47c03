/*
 * First-order theory grammar: sentences, each a formula ended by '.'.
 *   !X:person (man(X) => mortal(X)).
 *   (?X:person mortal(X)) => goal.
 * Loosest first: <=> and => (right associative), |, &, then ~, !X:type, ?X:type, atom, ( ).
 */
grammar fol;

@header {
package sam.fol.antlr;

import java.util.Vector;

import sam.fol.Fol;
import sam.fol.Formula;
import sam.lang.Functor;
import sam.lang.Term;
import sam.lang.TypedVariable;
import sam.lang.Variable;
}

@lexer::header {
package sam.fol.antlr;
}

@members {
    /** Sentences read by sentences(). */
    public Fol fol = new Fol();

    /** Prints the usual message, then ends the parse. */
    public void reportError(RecognitionException e) {
        super.reportError(e);
        throw new RuntimeException(e);
    }
}

@lexer::members {
    /** Prints the usual message, then ends the parse. */
    public void reportError(RecognitionException e) {
        super.reportError(e);
        throw new RuntimeException(e);
    }
}

sentences : ( f=formula '.' { fol.add($f.value); } )* EOF ;

formula returns [Formula value]
    : a=disjunction { $value = $a.value; }
      ( '<=>' b=formula { $value = new Formula(Formula.IFF, $a.value, $b.value); }
      | '=>' b=formula { $value = new Formula(Formula.IMPLIES, $a.value, $b.value); }
      )?
    ;

disjunction returns [Formula value]
    : a=conjunction { $value = $a.value; } ( '|' b=conjunction { $value = new Formula(Formula.OR, $value, $b.value); } )*
    ;

conjunction returns [Formula value]
    : a=unary { $value = $a.value; } ( '&' b=unary { $value = new Formula(Formula.AND, $value, $b.value); } )*
    ;

unary returns [Formula value]
    : '~' u=unary { $value = new Formula(Formula.NOT, $u.value, null); }
    | '!' v=typedVariable u=unary { $value = new Formula(Formula.ALL, $v.value, $u.value); }
    | '?' v=typedVariable u=unary { $value = new Formula(Formula.EXISTS, $v.value, $u.value); }
    | a=functor { $value = new Formula($a.value); }
    | '(' f=formula ')' { $value = $f.value; }
    ;

typedVariable returns [TypedVariable value]
    : v=VARIABLE ':' t=(NAME | VARIABLE) { $value = new TypedVariable($v.text, $t.text); }
    ;

term returns [Term value]
    : VARIABLE { $value = new Variable($VARIABLE.text); }
    | f=functor { $value = $f.value; }
    ;

functor returns [Functor value]
@init { Vector<Term> args = new Vector<Term>(); }
    : NAME ( '(' a=term { args.add($a.value); } ( ',' b=term { args.add($b.value); } )* ')' )?
      { $value = new Functor($NAME.text, args, Functor.FCNL); }
    ;

VARIABLE : ('A'..'Z' | '_') ('a'..'z' | 'A'..'Z' | '0'..'9' | '_')* ;

NAME : ('a'..'z' | '$') ('a'..'z' | 'A'..'Z' | '0'..'9' | '_')* ;

COMMENT : '%' ~('\n' | '\r')* { $channel = HIDDEN; } ;

BLOCK_COMMENT : '/*' ( options { greedy = false; } : . )* '*/' { $channel = HIDDEN; } ;

WS : (' ' | '\t' | '\r' | '\n' | '\f')+ { $channel = HIDDEN; } ;
