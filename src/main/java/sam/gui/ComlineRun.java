/*
 * Turns key=value arguments into search bounds and a list of theory sources, then loads and
 * searches each source in turn, printing its name before its report. A file= folder expands to its
 * plain files sorted by path, and a url= value serves as both name and address. Each run builds a
 * new Tree, so runs share no search state, and a source that fails to load prints "Load errors"
 * without stopping the sources after it.
 */
package sam.gui;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

import sam.infer.Tree;
import sam.lang.antlr.cologLoader;

/**
 * The command-line run of CologConstants.HELP, with no window:
 * file=f (a colog theory file, or a folder whose files run in name order) or url=u,
 * with any of depth=d width=w cut=c log=b.
 */
public class ComlineRun {

    public static void main(String[] args) {
	int depth = 300, width = 1000, cut = -1;
	boolean log = false;
	Vector<String> names = new Vector<String>();
	Vector<String> urls = new Vector<String>();
	for (String arg : args) {
	    // The value is everything after the first '='; an argument with no '=' matches no key
	    // below and is ignored, as is any unknown key. A repeated numeric key keeps its last
	    // value, while file= and url= accumulate.
	    String value = arg.substring(arg.indexOf('=') + 1);
	    if (arg.startsWith("depth=")) depth = Integer.parseInt(value);
	    else if (arg.startsWith("width=")) width = Integer.parseInt(value);
	    else if (arg.startsWith("cut=")) cut = Integer.parseInt(value);
	    else if (arg.startsWith("log=")) log = Boolean.parseBoolean(value);
	    else if (arg.startsWith("url=")) {
		names.add(value);
		urls.add(value);
	    }
	    else if (arg.startsWith("file=")) {
		File file = new File(value);
		// Only plain files are taken, so subfolders are not descended into; Arrays.sort orders
		// File objects by pathname, which gives a.colog before b.colog.
		File[] files = file.isDirectory() ? file.listFiles(File::isFile) : new File[] {file};
		Arrays.sort(files);
		for (File f : files) {
		    names.add(f.getPath());
		    // A file becomes a file: URI so that run opens files and URLs the same way.
		    urls.add(f.toURI().toString());
		}
	    }
	}
	for (int i = 0; i < names.size(); i++) {
	    System.out.println(names.elementAt(i));
	    run(urls.elementAt(i), depth, width, cut, log);
	}
    }

    /** Loads and runs one theory, as Colog.open and Colog.autorun do. */
    private static void run(String url, int depth, int width, int cut, boolean log) {
	cologLoader loader = null;
	// The stream is closed once the loader has read it; a bad URL or missing file is printed and
	// leaves loader null.
	try (InputStream stream = new URL(url).openStream()) {
	    loader = new cologLoader(stream);
	}
	catch (Exception e) {
	    System.out.println(e);
	}
	// An empty theory counts as a load failure, the same as a parse error.
	if (loader == null || loader.error || loader.theory.size() == 0) {
	    System.out.println("Load errors");
	    return;
	}
	Tree tree = new Tree(depth, width);
	tree.setLogging(log);
	tree.complexity_limit = cut;
	tree.setTheory(loader.theory);
	// Only the search is timed, not the loading.
	long startTime = System.currentTimeMillis();
	tree.dfSearch();
	// The cut flag tells the report whether a complexity cut was set, -1 meaning none.
	Colog.report(tree, cut != -1, System.currentTimeMillis() - startTime);
	if (log) {
	    System.out.println(tree.proof());
	    if (!tree.counterModels.isEmpty()) System.out.println(tree.reportCounterModels());
	}
    }
}
