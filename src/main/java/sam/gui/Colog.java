/*
 * Builds the Swing main window that loads a colog theory from a file, a URL, a drop or the command
 * line, runs a depth-first search on a Tree, and shows the tree, a console, auxiliary reports, a
 * FOL tool and an info page in tabs. The constructor reads the window geometry from colog.settings
 * in the user's home directory, builds the menus, toolbar and split pane, and sends System.out and
 * System.err into the console tab. Loading goes open(String) to cologLoader, then tree.setTheory,
 * setTheoryList, useHints and finally setBounds; a run goes autorun to tree.dfSearch, then report
 * and counts, then update. Process 0 can spawn and kill further JVMs running the jar, each started
 * with its own number as its single argument. The theory, the tree and the components handed to
 * treePane (ruleLabel, auxArea, theoryPane) are state shared across all of these paths.
 */
package sam.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sam.infer.Tree;
import sam.lang.CologAnalyzer;
import sam.lang.Rule;
import sam.lang.Theory;
import sam.lang.antlr.cologLoader;
import sam.util.CologConstants;

/**
 * Main window and its own listener: actionPerformed dispatches on the action command strings set
 * on menu items and buttons, stateChanged follows the cut spinner, and valueChanged follows the
 * selection in the theory list.
 */
public class Colog extends JFrame implements ActionListener, ChangeListener, ListSelectionListener {
    
	/**
	 * 0 for the primary window, which alone gets the "New colog process" and "Kill" items; a
	 * window started with a whole-number argument N gets N here and shows "#N" in its toolbar
	 * label.
	 */
	public int cologProcessNumber;

	/**
	 * Title prefix; the theory description is appended to it on each load.
	 */
	public static String BANNER = CologConstants.BANNER;
	/**
	 * Text of the extra last row that setTheoryList appends after the rules.
	 */
	public static String NOMATCH= CologConstants.NOMATCH;
	/**
	 * URL string of the loaded theory, or empty when none is loaded or the theory came through
	 * setTheory; reload and latex do nothing while it is empty, and open() derives the chooser's
	 * start file from it.
	 */
	protected String   theoryDescription = "";
	
    /**
     * The tree field is replaced by setBounds whenever the depth changes, so other code must not
     * keep its own reference to an old Tree.
     */
    protected Theory theory;
	protected Tree tree;
    protected DefaultListModel<String> theoryListModel;
	
    protected JTabbedPane tabbedPane;
    protected TreePane treePane;
    protected JTextArea consoleArea,auxArea;
    protected FOLPane folTool;
    protected JEditorPane  infoPane;
    protected JList         theoryPane;
    /**
     * Pale background shared by the info pane, toolbar and buttons.
     */
    protected Color shade = new Color(250,255,250);
    protected JLabel ruleLabel;
    protected JButton runButton;
    protected JMenuItem runMenuItem;
    protected JButton clearButton;
    protected JMenuItem clearMenuItem;
    protected JScrollPane treeScroller;
    protected JSplitPane splitPane;
    protected JToggleButton complexityButton;
    protected JSpinner cspinner;
    protected JLabel boundsLabel;
    private JMenuItem reloadMenuItem;
    private JButton reloadButton;
    /**
     * Modifier mask for shortcuts: Command on Mac, Ctrl elsewhere; shortcuts built with 0 need no
     * modifier.
     */
    private int keyAccelerator;
    private String fontName;
    /**
     * Direction flag for wiggle, flipped on each call so the divider moves +1 then -1.
     */
    private boolean toggle;
    /**
     * Bounds shown in the bounds dialogs and passed to setBounds; useHints resets them on every
     * load.
     */
    private int treeDepth, treeWidth;
    /**
     * Parallel to alive by index: entry i is the process spawned as "colog #(i+1)"; neither list
     * ever shrinks, so indexes stay stable after a kill.
     */
    private final Vector<Process> processes;
    private final Vector<Boolean> alive;
    private JToolBar toolbar;
    /**
     * Defaults for a new window and the starting point of useHints before any hints override them.
     */
    private static int DEFAULT_DEPTH = 200;
    private static int DEFAULT_WIDTH = 700;
    
