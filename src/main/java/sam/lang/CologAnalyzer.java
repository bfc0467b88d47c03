package sam.lang;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import sam.lang.antlr.cologLoader;
import sam.util.Index;
import sam.util.Pattern;

public class CologAnalyzer {


	
	/**
	 * A Java HashSet of Variables.
	 */
   static class VarSet extends HashSet<Variable>{};
	
	/**
	 * A Java Vector of Patterns. Vector automatically resizes.
	 */
   static class PatternVector extends Vector<Pattern>{};
   
     /**
	 * A VarMap maps a Variable to an Integer index.  It allows fast lookup.
	 * There is one such map per Rule and it contains only Variables in that Rule.  It is a local dictionary.
	 */
	static class  VarMap extends HashMap<Variable, Integer>{};   
   


	/**
	 * Analyzes a Theory: indexes functors and variables, and sets keys, orders,
	 * factual/subfactual flags, complexity and key patterns.
	 *
	 * @param rules
	 *            a Theory of Rules with antecedent and consequent
	 */
	public static void analyze(Theory rules) {
		// Trimming runs first, so the Vectors are compact before the indexes and arrays below are
		// built from them.
		trimToSize(rules);
		
		// This must run before setKeyPatterns, which sizes its array from rules.name and indexes
		// it by each Functor's index.
		indexFunctors(rules); // sets 'index' and 'type' of each Functor

		for (Rule r : rules) { // indexes r.forward and order
			// This sets each Functor's key, which setOrderAndFactual and setKeyPatterns then read,
			// so it must come first.
			r.forward = indexRuleVariables(r);
			setOrderAndFactual(r); // the order and 'factual' requirments of each Functor
			r.complex = complex(r); // consequent terms more complex than antecedent terms
		}

		rules.keyPatterns = setKeyPatterns(rules);

		// True if any functor has at least one key Pattern with some, but not all, args bound.
		rules.subfactual = anySubFactual(rules.keyPatterns);
	}

	private static boolean anySubFactual(Vector<Pattern>[] keys) {
		for (int i = 0; i < keys.length; i++) {
			Vector<Pattern> keysetp = keys[i];
			// Functor indexes that never occur in any rule have no Pattern list, so they are
			// skipped.
			if (keysetp == null) {
			} else
				for (Pattern p : keysetp) {
					if (p.subfactual) {
						return true;
					}
				}
		}
		return false;
	}

	/**
	 * Assigns an index number to each distinct functor name/arity and records its type.
	 */
	protected static void indexFunctors(Theory rules) {

		HashMap<String, Integer> labels = new HashMap<String, Integer>();

		// index reserved labels: GOAL_INDEX, FALSE_INDEX, and TRUE_INDEX
		labels.put("goal/0", Theory.GOAL_INDEX);
		labels.put("false/0", Theory.FALSE_INDEX);
		labels.put("true/0", Theory.TRUE_INDEX);

		//  also need to record the type of the Functor
		HashMap<String,Byte> typing = new HashMap<String,Byte>();
		typing.put("goal/0", Functor.FCNL);
		typing.put("false/0", Functor.FCNL);
		typing.put("true/0", Functor.FCNL);
		
		// number all other functors
		Iterator<Rule> rulepointer = rules.iterator();
		// Numbering of other functors starts at 3, after the three reserved labels.
		rules.count = 3;
		while (rulepointer.hasNext()) {
			Rule rule = rulepointer.next();
			Conjunction lhs = rule.antecedent;
			
			for (Functor f : lhs) {
				indexFunctors(f, rules, labels, typing);
			}

			Disjunction rhs = rule.consequent;
			Iterator<Conjunction> or = rhs.iterator();
			while (or.hasNext()) {
				Conjunction and = or.next();
			
				for (Functor f : and) {
					indexFunctors(f, rules, labels, typing);
				}
			}

		}

		// Arrays are sized by the number of distinct name/arity labels, so each index maps to one
		// slot.
		rules.name = new String[labels.size()];
		rules.type = new byte[labels.size()];
		for (String functor : labels.keySet()) {
			int id = labels.get(functor);
			byte type = typing.get(functor);
			// Text before the first "/" is the name. For example, "p/2" gives "p".
			String symbol = functor.substring(0, functor.indexOf("/"));
			rules.name[id] = symbol;  // functor name without arity
			rules.type[id] = type;
		}
	}

