/*
 * Writes the tree shown in a TreePane as a complete LaTeX article holding one picture environment.
 * laTeX takes the selected node, or node 0, as root, finds its subtree with extent and descendent,
 * and sizes the picture with height. Each node's fact is placed with \put at the pane's X and Y
 * coordinates, flipped so that y grows upward. Each parent-child edge becomes a \line whose slope
 * pair is the nearest one in the dx and dy tables.
 */
package sam.gui;

public class LaTeXTree {

  private TreePane treepane;
  /**
   * Added to every x coordinate written, shifting the whole drawing right; public, so callers can
   * change it.
   */
  public int xoffset;

  /**
   * Each index pairs a horizontal dx[k] with a vertical dy[k]; the picture \line command accepts
   * only small integer slope pairs, so edges are snapped to these.
   */
  private int[] dx = new int[]{1, 1, 1, 1, 1, 2, 1, 3, 2, 3, 4, 5, 1, 6, 5, 4, 3, 5, 2, 5, 3, 0, 6, 5, 4, 3};
  private int[] dy = new int[]{0, 6, 5, 4, 3, 5, 2, 5, 3, 4, 5, 6, 1, 5, 4, 3, 2, 3, 1, 2, 1, 1, 1, 1, 1, 1};
  private double[] slope;

  public LaTeXTree(TreePane treepane) {
    this.treepane = treepane;
    xoffset = 70;
    // slope[k] is dy/dx; entry 21 has dx 0 and so holds positive infinity, which the search never
    // picks for a finite angle.
    slope = new double[26];
    for (int k=0;k<26;k++) 
      slope[k] = ((double)dy[k]) / ((double)dx[k]);
    } // constructor

  /**
   * Returns the index whose slope is nearest alpha, starting at 1 so that entry 0 is never chosen,
   * and keeping the earlier index on ties. For alpha 0.7, index 16, with pair (3,2) at 0.667,
   * beats index 15, with pair (4,3) at 0.75.
   */
  private int slope(double alpha)
    {int k,kopt; double smallest,diff;
    kopt = 1; smallest = Math.abs(alpha - slope[1]);
    for (k=2;k<26;k++)
      {diff = Math.abs(alpha - slope[k]);
      if (diff < smallest)
        {kopt = k; smallest = diff;
        }
      }
    return kopt;
    } // slope

  /**
   * putLine(1,2,3,4,5), as main prints it, gives \put(1.0,2.0){\line(3,4){5.0}}, since position
   * and length are doubles and the slope pair is ints.
   */
  private static String putLine(double x,double y,int X,int Y,double l)
    {StringBuffer sb = new StringBuffer();
    sb.append("\\put("); sb.append(String.valueOf(x));
    sb.append(","); sb.append(String.valueOf(y)); sb.append("){");
    sb.append("\\line("); sb.append(String.valueOf(X));
    sb.append(","); sb.append(String.valueOf(Y));
    sb.append("){"); sb.append(String.valueOf(l));
    sb.append("}} \n");
    return sb.toString();
    } // putLine

  private static String putFact(double x,double y,String content)
    {StringBuffer sb = new StringBuffer();
    sb.append("\\put("); sb.append(String.valueOf(x));
    sb.append(","); sb.append(String.valueOf(y)); sb.append("){");
    sb.append("$\\mathtt{ "); sb.append(fix(content)); sb.append("}$} \n");
    return sb.toString();
    } // putFact

  // escape every underscore before the final subscript
  private static String fix(String content)
    {int k,n; String s; StringBuffer sb;
    // content must contain an underscore, else k is -1 and substring throws; laTeX always appends
    // one. "p_a_{3}" becomes "p\_a_{3}", while "p_{3}" returns unchanged.
    k = content.lastIndexOf("_");
    s = content.substring(0,k);
    if (!s.contains("_"))
      return content;
    sb = new StringBuffer();
    n = k;
    for (k=0;k<n;k++)
      {s = content.substring(k,k+1);
      if (s.equals("_"))
        sb.append("\\_");
      else
        sb.append(s);
      }
    sb.append(content.substring(n));
    return sb.toString();
    } // fix

