package scm.transport;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * This object interchange class represents the results of running a
 * graph from a statistics report.
 */

public class GraphResults_d
  implements Serializable
{
  /**
   * The graph's title to display along with the graph.
   */
  public String cGraphTitle = null;

  /**
   * The sub-titles (if any) to display along with the graph.
   */
  public Vector cSubTitles = null;

  /**
   * The type of graph to create:
   *   "Bar"
   *   "Line"
   *   "Pie"
   */
  public String cGraphType = null;

  /**
   * The label for the X axis label number, something like: Developer
   */
  public String cXAxisType = null;

  /**
   * The label for the Y axis label unit, something like: Hours
   */
  public String cYAxisType = null;

  /**
   * A flag used with pie graphs to set the orientation of the
   * hierarchical datasets.  If set to true, the column/row information
   * is transposed.
   */
  public boolean cInvertPieData = false;

  /**
   * A flag to create false 3d type graphs.
   */
  public boolean cFalse3d;

  /**
   * The name of a report to call when the viewer double-clicks on an
   * item in the graph, to show more details about that item.
   */
  public String cHyperRptName = null;

  /**
   * The X axis number corresponding to the parameter column that will be
   * passed to the hyperlink report as a parameter.
   */
  public int cHyperRptXAxisNum = -1;

  /**
   * The stack parameter number corresponding to the parameter column that
   * will be passed to the hyperlink report as a parameter.
   */
  public int cHyperRptStackNum = -1;

  /**
   * The parameter name and values used to run the hyperlink report by
   * double-clicking on an item on the graph.
   */
  public Vector cHyperRptParams = null;

  /**
   * The type of stacks in the graph (if any).  This can be left off
   * completely for non-stacked graphs.
   */
  public String cStackType = null;

  /**
   * The labels to display when graphing multiple lines or bars (aka stacks).
   * Each entry will be the label for the stack.
   */
  public Vector cStackLabels = null;

  /**
   * The values for the X axis of the graph, one value per entry.
   */
  public Vector cXAxisValues = null;

  /**
   * The labels to display under /in front of each x axis value for a graph,
   * or a value to place in a pie or bar chart.
   */
  public Vector cXAxisLabels = null;

  /**
   * The actual numeric data to place in the graph, one entry per X axis
   * label.  Each entry is either an Integer value or, for stacked graphs,
   * a HashMap from stack label to Integer value.
   */
  public Vector cData = null;


  /**
   * Stack information used to simulate stacked graphs.
   */
  public HashMap cFakeStacks = null;


  /**
   * Initialize a GraphResults_d object.  Strings are null, booleans false,
   * and vectors are null.
   */
  public GraphResults_d()
  {
    // Mirrors the field initializers, including -1 for both hyperlink numbers and false for
    // cFalse3d, which has no initializer.
    this.cGraphTitle = null;
    this.cSubTitles = null;
    this.cGraphType = null;
    this.cXAxisType = null;
    this.cYAxisType = null;
    this.cInvertPieData  = false;
    this.cFalse3d = false;
    this.cHyperRptName = null;
    this.cHyperRptXAxisNum = -1;
    this.cHyperRptStackNum = -1;
    this.cHyperRptParams = null;
    this.cStackType = null;
    this.cStackLabels = null;
    this.cXAxisValues = null;
    this.cXAxisLabels = null;
    this.cData = null;
    this.cFakeStacks = null;
  } //GraphResults_d


  /**
   * This instantiates a new graph results object that is supposed to be
   * a duplicate of the one passed in.  It does this by cloning all
   * of the vectors and copying the other fields.
   */
  public GraphResults_d(
    GraphResults_d aMaster)
  {
    // Vectors and the HashMap are cloned shallowly: the containers are new but their elements are
    // shared, so the per-label HashMaps inside cData are shared with aMaster.
    this.cGraphTitle      = aMaster.cGraphTitle;
    this.cGraphType       = aMaster.cGraphType;
    this.cXAxisType       = aMaster.cXAxisType;
    this.cYAxisType       = aMaster.cYAxisType;
    this.cInvertPieData   = aMaster.cInvertPieData;
    this.cFalse3d         = aMaster.cFalse3d;
    this.cHyperRptName    = aMaster.cHyperRptName;
    this.cHyperRptXAxisNum = aMaster.cHyperRptXAxisNum;
    this.cHyperRptStackNum = aMaster.cHyperRptStackNum;
    this.cStackType       = aMaster.cStackType;

    if (aMaster.cHyperRptParams == null) {
      this.cHyperRptParams = null;
    } else {
      this.cHyperRptParams = (Vector)aMaster.cHyperRptParams.clone();
    }

    if (aMaster.cSubTitles == null) {
      this.cSubTitles = null;
    } else {
      this.cSubTitles  = (Vector)aMaster.cSubTitles.clone();
    }

    if (aMaster.cStackLabels == null) {
      this.cStackLabels = null;
    } else {
      this.cStackLabels = (Vector)aMaster.cStackLabels.clone();
    }

    if (aMaster.cXAxisValues == null) {
      this.cXAxisValues = null;
    } else {
      this.cXAxisValues = (Vector)aMaster.cXAxisValues.clone();
    }

    if (aMaster.cXAxisLabels == null) {
      this.cXAxisLabels = null;
    } else {
      this.cXAxisLabels = (Vector)aMaster.cXAxisLabels.clone();
    }

    if (aMaster.cData  == null) {
      this.cData  = null;
    } else {
      this.cData  = (Vector)aMaster.cData.clone();
    }

    // A null cFakeStacks stays null through the field initializer.
    if (aMaster.cFakeStacks != null) {
      this.cFakeStacks = (HashMap)aMaster.cFakeStacks.clone();
    }
  } //GraphResults_d

  /**
   * Produce a textual dump of the graph results object.
   */
    @Override
    public String toString()
    {
        // cGraphTitle, cSubTitles, cYAxisType, cInvertPieData, cFalse3d and cFakeStacks are left
        // out of the text.
        StringBuffer aBuf = new StringBuffer();

        aBuf.append("Graph  Type:  " + this.cGraphType + "\n");
        aBuf.append("X-Axis Type:  " + this.cXAxisType + "\n");

        if (this.cStackType != null) {
            aBuf.append("Stack Type:   " + this.cStackType + "\n");
        }

        // cXAxisLabels must be non-null. A non-null cData needs at least as many entries as there
        // are labels, or elementAt throws.
        for (int i=0; i<this.cXAxisLabels.size(); i++)
        {
            aBuf.append("X-Axis Label: " + (String)this.cXAxisLabels.elementAt(i) + "\n");

            // Are we dealing with Integers or HashMaps
            if (this.cData == null) {
                aBuf.append("   Data is null");
            } else {
                Object aObject = this.cData.elementAt(i);

                if (aObject instanceof Integer) {
                    aBuf.append("       Value: " + (Integer)aObject + "\n");
                } else
                {
                    // Anything that is not an Integer is treated as a stacked entry, so it must be
                    // a HashMap or null, and cStackLabels must be non-null.
                    HashMap anHM = (HashMap) aObject;

                    // Stacks print in cStackLabels order, not map order, so every label appears
                    // once per X value even when the map lacks it.
                    for (int j=0; j<this.cStackLabels.size(); j++)
                    {
                        String aStackLabel = (String) this.cStackLabels.elementAt(j);
                        Integer aData      = null;

                        if (anHM != null) {
                            aData = (Integer) anHM.get(aStackLabel);
                        }

                        // Missing values are shown as zero
                        if (aData == null) {
                            aData = new Integer(0);
                        }

                        aBuf.append("       Stack: " + aStackLabel + ", Value: " + aData + "\n");
                    }
                }
            }
        }

        if (this.cHyperRptName != null)
        {
            aBuf.append("   Hyperlink Report: " + this.cHyperRptName + "\n");

            // When a hyperlink report is named, cHyperRptParams must be non-null and hold Strings.
            for (int k=0; k<this.cHyperRptParams.size(); k++) {
                aBuf.append("   Hyperlink Param: " + (String)this.cHyperRptParams.get(k) + "\n");
            }

            aBuf.append("   Hyperlink X-Axis: " + this.cHyperRptXAxisNum + "\n");
            aBuf.append("   Hyperlink Stack : " + this.cHyperRptStackNum + "\n");
        }

        return aBuf.toString();

    } //toString


     /**
     * The type of graphs that we support.
     */
    public static String GRAPH_TYPE_BAR = "Bar";
    public static String GRAPH_TYPE_PIE = "Pie";
    public static String GRAPH_TYPE_LINE = "Line";

} //GraphResults_d