	/**
	 * Indexes a Functor by name/arity and recursively indexes the Functors among its args.
	 */
	protected static void indexFunctors(Functor f, Theory rules, HashMap<String,Integer> labels,
			 HashMap<String,Byte> typing) {
		// The key is name plus arity, so p/1 and p/2 get different indexes.
		Integer i = labels.get(f.name + "/" + f.arity);
		if (i != null) {
			f.index = i;
		} else {
			f.index = rules.count;
			labels.put(f.name + "/" + f.arity, rules.count);

			rules.count = rules.count + 1;
		}
		// The type is overwritten on every occurrence, so the last occurrence seen sets the
		// recorded type.
		typing.put(f.name + "/" + f.arity, f.type);
		for (int i2 = 0; i2 < f.arity; i2++) {
			Term t = f.args[i2];
			if (t instanceof Functor) {
				indexFunctors((Functor) t, rules, labels, typing);
			}
		}
	}
	
 	/**
 	 * Returns, per antecedent position, the consequent disjuncts whose antecedent variables are
 	 * all bound by that position. It also sets psi.U, psi.V and psi.existential.
 	 */
 	protected static Index[] indexRuleVariables(Rule psi) {

		Index[] foward = new Index[psi.antecedent.size()];
		for (int i = 0; i < psi.antecedent.size(); i++) {
			foward[i] = new Index();
		}

		VarMap map = new VarMap();

		VarSet[] antecedentscope = indexAntecedentVariables(psi.antecedent, map);
		// U is the count of distinct antecedent variables. They hold indexes 0 .. U-1.
		psi.U = map.size();

		Disjunction disjunction = psi.consequent; // narrows type

		int maxsetsize = 0;
		VarMap map2 = new VarMap();
		for (int i = 0; i < disjunction.size(); i++) {
			// Each disjunct starts from the antecedent map alone, so existential indexes restart
			// at U for every disjunct.
			map2.clear();
			map2.putAll(map);
			Conjunction next = disjunction.elementAt(i);

			// indexing the consequent thus far gives a VarSet which
			// tells the right 'forward' index in psi.forward

			VarSet cvars = indexConsequentVariables(next, map2, map.keySet().size());
			if (map2.size() > maxsetsize) {
				maxsetsize = map2.size();
			}

			// Each disjunct goes in exactly one forward slot, the earliest position where its
			// antecedent variables are all bound.
			foward[forward(antecedentscope, cvars)].add(i);
		}
		// V is the largest map size over all disjuncts. With U=2 and disjuncts adding 1 and 3 new
		// variables, V=5 and existential=3.
		psi.V = maxsetsize;

		// number of existentially quantified variables, indexed U .. V-1
		psi.existential = psi.V - psi.U;

		return foward;
	}

	/**
	 * Indexes the Variables of an antecedent Term and marks which args of each Functor
	 * contain only Variables bound before that Functor.
	 */
	protected static void indexAntecedentVariables(Term term, VarMap map) {
		if (term instanceof Variable) {
			Integer value = map.get(term);
			if (value != null) {
				((Variable) term).index = value;
			} else {
				((Variable) term).index = map.size();
				map.put((Variable) term, map.size());
			}
		} else if (term instanceof Functor) {
			Functor fsi = (Functor) term;
			// The map is snapshotted before this Functor's args are indexed. key[i] is therefore
			// true only when the arg's variables were all bound earlier. An arg with no variables
			// counts as bound.
			VarMap binds = (VarMap) map.clone();
			for (int i = 0; i < fsi.arity; i++) {
				indexAntecedentVariables(fsi.args[i], map);
				if (fsi.key != null) {
					VarSet vars = new VarSet();
					findVars(fsi.args[i], vars);
					fsi.key[i] = binds.keySet().containsAll(vars);
				}
			}
		}
	}