  public String laTeX(String filename)
    {String s;
    StringBuffer sb;
    int root,leaf;
    double dpics,dx,dy,x,y,x2,y2,slope,xm,ym;
    int j,k,n,xpos,linedx,linedy;
    boolean positive,turn;
    root = 0;
    // A selected node roots the exported subtree; with none selected (-1), the tree from node 0 is
    // drawn.
    if (treepane.selected > -1)
      root = treepane.selected;
    if (treepane.tree == null)
      return "";
    sb = new StringBuffer();
    sb.append("\\documentclass[11pt]{article} \n");
    sb.append("\\begin{document} \n\n");
    sb.append("\\begin{figure}[h] \n");
    sb.append("\\setlength{\\unitlength}{0.025cm} \n");
    dpics = height(root);
    sb.append("\\begin{picture}(0,"+String.valueOf(dpics)+") \n");
    sb.append("\\small \n");
    sb.append("\\thinlines \n");
    treepane.setXY();
    leaf = extent(root);
    // xm puts the root's x at 240, and ym with dpics flips the pane's downward Y so the root sits
    // at the top: with dpics 100, root Y 10 and node Y 50, y is 60.
    xm = 240.0 - treepane.X[root];
    ym = treepane.Y[root];
    n = root+1;
    for (k=root;k<=leaf;k++)
      {
      x = xm + treepane.X[k];
      y = dpics - treepane.Y[k] + ym;
      s = treepane.tree.fact[k].toString(treepane.tree.theory);
      // Every label gets its node index as a subscript, so fix always finds an underscore.
      s = s+"_{"+String.valueOf(k)+"}";
      sb.append(putFact(x+xoffset,y,s));
      } //k
    // Edges start at root+1 because the root has no parent edge inside the figure.
    for (k=n;k<=leaf;k++)
      {j = treepane.tree.parent[k];
      // Each edge runs from a third of the way across the parent label, just below it, to a point
      // one node height above the child's label.
      x = xm + treepane.X[j] + treepane.width(j)/3.0;
      y = dpics - treepane.Y[j] + ym;
      y = y - 0.3*treepane.nodeHeight; // drop below box
      x2 = xm + treepane.X[k] + treepane.width(k)/3.0;
      // now shoot to a point just above k
      y2 = dpics - treepane.Y[k] + ym;
      y2 = y2 + treepane.nodeHeight;
      dx = x2 - x; dy = y2 - y;
      positive = dx >= 0.0;
      if (!positive)
        dx = -dx;
      turn = dy >= 0.0;
      if (!turn)
        dy = -dy;
      // Edges under 5.5 units across, and the edge to an only child, are drawn straight down with
      // length dy, ignoring the horizontal gap.
      if ((dx < 5.5)||(treepane.getChildren(j).size()==1))
        {
        sb.append(putLine(x+xoffset,y,0,-1,dy));
        }
      else
        { //latex form is \put(126,147.32){\line(4,3){6.0}}
        slope = dy/dx;
        xpos = slope(slope);
        linedx = positive ? this.dx[xpos] : -this.dx[xpos];
        linedy = turn ? this.dy[xpos] : -this.dy[xpos];
        // For a non-vertical \line the length argument is the horizontal extent, so 0.8*dx stops
        // the edge four fifths of the way across; the signs of the chosen pair follow the edge's
        // direction.
        sb.append(putLine(x+xoffset,y,linedx,linedy,0.8*dx));
        } // line
      } //k
    sb.append("\\normalsize \n");
    sb.append("\\end{picture} \n");
    sb.append("\\caption{sample tree \\label{figure:sample}} \n");
    sb.append("\\end{figure} \n\n");
    sb.append("\\end{document} \n");
  
    return sb.toString();
    } // laTeX

  // just under root: get index of rightmost descendent 
  private int extent(int root)
    {int k,n;
    // Assumes a subtree occupies consecutive indices after its root; the scan stops at the first
    // index that is not a descendant, and a root with no children returns itself.
    k = root; n = root+1;
    while ((n <= treepane.tree.count)&&descendent(n,root))
      {k++; n++;
      }
    return k;
    } // extent

  /**
   * Walks k's parent chain up to -1, so a node counts as its own descendant.
   */
  private boolean descendent(int k,int p)
    {while (k != -1)
      {if (p == k)
        return true;
      k = treepane.tree.parent[k];
      } //while
    return false;
    } // descendent

  /**
   * Picture height from the root's Y to the lowest node bottom: with root Y 10, lowest Y 90 and
   * nodeHeight 15, the result is 95; an empty tree gets a fixed 20.
   */
  public int height(int root)
    {int k,bottom,top;
    if (treepane.tree.count == 0)
      return 20;
    bottom = 0;
    for (k=root;k<=treepane.tree.count;k++)
      {top = treepane.Y[k] + treepane.nodeHeight;
      if (top > bottom)
        bottom = top;
      } //k
    return (bottom - treepane.Y[root]);
    } // height

  /**
   * Prints one sample line command and one sample fact label.
   */
  public static void main(String[] args)
    {System.out.println(putLine(1,2,3,4,5));
    System.out.println(putFact(1,2,"p(a,b)"));
    } // main
  } // LaTeXTree
