/*
 * Captures System.out while Colog.main runs, then checks the help text, the report of example
 * runs, that bounds and the log and cut flags reach the output, and that a folder runs each theory
 * in name order.
 */
package sam.gui;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sam.util.CologConstants;

public class ComlineRunTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** What Colog.main prints for the arguments. */
    static String main(String... args) {
	PrintStream out = System.out;
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	// Autoflush sends each println into the buffer.
	System.setOut(new PrintStream(bytes, true));
	try {
	    Colog.main(args);
	} finally {
	    // Restoring the stream in finally keeps a failing run from leaving later tests printing
	    // into the buffer.
	    System.setOut(out);
	}
	return bytes.toString();
    }

    @Test
    public void helpIsPrinted() {
	assertEquals(CologConstants.HELP, main("?"));
    }

    @Test
    public void fileRunReportsProofAndBranches() {
	String out = main("file=examples/cases.colog");
	// The name comes first, then the default bounds 300 and 1000.
	assertTrue(out, out.startsWith("examples" + File.separator + "cases.colog\ndepth=300 width=1000\n"));
	assertTrue(out, out.contains("goal Branches     = [4]"));
	assertTrue(out, out.contains("false Branches    = [6]"));
	assertTrue(out, out.contains("Models            = []"));
	assertTrue(out, out.contains("\nPROOF\n#inferences=4, #facts=6, #branches=2"));
	assertFalse(out, out.contains("LEAF"));
    }

    @Test
    public void boundsAndLogReachTheTree() {
	// All arguments are read before any run, so width=7 applies even though it follows file=.
	String out = main("depth=5", "file=examples/ancestors.colog", "width=7", "log=true");
	assertTrue(out, out.contains("depth=5 width=7"));
	assertTrue(out, out.contains("Too Deep Branches = [4]"));
	assertTrue(out, out.contains("\nBlocked branches\n"));
	out = main("file=examples/countermodel.colog", "log=true");
	assertTrue(out, out.contains("\nModel\n"));
	assertTrue(out, out.contains("LEAF 2.\n@1, rule2: p(a) => goal\n@0, rule1: true => p(a) | q(a)\n"));
	assertTrue(out, out.contains("Counter Model @3:\n0: true \n3: q(a)\n"));
	// With a cut set, the open branch is reported as a possible model rather than a model.
	out = main("file=examples/countermodel.colog", "cut=2");
	assertTrue(out, out.contains("\nPossible model\n"));
    }

    @Test
    public void folderRunsEachTheoryInNameOrderPastLoadErrors() throws Exception {
	File dir = folder.newFolder("theories");
	// The files are written out of name order to test the sort; c.colog fails to load and d.colog
	// reaches no goal.
	String[][] theories = {{"b.colog", "true => p | q.\np => goal.\nq => false.\n"},
			       {"a.colog", "true => goal.\n"},
			       {"c.colog", "true => .\n"},
			       {"d.colog", "true => q.\n"}};
	for (String[] theory : theories) {
	    try (FileWriter w = new FileWriter(new File(dir, theory[0]))) {
		w.write(theory[1]);
	    }
	}
	// The output starts with the folder path, so splitting on it yields an empty first piece; four
	// theories give five pieces.
	String[] reports = main("file=" + dir.getPath()).split(Pattern.quote(dir.getPath() + File.separator));
	assertEquals(5, reports.length);
	assertTrue(reports[1], reports[1].startsWith("a.colog\n") && reports[1].contains("PROOF"));
	assertTrue(reports[2], reports[2].startsWith("b.colog\n") && reports[2].contains("PROOF"));
	// A failed load prints only its name and "Load errors".
	assertEquals("c.colog\nLoad errors\n", reports[3]);
	assertTrue(reports[4], reports[4].startsWith("d.colog\n") && reports[4].contains("\nModel\n"));
	// A url= argument given a file: URI runs the same way.
	String out = main("url=" + new File(dir, "a.colog").toURI());
	assertTrue(out, out.contains("PROOF"));
    }
}
