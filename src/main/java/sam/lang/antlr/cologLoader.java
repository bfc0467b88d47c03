/*
 * Parses Colog text from a stream with an ANTLR lexer and parser, keeps the parser's theory, and
 * sets an error flag if parsing or printing that theory throws.
 */
package sam.lang.antlr;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.CommonTokenStream;

import sam.lang.Theory;

/** Wrapper class for antlr based Colog theory loader. */
public class cologLoader {

    /** Theory loaded. */
    public Theory theory;

    /** Did an exception occur during loading? */
    public boolean error;

    /** Constructor. */
    public cologLoader(InputStream is) {
	try {
	    ANTLRInputStream input = new ANTLRInputStream(is);
	    
	    cologLexer lex = new cologLexer(input);
	    CommonTokenStream tokens = new CommonTokenStream(lex);
	    cologParser parser = new cologParser(tokens);
	    parser.test();
	    
	    theory = parser.cologTheory;

	} catch (Exception excep) {
	    error = true;
	}
	
	// Rendering the theory is a second check; a null theory from a failed parse throws here too.
	try {
	    theory.toString();
	} catch (Exception excep) {
	    error = true;
	}
    }

    /** Main method for debugging. */
    public static void main(String[] args) {
	
	InputStream f = null;
	
	try {
	    f = new FileInputStream(new File(args[0]));
	} catch(Exception e) {
	    System.out.println(e);
	}

	// f may still be null; any exception this causes is caught inside the constructor.
	cologLoader loader = new cologLoader(f);
	
	// Null is tested before the error flag, so a failed parse also prints "NO FILE".
	if (loader.theory == null) System.out.println("NO FILE");
	else if (loader.error) System.out.println("Error");
	else System.out.println(loader.theory);	
    }

}
