/*
 * Runs a small case-split theory in a Tree attached to a TreePane, lays the nodes out, and checks
 * that the LaTeX picture labels each fact with its subscript and draws the expected edges.
 */
package sam.gui;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import sam.infer.Tree;
import sam.lang.antlr.cologLoader;

public class LaTeXTreeTest {

    @Test
    public void picturesTheTreeAfterARun() {
	Tree tree = new Tree(200, 700);
	tree.setLogging(true);
	TreePane treePane = new TreePane();
	treePane.setCologTree(tree);
	tree.setTheory(new cologLoader(new ByteArrayInputStream(
	    "true => is_a(c) | q.\nis_a(X) => goal.\nq => false.\n".getBytes())).theory);
	tree.dfSearch();
	// The layout must be computed before LaTeXTree reads the pane.
	treePane.setXY();
	String latex = new LaTeXTree(treePane).laTeX("cases");
	assertTrue(latex, latex.contains("\\begin{picture}"));
	assertTrue(latex, latex.contains("$\\mathtt{ true_{0}}$"));
	// The underscore in is_a must come out escaped.
	assertTrue(latex, latex.contains("$\\mathtt{ is\\_a(c)_{1}}$"));
	assertTrue(latex, latex.contains("$\\mathtt{ goal_{2}}$"));
	assertTrue(latex, latex.contains("$\\mathtt{ false_{4}}$"));
	// one edge a node below the root, the fork drawn sloped
	assertEquals(4, latex.split("\\\\line\\(").length - 1);
	assertTrue(latex, latex.contains("\\end{document}"));
    }
}
