/*
 * Reads a whole character stream into sourcecode when constructed, one line at a time. A read
 * failure sets error and appends the exception text to report instead of throwing. The shown code
 * leaves theory null, and main prints the loaded text, then the report.
 */
package sam.lang;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class CologLoader {

	public Theory theory = null;
	public boolean error = false;
	public StringBuilder sourcecode = new StringBuilder();
	public String report = "";
	private Vector<String> rules;
	
	public CologLoader(InputStream is) {
	       load(is);
	}
	protected void load(InputStream is) {
		// Reads the whole source text into sourcecode
		try {
			// gets one line
			BufferedReader istream = new BufferedReader(new InputStreamReader(is));
			String in = "";
			// Ends when readLine returns null at end of input; each kept line gets back the
			// newline that readLine strips.
			while (in != null) {
				in = istream.readLine();
				if (in == null) {
				} else {
					sourcecode.append(in);
					sourcecode.append("\n");
				}
			}
			istream.close();
		} catch (Exception e) {
			error = true;
			report = report.concat(e.toString());
		}
	} // end load()
	
	protected void removeComments() {
		for(int i=0;i<sourcecode.length();i++) {
			
		}
		
	}	
	
     public static void main(String[] args) {
		try {
			String filnam = args[0].trim();
			InputStream inp = new FileInputStream(new File(filnam));
			CologLoader loader = new CologLoader(inp);
			System.out.println(loader.sourcecode);
			System.out.println(loader.report);
		} catch (Exception e) {
			System.out.println(e);
		}
    }

}
