/*
 * Swing panel that loads a first-order theory from a URL, shows its text in an editor, and
 * translates it to a colog theory. A file reaches open(String) through the chooser in open(),
 * through a drop onto the editor handled by DropHandler, or through a direct call. open(String)
 * parses the file with FolLoader into the fol field. The terse and fore toggles set two flags,
 * which actionPerformed joins into a mode string. The "2colog" and "show" commands pass that
 * string to fol.colog, so both need a theory loaded first.
 */
package sam.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.TransferHandler;

import sam.fol.Fol;
import sam.fol.antlr.FolLoader;
import sam.lang.Theory;

public class FOLPane extends JPanel implements ActionListener
  {
  /**
   * Translation flags, both true at start to match the toggle buttons, which are created selected;
   * actionPerformed joins them into the mode string.
   */
  private boolean terse,fore;
  /**
   * Parsed theory from the last successful open(String); null until a load succeeds, and reset to
   * null by clear and at the start of each load.
   */
  private Fol fol;

  protected Colog colog;
  protected JPanel toolpanel;
  protected JLabel foltoollabel;
  protected JButton open_button;
  protected JToggleButton terse_button;
  protected JToggleButton fore_button;
  protected JButton tocolog_button;
  protected JButton show_button;
  protected JEditorPane folpane;

  /**
   * URL string of the last opened source, used by open() to preselect that file in the chooser;
   * empty until a first open.
   */
  protected String theoryDescription = "";

  /**
   * The colog argument may be null, as main passes: open then leaves the colog side alone and
   * "show" prints to standard output; "2colog" needs a colog window.
   */
  public FOLPane(Colog colog)
    {String os; // operating system
    os = System.getProperty("os.name");
    terse = true; fore = true;
    this.colog = colog;
    toolpanel = new JPanel(); toolpanel.setLayout(new FlowLayout());
    foltoollabel = new JLabel("<html><font color=\"RED\">&hearts; </font> FOL TOOL");
    open_button = new JButton("open");
    open_button.addActionListener(this); open_button.setActionCommand("open");
    open_button.createToolTip(); open_button.setToolTipText("open fol file with dialog");

    terse_button = new JToggleButton("terse",true);
    terse_button.createToolTip(); terse_button.setToolTipText("Use terse translation");
    terse_button.addActionListener(this); terse_button.setActionCommand("terse");

    fore_button = new JToggleButton("fore",true);
    fore_button.createToolTip(); fore_button.setToolTipText("Use fore translation");
    fore_button.addActionListener(this); fore_button.setActionCommand("fore");

    tocolog_button = new JButton("2colog");
    tocolog_button.setToolTipText("translate to colog");
    tocolog_button.addActionListener(this); tocolog_button.setActionCommand("2colog");

    show_button = new JButton("show");
    show_button.setToolTipText("show colog in aux pane");
    show_button.addActionListener(this); show_button.setActionCommand("show");

    toolpanel.add(open_button);
    toolpanel.add(terse_button);
    toolpanel.add(fore_button);	
    toolpanel.add(tocolog_button);
    toolpanel.add(show_button);

    folpane = new JEditorPane();
    folpane.setBackground(new Color(245,255,245));
    // Drops onto the editor go to DropHandler, which opens the dropped file or URI instead of
    // pasting its text.
    folpane.setTransferHandler(new DropHandler());
    folpane.setFont(new Font((os.indexOf("Mac") > -1 ? "monospaced" : "monospaced"),Font.PLAIN,14));
    folpane.setBorder(BorderFactory.createTitledBorder("fol theory"));
    JScrollPane folpanel = new JScrollPane(folpane);

    this.setLayout(new BorderLayout());
    this.add("South",toolpanel); this.add("Center",folpanel);
    } // FOLPane

  /**
   * Empties the editor and drops the parsed theory, so translation commands report an error until
   * another file is opened.
   */
  public void clear()
    {folpane.setText("");
    fol = null;
    } // clear

  public void actionPerformed(ActionEvent e)
    {String cmd;
    cmd = e.getActionCommand();
    // Commands come from the setActionCommand strings given to the five toolbar buttons.
    if (cmd.equals("open"))
      open();
    else if (cmd.equals("fore")) // hot button for fore translation.
      {if (fore_button.isSelected()) // i.e. down state
        {fore_button.setToolTipText("Use fore translation");
        fore_button.setText("fore");
        fore = true;
        }
      else
        {fore_button.setToolTipText("Use aft translation");
        fore_button.setText("aft");
        fore = false;
        }
      } // fore
    else if (cmd.equals("terse")) // hot button for terse translation.
      {if (terse_button.isSelected()) // i.e. down state
        {terse_button.setToolTipText("Do terse translation");
        terse_button.setText("terse");
        terse = true;
        }
      else
        {terse_button.setToolTipText("Do verbose translation");
        terse_button.setText("verbose");
        terse = false;
        }
      } // terse
    else if (cmd.equals("2colog"))
      {try {
        Theory colog_theory;
        String mode;
        // With terse on and fore off, for instance, the mode is "terse+aft".
        mode = (terse ? "terse" : "verbose") + (fore ? "+fore" : "+aft");
        // Before any file has loaded, fol is null and this call throws; the catch below reports
        // that in a dialog, as it does any translation error.
        colog_theory = fol.colog(mode);
        colog.setTheory(colog_theory);
        }
      catch(Exception exception)
        {JOptionPane.showMessageDialog(this,exception.toString(),"fol-to-colog error",
          JOptionPane.INFORMATION_MESSAGE);
        }
      }
    else if (cmd.equals("show"))
      {Theory theory=null; String mode;  boolean ok=false;
        try {mode = (terse ? "terse" : "verbose") + (fore ? "+fore" : "+aft");
        theory = fol.colog(mode); ok = true;
        }
      catch(Exception exception)
        {JOptionPane.showMessageDialog(this,exception.toString(),"fol-to-colog error",
           JOptionPane.INFORMATION_MESSAGE);
        }
      if (ok)
	      {if (colog == null) // running without ui
          System.out.println(theory); 
        else
          colog.auxArea.setText(theory.toString());
        }
      }
    } // actionPerformed
    
  protected synchronized void open()
    {int button;
    String description;
    JFileChooser chooser = new JFileChooser();
    description = null;
    if (theoryDescription.startsWith("file:"+File.separator+File.separator+"localhost"))
      description = theoryDescription.substring(16);
    else if (theoryDescription.startsWith("file:"))
      description = theoryDescription.substring(5);
    if (description != null)
      chooser.setSelectedFile(new File(description));
    button = chooser.showOpenDialog(this);
    // Cancel or a dialog error leaves the editor and the loaded theory unchanged.
    if (button == JFileChooser.APPROVE_OPTION)
      {
      open(chooser.getSelectedFile().toURI().toString()); // works even if file name contains blanks
      } //if
    } // open

  public void open(String path)
    {URL url;
    // The colog side, if any, is reset before the URL is checked, so a malformed path still
    // leaves it cleared.
    if (colog != null)
      {colog.clear();
      colog.theoryListModel.clear();
      colog.setTitle(colog.BANNER+" "+path); // change name in title bar
      colog.theoryDescription = "";
      }
    // A malformed path shows the exception and returns before fol or the editor are touched.
    url = null;
    try {url = new URL(path);}
    catch(Exception exception)
      {JOptionPane.showMessageDialog(this,exception);}
    if (url == null)
      return;
    // fol is cleared before parsing, so a failed load leaves it null rather than holding the
    // previous theory; the editor is set only on success and keeps its old text.
    fol = null;
    boolean error=false;
    // try-with-resources closes the stream whether parsing succeeds or throws.
    try (InputStream in = url.openStream()) {
      fol = (new FolLoader(in)).fol;
      folpane.setText(fol.toString());
      }
    catch(Exception exception)
      {error = true;}
    if (error)
      {JOptionPane.showMessageDialog(this,"<html><b>Load errors");
      }
    // Recorded even after a load error, so the next chooser opens at the file that failed.
    theoryDescription = url.toString();
    } // open

  // Drag and drop goes here

  class DropHandler extends TransferHandler
    {public boolean canImport(JComponent receiver,DataFlavor[] flavors)
      {
        // Accepts every drop; importData decides what it can use and returns false otherwise.
        return true;
        }

    /**
     * A String text/uri-list flavor, matched by the prefix of its toString, is tried first, and
     * when several match the last one wins. The path is trimmed of surrounding whitespace and line
     * breaks before it goes to open(String).
     */
    public boolean importData(JComponent receiver,Transferable transferable)
      {int k; String source;
      DataFlavor[] flavors = transferable.getTransferDataFlavors();
      // we want +mimetype=text/uri-list;rep
      k = -1; source = "java.awt.datatransfer.DataFlavor[mimetype=text/uri-list;representationclass=java.lang.String]";
      for (int j=0;j<flavors.length;j++)
        {
        if (flavors[j].toString().startsWith(source))
          k = j;
        } //for
      if (k != -1)
        {try {String path = (String)(transferable.getTransferData(flavors[k])); path = path.trim();
          open(path);
          return true;
          }
        catch(Exception error)
          {System.out.println(error);
          return false;
          }
        } //if
      // Otherwise a Java file list is used and only its first file is opened; an empty list throws
      // in next(), so the drop returns false.
      if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {try
          {List<File> files = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
          File file = (files.iterator()).next();
          open(file.toURI().toURL().toString());
          return true;
          } //try
        catch(Exception error)
          {System.out.println(error);
          return false;
          }
        }
      return false;
      } //importData
    } // DropHandler

  /**
   * Standalone frame holding a panel with a null colog; closing the frame exits the JVM.
   */
  public static void main(String[] args)
    {JFrame frame;
    frame = new JFrame("FOL TOOL");
    frame.setSize(500,700);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.add(new FOLPane(null)); // while testing only
    frame.setVisible(true);
    } // main
  } // FOLPane
