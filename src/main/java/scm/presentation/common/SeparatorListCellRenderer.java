/*
 * Renders list cells in one of three ways. A JSeparator item is wrapped in a panel with a light
 * blue background. Any other non-null value becomes a label, widened to fit its text and coloured
 * by selection state. A null value gives an empty label.
 */
package scm.presentation.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;

public class SeparatorListCellRenderer implements ListCellRenderer 
{
	// Private variables
	private FontMetrics fontMetrics = null;

	/**
	 * Extra pixels added to the measured text width before it is compared with the label's
	 * preferred width.
	 */
	private int padding = 15;

	// Methods

	public SeparatorListCellRenderer()
	{
	}

	public Component getListCellRendererComponent(JList list, Object value,
																								int index, boolean isSelected, 
																								boolean cellHasFocus)
	{		
		// Check if it's a separator first;
		if (value instanceof JSeparator)
		{
			// Get the separator
			JSeparator separator = (JSeparator) value;
			// GridBagLayout with default constraints centres the separator, and the 1-pixel top
			// and bottom insets let the panel's background show around it.
			JPanel separatorPanel = new JPanel(new GridBagLayout());
			GridBagConstraints gridbag = new GridBagConstraints();
			gridbag.insets = new Insets(1,0,1,0);
			separatorPanel.add(separator,gridbag);
			separatorPanel.setOpaque(true);
			separatorPanel.setBackground(new Color(132,223,253));
			return separatorPanel;
		}
		else if (value != null)
		{
			// Check if it's a label
			JLabel valueLabel;
			// A JLabel item is reused as the cell itself, so the size and colour changes below are
			// made on the list's own item.
			if (value instanceof JLabel)
				valueLabel = (JLabel) value;
			else
			{
				valueLabel = new JLabel(value.toString());
				// Set a tooltip so the full text can be read anyway.
				valueLabel.setToolTipText(value.toString());
			}
			// By now we have a label -- widen it to fit its text
			if (fontMetrics == null)
				fontMetrics = list.getFontMetrics(list.getFont());
			// fontMetrics is taken from the first list rendered and then kept, so later calls
			// measure with that font even if the list's font changes or another list uses this
			// renderer.
			Dimension size = valueLabel.getPreferredSize();

			// For example, text measuring 60 pixels gives 75. If the label's preferred width is
			// 70, it is widened to 75 and keeps its height. If it is already 80, it is left alone.
			int suggestedWidth = fontMetrics.stringWidth(valueLabel.getText()) + padding;
			if (suggestedWidth > size.width)
				valueLabel.setPreferredSize(new Dimension(suggestedWidth,size.height));
			valueLabel.setOpaque(true);
			if (isSelected)
			{
				valueLabel.setBackground(list.getSelectionBackground());
				valueLabel.setForeground(list.getSelectionForeground());
			}
			else
			{
				valueLabel.setBackground(list.getBackground());
				valueLabel.setForeground(list.getForeground());
			}
			return valueLabel;
		}
		// Null values give a blank label, so the list never receives a null component.
		return new JLabel();
	}
}
