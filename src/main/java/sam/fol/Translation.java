package sam.fol;

import java.util.Vector;

import sam.lang.Conjunction;
import sam.lang.Disjunction;
import sam.lang.Functor;
import sam.lang.Rule;
import sam.lang.Term;
import sam.lang.Theory;
import sam.lang.TypedVariable;
import sam.lang.Variable;

/**
 * Translation of a first-order theory into colog rules, from the sentences'
 * negation normal form.
 * <ul>
 * <li>terse: a sentence gives as few rules as it can, a universal's type joining the antecedent.</li>
 * <li>verbose: one connective a rule, each compound subformula named by an auxiliary atom.</li>
 * <li>fore: a negative literal that is a whole disjunct moves into the antecedent.</li>
 * <li>aft (and every other negative literal): ~p(args) becomes not_p(args), and
 * p(X1,...,Xn), not_p(X1,...,Xn) => false. closes the theory.</li>
 * </ul>
 * Every rule gets its own Functor and Variable objects, since CologAnalyzer writes into them.
 */
class Translation {

	/**
	 * One Translation serves one theory: rules, complements and the aux counter build up across
	 * sentences, so aux names stay unique in the result.
	 */
	private boolean terse, fore;

	private Theory theory = new Theory();

	/** Number of auxiliary atoms made so far. */
	private int aux;

	/** p/n of each complement atom not_p made, in order of first use. */
	private Vector<String> complements = new Vector<String>();

	/** Auxiliary atoms still to be defined, and the formulas they name. */
	private Vector<Functor> auxAtoms = new Vector<Functor>();
	private Vector<Formula> auxFormulas = new Vector<Formula>();

	Translation(boolean terse, boolean fore) {
		this.terse = terse;
		this.fore = fore;
	}

	Theory theory(Fol fol) {
		for (Formula sentence : fol) {
			// After nnf only literals, AND, OR, ALL and EXISTS are left, which is all that rules,
			// part and define handle.
			Formula f = sentence.nnf(false);
			if (terse) {
				rules(new Vector<Functor>(), f);
			}
			else {
				// a literal stands for itself, any other sentence for an auxiliary atom
				rule(new Vector<Functor>(), disjunct(part(f)));
				// Each sentence's auxiliary atoms are defined right after its rule, before the
				// next sentence.
				define();
			}
		}
		for (String pn : complements) {
			// The arity is the text after the last '/', so a name that itself holds '/' still
			// splits correctly: "man/1" gives man(X1), not_man(X1) => false.
			int n = Integer.parseInt(pn.substring(pn.lastIndexOf('/') + 1));
			Functor p = new Functor(pn.substring(0, pn.lastIndexOf('/')), n, Functor.FCNL);
			for (int i = 0; i < n; i++) p.args[i] = new Variable("X" + (i + 1));
			Vector<Functor> ante = new Vector<Functor>();
			ante.add(p);
			ante.add(complement(p));
			rule(ante, disjunct(new Formula(atom("false"))));
		}
		return theory;
	}

	/** terse: the rules of the formula f under the antecedent ante. */
	private void rules(Vector<Functor> ante, Formula f) {
		if (f.kind == Formula.AND) {
			rules(ante, f.left);
			rules(ante, f.right);
			return;
		}
		// Copied so that the antecedent additions made for this branch do not reach sibling
		// conjuncts that share ante.
		Vector<Functor> a = new Vector<Functor>(ante);
		if (f.kind == Formula.ALL) {
			a.add(type(f.variable));
			rules(a, f.left);
			return;
		}
		Vector<Formula> ds = new Vector<Formula>();
		f.flatten(Formula.OR, ds);
		// pull out universals whose variable no other disjunct has free
		for (int i = 0; i < ds.size(); i++) {
			Formula d = ds.elementAt(i);
			// A universal is pulled into the antecedent only when its variable is free in no other
			// disjunct. Otherwise it stays and part names it, because pulling would capture that
			// variable.
			if (d.kind == Formula.ALL && !freeElsewhere(d.variable.name, ds, i)) {
				a.add(type(d.variable));
				ds.remove(i);
				Vector<Formula> parts = new Vector<Formula>();
				d.left.flatten(Formula.OR, parts);
				ds.addAll(i, parts);
				// Restart from the first disjunct, since the spliced parts may themselves be
				// universals and the indexes have shifted.
				i = -1;
			}
		}
		Vector<Vector<Formula>> cons = new Vector<Vector<Formula>>();
		for (Formula d : ds) {
			Vector<Formula> c = new Vector<Formula>();
			conjuncts(d, c);
			cons.add(c);
		}
		rule(a, cons);
		define();
	}

	private static boolean freeElsewhere(String name, Vector<Formula> ds, int i) {
		for (int j = 0; j < ds.size(); j++) {
			if (j == i) continue;
			Vector<String> names = new Vector<String>();
			ds.elementAt(j).freeVariables(new Vector<String>(), names);
			if (names.contains(name)) return true;
		}
		return false;
	}

	/** terse: the conjuncts of a disjunct. */
	private void conjuncts(Formula f, Vector<Formula> c) {
		if (f.kind == Formula.AND) {
			conjuncts(f.left, c);
			conjuncts(f.right, c);
		}
		else if (f.kind == Formula.EXISTS) {
			// The type atom goes into the consequent and its variable is bound nowhere in the
			// antecedent, which makes the rule existential.
			c.add(new Formula(type(f.variable)));
			conjuncts(f.left, c);
		}
		else c.add(part(f));
	}