    /**
     * Window geometry read from colog.settings; "save settings" writes the current values back.
     */
    private int x,y,w,h;
    private Properties settings = new Properties();
    /**
     * Base command line prefilled in the spawn dialog; the quotes keep a home path with spaces
     * together as one argument.
     */
    private String command;

    
	public Colog(int cologProcessNumber) {
    	// Any failure here, such as a missing file, a missing key (null before trim) or a
    	// non-numeric value, falls to the catch, which sets all four geometry values to their
    	// defaults even if some had already parsed.
    	try (FileInputStream in = new FileInputStream(System.getProperty("user.home") + File.separator + "colog.settings")) {
    		settings.load(in);
    		x = Integer.parseInt(settings.getProperty("x").trim());
    		y = Integer.parseInt(settings.getProperty("y").trim());
    		w = Integer.parseInt(settings.getProperty("w").trim());
    		h = Integer.parseInt(settings.getProperty("h").trim());
    	}
    	catch (Exception e) {
    		x = 300;
    		y = 150;
    		w = 800;
    		h = 600;
    		// Printed before redirectSystemStreams runs, so this goes to the real standard output,
    		// not the console tab.
    		System.out.println(e);
    	}

		// Later split into an argument array, a quoted part making one argument, and the user's
		// process number is appended to it at spawn time.
		command = "java -Xms1g -Xmx1g -jar \"" + System.getProperty("user.home") + System.getProperty("file.separator") + CologConstants.JARNAME + "\"";
	    processes = new Vector<Process>();
	    alive     = new Vector<Boolean>();
		this.cologProcessNumber = cologProcessNumber;
    	treeDepth = DEFAULT_DEPTH;
		treeWidth = DEFAULT_WIDTH;
		setTitle(BANNER + theoryDescription);
	    // Starts with the default bounds of 200 by 700; logging is switched on again each time
	    // setBounds builds or adjusts a tree.
	    tree = new Tree(treeDepth,treeWidth);
	    tree.setLogging(true);
	    treePane = new TreePane();
	    treePane.setCologTree(tree);
	    treeScroller = new JScrollPane(treePane);
	    // The pane keeps a reference to its own scroller.
	    treePane.scrollPane = treeScroller;
		tabbedPane = new JTabbedPane();
		consoleArea  = new JTextArea();
		consoleArea.setToolTipText(
				"<html>" + "<font size=\"+0\">"  +
				"<b>console area</b><br> &nbsp;reports for load errors,&nbsp;&nbsp;   " +
				"<br>&nbsp;system reports, <<br> &nbsp;and search reports.&nbsp;&nbsp;     ");
		consoleArea.setBackground(new Color(240,240,240));
		auxArea  = new JTextArea();
		auxArea.setToolTipText(
				"<html>" + "<font size=\"+0\">"  +
				"<b>aux area</b><br> &nbsp;proof reports,&nbsp;&nbsp;   " +
				"<br>&nbsp;model reports, <br>&nbsp;theory analysis, " +
				"<br> &nbsp;LaTeX tree picture code.&nbsp;&nbsp;     ");
		auxArea.setBackground(new Color(255,255,204));
		// The FOL tool gets this window; open clears it at the start of every load.
		folTool = new FOLPane(this);
		// Info.html is looked up next to this class on the class path and shown in the "? ? ?"
		// tab.
		URL resource = getClass().getResource("Info.html");
		try {
			infoPane = new JEditorPane(resource);
		}
		catch (Exception e) {
			System.out.println(e);
		}
		infoPane.setBorder(BorderFactory.createMatteBorder(8,8,0,3,shade));
		infoPane.setBackground(shade);
		tabbedPane.addTab("tree",null,treeScroller,"view colog tree");
		tabbedPane.addTab("console",null,new JScrollPane(consoleArea),"view colog console");
		tabbedPane.addTab("aux",null,new JScrollPane(auxArea),"view proof, models, theory analysis, LaTeX code");
		tabbedPane.addTab("FOL tool",null,folTool,"manage fol inputs");
		tabbedPane.addTab("? ? ?",null,new JScrollPane(infoPane),"view colog info");
		try {
			// A failure to set the system look and feel is ignored, leaving the default one.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e) {}
		// Picks the label font and the shortcut modifier by operating system name.
		if (System.getProperty("os.name").indexOf("Mac") >= 0) {
			fontName = "Monaco";
			keyAccelerator = KeyEvent.META_DOWN_MASK;
		}
		else {
			fontName = "SansSerif";
			keyAccelerator = KeyEvent.CTRL_DOWN_MASK;
		}
		theoryListModel = new DefaultListModel<String>();
		// Closing the window does nothing by itself; the windowClosing listener below calls
		// exitExam, which asks before exiting.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setSize(w,h);
		setLocation(x,y);
		JMenuBar bar = new JMenuBar();
		setJMenuBar(bar);
		JMenu theoryMenu = new JMenu("Theory");
		JMenuItem openItem = new JMenuItem("Open file via dialog");
		openItem.addActionListener(this);
		openItem.setActionCommand("open");
		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,keyAccelerator));
		theoryMenu.add(openItem);
		JMenuItem openUrlItem = new JMenuItem("open URL via dialog");
		openUrlItem.addActionListener(this);
		openUrlItem.setActionCommand("openURL");
		openUrlItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U,keyAccelerator));
		theoryMenu.add(openUrlItem);
		reloadMenuItem = new JMenuItem("Reload");
		reloadMenuItem.addActionListener(this);
		reloadMenuItem.setActionCommand("reload");
		reloadMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,keyAccelerator));
		theoryMenu.add(reloadMenuItem);
        JMenuItem newItem = new JMenuItem("New colog process");
        newItem.addActionListener(this);
        newItem.setActionCommand("new");
        newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,keyAccelerator));
        // Spawning is offered only in process 0.
        if (this.cologProcessNumber == 0) {
        	theoryMenu.addSeparator();
        	theoryMenu.add(newItem);
        }
		bar.add(theoryMenu);
		JMenu runMenu = new JMenu("run");
		runMenuItem = new JMenuItem("Run =>");
		runMenuItem.addActionListener(this);
		runMenuItem.setActionCommand("run");
		// Plain R runs, while R with the modifier reloads; plain O and modifier+O are likewise
		// split between original scale and open.
		runMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,0));
		runMenu.add(runMenuItem);
		clearMenuItem = new JMenuItem("Clear tree");
		clearMenuItem.addActionListener(this);
		clearMenuItem.setActionCommand("clear");
		clearMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,0));
		runMenu.add(clearMenuItem);
		bar.add(runMenu);
		JMenu optionsMenu = new JMenu("options");
		JMenuItem boundsItem;
		JMenuItem fractionItem;
		// No action command is set, so Swing uses the item's text "Toolbar", which is the string
		// actionPerformed tests for.
		JCheckBoxMenuItem toolbarItem = new JCheckBoxMenuItem("Toolbar",true);
		toolbarItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,keyAccelerator));
		toolbarItem.addActionListener(this);
		optionsMenu.add(toolbarItem);
		boundsItem = new JMenuItem("set depth/width Bounds");
		boundsItem.addActionListener(this);
		boundsItem.setActionCommand("bounds");
		boundsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,0));
		optionsMenu.add(boundsItem);
		JMenu scaleMenu = new JMenu("tree scale");
		JMenuItem largerItem = new JMenuItem("larger +");
		// Both treePane and this window listen to each scale item: treePane acts on the command,
		// and here the command matches no branch of actionPerformed, so it falls to orient() and
		// the tree is laid out again.
		largerItem.addActionListener(treePane);
		largerItem.addActionListener(this);
		largerItem.setActionCommand("larger");
		largerItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,0));
		scaleMenu.add(largerItem);
		JMenuItem smallerItem = new JMenuItem("smaller -");
		smallerItem.addActionListener(treePane);
		smallerItem.addActionListener(this);
		smallerItem.setActionCommand("smaller");
		smallerItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,0));
		scaleMenu.add(smallerItem);
		JMenuItem fitItem = new JMenuItem("Scale tree to viewport");
		fitItem.addActionListener(treePane);
		fitItem.addActionListener(this);
		fitItem.setActionCommand("fit");
		fitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,0));
		scaleMenu.add(fitItem);
		JMenuItem originalItem = new JMenuItem("Original scale");
		originalItem.addActionListener(treePane);
		originalItem.addActionListener(this);
		originalItem.setActionCommand("original");
		originalItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,0));
		scaleMenu.add(originalItem);
		fractionItem = new JMenuItem("50% original");
		fractionItem.addActionListener(treePane);
		fractionItem.addActionListener(this);
		fractionItem.setActionCommand("fraction");
		fractionItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,0));
		scaleMenu.add(fractionItem);
		optionsMenu.add(scaleMenu);
		// Only treePane listens, so zoom does not trigger orient().
		JMenuItem zoomItem = new JMenuItem("zoom selected");
		zoomItem.createToolTip();
		zoomItem.setToolTipText(
						 "<html>" + "<font size=\"+0\">"  +
			             "move view to see selected tree fact");
		zoomItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,0));
		zoomItem.addActionListener(treePane);
		zoomItem.setActionCommand("zoom");
		optionsMenu.add(zoomItem);
		JMenu splitMenu = new JMenu("move split");
		JMenuItem leftItem = new JMenuItem("far left");
		leftItem.createToolTip();
		leftItem.setToolTipText("<html>" + "<font size=\"+0\">"  + "move split far left");
		leftItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,keyAccelerator));
		leftItem.addActionListener(this);
		leftItem.setActionCommand("left");
		splitMenu.add(leftItem);
		JMenuItem middleItem = new JMenuItem("middle");
		middleItem.createToolTip();
		middleItem.setToolTipText("<html>" + "<font size=\"+0\">"  + "center split");
		middleItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,keyAccelerator));
		middleItem.addActionListener(this);
		middleItem.setActionCommand("middle");
		splitMenu.add(middleItem);
		JMenuItem rightItem = new JMenuItem("far right");
		rightItem.createToolTip();
		rightItem.setToolTipText("<html>" + "<font size=\"+0\">"  + "move split far right to search");
		rightItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,keyAccelerator));
		rightItem.addActionListener(this);
		rightItem.setActionCommand("right");
		splitMenu.add(rightItem);
		optionsMenu.add(splitMenu);

		JMenuItem killItem = new JMenuItem("Kill");
		killItem.createToolTip();
		killItem.setToolTipText("<html>" + "<font size=\"+0\"kill spawned colog");
		killItem.addActionListener(this);
		killItem.setActionCommand("killer");
		if (this.cologProcessNumber == 0) {
			optionsMenu.add(killItem);
		}

		JMenuItem saveItem = new JMenuItem("save settings");
		saveItem.addActionListener(this);
		saveItem.setActionCommand("save_settings");
		optionsMenu.add(saveItem);
		optionsMenu.addSeparator();
		JMenuItem inspectItem = new JMenuItem("inspect table");
		inspectItem.setFont(new Font("SansSerif",Font.BOLD | Font.ITALIC,12));
		inspectItem.setForeground(Color.BLACK);
		inspectItem.addActionListener(this);
		inspectItem.setActionCommand("inspect_table");
		optionsMenu.add(inspectItem);
		bar.add(optionsMenu);
		
		JMenu auxMenu = new JMenu("aux");
		auxMenu.setBackground(new Color(255,255,204));
		JMenuItem proofItem = new JMenuItem("extract proof from tree");
		proofItem.addActionListener(this);
		proofItem.setActionCommand("proof");
		auxMenu.add(proofItem);
		JMenuItem cmodelsItem = new JMenuItem("extract counter models from tree");
		cmodelsItem.addActionListener(this);
		cmodelsItem.setActionCommand("cmodels");
		auxMenu.add(cmodelsItem);
		JMenuItem analyzeItem = new JMenuItem("theory analysis");
		analyzeItem.addActionListener(this);
		analyzeItem.setActionCommand("analyze");
		auxMenu.add(analyzeItem);
		JMenuItem latexItem = new JMenuItem("Generate LaTeX picture code for tree");
		latexItem.addActionListener(this);
		latexItem.setActionCommand("latex");
		auxMenu.add(latexItem);

		bar.add(auxMenu);
		toolbar = new JToolBar();
		toolbar.setBackground(shade);
		// Label size works out to 24 points.
		int labelSize = 6 * 4;    
		// Process 0 shows only blanks; process 3, for example, shows " colog#3".
		String labelString = cologProcessNumber == 0 ? "   " : "#" + String.valueOf(cologProcessNumber);
		JLabel label = new JLabel(" colog" + labelString);
		label.setFont(new Font(fontName,Font.BOLD | Font.ITALIC,labelSize));
		label.setForeground(Color.BLACK);
		toolbar.add(label);
		toolbar.add(new JLabel("     "));
		runButton = new JButton("=> ");
		Font f = runButton.getFont();      
		runButton.setFont(new Font(f.getFontName(),f.getStyle(),16));
		runButton.setBackground(shade);
		runButton.createToolTip();
		runButton.setToolTipText("<html>" + "<font size=\"+0\">"  +  
				"   RUN ... build tree  ... ");
		runButton.addActionListener(this);
		runButton.setActionCommand("run");
		toolbar.add(runButton);
		// Shows the live tree's depth and width; clicking it opens showBounds, while the menu's
		// "bounds" command opens showBounds2.
		boundsLabel = new JLabel(boundsString());
		toolbar.add(boundsLabel);
		boundsLabel.setMaximumSize(new Dimension(100,30));
		boundsLabel.addMouseListener(
				new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						showBounds();
					}
				});
		boundsLabel.createToolTip();
		boundsLabel.setToolTipText("<html>" + "<font size=\"+0\">"  +   
		"   Click here to modify bounds ... ");
		clearButton = new JButton("clear");
		f = clearButton.getFont();      
		clearButton.setFont(new Font(f.getFontName(),f.getStyle(),16));
		clearButton.setBackground(shade);
		clearButton.createToolTip();
		clearButton.setToolTipText(
				"<html>" + "<font size=\"+0\">"  +  
				"      CLEAR tree");
		clearButton.addActionListener(this);
		clearButton.setActionCommand("clear");
		toolbar.add(clearButton);
		toolbar.add(new JLabel("     "));
		complexityButton = new JToggleButton("cut");
		f = complexityButton.getFont();      
		complexityButton.setFont(new Font(f.getFontName(),f.getStyle(),16));
		complexityButton.setBackground(shade);
		complexityButton.setForeground(Color.GRAY);
		complexityButton.createToolTip();
		complexityButton.setToolTipText(
				"<html>" + "<font size=\"+0\">"  +
				"      CUT function complexity is OFF");
		complexityButton.addActionListener(this);
		complexityButton.setActionCommand("complexity");
		// Range 0 to 50 in steps of 1, starting at 0; the value reaches the tree only while the
		// cut button is selected.
		cspinner = new JSpinner(new SpinnerNumberModel(0,0,50,1));
		cspinner.createToolTip();
		cspinner.setMaximumSize(new Dimension(50,30));
		cspinner.setToolTipText("<html>" + "<font size=\"+0\">"  + "        max operator nesting depth  ");
		cspinner.addChangeListener(this);
		toolbar.add(complexityButton);
		toolbar.add(cspinner);
		toolbar.add(new JLabel("     "));
		ruleLabel = new JLabel("      ");
		ruleLabel.setForeground(Color.BLUE);
		ruleLabel.setFont(new Font(fontName,Font.PLAIN,16));
		ruleLabel.createToolTip();
		ruleLabel.setToolTipText("   proposed bindings");
		// treePane writes into these shared components directly: bindings into ruleLabel and
		// reports into auxArea. Further down, rulelist also hands it the theory list.
		treePane.info = ruleLabel;
		treePane.auxArea = auxArea;
		theoryPane = new JList(theoryListModel);
		theoryPane.setSelectionForeground(Color.BLUE);
		theoryPane.setSelectionBackground(Color.lightGray);
		theoryPane.createToolTip();
		String osName = System.getProperty("os.name");
		theoryPane.createToolTip();
		theoryPane.setToolTipText(
				"<html>" + "<font size=\"+0\">"  + 
				"<b>COLOG THEORY PANE</b><br>&nbsp;DROP theory here  to open it (" + osName + ").<br>" +
				"&nbsp;[n] means n<i>th</i> rule is a queued rule. <br>" +
				"&nbsp;Existential variables are <font color = \"RED\">RED</font>." +
				"<br>&nbsp;Click rule here to view all inference nodes for the rule in the tree.&nbsp;&nbsp; " +
				"<br> ");
		// Drops on the theory list are turned into loads by DropHandler.
		theoryPane.setTransferHandler(new DropHandler());
		// Both branches pick the monospaced font.
		String fname = "monospaced";
		if (osName.indexOf("Mac") > -1) {
			fname = "monospaced";
		}
		theoryPane.setFont(new Font(fname,Font.PLAIN,14));
		theoryPane.setBorder(BorderFactory.createTitledBorder("colog theory"));
		theoryPane.getSelectionModel().addListSelectionListener(this);
		JScrollPane scrollpane2 = new JScrollPane(theoryPane);
		// treePane gets the theory list, so it can work with the same rows the user selects.
		treePane.rulelist = theoryPane;
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,scrollpane2,tabbedPane);
		getContentPane().add("North",toolbar);
		getContentPane().add("Center",splitPane);
		getContentPane().add("South",ruleLabel);
		// The divider starts at half the frame width set from the saved geometry.
		int half = (getSize().width)/2;
		splitPane.setDividerLocation(half);
		addWindowListener(
				new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						exitExam();
					}
				}
		);
		// Only run() of this object is executed, on the event queue; it is never started as a
		// thread.
		EventQueue.invokeLater(
				new Thread() {
					public void run() {
						setVisible(true);
					}
				}
		);
        toggle = true;
        // From here on every println, including the ones in report, shows up in the console tab.
        redirectSystemStreams();
    }

    /**
     * Reads the tree's own depth and width, which setBounds keeps in step with treeDepth and
     * treeWidth.
     */
    private String boundsString() {
    	return "<html>" + "depth=" + String.valueOf(tree.depth) + "<br>" + "width=" + String.valueOf(tree.width) ;
    }

	/**
	 * Posts the append to the event thread, so code on any thread can print without touching the
	 * text area directly.
	 */
	private void updateConsole(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                consoleArea.append(text);
            }
        });
    }

    /**
     * A single byte is mapped straight to one char, while byte arrays are decoded with the
     * platform charset; autoflush on both PrintStreams pushes each println out at once.
     */
    private void redirectSystemStreams() {
        OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                updateConsole(String.valueOf((char)b));
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                updateConsole(new String(b, off, len));
            }
            public void write(byte[] b) throws IOException {
                write(b, 0, b.length);
            }
        };
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(out, true));
    }

	/**
	 * Refreshes the tree view through orient().
	 */
	protected void update() {
	    orient();
	}

	/**
	 * Recomputes node positions before repainting; wiggle then forces the layout and scrolls the
	 * view.
	 */
	protected void orient() {
		treePane.setXY();
		treePane.repaint();
		wiggle();
	}

	// nudge the divider back and forth to force a relayout of the tree view
	protected void wiggle() {
		// Alternating +1 and -1 returns the divider to where it was after every two calls, so it
		// does not drift.
		splitPane.setDividerLocation(splitPane.getDividerLocation() + (toggle ? 1 : -1));
		if (toggle) {
			toggle = false;
		}
		else { toggle = true;
		} 
		JScrollBar vbar = treeScroller.getVerticalScrollBar();
		JScrollBar hbar = treeScroller.getHorizontalScrollBar();
		Dimension size = treePane.getPreferredSize();
		// Setting the scroll bars to the full preferred size scrolls to the bottom-right of the
		// tree, since the bar models clamp the value to their maximum.
		vbar.setValue(size.height);
		hbar.setValue(size.width);
	}

	/**
	 * Always clears the tree first; a depth change builds a new Tree and reinstalls the theory,
	 * while a width change alone edits the existing tree in place.
	 */
	protected void setBounds(int depth,int width) {
		clear();
		if (depth != tree.depth) {
			// concrete depth is changing -- creates a new tree
			Rule rule = null;
			if (tree.activeTheory != null) {
				// The rule the active theory holds as removed is put back at index 0 of the theory
				// before it goes on the new tree.
				rule = tree.activeTheory.removed;
			}
			tree = new Tree(depth,width);
			tree.setLogging(true);
			if (theory != null) {
				if (rule != null) {
					theory.add(0,rule);
				}
				tree.setTheory(theory); 
				// The list is rebuilt because its queued-rule markers come from the new tree's
				// active theory.
				setTheoryList(theory); 
			}
			treePane.setCologTree(tree);
			treePane.setXY();
		}
		else {              
			tree.width = width;
			// Capacity is depth times width; for example depth 200 and width 350 give 70000.
			tree.capacity = tree.depth * tree.width;
			tree.setLogging(true);
		}
		treePane.setCologTree(tree);
		// The cut limit is copied to the tree only while cut is on.
		if (complexityButton.isSelected()){
			tree.complexity_limit = ((Integer) cspinner.getValue()).intValue();
		}
		boundsLabel.setText(boundsString());  
	}
	/**
	 * Loops until both fields parse to integers of at least 1; each retry refills the fields from
	 * treeDepth and treeWidth, so "0" or "abc" brings back the previous values. Any result other
	 * than Ok (0) returns without changing the bounds.
	 */
	protected void showBounds() {
		Object[] options = { "Ok", "Cancel" };
		Object[] message = new Object[4];
		message[0] = new JLabel("depth");
    	message[1] = new JTextField();
		message[2] = new JLabel("width");
    	message[3] = new JTextField();
    	boolean again = true;
    	// These locals shadow the window geometry fields w and h only by name.
    	int w = -1;
    	int d = -1;
    	while (again) {
    		((JTextField)message[1]).setText(String.valueOf(treeDepth));
    		((JTextField)message[3]).setText(String.valueOf(treeWidth));
    		if (JOptionPane.showOptionDialog(this,message,"    Set Search Bounds    ", 
    				JOptionPane.DEFAULT_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]) != 0) return;
    		d = -1;
    		w = -1;
    		try {
    		   d = Integer.parseInt(((JTextField)message[1]).getText());
    		   w = Integer.parseInt(((JTextField)message[3]).getText());
    		}
    		catch (Exception e) { }
    		if ((d < 1) || (w < 1)) {
			    again = true;
    		}
    		else {
    			treeDepth = d;
    			treeWidth = w;
    			again = false;
    		}
    	}          
    	setBounds(treeDepth,treeWidth);
	}
	
	/**
	 * Same loop as showBounds, laid out as a 3 by 3 grid with a "fixed" button beside each bound;
	 * on valid input the two fixed flags are written to the current tree before setBounds runs.
	 */
	protected void showBounds2() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(3,3));
		Component[] fields = new Component[9];
		fields[0] = new JLabel("   ");
    	fields[1] = new JLabel(" size");
		fields[2] = new JLabel("fixed");
		
    	fields[3] = new JLabel("depth");
    	fields[4] = new JTextField();
		fields[5] = new JRadioButton();
		
    	fields[6] = new JLabel("width");
    	fields[7] = new JTextField();
		fields[8] = new JRadioButton();
		
		for (int i = 0; i < 9; i++) {
			panel.add(fields[i]);
		}
		Object[] options = { "Ok", "Cancel" };
    	boolean again = true;
    	int w = -1;
    	boolean wfixed = false;
		int d = -1;
    	boolean dfixed = false;
    	while (again) {
    		((JTextField)fields[4]).setText(String.valueOf(treeDepth));
    		((JRadioButton)fields[5]).setSelected(tree.depth_fixed);
    		
    		((JTextField)fields[7]).setText(String.valueOf(treeWidth));
    		((JRadioButton)fields[8]).setSelected(tree.width_fixed);
    		
    		// Any result other than Ok (0) leaves bounds and flags unchanged.
    		if (JOptionPane.showOptionDialog(this,panel,"    Set Search Bounds    ", 
    				JOptionPane.DEFAULT_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]) != 0) return;
    		d = -1;
    		w = -1;
    		dfixed = false;
    		wfixed = false;
    		
    		try {
    		   // A parse failure for depth skips the rest of the block, so both numbers are
    		   // rechecked and the dialog reopens.
    		   d = Integer.parseInt(((JTextField)fields[4]).getText());
    		   dfixed = ((JRadioButton)fields[5]).isSelected();
    		   w = Integer.parseInt(((JTextField)fields[7]).getText());
    		   wfixed = ((JRadioButton)fields[8]).isSelected();
    		}
    		catch (Exception e) { }
    		if ((d < 1) || (w < 1)) {
			    again = true;
    		}
    		else {
    			treeDepth = d;
    			treeWidth = w;
    			tree.depth_fixed = dfixed;
    			tree.width_fixed = wfixed;
    			again = false;
    		}
    	}          
    	setBounds(treeDepth,treeWidth);
	}

    /**
     * A positive branch number goes to tree.atLeaf; Cancel, 0, a negative number or text that does
     * not parse sets -1. For example "3" sets atLeaf to 3, while "-2" sets -1.
     */
    protected void tableDialog() {
		Object[] options = { "Ok", "Cancel" };
		Object[] message = new Object[3];
		message[0] = new JLabel("<html>Inspect table for");
    	message[1] = new JTextField();
    	((JTextField)message[1]).setBorder(BorderFactory.createTitledBorder("branch #"));
		message[2] = new JLabel("<html>Console Report appears<br> <font color=\"RED\"><i>after</i></font> next run.");
		int result = JOptionPane.showOptionDialog(this,message,"   Table Inspector    ", 
				JOptionPane.DEFAULT_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);
		try {
			if (result == 0) {
			   result = Integer.parseInt(((JTextField)message[1]).getText());
  			}
			else {
				result = -1;
			}
		}
		catch(Exception e) { result = -1;}
		if (result > 0) {
			tree.atLeaf = result;
			System.out.println("Inspect table for branch #" + result + " f=factual s=subfactual");
		}
		else {
			tree.atLeaf = -1;
			System.out.println("No table inspection.");
		}
    }

    /**
     * Unmatched commands, such as the scale items that treePane handles, fall through to the final
     * else and relayout the tree.
     */
    @Override
	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();
		if (command.equals("Toolbar")) {
		   if (toolbar.isVisible()) {
			  toolbar.setVisible(false);
		   }
		   else {
			   toolbar.setVisible(true);
		   }
		}
		else if (command.equals("open")) {
		   open();
		}
		else if (command.equals("reload")) {
		   // Reload loads the same URL string again, which also reapplies its hints and bounds.
		   if (!theoryDescription.equals("")) {
			   open(theoryDescription);
		   }
		}
		else if (command.equals("openURL")) {
			Object[] options = { "Ok", "Cancel" };
			Object[] message = new Object[3];
			message[0] = new JLabel("enter, drop or paste URL:                            ");
	    	message[1] = new JTextField();
			message[2] = new JLabel("colog will attempt to load this theory ...");
			int result = JOptionPane.showOptionDialog(this,message,"    Open URL    ", 
					JOptionPane.DEFAULT_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);
			if (result == 0) {
				// Empty input is ignored; open(String) reports text that is not a valid URL.
				if (!((JTextField)message[1]).getText().equals("")) {
				    open(((JTextField)message[1]).getText());
				}
			}
		}
		else if (command.equals("latex")) {
			latex();
		}
		else if (command.equals("cmodels")) {
			cmodels();
		}
		else if (command.equals("analyze")) {
			analyze();
		}
		else if(command.equals("run")) {
			// autorun clears the label itself as well.
			ruleLabel.setText("      ");
			autorun();
		}
		else if(command.equals("clear")) {
			clear();
			ruleLabel.setText("      ");
		}
		else if(command.equals("bounds")) { 
			showBounds2();
		}
		else if (command.equals("proof")) {
			// The proof text comes from the current tree, so it reflects the last run.
			auxArea.setText(theoryDescription + "\n" + tree.proof());
		}
		else if (command.equals("new")) {
			// The same jar path that the spawn command uses; a missing jar shows a message instead
			// of the dialog.
			File jarFile = new File(System.getProperty("user.home") + File.separator + CologConstants.JARNAME);
			System.out.println(jarFile);
			if (!jarFile.exists()) {
				JOptionPane.showMessageDialog(this,
						"<html>Put a copy of <b>" + CologConstants.JARNAME + "</b><p> in the directory <tt>" + System.getProperty("user.home"),
						"Cannot find " + CologConstants.JARNAME,
						JOptionPane.INFORMATION_MESSAGE);
			}
			else {
			    newCologProcess();
			}
		}
		else if (command.equals("complexity")) {
			// -1 is the value used throughout for "cut off"; when cut is turned on, the spinner's
			// current value becomes the limit.
			if (complexityButton.isSelected()) {
			   tree.complexity_limit =  ((Integer) cspinner.getValue()).intValue();
			   complexityButton.setToolTipText("<html>" + "<font size=\"+1\">"  +
               		"        CUT function complexity is ON");
			   complexityButton.setForeground(Color.RED);
			   complexityButton.setBackground(Color.WHITE);
			}
			else {
				tree.complexity_limit = -1;
				complexityButton.setToolTipText(
						"     CUT function complexity is OFF");
				complexityButton.setForeground(Color.GRAY);
			}
		}
		else if (command.equals("left")) {
			// Fractions of the split pane's size: 0.0 gives all space to the tabs, 1.0 to the
			// theory list.
			splitPane.setDividerLocation(0.0);
		}
		else if (command.equals("middle")) {
			splitPane.setDividerLocation(0.5);
		}
		else if (command.equals("right")) {
			splitPane.setDividerLocation(1.0);
		}
		else if (command.equals("killer")) {
			kill();
		}
		else if (command.equals("save_settings")) {
			// Only x, y, w and h are replaced; other properties loaded from the file are written
			// back unchanged.
			Point p = getLocation();
			settings.put("x",String.valueOf(p.x));
			settings.put("y", String.valueOf(p.y));
			Dimension d = getSize();
			settings.put("w", String.valueOf(d.width));
			settings.put("h", String.valueOf(d.height));
			try (FileOutputStream out = new FileOutputStream(System.getProperty("user.home") + File.separator + "colog.settings")) {
				settings.store(out,"colog user properties");
			}
			catch(Exception e) {
				System.out.println(e);
				JOptionPane.showMessageDialog(this, "<html><b>Settings not saved<br>See console.");
				return;
			}
			JOptionPane.showMessageDialog(this, "<html><b>Saved <blockquote>" +
					" size<br>" +
					"location on screen<br></blockquote>");
		}
		else if (command.equals("inspect_table")) {
            tableDialog();
		}
		else {
			orient();
		}
	}

    /**
     * Spinner changes take effect only while cut is on; with cut on and the spinner at 0, the
     * limit becomes 0.
     */
    public void stateChanged(final ChangeEvent e) {
    	if (complexityButton.isSelected()) { 
			tree.complexity_limit = ((Integer) cspinner.getValue()).intValue();
    	}
    }

    /**
     * Shows the base command for editing; Cancel (result 1) returns, and otherwise the edited text
     * plus the next process number is spawned.
     */
    protected void newCologProcess() {
		Object[] options = {"Ok","Cancel"};
		Object[] message = new Object[4];
		message[1] = new JLabel("Edit command if necessary...");
		((JLabel)message[1]).setForeground(Color.RED);
		message[2] = new JLabel("See console on error.");
		message[0] = new JTextField(command);
		int result = JOptionPane.showOptionDialog(this,message,"    New colog GUI process    ", 
				JOptionPane.DEFAULT_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);
		if (result == 1) {
			return;
		}
		try {
		    // The number is the list size plus one, so it matches the "colog #n" labels in kill;
		    // killed entries stay in the list, so numbers are never reused.
		    String cmd = ((JTextField)message[0]).getText() + " " + String.valueOf(processes.size() + 1);
            // Each "quoted" part or run of non-blanks becomes one argument, quotes dropped.
            Vector<String> cmdArray = new Vector<String>();
            // For example: java -jar "/opt/my dir/c.jar" 2 becomes java, -jar, /opt/my dir/c.jar
            // and 2.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|\\S+").matcher(cmd);
            while (m.find()) cmdArray.add(m.group(1) != null ? m.group(1) : m.group());
            Process process = Runtime.getRuntime().exec(cmdArray.toArray(new String[0]));
            processes.add(process);
            alive.add(true);
		}
		catch (Exception e) {
		    // Spawn failures are printed to the console tab, which the dialog points the user to.
		    System.out.println(e);
		}
    }

    /**
     * One radio button per spawned process, disabled once it has been killed; the buttons are not
     * grouped, so several can be selected and killed together.
     */
    protected void kill() {
		Object[] message = new Object[processes.size()];
		for (int i = 0;i < processes.size();i++) {
			message[i] = new JRadioButton("colog #" + String.valueOf(i + 1));
			if (!alive.elementAt(i)) {
				((JRadioButton)message[i]).setEnabled(false);
			}
		}
		Object[] options = {"Kill","Cancel"};
		int result = JOptionPane.showOptionDialog(this,
				message,
				"Kill process # ...",           
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,options,options[0]
		);
		// Only option 0 (Kill) kills the selected processes.
		if (result != 0) return;
	 try {
		 for (int i = 0; i < message.length; i++) {
			 if  (((JRadioButton)message[i]).isSelected()) {
				 // alive is updated only after destroy returns normally.
				 processes.elementAt(i).destroy();
				 alive.set(i, false);
			  }
		 }
	 } 
	 catch (Exception e) {
		 System.out.println(e);
	 }
    }

    private void test() {
   }

   /**
    * Clears the tree and both text areas, so the console shows only this run's report; returns
    * quietly when no theory is loaded. The run time is wall-clock milliseconds around dfSearch
    * alone.
    */
   protected void autorun() {     
    	clear();
		ruleLabel.setText("      ");
		if (theory == null) return;
		long startTime, runTime;
		startTime = System.currentTimeMillis();
		tree.dfSearch();
		runTime = System.currentTimeMillis() - startTime;
		String endMessage = report(tree, complexityButton.isSelected(), runTime);
		update();
		ruleLabel.setForeground(Color.MAGENTA.darker().darker());
		String s = counts(tree, runTime);
		// For example, "PROOF, #inferences=..." or "Model, see Colog Console, #inferences=...".
		ruleLabel.setText(endMessage + (endMessage.equals("PROOF") ? "" : ", see Colog Console") + ", " + s);
		wiggle();
		if (theory != null) {
			// Puts the removed rule back at the front and reinstalls the theory, so the next run
			// starts from the same rule order.
			if (tree.activeTheory.removed != null) {
		    	theory.add(0,tree.activeTheory.removed);
			}
		    tree.setTheory(theory);
		}
    } 

    /**
     * Prints the bounds, the branch lists, the end message and the counts of a run, as the console
     * and the command-line run show them; returns the end message.
     */
    static String report(Tree tree, boolean cut, long runTime) {
		// PROOF needs no counter models and no too-deep or too-wide branches; otherwise models win
		// over blocked branches. With the cut on, one model reads "Possible model", and with cut
		// off, two models read "Models".
		String endMessage = "no message yet";
		System.out.println("depth=" + tree.depth + " width=" + tree.width);
		System.out.println("goal Branches     = " + tree.goalBranches);
		System.out.println("false Branches    = " + tree.falseBranches);
		System.out.println("Models            = " + tree.counterModels);
		System.out.println("Too Deep Branches = " + tree.tooDeepBranches);
		System.out.println("Too Wide Branches = " + tree.tooWideBranches);
		if (tree.counterModels.isEmpty() 
				&& tree.tooDeepBranches.isEmpty() 
				&& tree.tooWideBranches.isEmpty() ) {
			endMessage = "PROOF";
		}
		else if (!tree.counterModels.isEmpty()) {
			String s = (tree.counterModels.size() == 1)? "" : "s";
			if (cut) {
				endMessage = "Possible model" + s;
			}
			else {
				endMessage = "Model" + s;
			}
		}
		else {
			endMessage = "Blocked branches";
		}
		System.out.println(endMessage);
		// Appends the subsumed and irrelevant-branch counts after the same counts line the status
		// label shows.
		System.out.println(counts(tree, runTime) +
				"#subsumed=" + tree.subsumed + 
				" #irrelevant_branches=" + tree.unused_branch_count);
		System.out.println("-------------------------------------------");
		return endMessage;
    }

    /** The line of counts of a run. */
    static String counts(Tree tree, long runTime) {
		// All values come from the tree after its last search; time is the caller's measured
		// milliseconds.
		return "#inferences=" + String.valueOf(tree.inferenceTally) 
				+ ", #facts=" + String.valueOf(tree.count)
				+ ", #branches=" + String.valueOf(tree.numberOfBranches())
				+ ", deepest=" + String.valueOf(tree.descent)
				+ ", time=" + String.valueOf(runTime) + " ms ";
    }

    protected void clear() {
        // Resets the selected node before the tree is cleared, then relayouts the empty tree.
        treePane.setSelected(-1);
		tree.clear();
		auxArea.setText("");
		consoleArea.setText("");
		update();
    }

    protected synchronized void open() {
		JFileChooser chooser = new JFileChooser();
		String s = null;
		if (theoryDescription.startsWith("file:" + File.separator + File.separator + "localhost")) {
		  s = theoryDescription.substring(16);
		}
		else if (theoryDescription.startsWith("file:")) {
	          s = theoryDescription.substring(5);			
		}
		if (s != null) {
		    chooser.setSelectedFile(new File(s));
		}
		if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
		   File file = chooser.getSelectedFile();
		   // The chosen file is opened through its URI string, so it takes the same path as a
		   // typed URL.
		   open(file.toURI().toString());
		}
    }

    /**
     * Cancel returns null, which fails to parse and leaves the offset at 0; nothing is written
     * when no theory is loaded from a URL.
     */
    protected synchronized void latex() {
    	LaTeXTree ltree = new LaTeXTree(treePane);
    	String response = JOptionPane.showInputDialog(this,
    			"Tree x-offset (Cancel uses offset=0): ","0");
    	int offset = 0;
    	try {
            offset = Integer.parseInt(response);
    	}
    	catch (Exception e) { System.out.println(e);}
    	ltree.xoffset = offset;
    	if (!theoryDescription.equals("")) { 
    	    auxArea.setText(ltree.laTeX(theoryDescription));
    	}
    }

    protected synchronized void cmodels() {
        // Guards against both a null and an empty model list before asking the tree for its
        // report.
        if (tree.counterModels == null || tree.counterModels.isEmpty()) {
            auxArea.setText("No counter models");
        }
        else {
        	auxArea.setText(tree.reportCounterModels());
        }
    }

    protected synchronized void analyze() {
		if (theory == null) {
			auxArea.setText("No theory loaded.");
		}
		else {
			// The analysis is prefixed by the theory description, which is empty for a theory
			// installed through setTheory.
			auxArea.setText(theoryDescription + "\n" + CologAnalyzer.report(theory));
		}
    }

	/**
	 * One HTML row per rule, numbered from 1, then the NOMATCH row, so a theory of 5 rules gives 6
	 * rows; tree.activeTheory must already be set, because each row asks it whether that rule is
	 * queued.
	 */
	protected void setTheoryList(Theory theory) {
	    theoryListModel.clear();
	    int index = 1;                               
	    for (Rule rule : theory) {
	    	theoryListModel.addElement(rule.toHTML(tree.activeTheory.qued(index),index,4,rule.U));
	    	index++;
	    }
	    theoryListModel.addElement(NOMATCH);
	}

	/**
	 * Only Quit (0) ends the JVM; spawned colog processes are separate JVMs and are not touched.
	 */
	private void exitExam() {
		Toolkit.getDefaultToolkit().beep();
		Object[] options = {"Quit","Cancel"};
		int result = JOptionPane.showOptionDialog(this,
				" quit?",
				"Confirm Quit",           
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,options,options[0]
		);
		if (result == 0) System.exit(0);
	}

	/**
	 * The start that CologConstants.HELP describes: ? prints it, file= or url= runs without a
	 * window, a whole number N opens the GUI as process N, and any other single argument is
	 * opened as a theory URL.
	 */
	public static void main(String[] args) {
		// "?" counts only as the single argument.
		if (args.length == 1 && args[0].equals("?")) {
			System.out.print(CologConstants.HELP);
			return;
		}
		// A file= or url= anywhere among the arguments hands all of them to ComlineRun, and no
		// window opens.
		for (String arg : args) {
			if (arg.startsWith("file=") || arg.startsWith("url=")) {
				ComlineRun.main(args);
				return;
			}
		}
		// For example, "2" opens window #2, while "file:/x/t.colog" opens process 0 and loads that
		// URL.
		boolean number = args.length == 1 && args[0].matches("\\d+");
		Colog colog = new Colog(number ? Integer.parseInt(args[0]) : 0);
		if (args.length == 1 && !number) {
			colog.open(args[0]);
		}
	}

	/*
	 * Transfer handler: opens a theory dropped onto the theory pane.
	 */
	class DropHandler extends TransferHandler {
	    /**
	     * Accepts every drag; importData decides, and returns false when nothing usable arrives.
	     */
	    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
	        return true;                            
	    }

	    public boolean importData(JComponent comp,Transferable t) {
	      DataFlavor[] flavors = t.getTransferDataFlavors();
	      int k = -1;
	      String prefix = 
	    		 "java.awt.datatransfer.DataFlavor[mimetype=text/uri-list;representationclass=java.lang.String]";
	      // Matches flavors by their printed form; if several match, the last index is used.
	      for(int i=0;i<flavors.length;i++) {
	        if (flavors[i].toString().startsWith(prefix)) {	
	        	k = i;
	        }
	      }
	      String teststring;
	      if (k != -1) {
	        try
	         { 	
	    	  // The whole trimmed uri-list string is treated as one location and passed through
	    	  // url() before opening.
	    	  teststring = ((String)t.getTransferData(flavors[k])).trim();
	    	  System.out.println(teststring);
	    	  open(url(teststring));
	    	  return true;
	         }
	        catch(Exception e) { System.out.println(e); return false;}
	      }
	      else if(t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
	        try
	         { 	
	    	  // Only the first file of a multi-file drop is opened.
	    	  File f = ((List<File>) t.getTransferData(DataFlavor.javaFileListFlavor)).iterator().next();
	          open(f.toURI().toURL().toString());
	          return true;
	         }
	        catch(Exception e) { System.out.println(e); return false; }
	      }
	      // none of the above
	      return false; 
	    }
	}

	/**
	 * Text that already parses as a URL comes back as its string form; anything else gets "file:"
	 * in front, so "/home/t.colog" becomes "file:/home/t.colog".
	 */
	private static String url(String s) {
		try {
		    return new URL(s).toString();
		}
		catch(Exception e) {
			return "file:" + s;
		}   
	}

    /**
     * The FOL tool is cleared even if the load then fails. On a bad URL or a failed load, a dialog
     * is shown and the old theory and tree stay in place.
     */
    public void open(String s) {
    	java.net.URL url = null;
    	folTool.clear();
    	try {
			url = new java.net.URL(s);
		} catch (Exception e) {
			System.out.println(e);
			JOptionPane.showMessageDialog(this, "<html><b>Bad drop<br>See colog Console for report.");
		}
/* invoke specific colog lang web-loader */
		if (url == null) return;
		boolean error = false;
		Theory theory = null;
		try (InputStream stream = url.openStream()) {
			cologLoader loader = new cologLoader(stream);
			// A null or empty theory counts as a load error, as does the loader's own error flag
			// or any exception while reading.
			if (loader.theory == null 
			  || loader.theory.size()==0 || loader.error) error = true;
			theory = loader.theory;
      }
	  catch (Exception e) {error = true;}
      if (error) {
    	  JOptionPane.showMessageDialog(this, "<html><b>Load errors<br>See console.");   		  
          return;
      }
      // State is reset only after a successful load.
      clear();
      consoleArea.setText("");
      theoryListModel.clear();
      ruleLabel.setText("   ");
      treePane.selected = -1;
      this.theory = theory;
      theoryDescription = url.toString();
      setTitle(BANNER + theoryDescription);
      // The tree must get the theory before setTheoryList runs, because the list reads the tree's
      // active theory for its queued markers.
      tree.setTheory(this.theory); 
      setTheoryList(this.theory); 
      update();
      // Hints come last; their setBounds clears the tree again and may rebuild it with a new
      // depth.
      useHints();
	}
 
    /**
     * Starts from defaults (width 1 for a flat theory), then applies the cut, width and depth
     * hints, parsed with Integer.decode so "0x10" means 16. A value that does not parse is
     * skipped, and a non-positive width or depth is ignored. For example, cut=3 and depth=50 give
     * cut on with limit 3, depth 50 and width 700.
     */
    protected void useHints() { 
    	treeWidth = DEFAULT_WIDTH;
    	treeDepth = DEFAULT_DEPTH;
    	if (theory.isFlat()) {
    		treeWidth = 1;    // flat 
    	}
    	boolean complexityButtonSet = false;
    	for(Iterator<String> keys = theory.hints.keySet().iterator();keys.hasNext();) {
    		String key= keys.next();
    		try{
    		  if (key.equals("cut")) {
    			 int value = Integer.decode(theory.hints.get(key)); 
    			 consoleArea.setText(consoleArea.getText() + "# hint: cut=" + value + "\n");
    			 if (value > 0) {
    				 // The button is selected before the spinner is set, so the stateChanged that
    				 // setValue fires copies the same value to the tree.
    				 complexityButton.setSelected(true);     
    				 complexityButton.setForeground(Color.RED);   
    				 tree.complexity_limit = value;
    				 cspinner.setValue(value);
    				 complexityButton.setToolTipText("<html>" + "<font size=\"+1\">"  +
    						 "        CUT function complexity is ON");
    				 complexityButtonSet = true;
    			 }
    			 else {
    				 // Deselecting before setting the spinner to 0 stops stateChanged from writing
    				 // 0 as a limit.
    				 complexityButton.setSelected(false);
    				 tree.complexity_limit = -1;
    				 complexityButton.setToolTipText("     CUT function complexity is OFF");
    				 complexityButton.setForeground(Color.BLACK);
    				 cspinner.setValue(0);
    			 }
    		  }
    		  else if (key.equals("width")) {
    			  int value = Integer.decode(theory.hints.get(key));
    			  consoleArea.setText(consoleArea.getText() + "# hint: width=" + value + "\n");
    			  if (value > 0)
   				      treeWidth = value;
    		  }
			  else if (key.equals("depth")) {
    			  int value = Integer.decode(theory.hints.get(key)); 
    			  consoleArea.setText(consoleArea.getText() + "# hint: depth=" + value + "\n");
   				 if (value > 0)
   					treeDepth = value;
 			  }  		  
    		} 
    		catch (Exception e) {          
    		}
    	}
    	// No positive cut hint means cut off, whatever the previous theory had set.
    	if (!complexityButtonSet) {
    		complexityButton.setSelected(false);
   		 tree.complexity_limit = -1;
   		complexityButton.setToolTipText("     CUT function complexity is OFF");
   		complexityButton.setForeground(Color.BLACK);
  			 cspinner.setValue(0);
    	}
    	// Applies the hinted or default bounds, rebuilding the tree when the depth differs from
    	// the current one.
    	setBounds(treeDepth, treeWidth);
    }
    
    // ListSelectionListener methods 
    public void valueChanged(ListSelectionEvent e) {   
		// Row k (counting from 0) selects rule k+1, and the NOMATCH row maps to the rule count
		// plus one; clearing the selection gives -1 and so rule 0.
		treePane.rule = theoryPane.getSelectedIndex() + 1;
		treePane.selected = -1;
		treePane.repaint();
	}

    /**
     * Same steps as the success path of open(String), for a theory not read from a URL; the
     * description stays empty, so reload and latex do nothing, and the FOL tool is not cleared.
     */
    protected void setTheory(Theory theory) {
      theoryDescription = "";
      clear();
      consoleArea.setText("");
      theoryListModel.clear();
      ruleLabel.setText("   ");
      treePane.selected = -1;
      this.theory = theory;
      setTitle(BANNER + theoryDescription);
      tree.setTheory(this.theory); 
      setTheoryList(this.theory); 
      update();
      useHints();
    }
}