	/**
	 * Any non-Variable Term is cast to Functor. A constant has arity 0 and adds nothing.
	 */
	private static void findVars(Term term, VarSet vars) {
		if (term instanceof Variable) {
			vars.add((Variable) term);
		} else { // Term is actually Functor
			Functor f = (Functor) term;
			for (int i = 0; i < f.arity; i++) {
				findVars(f.args[i], vars);
			}
		}
	}

	public static Set findVars(Term t) {
		VarSet vars = new VarSet();
		findVars(t, vars);
		return vars;
	}

	protected static VarSet[] indexAntecedentVariables(Conjunction conjunction, VarMap map) {
		VarSet[] antecedentvars = new VarSet[conjunction.size()];
		for (int i = 0; i < conjunction.size(); i++) {
			Functor keytest = conjunction.elementAt(i);
			// A key array is created here for each literal, so the nested Functors inside it keep
			// a null key and skip the key step.
			keytest.key = new boolean[keytest.arity];
			indexAntecedentVariables(keytest, map);

			antecedentvars[i] = new VarSet();
			// Entry i holds every variable bound by literals 0..i. The last entry therefore has U
			// members.
			antecedentvars[i].addAll(map.keySet());
		}
		return antecedentvars;
	}

	/**
	 * Indexes the Variables of a consequent Term and sets the keys of its Functors.
	 * 
	 * @param term
	 *            a consequent Term
	 * @param map
	 *            the Variable indices so far
	 * @param u
	 *            the number of antecedent Variables
	 * @return the Variables of the Term whose index is below u
	 */
	protected static VarSet indexConsequentVariables(Term term, VarMap map, int u) {

		VarSet outflow = new VarSet();
		if (term instanceof Variable) {
			Integer value = map.get(term);
			if (value != null) {
				((Variable) term).index = value;
				// only variables bound in the antecedent are included
				if(value<u)outflow.add((Variable) term);
			} else {
				((Variable) term).index = map.size();
				map.put((Variable) term, map.size());		
			}
		} else if (term instanceof Functor) {
			Functor fsi = (Functor) term;
			VarMap binds = (VarMap) map.clone();
			for (int i = 0; i < fsi.arity; i++) {
				VarSet consqvars = indexConsequentVariables(fsi.args[i], map, u);
				outflow.addAll(consqvars);
				if (fsi.key != null) {
					VarSet vars = new VarSet();
					findVars(fsi.args[i], vars);
					fsi.key[i] =	binds.keySet().containsAll(vars);
				}

			}
		}

		return outflow;
	}

	/**
	 * Indexes the Variables of each Functor of a consequent Conjunction.
	 * 
	 * @param conjunction
	 * @param map
	 * @param u the number of antecedent Variables
	 * @return the Variables of the Conjunction whose index is below u
	 */
	protected static VarSet indexConsequentVariables(Conjunction conjunction, VarMap map, int u) {
		VarSet outflow = new VarSet();
		for (int i = 0; i < conjunction.size(); i++) {
			Functor keytest = conjunction.elementAt(i);
			// Only top-level consequent Functors get a key array. Nested ones keep key null.
			keytest.key = new boolean[keytest.arity];

			outflow.addAll(indexConsequentVariables(keytest, map, u));
		}
		return outflow;
	}


