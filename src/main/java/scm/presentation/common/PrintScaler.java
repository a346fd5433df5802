package scm.presentation.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * This class handles the scaling and printing of documents for the SCM product.
 *
 */
public class PrintScaler{
	
	private JComponent component;
	private JPanel panel;

	private ScmBaseFrame parentFrame;
	private double pageHeight;
	private double pageWidth;
	private double componentHeight;
	private double componentWidth;
	private double scale;
	private double pagesWide;	// the actual fractional number of pages wide
	private double pagesHigh;	// the actual fractional number of pages high
	private boolean landscape;

	private DecimalFormat formatter = new DecimalFormat();

	private JTextField scaleField;
	private JTextField wideField;
	private JTextField highField;
	private JTextField totalField;
	
	/**
	 * Creates an instance of this class.
	 * 
	 * <br><br><b>component:</b> The component to be scaled.
	 * <br><br><b>parentFrame:</b> The parent frame of the scaling dialog.
	 * <br><br><b>originalScale:</b> The initial (original) scale to use for printing.
	 */
	public PrintScaler(JComponent component, ScmBaseFrame parentFrame, double originalScale){
		this.component = component;
		this.parentFrame = parentFrame;
		
		// initialize the component dimensions
		componentHeight = component.getBounds().height;
		// Dimensions are taken once from the bounds at construction, so a later resize is not
		// reflected.
		componentWidth = component.getBounds().width;
		scale = originalScale;
		landscape=false;
	}

	
	
	/**
	 * Prints the component, prompting for scaling and other data before printing.
	 */
	public void print(){
		PrinterJob pj = PrinterJob.getPrinterJob();
		PageFormat pf = pj.validatePage(pj.defaultPage());
		pageHeight = pf.getImageableHeight();
		pageWidth = pf.getImageableWidth();

		// calculate the default scaling factors...
		if(componentWidth > componentHeight){
			// A component wider than tall is printed landscape, so its width is measured against
			// the page's imageable height. Example: 1200x800 at scale 1 on a 468x648 page gives
			// 1200/648 = 1.85 pages wide and 800/468 = 1.70 pages high.
			landscape=true;
			pagesWide = roundScale(componentWidth*scale/pageHeight);
			pagesHigh = roundScale(componentHeight*scale/pageWidth);
		}else{
			pagesWide = roundScale(componentWidth*scale/pageWidth);
			pagesHigh = roundScale(componentHeight*scale/pageHeight);
		}
		
		Double newScale = showScaleDialog();
		if(newScale == null)
			return;
		else
			scale = newScale.doubleValue();
		
		// Recomputed because the dialog may have changed both scale and orientation, and printPage
		// reads pagesWide and pagesHigh.
		if(landscape){
			pf.setOrientation(PageFormat.LANDSCAPE);
			pagesWide = roundScale(componentWidth*scale/pageHeight);
			pagesHigh = roundScale(componentHeight*scale/pageWidth);
		}else{
			pagesWide = roundScale(componentWidth*scale/pageWidth);
			pagesHigh = roundScale(componentHeight*scale/pageHeight);
		}
		
		// component must implement Printable, or this cast throws ClassCastException.
		pj.setPrintable((Printable) component, pf);
		
		if(pj.printDialog()){
			
			// set the busy cursor during the print job...
			parentFrame.showBusy("Printing, please wait ...");
			
			try{
				pj.print();
			}catch(Exception ex){
				ScmDialog.showError(parentFrame, "Print job failed.", ex);
		    }

			// reset the display cursor to default...
			parentFrame.hideBusy();
		}
	}

	
	
