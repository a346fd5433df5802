/*
 * A combo box that installs StyledComboBoxUI in each constructor and reports a fixed size whose
 * width comes from setWidth, or from its own current width when no positive width was set.
 */
package scm.presentation.common;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class FixedWidthComboBox extends JComboBox
{
  protected int width;

  public FixedWidthComboBox()
  {
    super();
    setUI(new StyledComboBoxUI());
    width = 0;
  }

  public FixedWidthComboBox(ComboBoxModel aModel)
  {
    super(aModel);
    setUI(new StyledComboBoxUI());
    width = 0;
  }

  public FixedWidthComboBox(Object[] items)
  {
    super(items);
    setUI(new StyledComboBoxUI());
    width = 0;
  }

  public FixedWidthComboBox(Vector items)
  {
    super(items);
    setUI(new StyledComboBoxUI());
    width = 0;
  }

  public void setWidth(int width)
  {
    this.width = width;
  }

  public Dimension getFixedSize()
  {
    Dimension size = getSize();
    // A width below 1 counts as unset, so the first call stores the current width and later calls
    // keep returning it even after the box is resized.
    if (width < 1)
      width = size.width;
    return new Dimension(width, size.height);
  }

}
