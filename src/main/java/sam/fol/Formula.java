package sam.fol;

import java.util.Vector;

import sam.lang.Functor;
import sam.lang.Term;
import sam.lang.TypedVariable;
import sam.lang.Variable;

/**
 * A first-order formula: an atom, a negation, a binary connective, or a
 * quantifier <code>!X:type</code> (for all) or <code>?X:type</code> (there is).
 */
public class Formula {

	/** Formula kinds. */
	public static final int ATOM = 0, NOT = 1, AND = 2, OR = 3, IMPLIES = 4, IFF = 5, ALL = 6, EXISTS = 7;

	/** Connectives as printed, by kind. */
	private static final String[] SYMBOL = {"", "~", " & ", " | ", " => ", " <=> ", "!", "?"};

	/** Kind of this formula. */
	public int kind;

	/** The atom of an ATOM. */
	public Functor atom;

	/** The operand of NOT, the body of a quantifier, or the left side. */
	public Formula left;

	/** The right side of a binary connective. */
	public Formula right;

	/** The variable of a quantifier. */
	public TypedVariable variable;

	/** Constructs an atom. */
	public Formula(Functor atom) {
		kind = ATOM;
		this.atom = atom;
	}

	/** Constructs a negation (right is null) or a binary connective. */
	public Formula(int kind, Formula left, Formula right) {
		this.kind = kind;
		this.left = left;
		this.right = right;
	}

	/** Constructs a quantifier. */
	public Formula(int kind, TypedVariable variable, Formula body) {
		this.kind = kind;
		this.variable = variable;
		left = body;
	}

	/** An atom or a negated atom. */
	public boolean isLiteral() {
		return kind == ATOM || (kind == NOT && left.kind == ATOM);
	}

	/**
	 * Negation normal form, of this formula or (negate) of its negation:
	 * no =>, no <=>, and ~ only on atoms, ~true and ~false made false and true.
	 */
	public Formula nnf(boolean negate) {
		switch (kind) {
		case ATOM:
			if (!negate) return this;
			// Only a zero-arity atom named true or false is swapped; p(true) is an ordinary atom
			// and is negated as usual.
			if (atom.arity == 0 && atom.name.equals("true")) return new Formula(new Functor("false", 0, Functor.FCNL));
			if (atom.arity == 0 && atom.name.equals("false")) return new Formula(new Functor("true", 0, Functor.FCNL));
			// The negation wraps this same atom object rather than a copy.
			return new Formula(NOT, this, null);
		case NOT:
			// Each ~ flips the flag, so ~~~(a => b) comes out as (a & ~b).
			return left.nnf(!negate);
		case AND:
		case OR:
			// de Morgan: a negated & is a |, and a negated | an &
			return new Formula(negate ? (kind == AND ? OR : AND) : kind, left.nnf(negate), right.nnf(negate));
		case IMPLIES:
			// ~A | B, negated A & ~B
			return new Formula(negate ? AND : OR, left.nnf(!negate), right.nnf(negate));
		case IFF:
			// Both sides appear twice, shared rather than copied: a <=> b gives ((~a | b) & (~b |
			// a)).
			return new Formula(AND, new Formula(IMPLIES, left, right), new Formula(IMPLIES, right, left)).nnf(negate);
		default:
			// a negated ! is a ?, and a negated ? a !
			return new Formula(negate ? (kind == ALL ? EXISTS : ALL) : kind, variable, left.nnf(negate));
		}
	}

	/** Adds the parts of this formula joined by the connective op, nested ones flattened. */
	public void flatten(int op, Vector<Formula> parts) {
		// Only binary kinds may be passed as op, since both sides are walked; (a | b) | c adds a,
		// b, c in that order.
		if (kind == op) {
			left.flatten(op, parts);
			right.flatten(op, parts);
		}
		else parts.add(this);
	}

	/** Adds the names of the free variables, in order of first occurrence, to names. */
	public void freeVariables(Vector<String> bound, Vector<String> names) {
		if (kind == ATOM) {
			freeVariables(atom, bound, names);
		}
		else if (kind == ALL || kind == EXISTS) {
			// bound works as a stack: the name is pushed for the body and the last entry popped
			// after. An outer quantifier with the same name therefore stays bound.
			bound.add(variable.name);
			left.freeVariables(bound, names);
			bound.remove(bound.size() - 1);
		}
		else {
			left.freeVariables(bound, names);
			if (right != null) right.freeVariables(bound, names);
		}
	}

	private static void freeVariables(Term t, Vector<String> bound, Vector<String> names) {
		if (t instanceof Variable) {
			String name = ((Variable) t).name;
			// Each name is kept once, in first-seen order; auxiliary atoms take their arguments in
			// this order.
			if (!bound.contains(name) && !names.contains(name)) names.add(name);
		}
		else {
			// Any term that is not a Variable is taken as a Functor; a constant has no arguments.
			for (Term arg : ((Functor) t).args) freeVariables(arg, bound, names);
		}
	}

	/** Returns the FOL string of this formula, binary connectives in parentheses. */
	public String toString() {
		switch (kind) {
		case ATOM:
			return atom.toString();
		case NOT:
			return SYMBOL[kind] + left;
		case ALL:
		case EXISTS:
			return SYMBOL[kind] + variable.toFolString() + " " + left;
		default:
			// Every binary connective is parenthesized, so the printed text parses back without
			// precedence rules.
			return "(" + left + SYMBOL[kind] + right + ")";
		}
	}
}