	// Returns the position of the last antecedent Functor that first binds one of the consequent's variables.
	protected static int forward(VarSet[] antecedentscope, VarSet consequentvars) {
		// Returns 0 when the consequent uses no antecedent variable.
		int last = 0;

		// nvarU equals U. The antecedent must be non-empty, or length-1 is out of range.
		int nvarU = antecedentscope[antecedentscope.length-1].size();
		
		for(Variable v : consequentvars) {
			// Existential variables are not bound in the antecedent, so they do not affect the
			// position.
			if(v.index >= nvarU) continue;
			
		outer:		
			for (int i = 0; i < antecedentscope.length; i++) {
				if(antecedentscope[i].contains(v)){
					last = Math.max(last,i);
					break outer;
				}
			}
		}
		return last;
	}

	protected static void setOrderAndFactual(Rule rule) {
		// functor.order is order of action
		for (Functor fsi : rule.antecedent) {
			fsi.order = order(fsi.key);
			fsi.factual = factual(fsi.key);
			// A rule is factual if any antecedent literal is fully bound.
			if (fsi.factual)
				rule.factual = true;
			fsi.subfactual = subfactual(fsi.key);
			if  (fsi.subfactual)
				 rule.subfactual = true;
		}

		Disjunction d = rule.consequent;
		for (Conjunction c : d) {
			boolean factual = true;
			for (Functor fsi : c) {
				fsi.order = order(fsi.key);
				fsi.factual = factual(fsi.key);
				if (!fsi.factual)
					factual = false;
				fsi.subfactual = subfactual(fsi.key);
			}
			// An empty disjunct stays factual.
			c.factual = factual; // true if all functors are factual
		}
	}

	/**
	 * Bound positions come first, then unbound positions, each group in arg order. For example,
	 * key [false,true,true] gives [1,2,0].
	 */
	protected static int[] order(boolean[] key) {

		int[] order = new int[key.length];

		// pack the order[] with indeces to bound terms, then to unbound...
		int i = 0;
		for (int j = 0; j < key.length; j++) {
			if (key[j]) {
				order[i] = j; // j is a term index
				i++;
			}
		}
		for (int j = 0; j < key.length; j++) {
			if (!key[j]) {
				order[i] = j;
				i++;
			}
		}
		return order;
	}

	/**
	 * All args bound. An arity-0 key is factual.
	 */
	protected static boolean factual(boolean[] key) {
		for (int j = 0; j < key.length; j++) {
			if (!key[j])
				return false;
		}
		return true;
	}

	/**
	 * True only when some, but not all, args are unbound. For example, [true,false] gives true,
	 * while [] and [false,false] give false.
	 */
	protected static boolean subfactual(boolean[] key) {
		int i = 0;
		for (int j = 0; j < key.length; j++) { 
			if (!key[j])i++;
		}
		if(i==0) return false;
		else if (i<key.length) return true;
		else return false;
	}
	
   /**
	 * Collects, for each functor index, the distinct key Patterns of its occurrences
	 * in every antecedent and consequent.
	 * 
	 * @param rules
	 * @return the key Patterns by functor index
	 */
	protected static PatternVector[] setKeyPatterns(Theory rules) {
		// Indexed by functor index. A slot stays null if that functor never occurs.
		PatternVector[] patterns = new PatternVector[rules.name.length];

		for (Rule rule : rules) {

			Conjunction c = rule.antecedent; // narrows type
			for (Functor f : c) {
				Pattern sign = new Pattern(f.key);
				if (patterns[f.index] == null)
					patterns[f.index] = new PatternVector();
				// Pattern equality decides duplicates. Each distinct key shape is kept once, in
				// first-seen order.
				if (!patterns[f.index].contains(sign)) {
					patterns[f.index].add(sign);
				}
			}

			Disjunction d = rule.consequent; // narrows type
			Iterator<Conjunction> or = d.iterator();
			while (or.hasNext()) {
				Conjunction c2 = or.next();
				for (Functor f : c2) {
					Pattern sign = new Pattern(f.key);
					if (patterns[f.index] == null)
						patterns[f.index] = new PatternVector();
					if (!patterns[f.index].contains(sign)) {
						patterns[f.index].add(sign);
					}
				}
			}
		}
		
		for (int i = 0; i < patterns.length; i++) {
			if(patterns[i] != null)  patterns[i].trimToSize(); // reclaim memory without affecting functionality.
		}
		
		return patterns;
	}
	/**
	 * Consequent Conjunctions are trimmed too, not only the outer Vectors.
	 */
	private static void trimToSize(Theory theory) {
		theory.trimToSize();
		for (Rule rule : theory) {
			rule.antecedent.trimToSize();
			rule.consequent.trimToSize();
			for (Conjunction  conjunction : rule.consequent) {
				conjunction.trimToSize();
			}
		}
	}




/*
 * A Relation's complexity is the complexity of its greatest Term.
 */
 protected static int complexity(Disjunction d) {
	// An empty Disjunction or Conjunction has complexity 0.
	int z=0;
	for(int i=0; i<d.size(); i++) {
		int zT=complexity(d.elementAt(i));
		if(zT>z) z=zT;
	}
	return z;
 }
 
