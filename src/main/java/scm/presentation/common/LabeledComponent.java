/*
 * Pairs a Swing component with its label as a plain holder whose two fields are read and replaced
 * independently.
 */
package scm.presentation.common;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LabeledComponent
{
    private JComponent component;
    private JLabel label;
	
    /**
     * Neither argument is checked, so either field may hold null.
     */
    public LabeledComponent(JComponent component, JLabel label)
    {
	this.component = component;
	this.label = label;
    }
	
    public JComponent getComponent()
    {
	return this.component;
    }
	
    public JLabel getLabel()
    {
	return this.label;
    }
	
    public void setComponent(JComponent component)
    {
	this.component = component;
    }
	
    public void setLabel(JLabel label)
    {
	this.label = label;
    }
    
}