	/** A literal stays; any other formula is named by a new auxiliary atom, defined later. */
	private Formula part(Formula f) {
		if (f.isLiteral()) return f;
		Vector<String> names = new Vector<String>();
		f.freeVariables(new Vector<String>(), names);
		// Numbering runs over the whole translation, giving aux1, aux2, and so on.
		aux++;
		Functor a = new Functor("aux" + aux, names.size(), Functor.FCNL);
		// The arguments are exactly the formula's free variables, so the defining rule, with this
		// atom as antecedent, binds all of them.
		for (int i = 0; i < names.size(); i++) a.args[i] = new Variable(names.elementAt(i));
		auxAtoms.add(a);
		auxFormulas.add(f);
		return new Formula(a);
	}

	/** Defines the pending auxiliary atoms, in order, with those their definitions make. */
	private void define() {
		// The pending lists are swapped out first. Defining an atom can call part and add new
		// pending atoms; those are defined by the nested define() call instead of growing the
		// lists under this loop.
		Vector<Functor> atoms = auxAtoms;
		Vector<Formula> formulas = auxFormulas;
		auxAtoms = new Vector<Functor>();
		auxFormulas = new Vector<Formula>();
		for (int i = 0; i < atoms.size(); i++) {
			define(atoms.elementAt(i), formulas.elementAt(i));
		}
	}

	private void define(Functor n, Formula g) {
		Vector<Functor> ante = new Vector<Functor>();
		ante.add(n);
		if (terse) {
			rules(ante, g);
			return;
		}
		Vector<Formula> parts = new Vector<Formula>();
		Vector<Vector<Formula>> cons = new Vector<Vector<Formula>>();
		if (g.kind == Formula.AND) {
			g.flatten(Formula.AND, parts);
			Vector<Formula> c = new Vector<Formula>();
			for (Formula p : parts) c.add(part(p));
			cons.add(c);
		}
		else if (g.kind == Formula.OR) {
			g.flatten(Formula.OR, parts);
			for (Formula p : parts) cons.addAll(disjunct(part(p)));
		}
		else if (g.kind == Formula.EXISTS) {
			cons = disjunct(new Formula(type(g.variable)));
			cons.elementAt(0).add(part(g.left));
		}
		else {
			ante.add(type(g.variable));
			cons = disjunct(part(g.left));
		}
		rule(ante, cons);
		define();
	}

	private static Vector<Vector<Formula>> disjunct(Formula f) {
		Vector<Formula> c = new Vector<Formula>();
		c.add(f);
		Vector<Vector<Formula>> cons = new Vector<Vector<Formula>>();
		cons.add(c);
		return cons;
	}

	/**
	 * Adds the rule ante => cons; in fore a negative literal that is a whole disjunct
	 * moves into the antecedent. Empty sides become true and false.
	 */
	private void rule(Vector<Functor> ante, Vector<Vector<Formula>> cons) {
		Conjunction lhs = new Conjunction();
		// Every atom is copied so that each rule owns its Functor and Variable objects.
		for (Functor f : ante) lhs.add((Functor) copy(f));
		Disjunction rhs = new Disjunction();
		for (Vector<Formula> d : cons) {
			// fore: ~p as a whole disjunct becomes p in the antecedent. a => ~p | q turns into a,
			// p => q.
			if (fore && d.size() == 1 && d.elementAt(0).kind == Formula.NOT) {
				lhs.add((Functor) copy(d.elementAt(0).left.atom));
				continue;
			}
			Conjunction c = new Conjunction();
			for (Formula l : d) {
				// Any other negative literal becomes not_p, and its p/n is recorded for a closing
				// rule.
				c.add(l.kind == Formula.NOT ? complement(l.left.atom) : (Functor) copy(l.atom));
			}
			rhs.add(c);
		}
		if (lhs.isEmpty()) lhs.add(atom("true"));
		// Every disjunct may have moved left, as with ~p(a) in fore, which gives p(a) => false.
		if (rhs.isEmpty()) rhs.add(conjunction(atom("false")));
		theory.add(new Rule(lhs, rhs));
	}

	private static Conjunction conjunction(Functor f) {
		Conjunction c = new Conjunction();
		c.add(f);
		return c;
	}

	/** not_p(args) for p(args), recording p/n. */
	private Functor complement(Functor p) {
		String pn = p.name + "/" + p.arity;
		if (!complements.contains(pn)) complements.add(pn);
		// The copy is renamed, so p itself is left unchanged.
		Functor not = (Functor) copy(p);
		not.name = "not_" + p.name;
		return not;
	}

	/** t(X) for the quantified X:t. */
	private static Functor type(TypedVariable v) {
		Functor t = new Functor(v.getTypeName(), 1, Functor.FCNL);
		t.args[0] = v.unType();
		return t;
	}

	private static Functor atom(String name) {
		return new Functor(name, 0, Functor.FCNL);
	}

	/** A copy with its own objects and plain variables. */
	private static Term copy(Term t) {
		if (t instanceof TypedVariable) return ((TypedVariable) t).unType();
		if (t instanceof Variable) return ((Variable) t).clone();
		Functor f = (Functor) t;
		Functor c = new Functor(f.name, f.arity, f.type);
		for (int i = 0; i < f.arity; i++) c.args[i] = copy(f.args[i]);
		return c;
	}
}
