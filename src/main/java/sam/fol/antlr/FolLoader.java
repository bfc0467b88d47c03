package sam.fol.antlr;

import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.CommonTokenStream;

import sam.fol.Fol;

/** Wrapper class for antlr based FOL theory loader. */
public class FolLoader {

    /** Theory loaded; null after a load error. */
    public Fol fol;

    /** Constructor. */
    public FolLoader(InputStream is) {
	try {
	    ANTLRInputStream input = new ANTLRInputStream(is);

	    folLexer lex = new folLexer(input);
	    CommonTokenStream tokens = new CommonTokenStream(lex);
	    folParser parser = new folParser(tokens);
	    parser.sentences();

	    // A syntax error throws out of sentences() before this line, so fol is either a full
	    // theory or null.
	    fol = parser.fol;

	} catch (Exception excep) {
	    // the parser has printed its message
	    fol = null;
	}
    }

}
