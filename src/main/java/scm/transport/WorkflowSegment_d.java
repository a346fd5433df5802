/*
 * Represents one straight piece of a line joining two workflow phases. Each end is either attached
 * to a phase or is a free point held in the coordinate fields. Segments are chained through
 * srcSegment and dstSegment links into a polyline with bend points. The splitting constructor
 * inserts a bend point into a chain, setSrcX and setSrcY keep joined ends together, and applyDelta
 * moves only the free ends.
 */
package scm.transport;

import java.awt.geom.Point2D;
import java.io.Serializable;

public class WorkflowSegment_d implements Serializable
{
  /**
   * A non-null phase marks that end as attached; the coordinates matter for drawing only at ends
   * that have no phase.
   */
  private WorkflowPhase_d srcPhase = null;
  private WorkflowPhase_d dstPhase = null;
  private int srcX = 0;
  private int srcY = 0;
  private int dstX = 0;
  private int dstY = 0;
  /**
   * Links to the previous and next segment in the same line, forming a doubly linked chain.
   */
  private WorkflowSegment_d srcSegment = null;
  private WorkflowSegment_d dstSegment = null;

  public WorkflowSegment_d(WorkflowPhase_d srcPhase, WorkflowPhase_d dstPhase)
  {
    this.srcPhase = srcPhase;
    this.dstPhase = dstPhase;
  }

  private WorkflowSegment_d()
  {
  }

  /**
   * Splits srcSegment at dbP: srcSegment is cut so it ends at dbP, and the new segment runs from
   * dbP to where srcSegment used to end.
   */
  public WorkflowSegment_d(WorkflowSegment_d srcSegment, Point2D dbP)
  {
    // Here srcSegment ends on a phase, so the new segment takes over that phase and srcSegment
    // gets a free end at dbP; for A to B split at (50,60), the result is A to (50,60) and then
    // (50,60) to B.
    if (srcSegment.getDstPhase() != null) { // Termination, dbP becomes new DstP
      this.setDstPhase(srcSegment.getDstPhase());
      this.setSrcX((int)dbP.getX());
      this.setSrcY((int)dbP.getY());
      this.setSrcSegment(srcSegment);
      srcSegment.setDstX((int)dbP.getX());
      srcSegment.setDstY((int)dbP.getY());
      srcSegment.setDstPhase(null);
      srcSegment.setDstSegment(this);
    } else { // Sequence, dbP between SrcP & dstP of srcSegment
      this.setSrcX((int)dbP.getX());
      this.setSrcY((int)dbP.getY());
      this.setDstX(srcSegment.getDstX());
      this.setDstY(srcSegment.getDstY());
      this.setSrcSegment(srcSegment); // Connect this to srcSegment
      this.setDstSegment(srcSegment.getDstSegment()); // Inherit destination of srcSegment
      srcSegment.setDstX((int)dbP.getX());
      srcSegment.setDstY((int)dbP.getY());
      srcSegment.getDstSegment().setSrcSegment(this);
      srcSegment.setDstSegment(this);
    }
  }

  public WorkflowSegment_d getSrcSegment()
  {
    return this.srcSegment;
  }

  public WorkflowSegment_d getDstSegment()
  {
    return this.dstSegment;
  }

  public void setSrcSegment(WorkflowSegment_d segment)
  {
    this.srcSegment = segment;
  }

  public void setDstSegment(WorkflowSegment_d segment)
  {
    this.dstSegment = segment;
  }

  public WorkflowPhase_d getSrcPhase()
  {
    return this.srcPhase;
  }

  public WorkflowPhase_d getDstPhase()
  {
    return this.dstPhase;
  }

  public void setDstPhase(WorkflowPhase_d newPhase)
  {
    this.dstPhase = newPhase;
  }

  /**
   * Moving this segment's start also moves the previous segment's end to the same value, so the
   * polyline stays connected.
   */
  public void setSrcX(int newX)
  {
    if (this.srcSegment != null) {
      this.srcSegment.setDstX(newX);
    }
    this.srcX = newX;
  }

  public void setSrcY(int newY)
  {
    if (this.srcSegment != null) {
      this.srcSegment.setDstY(newY);
    }
    this.srcY = newY;
  }

  /**
   * Unlike setSrcX, this does not update the next segment's start.
   */
  public void setDstX(int newX)
  {
    this.dstX = newX;
  }

  public void setDstY(int newY)
  {
    this.dstY = newY;
  }

  /**
   * Shifts only the ends not attached to a phase and clamps each at 0; srcX 5 with dX -8 becomes
   * 0.
   */
  public void applyDelta(int dX, int dY)
  {
    if (this.srcPhase == null) {
      this.srcX += dX;
      if (this.srcX < 0) this.srcX = 0;
      this.srcY += dY;
      if (this.srcY < 0) this.srcY = 0;
    }
    if (this.dstPhase == null) {
      this.dstX += dX;
      if (this.dstX < 0) this.dstX = 0;
      this.dstY += dY;
      if (this.dstY < 0) this.dstY = 0;
    }
  }

  public Point2D getSrcPoint()
  {
    return new Point2D.Double(this.srcX, this.srcY);
  }

  public Point2D getDstPoint()
  {
    return new Point2D.Double(this.dstX, this.dstY);
  }

  public int getSrcX()
  {
    return (int)this.getSrcPoint().getX();
  }

  public int getSrcY()
  {
    return (int)this.getSrcPoint().getY();
  }

  public int getDstX()
  {
    return (int)this.getDstPoint().getX();
  }

  public int getDstY()
  {
    return (int)this.getDstPoint().getY();
  }

  /**
   * Phases are compared by name, and only when this segment has one; all four coordinates are
   * always compared.
   */
  public boolean equals(WorkflowSegment_d seg)
  {
    if (this.srcPhase != null) {
      if (seg.srcPhase == null) return false;
      if (!this.srcPhase.getName().equals(seg.srcPhase.getName())) return false;
    }
    if (this.dstPhase != null) {
      if (seg.dstPhase == null) return false;
      if (!this.dstPhase.getName().equals(seg.dstPhase.getName())) return false;
    }
    if ((this.srcX != seg.srcX) ||
        (this.srcY != seg.srcY) ||
        (this.dstX != seg.dstX) ||
        (this.dstY != seg.dstY)) return false;
    return true;
  }

  /**
   * The output looks like "(A -> B) [0, 0] -- [40, 40] ", with "null" shown for an unattached end.
   */
  @Override
  public String toString()
  {
    String retStr = "";
    if ((srcPhase != null) && (dstPhase != null)) {
      retStr = "(" + srcPhase.getName() + " -> " + dstPhase.getName() + ")";
    } else if (srcPhase != null) {
      retStr = "(" + srcPhase.getName() + " -> null)";
    } else if (dstPhase != null) {
      retStr = "(null -> " + dstPhase.getName() + ")";
    } else {
      retStr = "(null -> null)";
    }
    retStr += " [" + getSrcX() + ", " + getSrcY() + "] -- ";
    retStr += "[" + getDstX() + ", " + getDstY() + "] ";
    return retStr;
  }
}
