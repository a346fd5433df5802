/*
 * Shows a modal color dialog whose first tab is a grid of sixteen preset colors, followed by the
 * standard chooser panels, and returns the chosen color. A single shared instance is built on the
 * first call and reused, so each call resets its state first. The dialog's OK and Cancel buttons
 * both report to actionPerformed, which records the result under the lock and notifies.
 * showAndWait waits on that lock up to two seconds if no result is recorded yet, then returns the
 * original color whenever the result is null.
 */
package scm.presentation.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.border.BevelBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 * This class is a custom dialog to pick colors.
 *
 */
public class ColorPicker implements ActionListener{

	/**
	 * Created lazily by pickColor, so the color passed on the first call only seeds the chooser's
	 * construction.
	 */
	private static ColorPicker instance = null;	// single instance of class
	private JColorChooser chooser;
	/**
	 * Null stands for a cancelled dialog and is replaced by the original color before returning.
	 */
	private Color selectedColor = null;
	/**
	 * Written only while holding lock, together with selectedColor, so the waiting side sees both.
	 */
	private boolean done = false;
	private Object lock;
	
	/**
	 * Launch a Color Picker dialog.  Returns the currently selected color, or the
	 * original color if the user cancels the dialog.
	 */
	public static Color pickColor(Component parent, Color orig){
		if(instance == null)
			instance = new ColorPicker(orig);

		return instance.showAndWait(parent, orig);
	}

	
	
	/**
	 * Hidden constructor.
	 */
	ColorPicker(Color orig){
		// Create the JColorChooser with a preset color panel in front
		chooser = new JColorChooser(orig);
		AbstractColorChooserPanel[] oldPanels = chooser.getChooserPanels();
		
		// One extra slot puts the preset panel first. For example, three standard panels give an
		// array of four with presets at index 0.
		AbstractColorChooserPanel[] panels = 
			new AbstractColorChooserPanel[oldPanels.length + 1];
		panels[0] = new PresetColorChooserPanel();
		System.arraycopy(oldPanels, 0, panels, 1, oldPanels.length);
		
		chooser.setChooserPanels(panels);
	
		lock = new Object();
	}

	
	
	private Color showAndWait(Component parent, Color orig){
	
		// The shared instance keeps the previous call's values, so all three are reset here.
		chooser.setColor(orig);
		selectedColor = orig;	// initialize
		done = false;
		
		// This object handles both buttons, so actionPerformed tells them apart by action command.
		JDialog dialog = JColorChooser.createDialog(
			parent,
			"Select Foreground Color",
			true,	// modal dialog
			chooser,
			this,	// set up the 'OK' button
			this);	// set up the 'Cancel' button
		
		dialog.show();

		// add a synchronization lock here...
		synchronized(lock){
			// Skips the wait when a button already set done; otherwise it waits at most 2000 ms
			// and then uses whatever selectedColor holds.
			if(!done){
				try{
					lock.wait(2000);
				}catch(InterruptedException ie){}
			}
		}

		dialog.dispose();
			
		if(selectedColor == null)
			selectedColor = orig;

		return selectedColor;
	}

	
	
	public void actionPerformed(ActionEvent e){
	
		String command = ((JButton)e.getSource()).getActionCommand(); 
		
		synchronized(lock){
			// Any command other than "OK", such as Cancel, yields null, which showAndWait turns
			// back into the original color.
			if(command.equals("OK"))
				selectedColor = chooser.getSelectionModel().getSelectedColor();
			else	
				selectedColor = null;

			done = true;
			lock.notify();
		}
	}
	
	
	
	private class PresetColorChooserPanel extends AbstractColorChooserPanel 
		implements ActionListener {
		
		/**
		 * Parallel arrays read by the same index, sixteen entries each to fill the 4x4 grid. For
		 * example, index 3 pairs a white background with black text.
		 */
		String[] presetNames = {"Black", "Silver", "Gray", "White", "Maroon", "Red",
				"Purple", "Fuchsia", "Green", "Lime", "Olive", "Yellow", "Navy",
				"Blue", "Teal", "Aqua"};
		Color[] presetColors = {new Color(0, 0, 0), new Color(192, 192, 192),
				  new Color(128, 128, 128), new Color(255, 255, 255), 
				  new Color(128, 0, 0), new Color(255, 0, 0), 
				  new Color(128, 0, 128), new Color(255, 0, 255), 
				  new Color(0, 128, 0), new Color(0, 255, 0), 
				  new Color(128, 128, 0), new Color(255, 255, 0),
				  new Color(0, 0, 128), new Color(0, 0, 255), 
				  new Color(0, 128, 128), new Color(0, 255, 255)};
		Color[] textColors = {Color.white, Color.white, Color.white, Color.black, 
				Color.white, Color.black, Color.white, Color.black, Color.white,
				Color.black, Color.white, Color.black, Color.white, Color.white,
				Color.black, Color.black};
				

		protected void buildChooser(){
			setLayout(new GridLayout(4, 4, 5, 5));
		
			
			ButtonGroup group = new ButtonGroup();
			BevelBorder border = new BevelBorder(BevelBorder.RAISED){
					public Insets getBorderInsets(Component c){
						return new Insets(5, 7, 5, 7);}};
			
			for(int i = 0; i < presetColors.length; i++){
				ToolbarButton colorButton = new ToolbarButton(presetNames[i]);
				colorButton.setUI(new MetalButtonUI());
				colorButton.setBorder(border);				
				colorButton.setBackground(presetColors[i]);
				colorButton.setForeground(textColors[i]);
				colorButton.addActionListener(this);
				group.add(colorButton);
				add(colorButton);
			}	
		}


		public void actionPerformed(ActionEvent e){
			// The clicked button's background becomes the shared selection model's color, which
			// the chooser's other panels read.
			Color color = ((ToolbarButton)e.getSource()).getBackground();
			getColorSelectionModel().setSelectedColor(color);
		}
	
	
		/**
		 * Left empty, so the grid does not change when the color is changed elsewhere.
		 */
		public void updateChooser(){
		}

	
		public String getDisplayName(){
			return "Preset Colors";
		}

	
		public Icon getSmallDisplayIcon(){
			return null;
		}

	
		public Icon getLargeDisplayIcon(){
			return null;
		}
	}
	

	/****************************************************************
	 * This main method is a test driver for this class.
	 ****************************************************************/
	public static void main(String args[]){

		Color c = ColorPicker.pickColor(null, Color.black);
		System.out.println("Color returned=" + c);
		
		System.exit(0);
	} // method main
	
}