	/**
	 * Shows a dialog in which the user may adjust the print scaling.
	 * 
	 * 	return:	a scale factor that the user has selected, or null if the user cancelled
	 */
	private Double showScaleDialog(){
		panel = new JPanel(new GridBagLayout());
		GridBagConstraints constraint = new GridBagConstraints();

		JLabel label1 = new JLabel("Print Job Scaling");
		
		constraint.gridwidth = 2;
		constraint.gridheight = 1;
		constraint.gridx = 1;
		constraint.gridy = 1;
		constraint.weightx = 0;
		constraint.weighty = 1;
		constraint.insets = new Insets(10, 10, 10, 10);
		constraint.anchor = GridBagConstraints.CENTER;
		panel.add(label1, constraint);
		
		// create a border around the fields...
		JPanel labelPanel = new JPanel(new GridLayout(3, 2));
		labelPanel.setBorder(new EtchedBorder(){
			public Insets getBorderInsets(Component c){
				return new Insets(5, 5, 5, 5);
			}
		});
		
		// create the text fields...
		labelPanel.add(new JLabel("Pages Wide: "));
		
		StringBuffer buf = new StringBuffer();
		FieldPosition pos = new FieldPosition(0);
		formatter.setMaximumFractionDigits(2);
		formatter.format(pagesWide, buf, pos);
		wideField = new JTextField(buf.toString(), 10);
		wideField.setEditable(false);
		labelPanel.add(wideField);
		
		labelPanel.add(new JLabel("Pages High: "));
		buf.delete(0, buf.length());
		formatter.format(pagesHigh, buf, pos);
		highField = new JTextField(buf.toString(), 10);
		highField.setEditable(false);
		labelPanel.add(highField);
		
		labelPanel.add(new JLabel("Total Pages: "));
		int totalPages = countPages(pagesWide, pagesHigh);
		
		totalField = new JTextField(Integer.toString(totalPages), 10);
		totalField.setEditable(false);
		labelPanel.add(totalField);
		
		constraint.gridy++;
		constraint.weighty = 3;
		panel.add(labelPanel, constraint);
		
		// add the scale label and text field...
		JLabel label = new JLabel("Enter scale factor: ");
		constraint.gridwidth = 1;
		constraint.gridy++;
		constraint.weighty = 1;
		constraint.anchor = GridBagConstraints.EAST;
		panel.add(label, constraint);
		
		buf.delete(0, buf.length());
		formatter.format(scale, buf, pos);
		scaleField = new JTextField(buf.toString(), 10);
		constraint.gridx++;
		constraint.weightx = 1;
		constraint.anchor = GridBagConstraints.WEST;
		panel.add(scaleField, constraint);
		
		// alignment buttons to fill one column...
		ToolbarButton hButton1 = new ToolbarButton("Align Left");
		hButton1.setToolTipText("Align with next smaller page boundary");
		constraint.gridx = 1;
		constraint.gridy++;
		constraint.anchor = GridBagConstraints.EAST;
		constraint.weightx = 0;
		panel.add(hButton1, constraint);

		ToolbarButton hButton2 = new ToolbarButton("Align Right");
		hButton2.setToolTipText("Align with next larger page boundary");
		constraint.gridx = 2;
		constraint.anchor = GridBagConstraints.WEST;
		panel.add(hButton2, constraint);

		ToolbarButton vButton1 = new ToolbarButton("Align Up ");
		vButton1.setToolTipText("Align with next smaller page boundary");
		constraint.gridx = 1;
		constraint.gridy++;
		constraint.anchor = GridBagConstraints.EAST;
		panel.add(vButton1, constraint);

		ToolbarButton vButton2 = new ToolbarButton("Align Down");
		vButton2.setToolTipText("Align with next larger page boundary");

		// force all buttons to be the same size
		Dimension dim = new Dimension(75, 25);
		hButton1.setPreferredSize(dim);
		hButton2.setPreferredSize(dim);
		vButton1.setPreferredSize(dim);
		vButton2.setPreferredSize(dim);

		// finish up with this panel...
		constraint.gridx = 2;
		constraint.anchor = GridBagConstraints.WEST;
		panel.add(vButton2, constraint);
		
		// add a landscape option box...
		final JCheckBox landscapeBox = new JCheckBox("Landscape");
		if(landscape)
			landscapeBox.setSelected(true);
		constraint.gridx = 1;
		constraint.gridy++;
		constraint.gridwidth = 2;
		constraint.fill = GridBagConstraints.HORIZONTAL;
		panel.add(landscapeBox, constraint);
		
		// add an etched line
		JSeparator sep = new JSeparator();
		constraint.gridx = 1;
		constraint.gridwidth = 2;
		constraint.gridy++;
		constraint.fill = GridBagConstraints.HORIZONTAL;
		panel.add(sep, constraint);
		
		// add a change listener to the scaleField...
		scaleField.addFocusListener(new FocusListener(){
			public void focusLost(FocusEvent e){
				double val = 1.0;{
				boolean hasError = false;  {
					try{
						val = parseScale(scaleField.getText()).doubleValue();
						if(val > 0)
							hasError = false;
						else
							hasError = true;
					}catch(NumberFormatException ne){
						hasError = true;
					}
				}
				
				if(hasError){
					ScmDialog.showError(panel, "Error: Scale value (" + scaleField.getText() + ") is not a valid number, please retry.");
				}else // a valid scale value was entered...
					scale = val;
				
				// Runs on both paths, so an invalid or non-positive entry is replaced in the field
				// by the last valid scale.
				updateFields();
			}}
						
			public void focusGained(FocusEvent e){}
			});
		
		// add action listeners for the buttons...
		hButton1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				double coord;
				Double d = parseScale(scaleField.getText());
				scale = d.doubleValue();
				
				if(landscape)
					coord = pageHeight;
				else
					coord = pageWidth;
				
				// Aligning down picks the whole page count below the current one, never under 1.
				// Example: a width of 1000 on a 468 page at scale 1 is 2.13 pages, whole 2, scale
				// 936/1000 = 0.936. At exactly 2.00 pages, whole drops to 1.
				int whole = (int)roundScale(componentWidth * scale / coord);
				if(whole==0 || whole==1)
					whole = 1;
				else if(whole == pagesWide)
					whole--;
				
				// now that we have a page offset value, recalculate the scale value...
				scale = (coord * whole) / componentWidth;
					
				updateFields();
		}});
		
		hButton2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				double coord;
				Double d = parseScale(scaleField.getText());
				scale = d.doubleValue();
				
				if(landscape)
					coord = pageHeight;
				else
					coord = pageWidth;
				
				// Aligning up takes the next whole page count: 2.13 and 2.00 pages both become 3,
				// giving scale 468*3/1000 = 1.404 in the same example.
				int whole = (int)roundScale(componentWidth * scale / coord);
				whole++;
				
				// now that we have a page offset value, recalculate the scale value...
				scale = (coord * whole) / componentWidth;
					
				updateFields();
		}});
		
		vButton1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				double coord;
				Double d = parseScale(scaleField.getText());
				scale = d.doubleValue();
				
				if(landscape)
					coord = pageWidth;
				else
					coord = pageHeight;
				
				// Same rule as aligning left, applied to the height against the page's vertical
				// extent for the current orientation.
				int whole = (int)roundScale(componentHeight * scale / coord);
				if(whole==0 || whole==1)
					whole = 1;
				else if(whole == pagesHigh)
					whole--;
				
				// now that we have a page offset value, recalculate the scale value...
				scale = (coord * whole) / componentHeight;
					
				updateFields();
		}});
		
		vButton2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				double coord;
				Double d = parseScale(scaleField.getText());
				scale = d.doubleValue();
					
				if (landscape)
					coord = pageWidth;
				else
					coord = pageHeight;
				int whole = (int)roundScale(componentHeight * scale / coord);
				whole++;
					
				// now that we have a page offset value, recalculate the scale value...
				scale = (coord * whole) / componentHeight;
					
				updateFields();
		}});
		
		landscapeBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				landscape = landscapeBox.isSelected();
				// Toggling orientation discards the current scale and refits the width to the new
				// page extent.
				if(landscape)
					scale = pageHeight/componentWidth;
				else
					scale = pageWidth/componentWidth;
					
				updateFields();
		}});
	
		// set the scaleField value to fill the page width...
		if(landscape)
			scale = pageHeight/componentWidth;
		else
			scale = pageWidth/componentWidth;
		// scale was just overwritten to fit the width for the current orientation. So the dialog
		// always opens at that scale, whatever the constructor received, and the fields filled
		// above are rewritten here.
		updateFields();
		
		// show the dialog...
		String[] options = new String[] {"Print", "Cancel"};
		int answer = JOptionPane.showOptionDialog(
				parentFrame,
				panel,
				"Print Job Scaling", 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.PLAIN_MESSAGE,
				null, options, options[0]);
				
		Double retVal;
		// Only option 0, Print, returns a scale. Cancel and closing the window return null.
		if(answer == 0)
			retVal = new Double(scale);
		else
			retVal = null;
		
		return retVal;
	}

	
	
	/* This method updates the text fields in the scaling dialog, keeping the values in sync.
	 */
	private void updateFields(){
		StringBuffer buf = new StringBuffer();
		FieldPosition pos = new FieldPosition(0);
		
		formatter.format(scale, buf, pos);
		// The field shows at most two decimals while scale keeps full precision. The align buttons
		// re-parse the field, so they start from the rounded value.
		scaleField.setText(buf.toString());
				
		if(landscape){
			pagesWide = roundScale(componentWidth*scale/pageHeight);
			pagesHigh = roundScale(componentHeight*scale/pageWidth);
		}else{
			pagesWide = roundScale(componentWidth*scale/pageWidth);
			pagesHigh = roundScale(componentHeight*scale/pageHeight);
		}
		
		buf.delete(0, buf.length());
		formatter.format(pagesWide, buf, pos);
		wideField.setText(buf.toString());
				
		buf.delete(0, buf.length());
		formatter.format(pagesHigh, buf, pos);
		highField.setText(buf.toString());
				
		int totalPages = countPages(pagesWide, pagesHigh);
		totalField.setText(Integer.toString(totalPages));
	}

	
	
	/* Parses a scale value shown in the dialog using the same format that displays it.
	 */
	private Double parseScale(String text){
		try{
			return new Double(formatter.parse(text).doubleValue());
		}catch(ParseException pe){
			throw new NumberFormatException(text);
		}
	}

	/* A small utility that truncates a component's scale value to hundredths, rounding
	 * up to the next whole number when the fraction is 0.98 or more.
	 */
	private double roundScale(double d){
		// Truncates to hundredths and snaps up when within 0.02 of the next whole number: 2.987
		// becomes 2.98 and then 3.0, while 2.97 stays 2.97. Binary rounding can lose a hundredth:
		// 1.15*100 is 114.999..., which gives 1.14. The int cast saturates for very large values.
		int i = (int)(d*100);
		double d2 = ((double)i)/100;
		
		i = i/100;	// just keep the whole part
		if(d2-i >= 0.98){
			d2 = i + 1.00;
		}
		
		return d2;
	}

	
	
	/* Prints one page of the component.
	 * 
	 * 	graphics:	a Graphics object representing the printer page
	 * 	pf:	a PageFormat object describing the paper orientation and dimensions
	 * 	pageIndex:	a 0-based integer with the index number of the next page to print
	 */
	public int printPage(Graphics graphics, PageFormat pf, int pageIndex) throws PrinterException{
		Graphics2D g2 = (Graphics2D)graphics;
		
		// Partial pages count as whole ones, so 1.85 by 1.70 pages prints as 2 by 2.
		int wPages = (int)pagesWide;
		int hPages = (int)pagesHigh;
		if(wPages != pagesWide)
			wPages++;
		if(hPages != pagesHigh)
			hPages++;
			
		if(pageIndex >= wPages * hPages)
			return Printable.NO_SUCH_PAGE;
			
		g2.translate(pf.getImageableX(), pf.getImageableY());
		
		// Pages run row by row, and the integer division happens before the multiply. With wPages
		// 2, page 3 is row 1, column 1 and is shifted by one imageable width and one imageable
		// height.
		double yTransform = pageIndex / wPages * pf.getImageableHeight() * -1.00;
		double xTransform = pageIndex % wPages * pf.getImageableWidth() * -1.00;

		g2.translate(xTransform, yTransform);

		// set the font to the generic printed font...
		g2.setFont(FontManager.getCurrentFontFor(FontManager.getCurrentFont()));
		
		// scale the component and print it...
		g2.scale(scale, scale);
		// Double buffering is off while painting to the printer graphics, and afterwards it is set
		// to true rather than to its prior value.
		component.setDoubleBuffered(false);
		component.paint(g2);
		component.setDoubleBuffered(true);
		return Printable.PAGE_EXISTS;
	}

	
	
	/* Determines the total number of pages the component will take up by rounding off the top-most value.
	 */
	private int countPages(double w, double h){
		// Reads the pagesWide and pagesHigh fields, not the parameters, and callers pass those
		// same fields. Example: 1.85 and 1.70 round up to 2 and 2 for 4 pages, and 3.00 by 1.00
		// gives 3.
		Double d1 = new Double(pagesWide);
		Integer wF = new Integer(d1.intValue());
		if(wF.doubleValue() != pagesWide)
			wF = new Integer(d1.intValue()+1);
		Double d2 = new Double(pagesHigh);
		Integer hF = new Integer(d2.intValue());
		if(hF.doubleValue() != pagesHigh)
			hF = new Integer(d2.intValue()+1);
		
		return (wF.intValue() * hF.intValue());
	}

	
}