 protected static int complexity(Conjunction c) {
	int z=0;
	for(int i=0; i<c.size(); i++) {
		int zT=complexity(c.elementAt(i));
		if(zT>z) z=zT;
	}
	return z;
 }
 /**
	 * Returns the complexity of the predicate p(t1,..., tk)
	 */
protected static int complexity(Functor t) {

		// an argument's complexity is the complexity of its greatest subterm...
	
		int z=0;
		for(int i=0; i<t.args.length; i++) {
			int zT=termComplexity(t.args[i]);
			if(zT>z) z=zT;
		}
	   return z;
	 }
	 /**
 * Complexity of a Term
 * <ul>
 *<li>is 0 for Variable x or constant c</li>
 *<li>is 1+(Max complexity of its Terms) for f(t1,..., tk), as long as k>0</li>
 *</ul>
 *
 * @param Term
 * @return int complexity
 */
protected static int termComplexity(Term term) {
	// For example, f(g(x), c) gives 1 + max(1, 0) = 2.
	if(term.isVariable()) return 0;
	if (((Functor) term).arity==0)  return 0; // constant
	int z=0;
	for (int i=0; i<((Functor) term).args.length; i++) {
		int zT=termComplexity(((Functor) term).args[i]);
		if(zT>z) z=zT;
		}
	return z+1;
}
	/**
	 * A Rule is complex if its consequent is more complex than its antecedent.
	 */
	 public static boolean complex(Rule rule){
	  	// A strict comparison: equal complexity is not complex.
	  	return  (complexity(rule.antecedent) < complexity(rule.consequent));
	  }
	  
	public static void main(String[] args) {
		Theory theory = null;
		String filename = args[0].trim();
		try (FileInputStream inputStream = new FileInputStream(new File(filename))) {
			cologLoader cl = new cologLoader(inputStream);
			theory = cl.theory;
		} catch (Exception e) {
			System.out.println(e);
		}
		if (theory == null) return;
		analyze(theory);
		System.out.println(args[0]+"\n\n");
		System.out.println(report(theory));
	}
	private static String inspectNames(Theory rules) {
		StringBuffer keyb = new StringBuffer();
		for (int i = 0; i < rules.name.length; i++) {

			keyb.append(i + " : " + rules.name[i] + "   ");
			// keyPatterns must already be set, so analyze has to run before report.
			keyb.append(string(rules.keyPatterns[i]));
			keyb.append("\n");
		}
		return keyb.toString();
	}
	public static String report(Theory rules) {
		StringBuffer keyb = new StringBuffer();
		keyb.append("Functors & predicates by index\n");
		keyb.append(inspectNames(rules));
		keyb.append("theory.subfactual=" + rules.subfactual);
		keyb.append("\nRule attributes\n");
		Iterator<Rule> pointer = rules.iterator();
		int irule = 1;

		while (pointer.hasNext()) {

			Rule psi = pointer.next();
			keyb.append(irule + ". " + inspect(psi));
			irule++;
		}

		return keyb.toString();
	}

