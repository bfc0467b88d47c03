package sam.fol;

import java.util.Vector;

import sam.lang.Theory;

/**
 * A first-order theory: a list of sentences, each a claim.
 */
public class Fol extends Vector<Formula> {

	/**
	 * Translates this theory into a colog theory whose rules hold exactly
	 * when the sentences hold.
	 *
	 * @param mode terse+fore, terse+aft, verbose+fore or verbose+aft.
	 */
	public Theory colog(String mode) {
		// A mode not starting with "terse" is verbose and one not ending in "+fore" is aft, so an
		// unknown mode gives verbose+aft.
		return new Translation(mode.startsWith("terse"), mode.endsWith("+fore")).theory(this);
	}

	/** The sentences, one a line, each ending in '.'. */
	public String toString() {
		StringBuffer result = new StringBuffer();
		for (Formula sentence : this) {
			result.append(sentence.toString());
			result.append(".\n");
		}
		return result.toString();
	}
}
