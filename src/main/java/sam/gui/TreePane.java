package sam.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import sam.infer.Tree;

/** Class represents the Colog tree pane.
 */
public class TreePane extends JPanel implements ActionListener {
  /** Tells painter which rule's inferences should be highlighted.
   */
  public int rule;
  /** Counts inferences for given rule; used in paintComponent().
   * @see TreePane#rule
   */
  public int infcount;
  /** Reference to JLabel "info" used to display rule in "tree pane".
   */
  public JLabel info;
  public JTextArea auxArea;   // display info in operational pane in OPERATIONAL mode

  /** Reference to rule JList; its selection follows the selected node. */
  public JList rulelist;
  /** Reference to Colog tree. */
  protected Tree tree;
  /** Vector of X (horizontal) coordinates of nodes.
   * @see #setXY(int,int,int) */
  public int[] X;
  /** Vector of Y (vertical) coordinates of nodes.
   * @see #setXY(int,int,int) */
  public int[] Y;
  /** Selected node in tree. Set in the mouse-press handler. */
  public int selected;   // zoom into
  /** Tree scale. Default scale = 1.0 means no zooming. */
  protected double scale = 1.0;
  /** Right-click popup menu. */
  protected JPopupMenu popedit;
  /** Points to this object */
  protected TreePane self = this;
  /** Widths of the subtrees rooted at each node.
   * @see #setXY(int,int,int) */
  private int[] treewidth;
  /** ref to scroll pane it is placed in. Used in calculating view rectangle.
   */
  public JScrollPane scrollPane;
  /** X coord of mouse-down point used to calculate delta X at drag time. */
  private int mousex;
  /** Y coord of mouse-down point used to calculate delta Y at drag time. */
  private int mousey;
  /** Font for text in nodes. */
  static Font font =
  new Font(System.getProperty("os.name").indexOf("Mac")>=0?"monospaced":"monospaced",
            Font.PLAIN, 14);
  /** heights in pixels for nodes */
  static int nodeHeight = 10;
  /** width in pixels of a character */
  static int charWidth = 8;
  /** distance btw vertical levels(y coord) */
  static int vGap = 3*nodeHeight;
  /** horizontal gap added to each node's width (x coord) */
  static int hGap = 20;

  /** left margin from top-left corner of drawing */
  static int hoff = 10,
             /**top margin */voff = 20;

