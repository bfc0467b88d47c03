package sam.lang;

import java.io.File;
import java.io.FileInputStream;

import sam.lang.antlr.cologLoader;

/**
 * A Fact is a ground term such as f(c1, c2), with index of 'f' and args[] = {Fact(c1), Fact(c2)}.
 * A constant has no args.
 * 
 * If the type is PRED or BOP then args[0] is left side, args[1] is right side.
 * If the type is UOP, then args[0] is operand.
 */
public class Fact extends Term {
	
	public Fact[] args;

	/**
	 * A constant, arity 0, keeps args null. equals and hashcode rely on this.
	 */
	public Fact(int index, int arity) {
		super();
		this.index = index;
		if(arity>0) {
			args = new Fact[arity];
		}
	}

	public String toString(Theory rules) {
		// Indexes past the functor table are printed as generated names. For example, index
		// name.length+2 prints "sk2".
		if (index >= rules.name.length) {
			return "sk" + (index - rules.name.length);
		}
		StringBuffer b = new StringBuffer();

		if (rules.type[index] == Functor.PRED) {
			// PRED and BOP assume two args and UOP assumes one. Another arity here throws.
			b.append(args[0].toString(rules) + rules.name[index] + args[1].toString(rules));
		} else if (rules.type[index] == Functor.BOP) {
			b.append("(" + args[0].toString(rules) + rules.name[index] + args[1].toString(rules) + ")");
		} else if (rules.type[index] == Functor.UOP) {
			b.append(rules.name[index] + args[0].toString(rules));
		} else  {
			b.append(rules.name[index]);
			if (args != null) {
				b.append("(");
				for (int j = 0; j < args.length; j++) {
					b.append(args[j].toString(rules));
					if (j < args.length - 1)
						b.append(",");
				}
				b.append(")");
			}
		}
		return b.toString();
	}	

	@Override
	public int hashCode() {
		return hashcode(this);
	}

	@Override
	public boolean equals(Object term) {
		if (!(term instanceof Fact)) return false;
		// constants have no args
		if (args == null || ((Fact) term).args == null) return index==((Fact)term).index && args == ((Fact) term).args;
		if(index==((Fact)term).index && args.length == ((Fact) term).args.length) {
			for(int i=0; i<args.length; i++)
				if (! args[i].equals(((Fact) term).args[i])) return false;
			return true;
		}
		return false;
	}

	/**
	 * Every arg is cast to Functor, so the Functor must be ground. A Variable arg throws
	 * ClassCastException.
	 */
	public static Fact toFact(Functor f) {
		Fact t = new Fact(f.index,f.arity);
		for(int i=0;i<f.args.length;i++) {
			t.args[i]=toFact((Functor)(f.args[i]));
		}
		return t;
	}
	
	private static int[] shift = new int[]{3,5,7,11,13};
	public static int hashcode(Fact r) {
		int i = r.index;
		if(r.args ==null) return i;
		for(int j=0; j<r.args.length; j++) {
			 // Each arg shifts the running value left 5 bits and adds its own hash. Overflow wraps
			 // silently under int arithmetic.
			 i = (i<<5)+hashcode(r.args[j]);
		}
		return i;
	}
	public static int hashcode(Fact r,boolean[] key) {
		// only args marked in key contribute
		int i = r.index;
		if(r.args ==null) return i;
		for(int j=0; j<r.args.length; j++) {
			// Unkeyed args add 0 but still shift, so keyed args keep their positional weight.
			// Facts that differ only in unkeyed args hash alike.
			i = (i<<5)+ (key[j] ? hashcode(r.args[j]): 0);
		    
		}
		return i; 
	}
	
	/**
	 * Tester
	 * @param args  String[] filnam
	 */
	 public static void main(String[] args) {
	 		
	 		Theory theory=null;
			String filnam = args[0].trim();
			try (FileInputStream is = new FileInputStream(new File(filnam))) {
				cologLoader loader = new cologLoader(is);
				theory=loader.theory;
			} catch (Exception e) {
				System.out.println(e);
			}
	 		if (theory == null) return;
	 		CologAnalyzer.analyze(theory);
	 		CologAnalyzer.report(theory);
	 	
	 		 Rule rule = theory.elementAt(0);
	 		 System.out.println(rule);
	 		 // first argument of the 0th element of the 0th consequent Conjunction
	 		 Functor f1 = (Functor) rule.consequent.elementAt(0).elementAt(0).args[0];
	 		 // first argument of the 1st element
	 		 Functor f2 = (Functor) rule.consequent.elementAt(0).elementAt(1).args[0];
	 		 System.out.println(f1);System.out.println(f2);
	 		 Fact t1 = toFact(f1);
	 		 Fact t2 = toFact(f2);
	 	     System.out.println(t1.toString(theory)+ " hashcode(f1)="+ hashcode(t1));
	 	     System.out.println(t2.toString(theory)+ " hashcode(f2)="+ hashcode(t2));
	 	     
	 	 System.out.println(Integer.MAX_VALUE);
	 		
	 		}
}