	private static StringBuffer inspect(Rule rule) {
		final String Q = " ", NEWLINE = "\n";
		StringBuffer keyb = new StringBuffer();
		keyb.append(rule.toString());
		keyb.append(NEWLINE);
		// A and C are printed as stored. This class never sets them.
		keyb.append(">>> A=" + rule.A + " C=" + rule.C + " U=" + rule.U + " V=" + rule.V + " existential="
				+ rule.existential + " factual=" + rule.factual + " subfactual=" + rule.subfactual + " complex="+rule.complex+"\n");
		Conjunction terms = rule.antecedent;
		for (int i = 0; i < terms.size(); i++) {
			keyb.append(Q);
			keyb.append(Q);
			keyb.append(Q);
			Functor fsi = terms.elementAt(i);
			keyb.append(i + Q + "key=" + string(fsi.key));
			keyb.append(Q);
			// forward has one entry per antecedent literal, matching this loop.
			keyb.append(Q + "forward=" + rule.forward[i].toString());
			keyb.append(Q);
			keyb.append(Q + "order=" + string(fsi.order));
			keyb.append(Q);
			keyb.append(Q + "factual=" + fsi.factual);
			keyb.append(Q);
			keyb.append(Q + "subfactual=" + fsi.subfactual);
			keyb.append(Q);
			keyb.append(NEWLINE);

		}
		keyb.append("      =>");
		keyb.append(NEWLINE);
		Disjunction cons = rule.consequent;
		Iterator<Conjunction> pointerii = cons.iterator();
		while (pointerii.hasNext()) {
			Conjunction and = pointerii.next();
			keyb.append(Q + Q + Q + Q + Q + Q + "<conjunction>.factual=" + and.factual + NEWLINE);

			for (int j = 0; j < and.size(); j++) {
				keyb.append(Q);
				keyb.append(Q);
				keyb.append(Q);
				keyb.append(Q);
				keyb.append(Q);
				keyb.append(Q);
				Functor cts = and.elementAt(j);
				keyb.append(j + " key=" + string(cts.key));
				keyb.append(Q);
				keyb.append(Q + "order=" + string(cts.order));
				keyb.append(Q);
				keyb.append(Q + "factual=" + cts.factual);
				keyb.append(Q);
				keyb.append(Q + "subfactual=" + cts.subfactual);
				keyb.append(Q);
				keyb.append(NEWLINE);
			}
			if (pointerii.hasNext()) {
				keyb.append(Q);
				keyb.append(Q);
				keyb.append(Q);
				keyb.append(Q);
				keyb.append(Q);
				keyb.append(Q);
				keyb.append("   |");
				keyb.append(NEWLINE);
			}
		}
		return keyb;
	}

	private static String string(boolean[] flag) {
		StringBuffer key = new StringBuffer();
		key.append("[");
		for (int j = 0; j < flag.length; j++) {
			key.append(flag[j]);
			if (j < flag.length - 1)
				key.append(",");
		}
		key.append("]");
		return key.toString();
	}

	private static String string(int[] order) {
		StringBuffer key = new StringBuffer();
		key.append("[");
		for (int j = 0; j < order.length; j++) {
			key.append(order[j]);
			if (j < order.length - 1)
				key.append(",");
		}
		key.append("]");
		return key.toString();
	}

	private static String string(Vector<Pattern> keyv) {
		// A functor with no Patterns prints as a single space.
		if (keyv == null)
			return " ";
		StringBuffer keyb = new StringBuffer();
		keyb.append("keys=<");
		for (int i = 0; i < keyv.size(); i++) {
			Pattern sign = keyv.elementAt(i);
			keyb.append(string(sign.key));
		}
		keyb.append(">");
		return keyb.toString();
	}

}