  /**Constructs tree pane */
  public TreePane() {
    rule = -1;
    setBackground(Color.white);

    createToolTip();
    setToolTipText("<html><font size=\"+0\"><b>COLOG TREE PANE</b>"
            +"<br> &nbsp;Click on tree node to view inference in theory pane.&nbsp;&nbsp;   "
            +"<br>&nbsp;(<i>and</i> 2nd click) <<"
            +"<br> &nbsp;Drag on background to move tree.&nbsp;&nbsp;     "
           );

    //set mouse listeners on treePane
    addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e){
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
      public void mousePressed(MouseEvent e) {
        // Clearing rule here stops paintComponent from highlighting and counting a rule's
        // inferences after any click.
        rule = -1;
        setCursor(new Cursor(Cursor.MOVE_CURSOR));
        mousex = e.getX();
        mousey = e.getY();
        int x = e.getX();
        int y = e.getY();
        // Converts screen pixels to tree space, since painting multiplies every coordinate by
        // scale; at scale 0.5 a press at (100,40) tests the tree point (200,80).
        x /= scale;
        y /= scale;
        int node = getSelectedNode(x,y);
        if(node!=-1)
          {
          selected = node;
          self.repaint();
          if (tree.rule[selected]!=0)
           {
            String mtxt = "@"+selected+",rule "+tree.rule[selected]+": "
                +tree.inference[selected].toString(tree.theory);
            info.setText(mtxt);
            auxArea.setText(mtxt);
            // Rule numbers start at 1 while the list is zero-based, so rule 3 selects list row 2.
            rulelist.setSelectedIndex(tree.rule[selected]-1);
           }
          else
           {
            rulelist.clearSelection();
            rulelist.repaint();
            // counterModels may be null, which counts as "not a branch model".
            if (tree.counterModels==null?false:tree.counterModels.contains(selected))
             {
              info.setText(" Branch Model ");
              auxArea.setText(" Branch Model ");
             }
            else
             {info.setText(" ");
              auxArea.setText(" "); }
           }
          }
        else
          { rulelist.clearSelection();
            rulelist.repaint();
            selected = -1; rule = -1;
            info.setText("  ");
            repaint();
          }
      }
    });

    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        setCursor(new Cursor(Cursor.MOVE_CURSOR));
        int x = e.getX(); int y = e.getY();
        // deltas are measured from the mouse-down point
        int deltax = x - mousex;
        int deltay = y - mousey;

        JScrollBar hsb = scrollPane.getHorizontalScrollBar();
        JScrollBar vsb = scrollPane.getVerticalScrollBar();

        // Moves only half the drag distance and against its direction, so the tree follows the
        // mouse. Deltas stay measured from the press point, so a long drag keeps scrolling on
        // every event.
        hsb.setValue(hsb.getValue() - deltax/2);
        vsb.setValue(vsb.getValue() - deltay/2);
      }
    });
  }
  /** Sets tree. */
  public void setCologTree(Tree t) {
    tree = t;
    // Arrays are sized to capacity so node indices 0..count fit; the layout is computed only when
    // setXY() is called.
    X = new int[tree.capacity];
    Y = new int[tree.capacity];
    treewidth = new int[tree.capacity];
    selected = -1;
  }
  /** Implements <tt>ActionListener</tt>. */
  public void actionPerformed(ActionEvent e) {
    // Steps compound: three "smaller" clicks give 0.9^3 ≈ 0.73. "fraction" sets 0.5 outright.
    if(e.getActionCommand().equals("smaller")) { scale = 0.9*scale; repaint(); }
    else if(e.getActionCommand().equals("fraction")) { scale = 0.5; repaint(); }
    else if(e.getActionCommand().equals("larger"))  { scale = 1.1*scale; repaint(); }
    else if(e.getActionCommand().equals("fit"))     { fitTree(); repaint(); }
    else if(e.getActionCommand().equals("original")){ scale = 1; repaint(); }
    else if(e.getActionCommand().equals("zoom"))    { zoom(selected); }
  }
  /** Scrolls the pane to bring the selected node into view. */
 protected void zoom(int selected) {
  if(selected==-1) return;
  JScrollBar hsb = scrollPane.getHorizontalScrollBar();
  JScrollBar vsb = scrollPane.getVerticalScrollBar();

           // X and Y are unscaled tree coordinates, so they are scaled like pw and ph.
           double tx = scale*X[selected];
           double ty = scale*Y[selected];
           double pw = getPreferredSize().width;
           double ph = getPreferredSize().height;
           double mw = hsb.getMaximum();
           double mh = vsb.getMaximum();

           double fracx = tx/pw;
           double fracy = ty/ph;

           // Maps the node's share of the preferred width onto the scroll range and subtracts half
           // the view width to centre it horizontally; vertically it leaves 50 pixels above.
           hsb.setValue((int)(fracx*mw-getVisibleRect().width/2));
           vsb.setValue((int)(fracy*mh-50));
 }
  /** Returns node hit by press event at tree space (x,y) coords. */
 private int getSelectedNode(int x,int y) {
   if(tree.activeTheory==null) return -1;
   for (int c=0; c<=tree.count; ++c)
            if(X[c]-10<x && x<X[c]+width(c)+10 && Y[c]-10<y && y<Y[c]+nodeHeight+10) return c;
          return -1;
  }

  public double getScale() { return scale; }
  public void setScale(double d) { scale = d; }

  public void setSelected(int i) { selected = i; }
  public int getSelected() { return selected; }
  /** Overrides <tt>paintComponent</tt>. Performs actual drawing
   * of tree at whatever scale. */
  public void paintComponent(Graphics g) {
          if(tree.activeTheory==null) return;
          super.paintComponent(g);
          Graphics2D g2 = (Graphics2D)g; // cast to 2D for more methods
          g2.scale(scale,scale);
          // Reset on every paint because drawNode increments it for each node whose rule matches,
          // and the label below reports the total.
          infcount = 0;
          // draw nodes
          for (int c=0; c<=tree.count; ++c) //forwards
              drawNode(g2, c);
          // draw links
          for (int c=1; c<=tree.count; ++c) //forwards
              drawLink(g2,tree.parent[c],c);

          // draw selected node
          if(selected!=-1) {
            Polygon p = new Polygon();
            p.addPoint(X[selected]-5, Y[selected]-5);
            int width = width(selected);
            int height = nodeHeight;
            p.addPoint(X[selected]+width+5, Y[selected]-5);
            p.addPoint(X[selected]+width+5, Y[selected]+height+5);
            p.addPoint(X[selected]-5, Y[selected]+height+5);
            Stroke stroke1 = g2.getStroke();
            float[] pattern = {5f,3f};//lengths of alternating dashes & spaces
            g2.setStroke(
            new BasicStroke(1f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,1f,pattern,0f));
            g.setColor(Color.black);
            g2.drawPolygon(p);
            g2.setStroke(stroke1);
          }

          int node = -1;
          // draw zoomed node
          if(node!=-1) {
            Polygon p = new Polygon();
            p.addPoint(X[node]-5, Y[node]-5);
            int width = width(node);
            int height = nodeHeight;
            p.addPoint(X[node]+width+5, Y[node]-5);
            p.addPoint(X[node]+width+5, Y[node]+height+5);
            p.addPoint(X[node]-5, Y[node]+height+5);
            Stroke stroke1 = g2.getStroke();
            float[] pattern = {5f,3f};//lengths of alternating dashes & spaces
            g2.setStroke(
            new BasicStroke(1f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,1f,pattern,0f));
            g2.setColor(Color.RED);
            g2.drawPolygon(p);
            g2.setStroke(stroke1);
            g2.setColor(Color.BLACK);
          }
          // rule 0 prompts for a click; a positive rule reports its count; -1 leaves the label as
          // it is.
          if (rule==0) info.setText("Click in tree pane before run.");
          else if (rule>0) info.setText("rule "+rule+": "+infcount+" inferences");
  }
  /** Calculate pixel width of node.
   * @return int pixel width of node.
   */
  protected int width(int i) {
     // Matches the drawn text "fact index": one char for the space plus the digits of the index,
     // times charWidth. For a 5-char fact at node 12 the width is 8*(1+5+2)=64. The open-branch
     // markers are not counted.
     return charWidth*(1 + tree.fact[i].toString(tree.theory).length() + Integer.toString(i).length());
  }
  /** Finds children of node. */
  protected Vector getChildren(int parent) {
    Vector children = new Vector();
    for (int c=0; c<=tree.count; ++c) //forwards
      if(tree.parent[c]==parent) children.add(new Integer(c));
    return children;
  }
  /** Returns width of non-overlapping space needed to draw tree with given root. */
  private int treeWidth(int root) {
    int w = width(root)+hGap;
    Vector children = getChildren(root);
    if(children.isEmpty()) return w;
    int sum = 0;
    Iterator it = children.iterator();
    // Relies on treewidth already holding every child's value; called before setXY() fills it,
    // children count as zero width.
    while (it.hasNext()) { int child = ((Integer)it.next()).intValue(); sum += treewidth[child]; }
    // A parent wider than all its children together keeps its own width, so siblings never overlap
    // it.
    return Math.max(w,sum);
  }
  /** Returns height of drawn tree. */
  public int treeHeight() {
    int max = 0;
     // With only the root (count 0) the height stays at the margin of 75.
     if (tree.count>0)
      for (int c=0; c<=tree.count; ++c) {
        int y = Y[c]+nodeHeight;
        if (y>max) max = y;
      }
   return max+75;
  }
  /** Calculates node and tree dimensions.
   @param x -- horizontal coordinate of the root of tree to be drawn
   @param y -- vertical coordinate of the root */
  private void setXY(int root,int x,int y) {
    // Centres the root over its subtree: with treewidth 200 and width 80 starting at x=10, the
    // root lands at 10+60=70.
    X[root] = x+(treewidth[root]-width(root))/2; Y[root] = y; // center root over child trees
    Vector children = getChildren(root);
    if(children.size()==1) {
       int child = ((Integer)children.elementAt(0)).intValue();
       // A single child is centred under the root's own box rather than across the reserved width,
       // so a narrow child sits directly below its parent.
       setXY(child, X[root]+(width(root)-treewidth[child])/2, y+vGap+nodeHeight);
     }
    else
    if(children.size()>1) {
      int  sum = x;
      Iterator it = children.iterator();
      while(it.hasNext()) {
        int child = ((Integer)it.next()).intValue();
        // Recomputes the child's width instead of reading treewidth[child]; both give the same
        // value once setXY() has filled the array.
        int w = treeWidth(child);
        setXY(child, sum, y+vGap+nodeHeight);
        sum+=w;
      }
    }
  }
  /** Sets XY coords for nodes. */
  public void setXY() {
    if(tree.activeTheory==null) return;
    // Subtree widths are filled from the highest index down, since treeWidth reads
    // treewidth[child] for each child; this assumes every child has a higher index than its
    // parent, otherwise a stale or zero width is summed.
    for (int c=tree.count; c>=0; --c) treewidth[c] = treeWidth(c);
    setXY(0,hoff,voff);
  }
  /** Calculates preferred size for panel which is used by scroll pane to calculate size of scroll bars. */
  public Dimension getPreferredSize() {
     int maxx = 0; int maxy = 0;
     if (tree.count>0)
      for (int c=0; c<=tree.count; ++c) {
        int x = X[c]+width(c);
        int y = Y[c]+nodeHeight;
        if (x>maxx) maxx = x;
        if (y>maxy) maxy = y;
      }
    // Adds 25 pixels at right and bottom. An extra 50 below is added after scaling so the view can
    // scroll past the last level.
    maxx+=25; maxy+=25; // add margins at right and bottom

    // size of scroll bars determined by scroll pane using prefered size of component
    double dx = maxx*scale;
    double dy = maxy*scale+50;
    return new Dimension((int)dx,(int)dy);
  }
  /** Fits tree in window. */
  public void fitTree() {
   int wwidth = getVisibleRect().width;
   int wheight = getVisibleRect().height;
   // Uses the unscaled width of the whole tree, so the result is the scale factor itself.
   int pwidth = treeWidth(0);
   int pheight = treeHeight();

   double scalex = (double)wwidth/(double)pwidth;
   double scaley = (double)wheight/(double)pheight;
   // Only shrinks to fit: a tree that already fits in both directions is drawn at scale 1.0 and
   // never enlarged.
   if (scalex<1d && scaley>=1) scale = scalex;
   else
    if (scalex>=1 && scaley<1) scale = scaley;
    else
     if(scalex<1 && scaley<1) scale = Math.min(scalex,scaley);
     else scale = 1.0;
   repaint();
  }
  //*** DRAWING UTILITY FUNCTIONS ********************************
  /** Draws a tree node. */
  private void drawNode(Graphics2D g2, int node) {
        if(tree.inference[node]!=null)
          g2.setColor(Color.blue);
        else g2.setColor(Color.black);
        g2.setFont(font);
        // The fill is painted before the string, so the text stays visible on the green box.
        if (tree.counterModels==null?false:tree.counterModels.contains(node))
        {
         Polygon p = new Polygon();
         p.addPoint(X[node]-5, Y[node]-5);
         int width = width(node);
         int height = nodeHeight;
         p.addPoint(X[node]+width+5, Y[node]-5);
         p.addPoint(X[node]+width+5, Y[node]+height+5);
         p.addPoint(X[node]-5, Y[node]+height+5);
         g2.setColor(Color.GREEN);
         g2.fillPolygon(p);
         g2.setColor(Color.BLACK);
        }
        // see if this a node to be highlighted for given rule
        if(tree.rule[node]==rule)
         {
          infcount++;
          Polygon p = new Polygon();
          p.addPoint(X[node]-5, Y[node]-5);
          int width = width(node);
          int height = nodeHeight;
          p.addPoint(X[node]+width+5, Y[node]-5);
          p.addPoint(X[node]+width+5, Y[node]+height+5);
          p.addPoint(X[node]-5, Y[node]+height+5);
          g2.setColor(Color.RED);
          g2.drawPolygon(p);
          g2.setColor(Color.BLACK);
         }
        //draw the node
        g2.drawString(tree.fact[node].toString(tree.theory) + " "+String.valueOf(node)+branches(node),
                       X[node],Y[node]+nodeHeight);
      }
    /** Returns one " \" marker per open branch recorded for the node. */
    private String branches(int node)
    { int b = tree.open==null?0:(tree.open.get(new Integer(node))==null?0:tree.open.get(new Integer(node)).intValue());
      StringBuffer r = new StringBuffer();
      for (int i=0; i<b; ++i) r.append(" \\");
      return r.toString();
    }
    /** Draw link from child to parent of given nodes. */
    private void drawLink(Graphics2D g2, int p, int c) {
      // Link ends are the points where the line between the two box centres crosses each box
      // border. The height is padded by 4 to allow for text descent.
      int cx = X[p]+width(p)/2, cy = Y[p]+(nodeHeight+4)/2;
      Point pA = getAnchor(p,X[c]+width(c)/2,Y[c]+(nodeHeight+4)/2);
      Point cA = getAnchor(c,cx,cy);
      g2.draw(new Line2D.Float(pA.x, pA.y, cA.x, cA.y));
    }
    /* Calculate anchor point on the boundary of node iD where a line
     * towards point (ix,iy) meets it, based on the slope of the line from the
     * node's center to (ix,iy).
     * @return anchor point
     */
  public Point getAnchor(int iD, int ix, int iy)
  {
   int ax,ay,hgap;
   int cxi = X[iD] + width(iD)/2;
   int cyi = Y[iD] + (nodeHeight+4)/2;
   int wdth = width(iD); int hght = nodeHeight+4;
   hgap = 2;
   Point pA;
   // Handles the vertical line on its own, since the slope branches below divide by the horizontal
   // distance.
   if(ix==cxi){
    if(iy<=cyi)
     {ax = cxi; ay = Y[iD]-hgap;}
    else
     {ax = cxi; ay = Y[iD]+hght+hgap;}
   }
   else if(ix<cxi) {
     if(iy==cyi)
      {ax = X[iD]-hgap; ay = cyi;}
     else if(iy<cyi) {
       // Compares slopes without dividing: if dy/dx is at most hght/wdth, the line leaves through
       // the left side, otherwise through the top.
       if((cyi-iy)*wdth <= (cxi-ix)*hght)
         {ax = X[iD] - hgap; ay = cyi - (int)((((double)wdth)/(2*(cxi-ix)))*(cyi-iy));}
       else {ax = cxi - (int)((((double)hght)/(2*(cyi-iy)))*(cxi-ix)); ay = Y[iD] - hgap;}
     }
     else {
       if((iy-cyi)*wdth <= (cxi-ix)*hght)
        {ax = X[iD] - hgap; ay = cyi + (int)((((double)wdth)/(2*(cxi-ix)))*(iy-cyi));}
       else {ax = cxi - (int)((((double)hght)/(2*(iy-cyi)))*(cxi-ix)); ay = Y[iD] + hght + hgap;}
     }
   }
   else
     if(iy==cyi)
       {ax = X[iD] + wdth + hgap; ay = cyi;}
     else if(iy<cyi)
       if((cyi-iy)*wdth <= (ix-cxi)*hght)
         {ax = X[iD] + wdth + hgap; ay = cyi - (int)((((double)wdth)/(2*(ix-cxi)))*(cyi-iy));}
       else {ax = cxi + (int)((((double)hght)/(2*(cyi-iy)))*(ix-cxi)); ay = Y[iD] - hgap;}
     else if((iy-cyi)*wdth <= (ix-cxi)*hght)
       {ax = X[iD] +wdth + hgap; ay = cyi + (int)((((double)wdth)/(2*(ix-cxi)))*(iy-cyi));}
     else {ax = cxi + (int)((((double)hght)/(2*(iy-cyi)))*(ix-cxi)); ay = Y[iD] + hght + hgap;}

   pA = new Point(ax,ay);
   return pA;
  }
}
